/*
 * Rebinds the account to a new phone number in two requests. Tapping the code button checks the
 * number, sends "userphonereg" as message 0 of userPhoneRegHandler, and starts a 60-second
 * countdown on that button. Tapping confirm sends the number and the typed code as "userphonereg2"
 * (message 1). On success the handler opens Register2Activity with request code NEXT.
 * onActivityResult then closes this screen only if that activity returns OK with "data" set to
 * "regi". The phone field is shared between the click handler and the reply handler.
 */
package com.dorlevel.tx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonNull;
import com.google.gson.annotations.Expose;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.demo.net.Base;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.net.Return;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.dorlevel.tx.demo.util.TimeCountUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 重新绑定手机号
 */
public class UpdatePhoneActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = UpdatePhoneActivity.class.getSimpleName();
	/**
	 * Request code for Register2Activity, matched in onActivityResult.
	 */
	private final int NEXT = 0;
	private EditText codeEditText, phoneEditText;
	private TextView codeButton;
	private int seconds;
	private boolean canGetCode = true;
	private Handler handler = new Handler();
	private Button btn_confirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_phone);

		codeButton = (TextView) findViewById(R.id.txt_btn_code);
		phoneEditText = (EditText) findViewById(R.id.et_phone);
		codeEditText = (EditText) findViewById(R.id.et_code);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		codeButton.setOnClickListener(this);
	}

	/**
	 * Counts seconds down once a second on codeButton. Starting at 3: the first run shows "2秒",
	 * the next shows "1秒" and then switches to "重新获取" and sets canGetCode. The run after that
	 * finds seconds not above 1 and stops rescheduling.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (seconds > 1) {
				seconds--;
				codeButton.setText(seconds + "秒");
				handler.postDelayed(this, 1000);
				if (seconds == 1) {
					codeButton.setText("重新获取");
					canGetCode = true;
				}
			}
		}
	};
	String phone;
	@Override
	public void onClick(View v) {
		// The number is read again on every click and kept in a field, because the case-1 reply
		// handler passes this value to Register2Activity.
		phone = phoneEditText.getText().toString().trim();
		String code = codeEditText.getText().toString().trim();
		String strphone = "^[0-9]+$";
		Pattern patternphone = Pattern.compile(strphone);
		switch (v.getId()) {
		case R.id.txt_btn_code:
			if (TextUtils.isEmpty(phone)) {
				CommonUtil.showToast(this, "请输入手机号");
				break;
			}
			// The number must be exactly 11 digits. For example, "1381234567" (10 digits) and
			// "138-1234-5678" are both rejected.
			if (!patternphone.matcher(phone).matches() || phone.length() != 11) {
				Toast.makeText(this, "手机号格式不正确！", Toast.LENGTH_SHORT).show();
				break;
			}
			ClientParams params1 = new ClientParams();
			params1.params = "jsondata={\"command\":\"userphonereg\",\"data\":{\"tel\":\"" + phone + "\"}}";
			new NetTask(userPhoneRegHandler.obtainMessage(0), params1).execute();
			// The countdown starts as soon as the request is sent, without waiting for the reply:
			// 60000 ms in total, ticking every 1000 ms.
			TimeCountUtil timeCount = new TimeCountUtil(this, 60000,
					1000, codeButton);
			timeCount.start();

			break;
		case R.id.btn_confirm:
			// Only the code is checked here; the phone number is sent as it is now, without the
			// 11-digit check.
			if (TextUtils.isEmpty(code)) {
				CommonUtil.showToast(this,
						codeEditText.getHint().toString() + "不能为空!");
				break;
			}
			ClientParams params = new ClientParams();
			params.params = "jsondata={\"command\":\"userphonereg2\",\"data\":{\"tel\":\"" + phone + "\",\"validcode\":\"" + code + "\"}}";
			new NetTask(userPhoneRegHandler.obtainMessage(1), params).execute();
			break;
		default:
			break;
		}
	}
	
	private Handler userPhoneRegHandler = new Handler() {
		public void handleMessage(Message msg) {
			Base base = (Base) msg.obj;
			switch (msg.what) {
			case 0:// 请求验证码得到返回值
				if (base.responseCode == 200) {
					if (!TextUtils.isEmpty(base.content)) {
						Return ret = CommonUtil.gson.fromJson(
								base.content, Return.class);
						if (ret != null && !JsonNull.INSTANCE.equals(ret.data)) {
							// The result and error are read from the nested data element, parsed a
							// second time, not from the outer Return.
							UserPhoneRegReturn userPhoneRegReturn = CommonUtil.gson.fromJson(ret.data, UserPhoneRegReturn.class);//验证码相关
							if (userPhoneRegReturn != null) {
								if ("1".equals(userPhoneRegReturn.result)) {
									CommonUtil.showToast(UpdatePhoneActivity.this, "成功");
								} else if ("0".equals(userPhoneRegReturn.result)) {
									// Any result other than "1" or "0" shows nothing.
									CommonUtil.showToast(UpdatePhoneActivity.this, userPhoneRegReturn.error);
								}
							}
						}else {
							CommonUtil.showToast(UpdatePhoneActivity.this,
									"失败");
							System.out.println("解析的数据为空");
						}
					}else {
						CommonUtil.showToast(UpdatePhoneActivity.this,
								"失败");
						System.out.println("服务器返回数据为空");
					}
				}else {
					CommonUtil.showToast(UpdatePhoneActivity.this,
							"失败");
					System.out.println("网络返回码错误");
				}
				break;
			case 1:// 跳转
				if (base.responseCode == 200) {
					if (!TextUtils.isEmpty(base.content)) {
						Return ret = CommonUtil.gson.fromJson(
								base.content, Return.class);
						if (ret != null && !JsonNull.INSTANCE.equals(ret.data)) {
							//验证码验证结果
							UserPhoneReg2Return userPhoneReg2Return = CommonUtil.gson.fromJson(ret.data, UserPhoneReg2Return.class);//验证码相关
							if (userPhoneReg2Return != null) {
								// A verified code opens the next registration step, carrying the
								// number in the "number" extra.
								if ("1".equals(userPhoneReg2Return.result)) {//验证码验证成功，跳转到Register2Activity
									Intent intent = new Intent(UpdatePhoneActivity.this, Register2Activity.class);
									intent.putExtra("number", phone);
									startActivityForResult(intent, NEXT);
									CommonUtil.showToast(UpdatePhoneActivity.this, "成功");
								} else if ("0".equals(userPhoneReg2Return.result)) {//验证码验证失败
									CommonUtil.showToast(UpdatePhoneActivity.this, userPhoneReg2Return.error);
								}
							}
						}else {
							CommonUtil.showToast(UpdatePhoneActivity.this,
									"失败");
							System.out.println("解析的数据为空");
						}
					}else {
						CommonUtil.showToast(UpdatePhoneActivity.this,
								"失败");
						System.out.println("服务器返回数据为空");
					}
				}else {
					CommonUtil.showToast(UpdatePhoneActivity.this,
							"失败");
					System.out.println("网络返回码错误");
				}
				
				break;

			default:
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, or a missing "regi" marker, leaves this screen open so the user can
		// try again.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case NEXT:
				if (data != null
						&& "regi".equals(data.getStringExtra("data"))) {
					finish();
				}

				break;

			default:
				break;
			}
		}
	}
	

	/**
	 * Shape of the data element in the userphonereg reply: result is "1" or "0", and error holds
	 * the text shown on failure.
	 */
	public class UserPhoneRegReturn{
		@Expose
		public String result;
		@Expose
		public String error;
		
		@Override
		public String toString() {
			return "userPhoneRegReturn [result=" + result + ", error="
					+ error + "]";
		}
		
	}
	/**
	 * Same shape for the userphonereg2 reply; result "1" means the code was accepted.
	 */
	public class UserPhoneReg2Return{
		@Expose
		public String result;
		@Expose
		public String error;
		
		@Override
		public String toString() {
			return "UserPhoneReg2Return [result=" + result + ", error="+ error + "]";
		}
		
	}
	/**
	 * Matches 11-digit numbers that start with 13, 15, 17 or 18 followed by 8 digits. For example,
	 * "17012345678" matches and "16012345678" does not.
	 */
	private static boolean isPhone(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(17[0-9])|(15[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	public void back(View v) {
		finish();
	}
}
