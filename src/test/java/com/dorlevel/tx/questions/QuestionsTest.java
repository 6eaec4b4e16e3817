/*
 * Exercises the doctor's question screens under Robolectric against TestServer. Each test
 * registers a patient and a doctor under fresh names, makes the patient the doctor's friend, and
 * seeds questions through the server's JSON commands as the patient. It then opens MainActivity's
 * question tab, HistoryQuestionActivity or QuestionAnswerActivity and checks lists, toasts and the
 * questions the server stored. Helpers send commands straight to the server (call, ask, answer),
 * build screens (tab, open) and fake gestures (scroll, pull). Error cases wrap a step in
 * TestServer.answering with a 404 page and the step's result is passed back out.
 */
package com.dorlevel.tx.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevel.server.QuestionCommands;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.TestServer;
import com.dorlevel.tx.activity.HistoryQuestionActivity;
import com.dorlevel.tx.activity.MainActivity;
import com.dorlevel.tx.activity.QuestionAnswerActivity;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.dorlevel.tx.utils.SmileUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The question tab, a question with its answers, and answering it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {
	private String doc, pat;
	private String[] patient;

	@Before
	public void setUp() {
		TestServer.start();
		// The nano time in base 36 keeps each test's accounts apart in the shared store; for
		// example 1000000 gives "lfls", so the names become doclfls and patlfls.
		String n = Long.toString(System.nanoTime(), 36);
		doc = "doc" + n;
		pat = "pat" + n;
		// The patient's uid and token are needed by ask(); the patient never uses the app's
		// screens.
		patient = login(pat);
		TestServer.login(doc, "pw");
		// The friend name given here is the username the question screen shows (checked in
		// questionShowsWithItsAnswers).
		TestServer.store().friendsOf(doc).put(pat, "老王");
	}

	@After
	public void settle() {
		TestServer.settle(); // no reply meant for this test reaches the next one's set-up
	}

	@Test
	public void tabListsNewestFirstRefreshesAndLoadsNextPage() {
		// Twelve questions are more than the first page of ten, so a second page exists.
		for (int i = 1; i <= 12; i++) {
			ask("q" + i, "0");
		}
		ListView list = tab();
		TestServer.await(() -> list.getCount() == 12); // ten rows, header and footer
		// Position 0 is the header, so position 1 is the newest question.
		assertEquals("q12", title(list, 1));
		TestServer.settle(); // the main screen's other loads, and the tab's reload on resume

		scroll(list, 1);
		// Rows 1 to 12 then run from q12 down to q1, so q1 is at position 12 and the count is 12 +
		// 2.
		pull(list, 400, 100); // up at the end: page 2
		TestServer.await(() -> list.getCount() == 14);
		assertEquals("q1", title(list, 12));
		// The touches must not be taken as a tap on a row.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // a pull opens no row

		ask("q13", "0");
		scroll(list, -1);
		pull(list, 100, 400); // down at the top: page 1 again
		TestServer.await(() -> "q13".equals(title(list, 1)));
		// Page 1 again holds ten rows, q13 down to q4, plus the header and footer, so the rows of
		// page 2 are gone.
		assertEquals(12, list.getCount());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void refreshAfterAnEmptyTabAndAnErrorPageShowsNewQuestions() {
		ListView list = tab();
		// Both loads find no questions, and each one shows the empty-list toast.
		TestServer.await(() -> ShadowToast.shownToastCount() == 2); // 暂无历史问题, from create and resume
		TestServer.answering(404, "<h1>404 Not Found</h1>", () -> {
			pull(list, 100, 400);
			TestServer.await(() -> ShadowToast.shownToastCount() == 3);
			// Only the toast matters here, so the block hands back null.
			return null;
		});
		ask("q1", "0");
		pull(list, 100, 400);
		// Header, one row for q1, and the footer.
		TestServer.await(() -> list.getCount() == 3);
	}

	/** A reply that comes after the main screen was closed is dropped. */
	@Test
	public void replyAfterTheScreenClosedIsDropped() {
		ask("q1", "0");
		synchronized (TestServer.store()) { // the server answers once the screen is closed
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			c.get().findViewById(R.id.tab_question).performClick();
			c.pause().stop().destroy();
		}
		// A fresh main screen must still load the list after the dropped reply.
		ListView list = tab();
		TestServer.await(() -> list.getCount() == 3);
	}

	@Test
	public void historyScreenAfterAnErrorPageFillsOnRefresh() {
		ask("q1", "0");
		HistoryQuestionActivity h = TestServer.answering(404, "<h1>404 Not Found</h1>", () -> {
			HistoryQuestionActivity a = Robolectric.setupActivity(HistoryQuestionActivity.class);
			TestServer.await(() -> ShadowToast.shownToastCount() == 2); // the first load and resume's refresh
			return a;
		});
		// The last toast is the history screen's load-failure message.
		assertEquals("获取历史提问列表失败", ShadowToast.getTextOfLatestToast());
		ListView list = h.findViewById(R.id.tiwen);
		pull(list, 100, 400);
		// The server is answering normally again, so the refresh brings in q1.
		TestServer.await(() -> list.getCount() == 3);
	}

	@Test
	public void questionBehindAnErrorPageCanStillBeAnswered() {
		// Kept as a String because it travels as an intent extra and question() matches it against
		// the stored ids as Strings.
		String id = String.valueOf(ask("看不到", "0"));
		QuestionAnswerActivity a = TestServer.answering(404, "<h1>404 Not Found</h1>", () -> {
			QuestionAnswerActivity q = Robolectric.buildActivity(QuestionAnswerActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), QuestionAnswerActivity.class).putExtra("questionid", id)).setup().get();
			TestServer.await(() -> "获取提问详情失败".equals(ShadowToast.getTextOfLatestToast()));
			return q;
		});
		((EditText) a.findViewById(R.id.pinglun_edittext)).setText("多喝水");
		a.findViewById(R.id.huifu).performClick();
		// The question text fills in only when the details reload, so the answer has been stored
		// by then.
		TestServer.await(() -> text(a, R.id.question).length() > 0); // answered, then reloaded
		assertEquals(1, question(id).answers.size());
	}

	@Test
	public void questionShowsWithItsAnswers() {
		// The type code "1" is shown on the screen as II型糖尿病, which is checked below.
		String id = String.valueOf(ask("血糖高怎么办", "1"));
		answer(id, "少吃多动");
		ListView list = tab();
		TestServer.await(() -> list.getCount() == 3);
		// Row position 1 is the first question after the header.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("已回答", ((TextView) row.findViewById(R.id.answer)).getText().toString());
		list.performItemClick(row, 1, 0);
		// The click only records the intent, so open() builds the screen from it.
		QuestionAnswerActivity a = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("老王", text(a, R.id.username));
		assertEquals("糖尿病类型：II型糖尿病", text(a, R.id.tangniaobingleixing));
		assertEquals("内容血糖高怎么办", text(a, R.id.content));
		ListView answers = a.findViewById(R.id.pinglun_listview);
		assertEquals(1, answers.getCount());
		assertEquals("少吃多动", ((TextView) answers.getAdapter().getView(0, null, answers)
				.findViewById(R.id.pinglun_content)).getText().toString());
	}

	@Test
	public void answerWithEmoticonShowsAndMarksAnswered() {
		String id = String.valueOf(ask("能吃水果吗", "4"));
		QuestionAnswerActivity a = open(id);
		a.findViewById(R.id.iv_emoticons_checked).performClick();
		assertTrue(a.findViewById(R.id.ll_face_container).isShown());
		((EditText) a.findViewById(R.id.pinglun_edittext)).append("可以"); // typed: the cursor follows
		ViewPager pager = a.findViewById(R.id.vPager);
		// The emoticon pages appear only after the looper runs, so the test waits for them.
		TestServer.await(() -> pager.getChildCount() > 0);
		GridView grid = pager.getChildAt(0).findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 20, 0); // the delete key takes the whole code
		assertEquals("可以", text(a, R.id.pinglun_edittext));
		// Grid position 2 inserts SmileUtils.ee_3, the code that the answer is expected to end
		// with.
		grid.performItemClick(null, 2, 0);
		a.findViewById(R.id.huifu).performClick();

		ListView answers = a.findViewById(R.id.pinglun_listview);
		// The answers list gets its adapter only once the reload after the reply arrives.
		TestServer.await(() -> answers.getAdapter() != null);
		CharSequence shown = ((TextView) answers.getAdapter().getView(0, null, answers)
				.findViewById(R.id.pinglun_content)).getText();
		assertEquals("可以" + SmileUtils.ee_3, shown.toString());
		// The emoticon code is drawn as exactly one image span.
		assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
		assertEquals("1", question(id).state);
		// The notice to the patient is read from the patient's chat conversation.
		List<EMMessage> sent = EMChatManager.getInstance().getConversation(pat).getAllMessages();
		assertEquals("我已回答了您的问题，点击进入提问列表！", ((TextMessageBody) sent.get(sent.size() - 1).getBody()).getMessage());
	}

	@Test
	public void emptyAnswerIsRefused() {
		String id = String.valueOf(ask("空白", "5"));
		QuestionAnswerActivity a = open(id);
		((EditText) a.findViewById(R.id.pinglun_edittext)).setText("   ");
		a.findViewById(R.id.huifu).performClick();
		assertEquals("输入的内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, question(id).answers.size());
	}

	/**
	 * kv holds key and value pairs; an odd count throws at kv[i + 1]. Only the reply's data object
	 * is returned.
	 */
	private static JsonObject call(String command, String... kv) {
		JsonObject d = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			d.addProperty(kv[i], kv[i + 1]);
		}
		return TestServer.start().call(command, d).getAsJsonObject("data");
	}

	/** Registers and logs in; answers uid and token. */
	private static String[] login(String name) {
		String uid = TestServer.register(name, "pw");
		// The account is registered with the plain password, but the login sends its MD5, as the
		// app's login does.
		return new String[] { uid, call("userlogin", "uname", name, "pws", CommonUtil.md5("pw")).get("token").getAsString() };
	}

	private int ask(String title, String type) {
		// The content is the title prefixed with 内容, which is the text questionShowsWithItsAnswers
		// expects.
		return call("askquestion", "uid", patient[0], "token", patient[1], "title", title, "content", "内容" + title,
				"type", type).get("questionid").getAsInt();
	}

	private void answer(String id, String content) {
		// Uses the uid and token the app saved under User, so the answer is sent as the doctor; a
		// missing entry gives an empty string.
		String[] d = { RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).getString("uid", ""),
				RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).getString("token", "") };
		call("setanswer", "uid", d[0], "token", d[1], "questionid", id, "content", content);
	}

	/**
	 * A linear search of the store; an unknown id gives null.
	 */
	private static QuestionCommands.Question question(String id) {
		for (QuestionCommands.Question q : TestServer.store().questions) {
			if (q.id.equals(id)) {
				return q;
			}
		}
		return null;
	}

	/** The question tab's list, once loaded. */
	private static ListView tab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_question).performClick();
		// The tab's fragment is found by its tag "tab3", and its list has the id tiwen.
		return main.getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.tiwen);
	}

	private static QuestionAnswerActivity open(String id) {
		return open(new Intent(RuntimeEnvironment.getApplication(), QuestionAnswerActivity.class).putExtra("questionid", id));
	}

	private static QuestionAnswerActivity open(Intent in) {
		QuestionAnswerActivity a = Robolectric.buildActivity(QuestionAnswerActivity.class, in).setup().get();
		// A screen counts as opened only once its question text has loaded.
		TestServer.await(() -> text(a, R.id.question).length() > 0);
		return a;
	}

	private static String text(QuestionAnswerActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String title(ListView list, int position) {
		// The list's items are question ids, so each title is looked up in the server's store.
		return question((String) list.getItemAtPosition(position)).title;
	}

	/** Scrolls the list to its end (1) or its top (-1). */
	private static void scroll(ListView list, int direction) {
		// Stops after at most 20 half-height steps, or earlier once the last row (1) or the first
		// row (-1) is on screen.
		for (int i = 0; i < 20 && (direction > 0 ? list.getLastVisiblePosition() < list.getCount() - 1
				: list.getFirstVisiblePosition() > 0); i++) {
			list.scrollListBy(direction * list.getHeight() / 2);
			// Idling the looper lets the list lay out again before the next check.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void pull(ListView list, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// A down, a move and an up, 10 ms apart, at x 50; a toY greater than fromY drags the list
		// down and a smaller one drags it up.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, toY, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap's click runs after its pressed state
	}
}
