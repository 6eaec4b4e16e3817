// Stand-in for the JPush SDK's installed-app check (cn.jpush.android.data.p).
package cn.jpush.android.data;

import android.content.Context;

public class p {

	public static boolean a(String packageName, int version, Context context) {
		return false;
	}
}
