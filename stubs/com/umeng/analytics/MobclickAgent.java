// Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent): the app only reports
// events; this records nothing and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}
}
