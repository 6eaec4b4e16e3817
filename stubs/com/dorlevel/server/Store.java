// Part of the stand-in for the app's server (manager/json/requestData.htm), which can't be had:
// all its state, kept in memory.
package com.dorlevel.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

	/** A registered user; the field names are those of the replies (MyInfoResult and friends). */
	public static class User {
		public String id, userName, pws, tel, token, userType;
		public String nick, gender = "", birth = "", height = "", weight = "", province = "", city = "", county = "",
				realname = "";
		/** File name under uploadfiles/ (the reply gives it as an absolute URL, see headUrl). */
		public String headPath = DEFAULT_HEAD;
	}

	/** One glucose reading of a user. */
	public static class Reading {
		public String user, bSvalue, time /* yyyy-MM-dd HH:mm:ss */, testType;
	}

	public static final String DEFAULT_HEAD = "default.png";

	/** The server's own address, ending with a slash (set when it starts). */
	public String base;
	/** Users by user name. */
	public final Map<String, User> users = new LinkedHashMap<>();
	/** Friends per user name: friend's user name -> the note name this user gave them (or null). */
	public final Map<String, Map<String, String>> friends = new HashMap<>();
	/** Patients per user name (user names of the patients). */
	public final Map<String, Set<String>> patients = new HashMap<>();
	/** Glucose readings of all users, in the order they came in. */
	public final List<Reading> readings = new ArrayList<>();
	/** Files served under uploadfiles/ by name (the default avatar, uploaded pictures). */
	public final Map<String, byte[]> files = new HashMap<>();
	/** Phone codes sent by userphonereg and not yet checked by userphonereg2: tel -> code. */
	public final Map<String, String> smsCodes = new HashMap<>();
	/** Feedback sent by useridea, as "user name: text". */
	public final List<String> ideas = new ArrayList<>();
	/** Patients' questions with their answers, in the order they were asked. */
	public final List<QuestionCommands.Question> questions = new ArrayList<>();

	public User byId(String id) {
		for (User u : users.values()) {
			if (u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	/** The user whose id and current token these are, or null (the reply is then result "2"). */
	public User auth(String uid, String token) {
		User u = uid == null ? null : byId(uid);
		return u != null && u.token != null && u.token.equals(token) ? u : null;
	}

	public Map<String, String> friendsOf(String userName) {
		Map<String, String> f = friends.get(userName);
		if (f == null) {
			friends.put(userName, f = new LinkedHashMap<>());
		}
		return f;
	}

	public Set<String> patientsOf(String userName) {
		Set<String> p = patients.get(userName);
		if (p == null) {
			patients.put(userName, p = new LinkedHashSet<>());
		}
		return p;
	}

	public String headUrl(User u) {
		return base + "uploadfiles/" + u.headPath;
	}
}
