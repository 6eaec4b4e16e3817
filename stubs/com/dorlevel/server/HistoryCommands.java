// Part of the stand-in for the app's server: a friend's or patient's glucose readings, by day or
// over a range, and their mood records.
package com.dorlevel.server;

import static com.dorlevel.server.AppServer.fail;
import static com.dorlevel.server.AppServer.notLoggedIn;
import static com.dorlevel.server.AppServer.ok;
import static com.dorlevel.server.AppServer.str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class HistoryCommands {

	static void install(AppServer server) {
		// datevalue: its first ten characters ("yyyy-MM-dd") name the day
		server.on("getfrienddayvalue", (store, d) -> {
			String day = str(d, "datevalue");
			day = day.length() < 10 ? day : day.substring(0, 10);
			return readings(store, d, day + " 00:00:00", day + " 23:59:59");
		});
		server.on("getfmanydayvalue", (store, d) -> readings(store, d, str(d, "startdate"), str(d, "enddate")));
		// the app records no moods, so there are none to give
		server.on("friendfeelchart", (store, d) -> {
			if (store.auth(str(d, "uid"), str(d, "token")) == null) {
				return noList(notLoggedIn());
			}
			return store.users.containsKey(str(d, "fname")) ? ok(new JsonArray()) : noList(fail("用户不存在"));
		});
	}

	/** The readings of the user named fname from start to end ("yyyy-MM-dd HH:mm:ss"), in time order. */
	private static AppServer.Reply readings(Store store, JsonObject d, String start, String end) {
		if (store.auth(str(d, "uid"), str(d, "token")) == null) {
			return noList(notLoggedIn());
		}
		String name = str(d, "fname");
		if (!store.users.containsKey(name)) {
			return noList(fail("用户不存在"));
		}
		List<Store.Reading> found = new ArrayList<>();
		for (Store.Reading r : store.readings) {
			if (r.user.equals(name) && r.time.compareTo(start) >= 0 && r.time.compareTo(end) <= 0) {
				found.add(r);
			}
		}
		Collections.sort(found, Comparator.comparing((Store.Reading r) -> r.time));
		return ok(found);
	}

	/** The screens parse the data of these replies as a list before they look at the result. */
	private static AppServer.Reply noList(AppServer.Reply r) {
		r.data = new JsonArray();
		return r;
	}
}
