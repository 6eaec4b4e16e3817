// Stand-in for the JPush SDK's app helper (cn.jpush.android.util.a): opens and installs nothing.
package cn.jpush.android.util;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.data.d;

public class a {

	public static Intent a(Context context, d task, boolean flag) {
		return new Intent();
	}

	public static void a(Context context, d task) {
	}

	public static void e(Context context, String path) {
	}
}
