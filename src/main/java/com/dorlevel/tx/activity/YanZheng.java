/*
 * Sends a friend request. The target name from the "name" extra and the typed verification text go
 * first to the app server as an "addfriend" command, with uid and token from the "User"
 * preferences. The handler receives that reply as message 0. Only on result "1" does it show a
 * progress dialog and call EMContactManager.addContact with the same name and text on a background
 * thread. The activity finishes right after starting that thread, so the final toast may appear
 * after the screen is gone.
 */
package com.dorlevel.tx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.google.gson.JsonNull;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.demo.net.Base;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.net.Return;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.dorlevel.tx.demo.util.ProgressUtil;

import org.json.JSONObject;

/**
 * 验证消息
 */
public class YanZheng extends Activity {
	private final String TAG = YanZheng.class.getSimpleName();
	private ProgressDialog progressDialog;
	private Button sendYanZheng;

	private EditText writeYanZheng;

	SharedPreferences preferences;
	String uid, token;

	String name;
	String validInfo;
	/**
	 * The lint warning is suppressed because the anonymous Handler keeps a reference to the
	 * enclosing activity.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Base base = (Base) msg.obj;
			switch (msg.what) {
			case 0:

				// The progress indicator is hidden before any check, so it clears on every reply,
				// whether it succeeded or failed.
				ProgressUtil.hide();

				if (base.responseCode != 200) {
					// 网络返回码错误
					CommonUtil.showToast(YanZheng.this, "发送失败");
					System.out.println("网络返回码错误");
					return;
				}
				if (TextUtils.isEmpty(base.content)) {
					// 服务器返回数据为空
					CommonUtil.showToast(YanZheng.this, "发送失败");
					System.out.println("服务器返回数据为空");
					return;
				}
				Return r = CommonUtil.gson.fromJson(base.content, Return.class);
				if (r == null || JsonNull.INSTANCE.equals(r.data)) {
					// 解析的数据为空
					CommonUtil.showToast(YanZheng.this, "发送失败");
					System.out.println("解析的数据为空");
					return;
				}  
				if ("1".equals(r.result)) {
					progressDialog = new ProgressDialog(YanZheng.this);
					progressDialog.setMessage("正在发送请求...");
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();

					// addContact runs off the main thread. Both outcomes are posted back with
					// runOnUiThread because the dialog and toasts must be handled on the UI
					// thread.
					new Thread(new Runnable() {

						@Override
						public void run() {

							try {

								/**
								 * 第一个参数：对方帐号，第二个参数：给对方发送的验证信息
								 */

								EMContactManager.getInstance().addContact(name,
										validInfo);
								runOnUiThread(new Runnable() {
									public void run() {
										progressDialog.dismiss();
										String sentText = getResources().getString(
												R.string.send_successful);
										// Uses the application context because the activity may
										// already be finished when this runs.
										Toast.makeText(
												getApplicationContext(), sentText, Toast.LENGTH_LONG)
												.show();
									}
								});
							} catch (Exception e) {
								runOnUiThread(new Runnable() {
									public void run() {
										progressDialog.dismiss();
										if ("2".equals(r.result)) {
											CommonUtil.showToast(
													YanZheng.this,
													r.resultMessage);

										}
										String failedText = getResources().getString(
												R.string.Request_add_buddy_failure);
										// The exception message is appended directly to the
										// localized failure text.
										Toast.makeText(
												getApplicationContext(),
												failedText + e.getMessage(), Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					}).start();

					// The field is cleared and the screen finishes without waiting for addContact;
					// its outcome is reported only through the toasts above.
					writeYanZheng.setText(""); 
					finish();

				} else if ("0".equals(r.result)) { 
					System.out.println(2222);
					CommonUtil
							.showToast(YanZheng.this, r.resultMessage);
				} else if ("2".equals(r.result)) {
					CommonUtil
							.showToast(YanZheng.this, r.resultMessage);

				}
 
				break;
			}
			// The base handler runs only when the switch completes; every early return in the
			// failure branches skips this call.
			super.handleMessage(msg);

		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yan_zheng);

		preferences = this.getSharedPreferences("User", MODE_PRIVATE);
		uid = preferences.getString("uid", "");
		token = preferences.getString("token", "");
		
		// name comes from the "name" extra and is escaped like the message below; a missing extra
		// yields an empty name.
		name = getIntent().getStringExtra("name");
		sendYanZheng = (Button) findViewById(R.id.sendyanzheng);
		writeYanZheng = (EditText) findViewById(R.id.writeyanzheng);

		sendYanZheng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Read and trimmed at tap time and kept in a field, because the background thread
				// started by the handler reuses it for addContact. For example, "  hi " becomes
				// "hi".
				validInfo = writeYanZheng.getText().toString().trim();
				
				ClientParams params = new ClientParams();
				// JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes and
				// control characters, so a name or message containing them still yields valid
				// JSON. An empty message is sent as "". uid and token are concatenated as they
				// are.
				params.params = "jsondata={\"command\":\"addfriend\",\"data\":{\"uid\":\""
						+ uid
						+ "\",\"token\":\""
						+ token
						+ "\",\"fname\":"
						+ JSONObject.quote(name)
						+ ",\"validinfo\":" + JSONObject.quote(validInfo) + "}}";
				CommonUtil.log(TAG, params.toString());
				System.out.println("验证的参数-->" + params);

				// Each tap sends another request with the current text.
				new NetTask(handler.obtainMessage(0), params).execute();
			}
		});

	}
	
	public void back(View v) {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// The screen finishes while the request is still being sent; its dialog goes with it.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	

}
