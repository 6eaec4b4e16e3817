// Part of the stand-in for the app's server: patients' questions and the doctor's answers. A
// question is put to every user who has the asking patient as a friend or a patient.
package com.dorlevel.server;

import static com.dorlevel.server.AppServer.fail;
import static com.dorlevel.server.AppServer.notLoggedIn;
import static com.dorlevel.server.AppServer.ok;
import static com.dorlevel.server.AppServer.str;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class QuestionCommands {

	/** A patient's question and the answers to it, oldest first. */
	public static class Question {
		public String id, asker /* user name */, title, content, type /* "0".."5" */, date, state = "0";
		public final List<Answer> answers = new ArrayList<>();
	}

	public static class Answer {
		public String user, content, date;
	}

	static void install(AppServer server) {
		// a patient asks (the patients' app does this; tests and tries use it)
		server.on("askquestion", (store, d) -> {
			Store.User u = store.auth(str(d, "uid"), str(d, "token"));
			if (u == null) {
				return notLoggedIn();
			}
			if (str(d, "title").isEmpty() || str(d, "content").isEmpty()) {
				return fail("标题和内容不能为空");
			}
			Question q = new Question();
			q.id = String.valueOf(store.questions.size() + 1);
			q.asker = u.userName;
			q.title = str(d, "title");
			q.content = str(d, "content");
			q.type = str(d, "type").isEmpty() ? "5" : str(d, "type");
			q.date = now();
			store.questions.add(q);
			JsonObject r = new JsonObject();
			r.addProperty("questionid", q.id);
			return ok(r);
		});
		// the questions put to this user, newest first, a page at a time (the type "0" sent means all)
		server.on("getquestions", (store, d) -> {
			Store.User u = store.auth(str(d, "uid"), str(d, "token"));
			if (u == null) {
				AppServer.Reply r = notLoggedIn();
				r.data = new JsonArray();
				return r;
			}
			List<Question> mine = new ArrayList<>();
			for (int i = store.questions.size() - 1; i >= 0; i--) {
				if (putTo(store, store.questions.get(i), u)) {
					mine.add(store.questions.get(i));
				}
			}
			int size = number(str(d, "pageSize"), 10), from = (number(str(d, "pageNO"), 1) - 1) * size;
			JsonArray page = new JsonArray();
			for (int i = Math.max(from, 0); i < mine.size() && i < from + size; i++) {
				page.add(row(store, mine.get(i), u));
			}
			AppServer.Reply r = ok(page);
			r.recordcount = String.valueOf(mine.size());
			return r;
		});
		server.on("getquestion", (store, d) -> {
			Store.User u = store.auth(str(d, "uid"), str(d, "token"));
			if (u == null) {
				return notLoggedIn();
			}
			Question q = find(store, str(d, "questionid"), u);
			if (q == null) {
				return fail("问题不存在");
			}
			JsonObject o = row(store, q, u);
			JsonArray answers = new JsonArray();
			for (Answer a : q.answers) {
				Store.User by = store.users.get(a.user);
				JsonObject ao = new JsonObject();
				ao.addProperty("headpath", store.headUrl(by));
				ao.addProperty("username", by.userName);
				ao.addProperty("tousername", q.asker);
				ao.addProperty("type", "0");
				ao.addProperty("answerdate", a.date);
				ao.addProperty("content", a.content);
				answers.add(ao);
			}
			o.add("answerdata", answers);
			return ok(o);
		});
		// stores the answer and marks the question answered
		server.on("setanswer", (store, d) -> {
			Store.User u = store.auth(str(d, "uid"), str(d, "token"));
			if (u == null) {
				return notLoggedIn();
			}
			Question q = find(store, str(d, "questionid"), u);
			if (q == null) {
				return fail("问题不存在");
			}
			if (str(d, "content").trim().isEmpty()) {
				return fail("回答内容不能为空");
			}
			Answer a = new Answer();
			a.user = u.userName;
			a.content = str(d, "content");
			a.date = now();
			q.answers.add(a);
			q.state = "1";
			return ok(new JsonObject());
		});
	}

	private static boolean putTo(Store store, Question q, Store.User u) {
		return store.friendsOf(u.userName).containsKey(q.asker) || store.patientsOf(u.userName).contains(q.asker);
	}

	private static Question find(Store store, String id, Store.User u) {
		for (Question q : store.questions) {
			if (q.id.equals(id) && putTo(store, q, u)) {
				return q;
			}
		}
		return null;
	}

	/** A question as HistoryQuestionsResult and QuestionAnswerResult read it, for the user u. */
	private static JsonObject row(Store store, Question q, Store.User u) {
		Store.User asker = store.users.get(q.asker);
		JsonObject o = new JsonObject();
		o.addProperty("questionid", q.id);
		o.addProperty("title", q.title);
		o.addProperty("content", q.content);
		o.addProperty("date", q.date);
		o.addProperty("type", q.type);
		o.addProperty("state", q.state);
		o.addProperty("askname", q.asker);
		o.addProperty("nick", asker.nick);
		String note = store.friendsOf(u.userName).get(q.asker);
		o.addProperty("notename", note == null ? "" : note);
		o.addProperty("headpath", store.headUrl(asker));
		return o;
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
