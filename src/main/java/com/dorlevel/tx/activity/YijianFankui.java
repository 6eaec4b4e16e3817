/*
 * Submits user feedback. The trimmed text from the input box is sent as a "useridea" command,
 * together with uid and token from the "User" preferences. onClick refuses empty text with a
 * toast; otherwise it starts a NetTask whose reply returns to the handler as message 0. The
 * handler checks the status, the body and the parsed data in turn and shows a toast for each
 * failure. On result "1" it confirms and closes the screen, and on results "0" and "2" it shows
 * the server's message.
 */
package com.dorlevel.tx.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.demo.net.Base;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.net.Return;
import com.dorlevel.tx.demo.util.CommonUtil;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class YijianFankui extends Activity implements View.OnClickListener {

	/**
	 * Holds the trimmed text from the most recent submit attempt.
	 */
	String content;

	SharedPreferences preferences;
	String uid, token;

	private TextView submit;

	private EditText et_suggest;

	/**
	 * Failure paths return and leave the screen open, so the user can edit the text and send it
	 * again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Base base = (Base) msg.obj;
			switch (msg.what) {
			case 0:

				if (base.responseCode != 200) {
					// 网络返回码错误
					CommonUtil
							.showToast(YijianFankui.this, "意见反馈失败");
					System.out.println("网络返回码错误");
					return;
				}
				if (TextUtils.isEmpty(base.content)) {
					// 服务器返回数据为空
					CommonUtil
							.showToast(YijianFankui.this, "意见反馈失败");
					System.out.println("服务器返回数据为空");
					return;
				}
				Return r = CommonUtil.gson.fromJson(base.content, Return.class);
				// Data equal to JSON null counts as failure whatever the result is.
				if (r == null || JsonNull.INSTANCE.equals(r.data)) {
					// 解析的数据为空
					CommonUtil
							.showToast(YijianFankui.this,
									"意见反馈失败");
					System.out.println("解析的数据为空");
					return;
				}
				// Any other result shows nothing and keeps the screen open.
				if ("1".equals(r.result)) {
					CommonUtil.showToast(YijianFankui.this, "意见反馈成功");
					finish();
				} else if ("0".equals(r.result)) {
					CommonUtil.showToast(YijianFankui.this,
							r.resultMessage);
				} else if ("2".equals(r.result)) {
					CommonUtil.showToast(YijianFankui.this,
							r.resultMessage);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yijian_fankui);
		preferences = this.getSharedPreferences("User", MODE_PRIVATE);
		uid = preferences.getString("uid", "");
		token = preferences.getString("token", "");
		submit = (TextView) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		et_suggest = (EditText) findViewById(R.id.et_suggest);
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		ClientParams params = new ClientParams();
		switch (v.getId()) {
		case R.id.submit:
			content = et_suggest.getText().toString().trim();
			// Because the text is trimmed first, input of only spaces such as "   " becomes "" and
			// is refused here.
			if ("".equals(content)) {
				CommonUtil.showToast(this, "意见反馈不能为空");
				return;
			}
			// The text is read and trimmed again rather than taken from content, then escaped by
			// JSONObject.quote so quotes or line breaks in the feedback keep the JSON valid. It is
			// sent under the key "uname".
			params.params = "jsondata={\"command\":\"useridea\",\"data\":"
					+ "{\"uid\":" + "\"" + uid + "\"" + "," + "\"token\":"
					+ "\"" + token + "\"" + "," + "\"uname\":"
					+ JSONObject.quote(et_suggest.getText().toString().trim()) + "}" + "}";
			new NetTask(handler.obtainMessage(0), params).execute();
			break;
		// Any other view id is ignored; in this file the listener is attached only to submit.
		default:
			break;
		}
	}

}
