// Stand-in for the JPush SDK's notification helper (cn.jpush.android.api.m): no ids are looked up
// and no notification is built.
package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.data.d;

import java.util.HashMap;

public class m {

	public static int a(d task, int type) {
		return 0;
	}

	public static HashMap<String, Integer> a(String resourceType, String[] names) {
		return new HashMap<String, Integer>();
	}

	public static Notification a(Context context, int id, Intent intent, d task, boolean hasIcon, boolean clearSelf) {
		return null;
	}
}
