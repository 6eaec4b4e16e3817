/*
 * Lets the user pick a gender from two tappable rows and sends it to the server as an "alterinfo"
 * command, along with the uid and token stored in the "User" preferences. onCreate reads those
 * credentials, sizes the window to 90% of the display width, and calls initView to wire both rows
 * to onClick. onClick builds the request and runs a NetTask, whose reply arrives on the handler as
 * message 0. On result "1" the chosen value goes back to the caller under the "sex" extra with
 * RESULT_OK and the screen closes; results "0" and "2" show the server's message instead.
 */
package com.dorlevel.tx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.demo.net.Base;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.net.Return;
import com.dorlevel.tx.demo.util.CommonUtil;

/**
 * 修改性别
 *
 */
public class UpdateSexActivity extends Activity implements View.OnClickListener {

	private LinearLayout lin_man, lin_women;
	private TextView txt_man, txt_women;

	private SharedPreferences sp;
	private String uid, token;
	private String sex;
	/**
	 * Runs on the thread that created the activity and expects msg.obj to be a Base carrying the
	 * HTTP status and body. It checks the status, then the empty body, then the parsed result, in
	 * that order; each failure shows a toast and leaves the screen open.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Base base = (Base) msg.obj;
			switch (msg.what) {
			case 0:

				if (base.responseCode != 200) {
					// 网络返回码错误
					CommonUtil.showToast(UpdateSexActivity.this, "修改昵称失败");
					System.out.println("网络返回码错误");
					return;
				}
				if (TextUtils.isEmpty(base.content)) {
					// 服务器返回数据为空
					CommonUtil.showToast(UpdateSexActivity.this, "修改昵称失败");
					System.out.println("服务器返回数据为空");
					return;
				}
				Return r = CommonUtil.gson.fromJson(base.content, Return.class);
				// A reply whose data is JSON null counts as failure even if its result is "1".
				if (r == null || JsonNull.INSTANCE.equals(r.data)) {
					// 解析的数据为空
					CommonUtil.showToast(UpdateSexActivity.this, "修改昵称失败");
					System.out.println("解析的数据为空");
					return;
				}
				// A result other than "0", "1" or "2" shows nothing and leaves the screen open.
				if ("1".equals(r.result)) {
					Intent intent = new Intent();
					// onClick sets sex before starting the request, so this is the value that was
					// just sent.
					intent.putExtra("sex", sex);
					setResult(RESULT_OK, intent);
					UpdateSexActivity.this.finish();

				} else if ("0".equals(r.result)) {

					CommonUtil.showToast(UpdateSexActivity.this,
							r.resultMessage);
				} else if ("2".equals(r.result)) {
					CommonUtil.showToast(UpdateSexActivity.this,
							r.resultMessage);

				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sex);
		sp = this.getSharedPreferences("User", this.MODE_PRIVATE);
		uid = sp.getString("uid", "");
		token = sp.getString("token", "");
		/** 获取屏幕的宽度 */
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		/** 获取对话框当前的参数值 */
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The window width is a fraction of the display, for example (int)(1080 * 0.9) = 972
		// pixels on a 1080-pixel-wide display; the height wraps the content.
		p.width = (int) (d.getWidth() * 0.9);
		getWindow().setAttributes(p);

		initView();
	}

	/**
	 * Only the two row layouts are looked up and given this activity as their click listener.
	 */
	private void initView() {
		lin_man = (LinearLayout) findViewById(R.id.man);
		lin_man.setOnClickListener(this);
		lin_women = (LinearLayout) findViewById(R.id.women);
		lin_women.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ClientParams params = new ClientParams();
		switch (v.getId()) {
		case R.id.man:
			sex = "男";
			// The body is "jsondata=" followed by hand-built JSON, with uid, token and gender
			// inserted as they are. Every other profile field, from nick to special, is sent as an
			// empty string.
			params.params = "jsondata={\"command\":\"alterinfo\",\"data\":"
					+ "{\"uid\":" + "\"" + uid + "\"" + "," + "\"token\":"
					+ "\"" + token + "\"" + "," + "\"gender\":" + "\"" + sex
					+ "\"" + "," + "\"nick\":" + "\"" + "" + "\"" + ","
					+ "\"birth\":" + "\"" + "" + "\"" + "," + "\"height\":"
					+ "\"" + "" + "\"" + "," + "\"weight\":" + "\"" + "" + "\""
					+ "," + "\"province\":" + "\"" + "" + "\"" + ","
					+ "\"city\":" + "\"" + "" + "\"" + "," + "\"county\":"
					+ "\"" + "" + "\"" + "," + "\"hospital\":" + "\"" + ""
					+ "\"" + "," + "\"title\":" + "\"" + "" + "\"" + ","
					+ "\"special\":" + "\"" + "" + "\"" + "}" + "}";
			System.out.println("修改性别的参数---" + params);
			// obtainMessage(0) routes the reply to case 0 of the handler. Each tap sends a new
			// request and overwrites sex with the latest choice.
			new NetTask(handler.obtainMessage(0), params).execute();
			break;
		case R.id.women:
			sex = "女";
			params.params = "jsondata={\"command\":\"alterinfo\",\"data\":"
					+ "{\"uid\":" + "\"" + uid + "\"" + "," + "\"token\":"
					+ "\"" + token + "\"" + "," + "\"gender\":" + "\"" + sex
					+ "\"" + "," + "\"nick\":" + "\"" + "" + "\"" + ","
					+ "\"birth\":" + "\"" + "" + "\"" + "," + "\"height\":"
					+ "\"" + "" + "\"" + "," + "\"weight\":" + "\"" + "" + "\""
					+ "," + "\"province\":" + "\"" + "" + "\"" + ","
					+ "\"city\":" + "\"" + "" + "\"" + "," + "\"county\":"
					+ "\"" + "" + "\"" + "," + "\"hospital\":" + "\"" + ""
					+ "\"" + "," + "\"title\":" + "\"" + "" + "\"" + ","
					+ "\"special\":" + "\"" + "" + "\"" + "}" + "}";
			System.out.println("修改性别的参数---" + params);
			new NetTask(handler.obtainMessage(0), params).execute();
			break;
		}
	}
}
