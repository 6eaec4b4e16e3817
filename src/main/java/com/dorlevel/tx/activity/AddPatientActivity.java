/*
 * Adds a patient. It checks that a name was entered and builds the "addpatientuser" command from
 * the stored uid and token plus the quoted name and phone. NetTask then posts the reply to the
 * Handler as a Base. On result "1" the reply's data is parsed into the new patient, whose id, user
 * name and nick go to AddGlucose with "A" = 1, and this screen closes.
 */
package com.dorlevel.tx.activity;

import org.json.JSONObject;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.demo.net.Base;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.net.Return;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.dorlevel.tx.demo.util.ProgressUtil;
import com.dorlevel.tx.entity.AddPatientUserResult;
import com.google.gson.JsonNull;

/**
 * 添加病人：填写姓名和手机号，服务器建好病人账号后直接为他测量血糖。
 */
public class AddPatientActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = AddPatientActivity.class.getSimpleName();
	private EditText et_name;
	private EditText et_tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_patient);
		et_name = (EditText) findViewById(R.id.et_patient_name);
		et_tel = (EditText) findViewById(R.id.et_patient_tel);
		findViewById(R.id.btn_add_patient).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String name = et_name.getText().toString().trim();
		// Only the name is required; an empty phone number is sent as "".
		if (TextUtils.isEmpty(name)) {
			CommonUtil.showToast(this, "请输入病人姓名");
			return;
		}
		SharedPreferences preferences = getSharedPreferences("User", MODE_PRIVATE);
		ClientParams params = new ClientParams();
		// JSONObject.quote escapes the user's text so it stays one JSON string, so a name
		// containing a double quote still yields valid JSON. The uid and token are inserted as
		// stored, and both are "" if the preferences lack them.
		params.params = "jsondata={\"command\":\"addpatientuser\",\"data\":{\"uid\":\""
				+ preferences.getString("uid", "") + "\",\"token\":\"" + preferences.getString("token", "")
				+ "\",\"nick\":" + JSONObject.quote(name) + ",\"tel\":"
				+ JSONObject.quote(et_tel.getText().toString().trim()) + "}}";
		CommonUtil.log(TAG, params.toString());
		ProgressUtil.show(this, "正在添加……");
		new NetTask(handler.obtainMessage(0), params).execute();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is hidden first so that every outcome, failures included, closes
			// it.
			ProgressUtil.hide();
			Base base = (Base) msg.obj;
			if (base.responseCode != 200 || TextUtils.isEmpty(base.content)) {
				CommonUtil.showToast(AddPatientActivity.this, "添加病人失败");
				return;
			}
			Return r = CommonUtil.gson.fromJson(base.content, Return.class);
			// A "data" that is present but JSON null arrives as JsonNull, not Java null, so both
			// are checked.
			if (r == null || r.data == null || JsonNull.INSTANCE.equals(r.data)) {
				CommonUtil.showToast(AddPatientActivity.this, "添加病人失败");
			} else if ("1".equals(r.result)) {
				AddPatientUserResult patient = CommonUtil.gson.fromJson(r.data, AddPatientUserResult.class);
				// 接着为新病人测量血糖(AddGlucose的A路径)
				Intent intent = new Intent(AddPatientActivity.this, AddGlucose.class);
				intent.putExtra("A", 1);
				intent.putExtra("addpatientid", patient.id);
				intent.putExtra("patientUserName", patient.userName);
				intent.putExtra("patientNick", patient.nick);
				startActivity(intent);
				// Closing here means that going back from AddGlucose skips the filled-in form.
				finish();
			} else {
				CommonUtil.showToast(AddPatientActivity.this, r.resultMessage);
			}
		}
	};
}
