/*
 * Edits the user's nickname. The field starts with the "nick" extra, and Save posts an alterinfo
 * command with uid, token and the new nick through NetTask. The reply returns as message 0 to the
 * handler. Only result "1" closes the screen and hands the nick back; other outcomes show a toast
 * and keep it open.
 */
package com.dorlevel.tx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonNull;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.demo.net.Base;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.net.Return;
import com.dorlevel.tx.demo.util.CommonUtil;

public class UpdateNick extends Activity implements View.OnClickListener{
	
	SharedPreferences preferences;
	String uid;
	String token;
	private EditText nick;
	private Button btnSave;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_nick);
		preferences = getSharedPreferences("User", MODE_PRIVATE);
		uid = preferences.getString("uid", "");
		token = preferences.getString("token", "");
		intent = getIntent();
		nick = (EditText) findViewById(R.id.et_nick);	
		nick.setText(intent.getStringExtra("nick"));
		// Places the cursor after the existing text so typing appends to it.
		nick.setSelection(nick.length());
		btnSave = (Button) findViewById(R.id.save);
		btnSave.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			ClientParams params =new ClientParams();
			// Every profile field except nick goes out as an empty string. The nick escapes
			// backslashes before quotes, so input a"b becomes a\"b; the reverse order would double
			// the added backslash and end the string early.
			params.params = "jsondata={\"command\":\"alterinfo\",\"data\":{\"uid\":\""
					+ uid
					+ "\",\"token\":\""
					+ token
					+ "\",\"gender\":\""
					+ ""
					+ "\",\"nick\":\""
					// 转义用户输入，避免破坏JSON结构
					+ nick.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"")
					+ "\",\"birth\":\""
					+ ""
					+ "\",\"height\":\""
					+ ""
					+ "\",\"weight\":\""
					+ ""
					+ "\",\"province\":\""
					+ ""
					+ "\",\"city\":\""
					+ ""
					+ "\",\"county\":\""
					+ ""
					+ "\",\"hospital\":\""
					+ ""
					+ "\",\"title\":\""
					+ ""
					+ "\",\"special\":\""
					+ "" + "\"}}";
			System.out.println("修改昵称的参数---" + params);
			// The reply comes back as message 0 to the handler below.
			new NetTask(handler.obtainMessage(0), params).execute();
			break;

		default:
			break;
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Base base = (Base) msg.obj;
			switch (msg.what) {
			case 0:
				if (base.responseCode != 200) {
					CommonUtil.showToast(UpdateNick.this, "修改昵称失败");
					System.out.println("网络返回码错误");
					return;
				}
				if (TextUtils.isEmpty(base.content)) {
					CommonUtil.showToast(UpdateNick.this, "修改昵称失败");
					System.out.println("服务器返回数据为空");
					return;
				}
				Return r = CommonUtil.gson.fromJson(base.content, Return.class);
				// A reply that parses to null or has JSON-null data counts as failure whatever its
				// result.
				if (r != null && !JsonNull.INSTANCE.equals(r.data)) {
					if ("1".equals(r.result)) {
						// Reuses the launching intent to return the new nick as the "nick" extra
						// with RESULT_OK.
						intent.putExtra("nick", nick.getText().toString());
						setResult(RESULT_OK, intent);
						finish();
					} else if ("0".equals(r.result)) {
						// Results 0 and 2 show the server's own resultMessage rather than fixed
						// text.
						CommonUtil.showToast(UpdateNick.this, r.resultMessage);
					} else if ("2".equals(r.result)) {//"用户未登录"
						CommonUtil.showToast(UpdateNick.this, r.resultMessage);
					}
				} else {
					CommonUtil.showToast(UpdateNick.this, "修改昵称失败");
					System.out.println("解析的数据为空");
				}
				break;
			}
		};
	};
	
	//点击返回箭头
	public void back(View v){
		finish();
	}
	
}
