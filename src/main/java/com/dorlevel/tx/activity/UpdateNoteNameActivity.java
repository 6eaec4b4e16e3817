/*
 * Lets the user edit a friend's note name and saves it on the server. onCreate reads the uid and
 * token from the "User" preferences, takes the friend name and current note name from the launch
 * intent, and fills the edit box. The save click posts an "updatenotename" command through
 * NetTask. The reply comes back to the handler as message 0. On a result of "1", the new name goes
 * back to the caller through setResult and the screen closes; any other outcome leaves it open.
 */
package com.dorlevel.tx.activity;

import android.app.Activity;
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

import com.google.gson.JsonNull;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.demo.net.Base;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.net.Return;
import com.dorlevel.tx.demo.util.CommonUtil;

import org.json.JSONObject;

/**
 * 修改联系人的备注
 *
 */
public class UpdateNoteNameActivity extends Activity implements View.OnClickListener{

	private EditText et_noteName;
	private Button btnSave;
	private String uid;
	private String token;
	private String fname;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_note_name);
		// Missing preferences fall back to empty strings, so the request is still sent with an
		// empty uid or token.
		preferences = getSharedPreferences("User",
                Context.MODE_PRIVATE);
		uid = preferences.getString("uid", "");
		token = preferences.getString("token", "");
		intent = getIntent();
		fname = intent.getStringExtra("userName");
		System.out.println("updateNoteName的好友名为--->>>>>>"+fname);
		String noteName = intent.getStringExtra("noteName");
		et_noteName = (EditText) findViewById(R.id.et_notename);
		et_noteName.setText(noteName);
		// The cursor is placed at the end of the prefilled text, so the "noteName" extra has to be
		// present: length() is called on it directly.
		et_noteName.setSelection(noteName.length());
		btnSave = (Button) findViewById(R.id.save);
		btnSave.setOnClickListener(this);
	}
	
	SharedPreferences preferences;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			ClientParams params = new ClientParams();
			// Only the note name goes through JSONObject.quote, which adds the surrounding quotes
			// and escapes the text, so a"b becomes "a\"b". The uid, fname and token are placed
			// inside literal quotes as they are.
			params.params = "jsondata={\"command\":\"updatenotename\",\"data\":{\"uid\":\""+uid+"\",\"fname\":\""+fname+"\",\"token\":\""+token+"\",\"notename\":"+JSONObject.quote(et_noteName.getText().toString())+"}}";
			// Message code 0 sends the reply to case 0 of the handler below.
			new NetTask(handler.obtainMessage(0), params).execute();
			break;
		default:
			break;
		}
	}
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			Base base = (Base) msg.obj;
			switch (msg.what) {
			case 0:
				if (base.responseCode == 200) {
					if (!TextUtils.isEmpty(base.content)) {
						Return ret = CommonUtil.gson.fromJson(
								base.content, Return.class);
						// A success result is acted on only when the reply also has a non-null
						// data element.
						if (ret != null && !JsonNull.INSTANCE.equals(ret.data)) {
							if ("1".equals(ret.result)) {//成功
								// The launch intent is reused, so the caller gets back its own
								// extras with "noteName" replaced by the saved text.
								intent.putExtra("noteName", et_noteName.getText().toString());
								setResult(RESULT_OK, intent);
								finish();
								
							} else if ("0".equals(ret.result)) {//失败
								// Results "0" and "2" both show the server's message; any other
								// result value does nothing.
								CommonUtil.showToast(UpdateNoteNameActivity.this, ret.resultMessage);
							} else if ("2".equals(ret.result)) {
								CommonUtil.showToast(UpdateNoteNameActivity.this, ret.resultMessage);
							}
						}else {
							CommonUtil.showToast(UpdateNoteNameActivity.this,
									"修改备注失败");
							System.out.println("解析的数据为空");
						}
					}else {
						CommonUtil.showToast(UpdateNoteNameActivity.this,
								"修改备注失败");
						System.out.println("服务器返回数据为空");
					}
				}else {
					CommonUtil.showToast(UpdateNoteNameActivity.this,
							"修改备注失败");
					System.out.println("网络返回码错误");
				}
				break;
			}
		}
	};
	public void back(View v) {
		finish();
	}
}
