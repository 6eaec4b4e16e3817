/*
 * Shows a QR-code screen whose image opens AnyOneInfoActivity when tapped; back finishes the
 * activity.
 */
package com.dorlevel.tx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorlevel.tangxun.mt.R;

//扫描二维码
public class SaoErWeiMa extends Activity {
		private ImageView saoErWeiMa;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sao_er_wei_ma);
		saoErWeiMa = (ImageView) findViewById(R.id.erweima);
		saoErWeiMa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent carries no extras, so AnyOneInfoActivity gets no fname or flag from
				// here.
				Intent intent = new Intent(SaoErWeiMa.this,
						AnyOneInfoActivity.class);
				startActivity(intent);
			}
		});

	}

	// 点击返回箭头
	public void back(View view) {
		finish();
	}
}
