// Stand-in for the JPush SDK's logger (cn.jpush.android.util.x): the calls carry no message; logs nothing.
package cn.jpush.android.util;

public class x {

	public static void b() {
	}

	public static void c() {
	}

	public static void e() {
	}

	public static void f() {
	}

	public static void i() {
	}
}
