// Stand-in for the JPush SDK's download callback (cn.jpush.android.service.d) handed to the worker a.
package cn.jpush.android.service;

class d {

	d(DownloadService service, boolean hasIcon, int notificationId) {
	}
}
