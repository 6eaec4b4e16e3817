// Stand-in for the JPush SDK's service entry (cn.jpush.android.service.ServiceInterface): does nothing.
package cn.jpush.android.service;

import android.content.Context;

import cn.jpush.android.data.d;

public class ServiceInterface {

	public static void a(Context context, d task) {
	}

	public static void a(String messageId, int code, Context context) {
	}
}
