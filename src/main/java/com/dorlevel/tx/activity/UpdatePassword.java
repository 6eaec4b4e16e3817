/*
 * Changes the logged-in user's password and then forces a new login. onClick validates the three
 * trimmed fields in a fixed order and stops at the first failure. Once they pass, it MD5-hashes
 * each field, reads the uid and token from the "User" preferences and posts a "useralterpws"
 * command through NetTask. The handler gets the reply as message 0. On a result of "1" it calls
 * logout(), which shows a progress dialog, logs out through DemoApplication and then opens
 * LoginActivity. This happens whether that logout succeeds or fails.
 */
package com.dorlevel.tx.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.google.gson.JsonNull;
import com.dorlevel.tangxun.mt.DemoApplication;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.demo.net.Base;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.net.Return;
import com.dorlevel.tx.demo.util.CommonUtil;

/**
 * 修改密码界面
 * 
 * 
 */
public class UpdatePassword extends Activity implements View.OnClickListener {
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private Button okButton;
	SharedPreferences preferences;
	private String uid;
	Toast toast;
	String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);

		init();
		okButton.setOnClickListener(this);
	};

	@Override
	public void onClick(View v) {
		// All three fields are read and trimmed before any check, so leading or trailing spaces
		// never count toward the length rule or the match.
		String oldPasword = trimmedText(oldPasswordEdit);
		String newPasword = trimmedText(newPasswordEdit);
		String confirm_newPasword = trimmedText(confirmPasswordEdit);

		switch (v.getId()) {
		case R.id.ok:
			// Each failed check shows a message and breaks out of the switch, so only the first
			// problem is reported.
			if (TextUtils.isEmpty(oldPasword)) {
				showEmptyToast(oldPasswordEdit);
				break;
			}
			if (TextUtils.isEmpty(newPasword)) {
				showEmptyToast(newPasswordEdit);
				break;
			}
			// For example, "abc12" (5 characters) is rejected, while "  abcdef  " trims to 6
			// characters and passes.
			if (newPasword.length() < 6) {
				toast = Toast.makeText(this, "新密码长度不能小于6位!", 2);
				toast.show();
				newPasswordEdit.requestFocus();
				break;
			}
			if (TextUtils.isEmpty(confirm_newPasword)) {
				showEmptyToast(confirmPasswordEdit);
				break;
			}
			// The comparison uses the trimmed plain text, before hashing.
			if (!newPasword.equals(confirm_newPasword)) {
				toast = Toast.makeText(
						this,
						"\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff01",
						2);
				toast.show();
				break;
			}
			// All three values are hashed with CommonUtil.md5, so the server gets digests in
			// oldpws, newpws and renewpws, not the typed text.
			String old_password = CommonUtil.md5(oldPasword);
			String new_password = CommonUtil.md5(newPasword);
			String confirm_password = CommonUtil.md5(confirm_newPasword);
			// Credentials are read from preferences at submit time, not in onCreate.
			preferences = getSharedPreferences("User", Context.MODE_PRIVATE);
			uid = preferences.getString("uid", "");
			token = preferences.getString("token", "");
			
			ClientParams params = new ClientParams();
			params.params = "jsondata={\"command\":\"useralterpws\",\"data\":{\"uid\":\"" + uid
					+ "\",\"token\":\"" + token+ "\",\"oldpws\":\""
				+ old_password + "\",\"newpws\":\"" + new_password
				+ "\",\"renewpws\":\"" + confirm_password + "\"}}";
			new NetTask(handler.obtainMessage(0), params).execute();
			break;
		}
	}

	public void init() {
		oldPasswordEdit = (EditText) findViewById(R.id.old_password);
		newPasswordEdit = (EditText) findViewById(R.id.new_password);
		confirmPasswordEdit = (EditText) findViewById(R.id.new_password_confirm);
		okButton = (Button) findViewById(R.id.ok);

	}

	public String trimmedText(EditText et) {
		return et.getText().toString().trim();
	}

	/**
	 * The message is built from the field's hint, so each password field needs a hint in the
	 * layout or getHint().toString() fails.
	 */
	public void showEmptyToast(EditText et) {

		CommonUtil
				.showToast(this, et.getHint().toString() + "不能为空!");
		et.requestFocus();
	}
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			Base base = (Base) msg.obj;
			switch (msg.what) {
			case 0:// 修改密码的返回值
				if (base.responseCode == 200) {
					if (!TextUtils.isEmpty(base.content)) {
						Return ret = CommonUtil.gson.fromJson(
								base.content, Return.class);
						if (ret != null && !JsonNull.INSTANCE.equals(ret.data)) {
							// Success ends the session instead of just closing this screen.
							if ("1".equals(ret.result)) {//更新密码成功，退出重新登陆													
								logout();
							} else if ("0".equals(ret.result)) {//更新密码失败
								CommonUtil.showToast(UpdatePassword.this, ret.resultMessage);
							} else if ("2".equals(ret.result)) {
								CommonUtil.showToast(UpdatePassword.this, ret.resultMessage);
							}
						}else {
							CommonUtil.showToast(UpdatePassword.this,
									"修改密码失败");
							System.out.println("解析的数据为空");
						}
					}else {
						CommonUtil.showToast(UpdatePassword.this,
								"修改密码失败");
						System.out.println("服务器返回数据为空");
					}
				}else {
					CommonUtil.showToast(UpdatePassword.this,
							"修改密码失败");
					System.out.println("网络返回码错误");
				}
				break;
			}
		}
	};
	/**
	 * The dialog can't be dismissed by touching outside it, so it stays up until the logout
	 * callback dismisses it.
	 */
	void logout() {
		final ProgressDialog pd = new ProgressDialog(UpdatePassword.this);
		pd.setMessage("密码修改成功，请重新登陆..");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		DemoApplication.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				// The dismiss and the startActivity call are posted with runOnUiThread, so they
				// run on the UI thread whichever thread calls back.
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						// 重新显示登陆页面
						startActivity(new Intent(getApplicationContext(),
								com.dorlevel.tx.activity.LoginActivity.class));

					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				// 密码已修改，退出失败也回到登陆页面
				onSuccess();
			}
		});
	}
	public void back(View v) {
		finish();
	}

}
