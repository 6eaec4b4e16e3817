/*
 * Takes a new password twice and, on confirm, checks the two entries, stopping at the first
 * problem with a toast; when both match, nothing more happens.
 */
package com.dorlevel.tx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorlevel.tangxun.mt.R;

public class ChangePasswordActivity extends Activity implements View.OnClickListener{
	private EditText passwordEdit;//新密码
	private EditText makesurePasswordEdit;//重新输入密码
	private Button makeSureButton;//确认按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		
		passwordEdit = (EditText) findViewById(R.id.change_password_password);
		makesurePasswordEdit = (EditText) findViewById(R.id.change_password_confirm_password);
		
		makeSureButton = (Button) findViewById(R.id.change_password_btn_makeSure);
		makeSureButton.setOnClickListener(this);
	}
	
	/**
	 * Closes the screen; the View parameter fits the signature Android requires for click handlers
	 * named in layout XML.
	 */
	public void back(View v){
		finish();
	}

	@Override
	public void onClick(View v) {//确认更改
		switch (v.getId()) {
		case R.id.change_password_btn_makeSure:
			String password = passwordEdit.getText().toString().trim();
			String makesurePassword = makesurePasswordEdit.getText().toString().trim();
			// Both entries are trimmed before the checks, so "abc " and "abc" count as equal; the
			// checks run as empty new password, then empty confirmation, then mismatch.
			if(TextUtils.isEmpty(password)){
				Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
				passwordEdit.requestFocus();
				return;
			}else if(TextUtils.isEmpty(makesurePassword)){
				Toast.makeText(this, "确认密码不能为空！", Toast.LENGTH_SHORT).show();
				makesurePasswordEdit.requestFocus();
				return;
			}else if(!password.equals(makesurePassword)){
				Toast.makeText(this, "两次输入的密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// All checks passed; this branch ends without further action.
			break;

		default:
			break;
		}
	}
	
	
	
}
