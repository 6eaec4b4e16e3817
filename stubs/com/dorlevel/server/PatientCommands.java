// Part of the stand-in for the app's server: the user's patients and their glucose readings.
package com.dorlevel.server;

import static com.dorlevel.server.AppServer.fail;
import static com.dorlevel.server.AppServer.notLoggedIn;
import static com.dorlevel.server.AppServer.ok;
import static com.dorlevel.server.AppServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class PatientCommands {

	static void install(AppServer server) {
		server.on("getlovinguser", (store, d) -> {
			Store.User u = store.auth(str(d, "uid"), str(d, "token"));
			if (u == null) {
				return notLoggedIn();
			}
			JsonArray list = new JsonArray();
			for (String name : store.patientsOf(u.userName)) {
				Store.User p = store.users.get(name);
				JsonObject o = new JsonObject();
				o.addProperty("fid", p.id);
				o.addProperty("fname", p.userName);
				o.addProperty("nick", p.nick);
				o.addProperty("noteName", store.friendsOf(u.userName).get(name));
				o.addProperty("headPath", store.headUrl(p));
				list.add(o);
			}
			return ok(list);
		});
		server.on("addpatientuser", (store, d) -> {
			Store.User u = store.auth(str(d, "uid"), str(d, "token"));
			if (u == null) {
				return notLoggedIn();
			}
			if (str(d, "nick").isEmpty()) {
				return fail("病人姓名不能为空");
			}
			String tel = str(d, "tel");
			Store.User p = new Store.User();
			p.id = String.valueOf(1000 + store.users.size());
			// the phone number is the patient's user name, else one is made from the id
			p.userName = tel.isEmpty() ? "hz" + p.id : tel;
			if (store.users.containsKey(p.userName)) {
				return fail("该手机号已注册");
			}
			p.nick = str(d, "nick");
			p.realname = p.nick;
			p.tel = tel;
			p.pws = "";
			p.userType = "patient";
			store.users.put(p.userName, p);
			store.patientsOf(u.userName).add(p.userName);
			return ok(UserCommands.info(store, p));
		});
		server.on("getuserstatisticaldata", (store, d) -> {
			if (store.auth(str(d, "uid"), str(d, "token")) == null) {
				return notLoggedIn();
			}
			int count = 0, less = 0, more = 0;
			for (Store.Reading r : store.readings) {
				if (r.user.equals(str(d, "fname"))) {
					double v = Double.parseDouble(r.bSvalue);
					count++;
					less += v < 3.9 ? 1 : 0;
					more += v > 7.8 ? 1 : 0;
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("count", String.valueOf(count));
			o.addProperty("lessCount", String.valueOf(less));
			o.addProperty("moreCount", String.valueOf(more));
			o.addProperty("normalCount", String.valueOf(count - less - more));
			return ok(o);
		});
		server.on("upsinglevaluebypatient", (store, d) -> {
			Store.User u = store.auth(str(d, "id"), str(d, "token"));
			if (u == null) {
				return notLoggedIn();
			}
			Store.User p = store.byId(str(d, "patientid"));
			if (p == null || !store.patientsOf(u.userName).contains(p.userName)) {
				return fail("没有这个病人");
			}
			Store.Reading r = new Store.Reading();
			r.user = p.userName;
			r.bSvalue = String.valueOf(Double.parseDouble(str(d, "bsvalue")));
			r.time = str(d, "datevalue");
			r.testType = str(d, "timestampvalue");
			store.readings.add(r);
			AppServer.Reply reply = ok(r);
			reply.resultMessage = "上传成功";
			return reply;
		});
	}
}
