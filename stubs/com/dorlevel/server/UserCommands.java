// Part of the stand-in for the app's server: registration, login and the user profiles.
package com.dorlevel.server;

import static com.dorlevel.server.AppServer.fail;
import static com.dorlevel.server.AppServer.notLoggedIn;
import static com.dorlevel.server.AppServer.ok;
import static com.dorlevel.server.AppServer.str;

import java.util.Collections;
import java.util.UUID;

import com.google.gson.JsonObject;

public class UserCommands {

	static void install(AppServer server) {
		server.on("userregister", (store, d) -> {
			String name = str(d, "uname");
			if (name.isEmpty() || str(d, "pws").isEmpty()) {
				return fail("用户名和密码不能为空");
			}
			if (store.users.containsKey(name)) {
				return fail("用户名已存在");
			}
			if (!str(d, "pws").equals(str(d, "repws"))) {
				return fail("两次输入的密码不一致");
			}
			Store.User u = new Store.User();
			u.id = String.valueOf(1000 + store.users.size());
			u.userName = name;
			u.nick = name;
			u.pws = str(d, "pws");
			u.tel = str(d, "tel");
			u.userType = str(d, "usertype");
			store.users.put(name, u);
			return ok(Collections.singletonMap("uid", u.id));
		});
		server.on("userlogin", (store, d) -> {
			Store.User u = store.users.get(str(d, "uname"));
			if (u == null || !u.pws.equals(str(d, "pws"))) {
				return fail("用户名或密码错误");
			}
			u.token = UUID.randomUUID().toString();
			JsonObject r = new JsonObject();
			r.addProperty("uid", u.id);
			r.addProperty("token", u.token);
			r.addProperty("headpath", store.headUrl(u));
			return ok(r);
		});
		server.on("myinfo", (store, d) -> {
			Store.User u = store.auth(str(d, "uid"), str(d, "token"));
			return u == null ? notLoggedIn() : ok(info(store, u));
		});
		server.on("myfriendinfo", (store, d) -> {
			Store.User u = store.auth(str(d, "uid"), str(d, "token"));
			if (u == null) {
				return notLoggedIn();
			}
			Store.User f = store.users.get(str(d, "fname"));
			if (f == null) {
				return fail("用户不存在");
			}
			JsonObject r = info(store, f);
			r.addProperty("noteName", store.friendsOf(u.userName).get(f.userName));
			return ok(r);
		});
	}

	/** A user's public data as MyInfoResult and MyFriendInfoReturn read it. */
	public static JsonObject info(Store store, Store.User u) {
		JsonObject o = AppServer.GSON.toJsonTree(u).getAsJsonObject();
		o.remove("pws");
		o.remove("token");
		o.addProperty("headPath", store.headUrl(u));
		return o;
	}
}
