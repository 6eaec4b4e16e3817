package com.dorlevel.tx;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import android.os.Looper;

import com.dorlevel.server.AppServer;
import com.dorlevel.server.Store;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.google.gson.JsonObject;

/** The app server stand-in for tests; start() before anything loads Const. */
public class TestServer {
	private static AppServer server;

	public static synchronized AppServer start() {
		if (server == null) {
			try {
				server = AppServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("web.domain", "http://127.0.0.1:" + server.port() + "/");
		}
		return server;
	}

	public static Store store() {
		return start().store;
	}

	/** Registers a user through the server's userregister command; answers the uid. */
	public static String register(String name, String password) {
		JsonObject d = new JsonObject();
		d.addProperty("tel", "13800000000");
		d.addProperty("usertype", "0");
		d.addProperty("uname", name);
		d.addProperty("pws", CommonUtil.md5(password));
		d.addProperty("repws", CommonUtil.md5(password));
		return start().call("userregister", d).getAsJsonObject("data").get("uid").getAsString();
	}

	/** Runs the main looper until the condition holds; fails after about 10 s. */
	public static void await(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}
}
