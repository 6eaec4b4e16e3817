/*
 * Counts down on a TextView used as a resend button. Each tick disables it, grays it and shows the
 * remaining seconds; onFinish restores the text, clickability, white color and normal background.
 * Nothing happens until start() is called.
 */
package com.dorlevel.tx.demo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.dorlevel.tangxun.mt.R;

public class TimeCountUtil extends CountDownTimer {
	private TextView btn;
	private Activity mActivity;

	public TimeCountUtil(Activity mActivity, long millisInFuture,
			long countDownInterval, TextView txt_getCode) {
		super(millisInFuture, countDownInterval);// 參數依次為總時長,和計時的時間間隔
		this.mActivity = mActivity;
		btn = txt_getCode;
	}

	@SuppressLint("NewApi")
	@Override
	public void onTick(long millisUntilFinished) {// 計時過程顯示
		btn.setClickable(false);
		// Integer division truncates, so with 59,500 ms left the text reads "重新获取(59s)".
		btn.setText("重新获取(" + millisUntilFinished / 1000 + "s)");
		btn.setTextColor(Color.GRAY);
		btn.setBackground(mActivity.getResources().getDrawable(R.drawable.corners_gray_bg));
	}

	@SuppressLint("NewApi")
	@Override
	public void onFinish() {// 計時完畢時觸發
		btn.setText("重新获取");
		btn.setClickable(true);
		btn.setTextColor(Color.WHITE);
		btn.setBackground(mActivity.getResources().getDrawable(R.drawable.corners_bg));
	}

}
