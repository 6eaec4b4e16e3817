/*
 * Shows a fixed layout and closes when back(View) is called with any view.
 */
package com.dorlevel.tx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dorlevel.tangxun.mt.R;

public class XieYiActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xie_yi);
		
	}

	public void back(View v) {
		finish();
	}
	
}
