// Stand-in for the JPush SDK's pushed-message entity (cn.jpush.android.data.d): the fields and
// flags DownloadService reads and writes; nothing here fills them.
package cn.jpush.android.data;

import java.io.Serializable;

public class d implements Serializable {

	public String c;
	public String A;
	public String B;
	public int P;
	public boolean L;
	public boolean M;
	public boolean N;

	public boolean a() {
		return false;
	}

	public boolean b() {
		return false;
	}

	public boolean c() {
		return false;
	}

	public String e() {
		return null;
	}

	public boolean f() {
		return false;
	}
}
