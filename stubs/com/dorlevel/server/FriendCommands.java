// Part of the stand-in for the app's server: friends (list, search, profiles, requests, note names).
package com.dorlevel.server;

import static com.dorlevel.server.AppServer.fail;
import static com.dorlevel.server.AppServer.notLoggedIn;
import static com.dorlevel.server.AppServer.ok;
import static com.dorlevel.server.AppServer.str;

import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class FriendCommands {

	static void install(AppServer server) {
		server.on("findfriend", (store, d) -> {
			Store.User u = store.auth(str(d, "uid"), str(d, "token"));
			if (u == null) {
				return notLoggedIn();
			}
			JsonArray list = new JsonArray();
			for (Map.Entry<String, String> e : store.friendsOf(u.userName).entrySet()) {
				Store.User f = store.users.get(e.getKey());
				JsonObject o = new JsonObject();
				o.addProperty("fid", f.id);
				o.addProperty("fname", f.userName);
				o.addProperty("nick", f.nick);
				o.addProperty("noteName", e.getValue() == null ? "" : e.getValue());
				o.addProperty("headPath", store.headUrl(f));
				o.addProperty("state", "1");
				list.add(o);
			}
			return ok(list);
		});
		server.on("searchfriend", (store, d) -> {
			Store.User u = store.auth(str(d, "uid"), str(d, "token"));
			if (u == null) {
				return notLoggedIn();
			}
			Store.User f = store.users.get(str(d, "fname"));
			return f == null ? fail("该用户不存在") : ok(UserCommands.info(store, f));
		});
		server.on("anyoneinfo", (store, d) -> {
			Store.User u = store.auth(str(d, "uid"), str(d, "token"));
			if (u == null) {
				return notLoggedIn();
			}
			Store.User f = store.users.get(str(d, "name"));
			return f == null ? fail("该用户不存在") : ok(UserCommands.info(store, f));
		});
		// the request is taken at once: the two users become friends (the note, validinfo, is not kept)
		server.on("addfriend", (store, d) -> {
			Store.User u = store.auth(str(d, "uid"), str(d, "token"));
			if (u == null) {
				return notLoggedIn();
			}
			Store.User f = store.users.get(str(d, "fname"));
			if (f == null) {
				return fail("该用户不存在");
			}
			if (f == u || store.friendsOf(u.userName).containsKey(f.userName)) {
				return fail(f == u ? "不能添加自己为好友" : "已经是好友");
			}
			store.friendsOf(u.userName).put(f.userName, null);
			store.friendsOf(f.userName).put(u.userName, null);
			return ok(new JsonObject());
		});
		server.on("userdelfriend", (store, d) -> {
			Store.User u = store.auth(str(d, "uid"), str(d, "token"));
			if (u == null) {
				return notLoggedIn();
			}
			String f = str(d, "fname");
			if (!store.friendsOf(u.userName).containsKey(f)) {
				return fail("不是好友");
			}
			store.friendsOf(u.userName).remove(f);
			store.friendsOf(f).remove(u.userName);
			return ok(new JsonObject());
		});
		server.on("updatenotename", (store, d) -> {
			Store.User u = store.auth(str(d, "uid"), str(d, "token"));
			if (u == null) {
				return notLoggedIn();
			}
			Map<String, String> friends = store.friendsOf(u.userName);
			if (!friends.containsKey(str(d, "fname"))) {
				return fail("不是好友");
			}
			friends.put(str(d, "fname"), str(d, "notename"));
			return ok(new JsonObject());
		});
	}
}
