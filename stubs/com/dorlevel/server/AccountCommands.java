// Part of the stand-in for the app's server: phone codes (the SMS gateway can't be had, so the
// code goes to the server's log), profile edits, password change, avatar upload and feedback.
package com.dorlevel.server;

import static com.dorlevel.server.AppServer.fail;
import static com.dorlevel.server.AppServer.notLoggedIn;
import static com.dorlevel.server.AppServer.ok;
import static com.dorlevel.server.AppServer.str;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Random;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

public class AccountCommands {
	private static final Random RANDOM = new Random();
	/** The profile fields alterinfo may change; one sent empty stays as it was. */
	private static final String[] FIELDS = { "nick", "gender", "birth", "height", "weight", "province", "city",
			"county" };

	static void install(AppServer server) {
		server.on("userphonereg", (store, d) -> {
			String tel = str(d, "tel");
			if (!tel.matches("[0-9]{11}")) {
				return phoneReply("0", "手机号格式不正确");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			store.smsCodes.put(tel, code);
			System.out.println("SMS to " + tel + ": 验证码 " + code);
			return phoneReply("1", "验证码已发送");
		});
		server.on("userphonereg2", (store, d) -> {
			String code = store.smsCodes.get(str(d, "tel"));
			if (code == null || !code.equals(str(d, "validcode"))) {
				return phoneReply("0", "验证码错误");
			}
			store.smsCodes.remove(str(d, "tel"));
			return phoneReply("1", "验证成功");
		});
		server.on("alterinfo", (store, d) -> {
			Store.User u = store.auth(str(d, "uid"), str(d, "token"));
			if (u == null) {
				return notLoggedIn();
			}
			for (String f : FIELDS) {
				if (!str(d, f).isEmpty()) {
					try {
						Store.User.class.getField(f).set(u, str(d, f));
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			return ok(UserCommands.info(store, u));
		});
		server.on("useralterpws", (store, d) -> {
			Store.User u = store.auth(str(d, "uid"), str(d, "token"));
			if (u == null) {
				return notLoggedIn();
			}
			if (!u.pws.equals(str(d, "oldpws"))) {
				return fail("原密码错误");
			}
			if (str(d, "newpws").isEmpty() || !str(d, "newpws").equals(str(d, "renewpws"))) {
				return fail("两次输入的密码不一致");
			}
			u.pws = str(d, "newpws");
			u.token = null;
			return ok(new JsonObject());
		});
		server.on("useralterimg", (store, d) -> {
			Store.User u = store.auth(str(d, "uid"), str(d, "token"));
			if (u == null) {
				return notLoggedIn();
			}
			if (!store.files.containsKey(str(d, "imgname"))) {
				return fail("图片不存在");
			}
			u.headPath = str(d, "imgname");
			JsonObject r = new JsonObject();
			r.addProperty("result", "1");
			r.addProperty("error", "");
			return ok(r);
		});
		server.on("useridea", (store, d) -> {
			Store.User u = store.auth(str(d, "uid"), str(d, "token"));
			if (u == null) {
				return notLoggedIn();
			}
			if (str(d, "uname").trim().isEmpty()) {
				return fail("意见反馈不能为空");
			}
			store.ideas.add(u.userName + ": " + str(d, "uname"));
			return ok(new JsonObject());
		});
		server.http().createContext("/manager/user/uploadimg.htm", ex -> upload(server.store, ex));
	}

	/** userphonereg(2) answers both at the top (result, resultMessage) and in data {result, error}. */
	private static AppServer.Reply phoneReply(String result, String message) {
		AppServer.Reply r = "1".equals(result) ? ok(new JsonObject()) : fail(message);
		r.resultMessage = message;
		JsonObject data = r.data.getAsJsonObject();
		data.addProperty("result", result);
		data.addProperty("error", "1".equals(result) ? "" : message);
		return r;
	}

	/** A multipart POST; the part named "img" is stored under a new name, which is the answer. */
	private static void upload(Store store, HttpExchange ex) throws IOException {
		byte[] body = AppServer.readAll(ex.getRequestBody());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String text = new String(body, "ISO-8859-1");
		String name = "";
		int b = type.indexOf("boundary=");
		int part = b < 0 ? -1 : text.indexOf("name=\"img\"");
		int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
		int end = start < 0 ? -1 : text.indexOf("\r\n--" + type.substring(b + 9), start);
		if (end >= 0) {
			synchronized (store) {
				name = "img" + store.files.size() + ".jpg";
				store.files.put(name, Arrays.copyOfRange(body, start + 4, end));
			}
		}
		byte[] reply = name.getBytes("UTF-8");
		ex.sendResponseHeaders(name.isEmpty() ? 400 : 200, name.isEmpty() ? -1 : reply.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply);
		out.close();
	}
}
