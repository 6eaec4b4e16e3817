/*
 * Second registration step: it takes the phone number from the "number" extra, checks a username
 * and a password entered twice, and sends a "userregister" command through NetTask with MD5 hashes
 * of both passwords. The reply arrives on registerHandler as message 0. A result of "1" with data
 * stores uid, name and flag "1" in the "User" preferences and records the username in the
 * application. It then finishes with RESULT_OK and data "regi", which RegisterActivity checks so
 * that it closes as well. Result "0" shows the server's message, and any other outcome shows a
 * failure toast.
 */
package com.dorlevel.tx.activity;

import android.app.ProgressDialog;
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

import com.google.gson.JsonNull;
import com.dorlevel.tangxun.mt.DemoApplication;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.demo.net.Base;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.net.Return;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.dorlevel.tx.demo.util.ProgressUtil;
import com.dorlevel.tx.entity.RegisterReturn;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

/**
 * 注册页面
 */
public class Register2Activity extends BaseActivity implements View.OnClickListener {
	private final String TAG = Register2Activity.class.getSimpleName();
	private EditText userNameEditText;
	private EditText passwordEditText;
	private EditText confirmPwdEditText;
	private Handler handler = new Handler();
	private boolean state = true;
	private Button zhuCe;
	private String username;
	private String pwd;
	private String confirm_pwd;
	SharedPreferences preferences;
	private String tel;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register2);
		preferences = getSharedPreferences("User", MODE_PRIVATE);

		// Read once on creation and sent unchanged as the tel field of the registration request.
		tel = getIntent().getStringExtra("number");


		userNameEditText = (EditText) findViewById(R.id.register_username);
		passwordEditText = (EditText) findViewById(R.id.register_password);
		confirmPwdEditText = (EditText) findViewById(R.id.register_confirm_password);
		zhuCe = (Button) findViewById(R.id.register_zhuce_btn);
		zhuCe.setOnClickListener(this);

	}

	@Override
	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.register_zhuce_btn) {
			username = userNameEditText.getText().toString()
					.trim();
			pwd = passwordEditText.getText().toString().trim();
			confirm_pwd = confirmPwdEditText.getText().toString()
					.trim();
			String strphone = "^[0-9]+$";
			String strUserName="^[a-z][a-z0-9_]*$";
			//用户名须以小写字母开头，只含小写字母、数字和下划线
			Pattern pattern=Pattern.compile(strUserName);
			Pattern patternphone = Pattern.compile(strphone);
			// Checks run in order, and the first failure shows a toast and sends nothing. An
			// invalid username, such as "Ab1" with an uppercase start, or a mismatch between the
			// two passwords shows a toast without moving focus.
			if (TextUtils.isEmpty(username)) {
				Toast.makeText(this, "请输入用户名！", Toast.LENGTH_SHORT).show();
				userNameEditText.requestFocus();
			}else if(!pattern.matcher(username).matches()){
				Toast.makeText(this, "输入的用户名不合法", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
				passwordEditText.requestFocus();
			} else if (pwd.length() < 6) {
				Toast.makeText(this, "密码长度不能小于6位！", Toast.LENGTH_SHORT).show();
				passwordEditText.requestFocus();
			} else if (TextUtils.isEmpty(confirm_pwd)) {
				Toast.makeText(this, "确认密码不能为空！", Toast.LENGTH_SHORT).show();
				confirmPwdEditText.requestFocus();
			} else if (!pwd.equals(confirm_pwd)) {
				Toast.makeText(this, "两次输入的密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();

			} else {
				// Both fields are hashed and sent as pws and repws, so the server receives hashes
				// and never the typed text; they are equal here because the equality check has
				// already passed.
				String password = CommonUtil.md5(pwd);
				String confirm_password = CommonUtil.md5(confirm_pwd);
				//userregister 用户账号注册
				ClientParams params = new ClientParams();
				params.params="jsondata={\"command\":\"userregister\",\"data\":{\"tel\":\""+tel+"\",\"usertype\":\"0\",\"uname\":\""+username+"\",\"pws\":\""+password+"\",\""
						+ "repws\":\""+confirm_password+"\"}}";
				// Uses what 0 from registerHandler, so the reply is handled by case 0 there, with
				// its obj read as a Base.
				new NetTask(registerHandler.obtainMessage(0), params).execute();
			}

		}
	}


	private Handler registerHandler = new Handler() {


		@Override
		public void handleMessage(Message msg) {
			Base base = (Base) msg.obj;
			switch (msg.what) {
				case 0:
					// Runs before the checks so the progress indicator is hidden on every path out
					// of case 0.
					ProgressUtil.hide();
					if (base.responseCode != 200) {
						CommonUtil.showToast(Register2Activity.this, "注册失败");
						return;
					}
					if (TextUtils.isEmpty(base.content)) {
						CommonUtil.showToast(Register2Activity.this, "注册失败");
						return;
					}
					// Only content that begins with {" is parsed; anything else, such as an HTML
					// page, is reported as the network being unavailable.
					if(!base.content.toString().substring(0,2).equals("{\"")){
						CommonUtil.showToast(Register2Activity.this, "该网络不可用");
						System.out.println("该网络不可用");
						break;
					}
					Return ret = CommonUtil.gson.fromJson(base.content, Return.class);
					System.out.println("返回注册结果-->"+ret);
					// A data field that is JSON null counts as failure even when result is "1".
					if (ret == null || JsonNull.INSTANCE.equals(ret.data)) {
						CommonUtil.showToast(Register2Activity.this, "注册失败");
						return;
					}else{
						if("1".equals(ret.result)){
							// The data element is parsed a second time, and the stored uid comes
							// from this object.
							RegisterReturn registerReturn = CommonUtil.gson.fromJson(ret.data, RegisterReturn.class);
							if (registerReturn != null) {
								CommonUtil.log(TAG, registerReturn.toString());
								System.out.println(registerReturn);

								SharedPreferences.Editor editor = preferences.edit();

								editor.putString("uid", registerReturn.uid);
								editor.putString("Name", username);
								editor.putString("flag","1");
								// commit writes synchronously, so the preferences are saved before
								// the activity finishes.
								editor.commit();

								final ProgressDialog pd = new ProgressDialog(Register2Activity.this);
								pd.setMessage("正在注册...");
								pd.show();

								if(!isFinishing()){
									pd.dismiss();
								}
								DemoApplication.getInstance().setUserName(username);
								Toast.makeText(getApplicationContext(), "注册成功,请登录", Toast.LENGTH_SHORT).show();
								MobclickAgent.onEvent(Register2Activity.this, "register");
								// 注册成功跳转到登陆页面
								Intent intent = new Intent();
								intent.putExtra("data", "regi");
								// The "regi" extra is the only signal RegisterActivity looks for
								// before it finishes itself.
								setResult(RESULT_OK, intent);
								finish();
							}
						}else if("0".equals(ret.result)){
							CommonUtil.showToast(Register2Activity.this, ret.resultMessage);
						}else{
							CommonUtil.showToast(Register2Activity.this, "注册失败");
						}

					}

					break;
			}
			super.handleMessage(msg);
		}

	};

}
