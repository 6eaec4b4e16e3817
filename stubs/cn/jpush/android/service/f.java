// Stand-in for the JPush SDK's storage-unavailable handler (cn.jpush.android.service.f): handles nothing.
package cn.jpush.android.service;

import android.content.Context;
import android.os.Handler;

class f extends Handler {

	f(DownloadService service, Context context) {
	}
}
