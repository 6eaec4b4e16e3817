/*
 * First registration step: it collects a phone number and a verification code. The code button
 * accepts only an 11-digit numeric number; it then starts a 60-second TimeCountUtil countdown on
 * that button and sends "userphonereg". The next button sends "userphonereg2" with the phone and
 * code. Both replies arrive on userPhoneRegHandler as what 0 and 1. Only result "1" on message 1
 * opens Register2Activity with the phone as the "number" extra, and when that activity returns
 * "regi", this one finishes too.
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
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.demo.net.Base;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.net.Return;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.dorlevel.tx.demo.util.TimeCountUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	private final String TAG = RegisterActivity.class.getSimpleName();
	private EditText phoneEditText;
	private EditText codeEditText;
	private TextView codeButton;
	private Handler handler = new Handler();
	/**
	 * Set back to true only by runnable.
	 */
	private boolean canGetCode = true;//标示是否重新获取验证码事件处理
	private Button next;

	private int seconds;
	private final int NEXT =0;
	String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		codeButton = (TextView) findViewById(R.id.register_btn_code);

		phoneEditText  =(EditText) findViewById(R.id.register_phone);
		codeEditText = (EditText) findViewById(R.id.register_code);

		next = (Button) findViewById(R.id.register_next);

		next.setOnClickListener(this);
		codeButton.setOnClickListener(this);

	}


	@Override
	public void onClick(View view) {
		// Both fields are read on every click of either button. phone is kept as a field because
		// handler case 1 passes it to the next step, so the value used there is the one read at
		// the last click.
		phone = phoneEditText.getText().toString()
				.trim();
		String code = codeEditText.getText().toString()
				.trim();
		String strphone = "^[0-9]+$";
		//利用正则判断手机号输入是否正确
		Pattern patternphone = Pattern.compile(strphone);
		switch (view.getId()){
			case R.id.register_btn_code://获取验证码
				if(TextUtils.isEmpty(phone)){
					CommonUtil.showToast(this,"请输入手机号");
					break;
				}else if(patternphone.matcher(phone).matches() && phone.length() == 11){
					TimeCountUtil timeCount = new TimeCountUtil(RegisterActivity.this, 60000, 1000, codeButton);
					timeCount.start();
				}else{
					Toast.makeText(this, "手机号格式不正确！", Toast.LENGTH_SHORT).show();
					break;
				}
				// Reached only when the number passed the check, because both other branches break
				// first.
				ClientParams params = new ClientParams();
				params.params="jsondata={\"command\":\"userphonereg\",\"data\":{\"tel\":\""+phone+"\"}}";

				new NetTask(userPhoneRegHandler.obtainMessage(0), params).execute();
			break;

			case R.id.register_next:
				// This step checks only that the phone is not empty, not its format.
				if(TextUtils.isEmpty(phone)){
					Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
					break;
				}else if(TextUtils.isEmpty(code)){
					// The message is built from the field's hint text, so changing the hint
					// changes this toast.
					CommonUtil.showToast(this,codeEditText.getHint().toString()+"不能为空!");
					break;
				}
				ClientParams params2 = new ClientParams();
				//userphonereg2 用户注册1
				params2.params="jsondata={\"command\":\"userphonereg2\",\"data\":{\"tel\":\""+phone+"\",\"validcode\":\""+code+"\"}}";
				new NetTask(userPhoneRegHandler.obtainMessage(1), params2).execute();
			break;

		}

	}
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// With seconds at 3, one run sets it to 2 and shows "2秒". The next run sets it to 1,
			// briefly writes "1秒", then replaces that with the retry text and sets canGetCode. The
			// run after that does nothing, because seconds is no longer above 1.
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
	/**
	 * what 0 handles the code request and what 1 handles the code check. Both cast obj to Base and
	 * run the same status, empty-content and {" prefix guards before parsing.
	 */
	private Handler userPhoneRegHandler  = new Handler(){
		@Override
		public void handleMessage(Message  msg) {
			Base base = (Base) msg.obj;
			switch(msg.what){
				case 0:
					if (base.responseCode != 200) {
						CommonUtil.showToast(RegisterActivity.this, "失败");
						System.out.println("网络返回码错误");
						break;
					}
					if (TextUtils.isEmpty(base.content)) {
						CommonUtil.showToast(RegisterActivity.this, "失败");
						System.out.println("服务器返回数据为空");
						break;
					}
					if(!base.content.toString().substring(0,2).equals("{\"")){
						CommonUtil.showToast(RegisterActivity.this, "该网络不可用");
						System.out.println("该网络不可用");
						break;
					}

					Return ret = CommonUtil.gson.fromJson(base.content, Return.class);
					if (ret == null || JsonNull.INSTANCE.equals(ret.data)) {
						CommonUtil.showToast(RegisterActivity.this, "失败");
						System.out.println("解析的数据为空");
						break;
					}else {
						// Both result values show the server message, and any other result shows
						// nothing; only case 1 moves on.
						if ("1".equals(ret.result)) {
							CommonUtil.showToast(RegisterActivity.this, ret.resultMessage);
						} else if ("0".equals(ret.result)) {
							CommonUtil.showToast(RegisterActivity.this, ret.resultMessage);
						}
					}
					break;
				case 1:
					if (base.responseCode != 200) {
						CommonUtil.showToast(RegisterActivity.this, "失败");
						System.out.println("网络返回码错误");
						break;
					}
					if (TextUtils.isEmpty(base.content)) {
						CommonUtil.showToast(RegisterActivity.this, "失败");
						System.out.println("服务器返回数据为空");
						break;
					}
					if(!base.content.toString().substring(0,2).equals("{\"")){
						CommonUtil.showToast(RegisterActivity.this, "该网络不可用");
						System.out.println("该网络不可用");
						break;
					}

					Return ret2 = CommonUtil.gson.fromJson(base.content, Return.class);
					if (ret2 == null || JsonNull.INSTANCE.equals(ret2.data)) {
						CommonUtil.showToast(RegisterActivity.this, "失败");
						System.out.println("解析的数据为空");
						break;
					}else {
						if ("1".equals(ret2.result)) {
							Intent intent = new Intent(RegisterActivity.this, Register2Activity.class);
							intent.putExtra("number", phone);
							// NEXT is 0, but onActivityResult ignores the request code.
							startActivityForResult(intent, NEXT);

							CommonUtil.showToast(RegisterActivity.this, ret2.resultMessage);
						} else if ("0".equals(ret2.result)) {
							CommonUtil.showToast(RegisterActivity.this, ret2.resultMessage);
						}
					}
					break;


			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the extra is checked, not requestCode or resultCode. Returning from
		// Register2Activity without a result leaves data null, so this step stays open.
		if (data != null&&"regi".equals(data.getStringExtra("data"))) {
			finish();
		}
	}

	/**
	 * Accepts 11 digits that start with 13, 15, 17 or 18, followed by 8 more: "15912345678"
	 * matches, "14912345678" does not.
	 */
	private static boolean isPhone(String mobiles) {  
		  
        Pattern p = Pattern.compile("^((13[0-9])|(17[0-9])|(15[0-9])|(18[0-9]))\\d{8}$");  
        Matcher m = p.matcher(mobiles);  
        return m.matches();   
	}


	@Override
	public void back(View view) {
		finish();

	}
}
