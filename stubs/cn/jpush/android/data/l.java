// Stand-in for the JPush SDK's pushed-app message (cn.jpush.android.data.l): the fields
// DownloadService reads.
package cn.jpush.android.data;

public class l extends d {

	public String Y;
	public int Z;
	public String W;
	public String a_4;
	public boolean aa;
	public boolean af;
	public boolean ag;
}
