/*
 * Signs in in two steps. First the app server's "userlogin" is sent with the MD5 of the password;
 * on result "1" the uid, token, headpath and user name are saved and set on the application. Then
 * the IM layer is logged in with the plain password. On IM success a "申请与通知" contact is added and
 * the main screen opens.
 */
package com.dorlevel.tx.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.JsonNull;
import com.dorlevel.tangxun.mt.Constant;
import com.dorlevel.tangxun.mt.DemoApplication;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.demo.net.Base;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.net.Return;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.dorlevel.tx.demo.util.ProgressUtil;
import com.dorlevel.tx.domain.User;
import com.dorlevel.tx.entity.LoginResult;

import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = LoginActivity.class.getSimpleName();
	private EditText usernameEditText;
	private EditText passwordEditText;
	/**
	 * Kept in fields because loginIM() runs later, after the server reply, and needs the same
	 * values.
	 */
	private String username;
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.register_btn).setOnClickListener(this);
		findViewById(R.id.forget_password).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			username = usernameEditText.getText().toString().trim();
			// The password is trimmed, so leading and trailing spaces are dropped before both the
			// MD5 and the IM login.
			pwd = passwordEditText.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				CommonUtil.showToast(this, "请输入用户名！");
				return;
			}
			if (TextUtils.isEmpty(pwd)) {
				CommonUtil.showToast(this, "密码不能为空！");
				return;
			}
			ProgressUtil.show(this, "正在登录...");
			ClientParams params = new ClientParams();
			// Only the MD5 of the password is sent; the user name is escaped by JSONObject.quote.
			params.params = "jsondata={\"command\":\"userlogin\",\"data\":{\"uname\":"
					+ JSONObject.quote(username) + ",\"pws\":\"" + CommonUtil.md5(pwd) + "\"}}";
			CommonUtil.log(TAG, params.toString());
			new NetTask(loginHandler.obtainMessage(0), params).execute();
			break;
		case R.id.register_btn:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.forget_password:
			startActivity(new Intent(this, GetPasswordActivity.class));
			break;
		}
	}

	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			Base base = (Base) msg.obj;
			// A body not starting with {" is not taken as a JSON object and is reported as the
			// network being unavailable.
			if (base.responseCode != 200 || TextUtils.isEmpty(base.content)
					|| !base.content.startsWith("{\"")) {
				CommonUtil.showToast(LoginActivity.this, "该网络不可用");
				return;
			}
			Return ret = CommonUtil.gson.fromJson(base.content, Return.class);
			if (ret == null || JsonNull.INSTANCE.equals(ret.data)) {
				CommonUtil.showToast(LoginActivity.this, "登录失败");
			} else if ("1".equals(ret.result)) {
				LoginResult result = CommonUtil.gson.fromJson(ret.data, LoginResult.class);
				SharedPreferences.Editor editor = getSharedPreferences("User", MODE_PRIVATE).edit();
				editor.putString("uid", result.uid);
				editor.putString("token", result.token);
				editor.putString("headpath", result.headpath);
				editor.putString("currentUsername", username);
				// commit() writes synchronously, so uid, token and headpath are stored before the
				// IM login; AddPatientActivity and ImageShowerActivity read these keys.
				editor.commit();
				DemoApplication.getInstance().setUserName(username);
				loginIM();
			} else {
				CommonUtil.showToast(LoginActivity.this, ret.resultMessage);
			}
		}
	};

	/** 登录聊天服务器，成功后进入主页面 */
	private void loginIM() {
		EMChatManager.getInstance().login(username, pwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The IM callbacks may run off the UI thread, so the UI work is posted with
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						// 通讯录的第一项是"申请与通知"
						User newFriends = new User();
						newFriends.setUsername(Constant.NEW_FRIENDS_USERNAME);
						newFriends.setNick("申请与通知");
						// The contact list is null until the IM sign-in; this runs only after that
						// login has succeeded.
						DemoApplication.getInstance().getContactList()
								.put(Constant.NEW_FRIENDS_USERNAME, newFriends);
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						// Closing the login screen keeps the back key on the main screen from
						// returning to it.
						finish();
					}
				});
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						// The server login's saved preferences stay in place even when the IM
						// login fails.
						CommonUtil.showToast(LoginActivity.this, "登录失败：" + message);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}
}
