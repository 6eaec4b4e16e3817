// Stand-in for the JPush SDK's download worker (cn.jpush.android.service.a): downloads nothing.
package cn.jpush.android.service;

import android.content.Context;
import android.os.Bundle;

class a {

	a(Context context, cn.jpush.android.data.d task, Bundle bundle, d callback, int timeout) {
	}

	static boolean a(int status) {
		return false;
	}
}
