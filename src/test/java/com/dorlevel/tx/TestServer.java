package com.dorlevel.tx;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.dorlevel.server.AppServer;
import com.dorlevel.server.Store;
import com.dorlevel.tangxun.mt.Constant;
import com.dorlevel.tangxun.mt.DemoApplication;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.dorlevel.tx.domain.User;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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

	/**
	 * Logs in as LoginActivity does: registers the user if new, sends userlogin, keeps the session in
	 * prefs "User", signs in to IM and puts the new-friends entry in the contacts; answers the reply data.
	 */
	public static JsonObject login(String name, String password) {
		if (!store().users.containsKey(name)) {
			register(name, password);
		}
		JsonObject d = new JsonObject();
		d.addProperty("uname", name);
		d.addProperty("pws", CommonUtil.md5(password));
		JsonObject r = start().call("userlogin", d).getAsJsonObject("data");
		RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).edit()
				.putString("uid", r.get("uid").getAsString()).putString("token", r.get("token").getAsString())
				.putString("headpath", r.get("headpath").getAsString()).putString("currentUsername", name)
				.commit();
		EMChatManager.getInstance().login(name, password, new EMCallBack() {
			public void onSuccess() {}
			public void onError(int code, String message) {}
			public void onProgress(int progress, String status) {}
		});
		DemoApplication.getInstance().setUserName(name);
		User newFriends = new User();
		newFriends.setUsername(Constant.NEW_FRIENDS_USERNAME);
		DemoApplication.getInstance().getContactList().put(Constant.NEW_FRIENDS_USERNAME, newFriends);
		return r;
	}

	/** Runs the main looper until the condition holds; fails after about 10 s (monotonic time: a step of the wall clock ends no wait). */
	public static void await(BooleanSupplier condition) {
		for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() - end < 0;) {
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

	/** Waits until the requests the app has sent so far are answered and their replies handled (its NetTasks run one at a time). */
	public static void settle() {
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		await(done::get);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs with every app request answered by this status and body, then gives the server back its requests.
	 * Requests sent before it still get the server's own answers.
	 */
	public static <T> T answering(int status, String body, Supplier<T> run) {
		settle();
		HttpServer http = start().http();
		String path = "/" + com.dorlevel.tx.demo.util.Const.PATH;
		http.removeContext(path);
		http.createContext(path, ex -> {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		try {
			return run.get();
		} finally {
			http.removeContext(path);
			http.createContext(path, ex -> ReflectionHelpers.callInstanceMethod(server, "request",
					ClassParameter.from(HttpExchange.class, ex)));
		}
	}
}
