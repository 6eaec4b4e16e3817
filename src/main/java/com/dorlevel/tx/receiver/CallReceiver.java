package com.dorlevel.tx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.util.EMLog;

/**
 * Receives the IM service's incoming voice/video call broadcast. The app has no call screen, so
 * the call is only logged.
 */
public class CallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		EMLog.d("CallReceiver", "incoming " + intent.getStringExtra("type") + " call from " + intent.getStringExtra("from"));
	}
}
