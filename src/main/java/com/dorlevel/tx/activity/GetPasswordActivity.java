/*
 * Forgot-password screen: the next-step button checks for an 11-digit numeric phone number and a
 * non-empty code before opening ChangePasswordActivity. The get-code button starts a countdown on
 * a main-thread Handler, and canGetCode blocks a second countdown until it ends.
 */
package com.dorlevel.tx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorlevel.tangxun.mt.R;

import java.util.regex.Pattern;

/**
 *忘记密码界面
 */
public class GetPasswordActivity extends Activity implements View.OnClickListener {
	private EditText phoneEdit;
	private EditText codeEdit;
	private Button makeSureButton;
	private Button getcodeButton;
    private Handler handler = new Handler();
    /**
     * Seconds left in the countdown shown on the get-code button.
     */
    private int seconds;
    private boolean canGetCode = true;  //按钮是否可用
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_password);
		phoneEdit = (EditText) findViewById(R.id.get_password_phone);
		codeEdit = (EditText) findViewById(R.id.get_password_code);
		makeSureButton = (Button) findViewById(R.id.get_password_btn_makeSure);
		getcodeButton = (Button) findViewById(R.id.get_password_btn_code);
		makeSureButton.setOnClickListener(this);
		getcodeButton.setOnClickListener(this);
	}

	public void back(View view) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		// Every click, whichever button, sets the counter back to 120.
		seconds = 120;
		if (v.getId() == R.id.get_password_btn_makeSure) {//点击下一步
			String phone = phoneEdit.getText().toString().trim();
			String codeString = codeEdit.getText().toString().trim();
			// 检测输入的手机号是否为数字
			String strphone = "^[0-9]+$";
			Pattern patternphone = Pattern.compile(strphone);
			// 判断手机号是否为空
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(GetPasswordActivity.this, "请输入手机号！",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// 判断手机号是否正确
				if (!patternphone.matcher(phone).matches()
						|| !(phone.length() == 11)) {
					Toast.makeText(GetPasswordActivity.this, "手机号格式不正确！",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// 验证码是否为空
			if (TextUtils.isEmpty(codeString)) {
				Toast.makeText(GetPasswordActivity.this, "请输入验证码！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(GetPasswordActivity.this, ChangePasswordActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.get_password_btn_code) {//点击获取验证码
			// The guard stops a second click from starting another chain of posts, which would
			// make the counter drop twice per second.
			if(canGetCode){
			     seconds = 120;
                 handler.postDelayed(runnable, 1000);
                 canGetCode = false;
             }
			
		}

	}
	
	/**
	 * Each tick lowers the counter, shows it and posts itself again after a second. When the
	 * counter reaches 1 it shows the retry text and re-enables the button. The next tick finds
	 * seconds not above 1 and stops, so from 120 the countdown lasts 119 ticks.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if(seconds > 1){
				 seconds--;
				 getcodeButton.setText(seconds + "秒");
				 handler.postDelayed(this, 1000);
				 
				 if(seconds == 1){
					 getcodeButton.setText("重新获取");
					 canGetCode = true;
				 }
			}
		}
	};
	
	

}
