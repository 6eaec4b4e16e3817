/*
 * Displays activity_ti_xian with no logic of its own; back closes it by finishing the activity.
 */
package com.dorlevel.tx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dorlevel.tangxun.mt.R;

public class TiXianActivity  extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ti_xian);
		
	}
	
	//点击返回箭头
	public void back(View v){
		finish();
	}
}
