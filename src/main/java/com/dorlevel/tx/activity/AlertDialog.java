/*
 * Extends Activity, not BaseActivity, so the only way to close it from the layout is the OK
 * button; a missing "msg" extra shows empty text.
 */
package com.dorlevel.tx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorlevel.tangxun.mt.R;

/**
 * 提示框：显示extra "msg"，点确定关闭。
 */
public class AlertDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		((TextView) findViewById(R.id.alert_message)).setText(getIntent().getStringExtra("msg"));
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
