// Stand-in for the JPush SDK's resource holder cn.jpush.android.a_2: the notification icon id
// DownloadService shows in its progress view (0 = none looked up).
package cn.jpush.android;

public class a_2 {

	public static int a_3;
}
