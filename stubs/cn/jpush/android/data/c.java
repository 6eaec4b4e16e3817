// Stand-in for the JPush SDK's message report (cn.jpush.android.data.c): reports nothing.
package cn.jpush.android.data;

import android.content.Context;

public class c {

	public static void a(Context context, d task, String packageName, String detail) {
	}
}
