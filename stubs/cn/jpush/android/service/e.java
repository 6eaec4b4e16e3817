// Stand-in for the JPush SDK's DownloadService handler (cn.jpush.android.service.e): handles nothing.
package cn.jpush.android.service;

import android.os.Handler;

class e extends Handler {

	e(DownloadService service) {
	}
}
