/*
 * Tests the doctor's patient list and the screens reached from it, against the test server.
 * Covered are adding a patient, listing and opening patients on the main screen's patient tab,
 * keeping the list for an offline start, scrolling with the letter index bar, and the reading pie
 * on a patient's profile. Each test logs in a new doctor in setUp. MeasureTest also uses the
 * static helpers login and addPatient to build its patient, and reading puts a reading straight
 * into the server's store.
 */
package com.dorlevel.tx.glucose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevel.server.Store;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.TestServer;
import com.dorlevel.tx.activity.AddGlucose;
import com.dorlevel.tx.activity.AddPatientActivity;
import com.dorlevel.tx.activity.MainActivity;
import com.dorlevel.tx.activity.PatientInfoActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PatientsTest {
	/**
	 * Numbers the doctors and also goes into phone numbers, so both differ from test to test
	 * within one run.
	 */
	static int n;
	String doctor;

	/** A doctor registered and logged in as LoginActivity leaves it. */
	static String login(String name) {
		return TestServer.login(name, "pw").get("uid").getAsString();
	}

	/** A patient of the doctor, added through the server; answers the patient's data. */
	static JsonObject addPatient(String doctor, String nick, String tel) {
		// The doctor must already be registered, since the request carries that user's id and
		// token taken from the store.
		Store.User u = TestServer.store().users.get(doctor);
		JsonObject d = new JsonObject();
		d.addProperty("uid", u.id);
		d.addProperty("token", u.token);
		d.addProperty("nick", nick);
		d.addProperty("tel", tel);
		// Returns the data object of the server's reply, which callers read for the new patient's
		// id and userName.
		return TestServer.start().call("addpatientuser", d).getAsJsonObject("data");
	}

	static void reading(String user, String value) {
		Store.Reading r = new Store.Reading();
		r.user = user;
		r.bSvalue = value;
		r.time = "2015-03-02 08:30:00";
		r.testType = "1";
		TestServer.store().readings.add(r);
	}

	@Before
	public void setUp() {
		TestServer.start();
		doctor = "i6doc" + (++n);
		login(doctor);
	}

	@After
	public void settle() {
		TestServer.settle(); // no reply meant for this test reaches the next one's set-up
	}

	@Test
	public void patientTabListsPatientsAndOpensOne() {
		// The phone number includes n so it is new in this run. It becomes the patient's user
		// name, as the extra asserted below shows.
		addPatient(doctor, "Zhang", "1390000" + n + "1");
		addPatient(doctor, "Li", "");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_caiji).performClick();
		final ListView list = (ListView) main.findViewById(R.id.patient_list);
		TestServer.await(() -> list.getAdapter().getCount() == 2);
		// Li is listed first though added second, so the adapter does not keep the order of
		// adding. Zhang, at position 1, is the row opened.
		assertEquals("Li", ((com.dorlevel.tx.domain.User) list.getAdapter().getItem(0)).getNoteName());
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(PatientInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1390000" + n + "1", open.getStringExtra("userName"));
	}

	/** The patient list of a new main screen, once it holds this many rows. */
	static ListView patients(MainActivity main, int rows) {
		main.findViewById(R.id.tab_caiji).performClick();
		ListView list = (ListView) main.findViewById(R.id.patient_list);
		TestServer.await(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	@Test
	public void patientsKeptForOfflineStart() {
		addPatient(doctor, "Zhang", "");
		patients(Robolectric.buildActivity(MainActivity.class).setup().get(), 1);
		// With no active network, the second main screen can only show Zhang from what the first
		// one kept.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		ListView list = patients(Robolectric.buildActivity(MainActivity.class).setup().get(), 1);
		assertEquals("Zhang", ((com.dorlevel.tx.domain.User) list.getAdapter().getItem(0)).getNoteName());
	}

	/** A reply that comes after the list was closed is dropped; a patient without a nick stays listed. */
	@Test
	public void patientRepliesAfterClosingAndWithoutNick() {
		String name = addPatient(doctor, "Zhang", "").get("userName").getAsString();
		// The fragment is removed and its transaction executed inside the block, so the held-back
		// reply finds the list already gone. The test then goes on only if that reply is dropped
		// without an exception.
		synchronized (TestServer.store()) { // the server answers once the list is closed
			FragmentManager fm = Robolectric.buildActivity(MainActivity.class).setup().get().getSupportFragmentManager();
			fm.beginTransaction().remove(fm.findFragmentByTag("tab2")).commit();
			fm.executePendingTransactions();
		}
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		ListView list = patients(c.get(), 1);
		// Clearing the nick in the store and then pausing and resuming makes the list fetch again.
		// The patient's row must stay, with a null nick.
		TestServer.store().users.get(name).nick = null;
		c.pause().resume();
		TestServer.await(() -> ((com.dorlevel.tx.domain.User) list.getAdapter().getItem(0)).getNick() == null);
	}

	@Test
	public void indexBarLetterScrollsToItsFirstPatient() {
		String[] nicks = { "An", "Bo", "Cai", "Dai", "Er", "Fu", "Gao", "Hu", "魏", "王五", "Xu", "Xie", "杨", "Yu", "Zhou", "Zhu" };
		for (String nick : nicks) {
			addPatient(doctor, nick, "");
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_caiji).performClick();
		final ListView list = (ListView) main.findViewById(R.id.patient_list);
		// Waits for laid-out rows as well as the count, since the scroll is checked through
		// getFirstVisiblePosition.
		TestServer.await(() -> list.getAdapter().getCount() == 16 && list.getChildCount() > 0);
		View bar = ((View) list.getParent()).findViewById(R.id.sidebar);
		long t = SystemClock.uptimeMillis();
		// Taking the bar as 26 equal bands, 22.5/26 of its height is the middle of the 23rd, the
		// letter W. An to Hu fill positions 0 to 7, so the first W patient is expected at 8.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 22.5f / 26, 0));
		TestServer.await(() -> list.getFirstVisiblePosition() == 8);
		assertEquals("王五", ((com.dorlevel.tx.domain.User) list.getItemAtPosition(8)).getNoteName());
	}

	@Test
	public void addPatientOpensMeasuringForThem() {
		AddPatientActivity a = Robolectric.setupActivity(AddPatientActivity.class);
		a.findViewById(R.id.btn_add_patient).performClick();
		assertEquals("请输入病人姓名", ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.et_patient_name)).setText("Wang");
		((TextView) a.findViewById(R.id.et_patient_tel)).setText("1370000" + n);
		a.findViewById(R.id.btn_add_patient).performClick();
		TestServer.await(a::isFinishing);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(AddGlucose.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("A", 0));
		assertEquals("1370000" + n, open.getStringExtra("patientUserName"));
		assertEquals("Wang", open.getStringExtra("patientNick"));
		// The server stores the new patient under the entered phone number, and that user's id is
		// what AddGlucose receives as addpatientid.
		Store.User p = TestServer.store().users.get("1370000" + n);
		assertEquals(p.id, open.getStringExtra("addpatientid"));
		assertTrue(TestServer.store().patientsOf(doctor).contains(p.userName));
	}

	@Test
	public void profileShowsThePieOfTheReadings() {
		String name = addPatient(doctor, "Zhao", "").get("userName").getAsString();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), PatientInfoActivity.class).putExtra("userName", name);
		ActivityController<PatientInfoActivity> c = Robolectric.buildActivity(PatientInfoActivity.class, in).setup();
		final Activity a = c.get();
		final TextView summary = (TextView) a.findViewById(R.id.txt_summary);
		// Also waits for the name, so the assertions run after the profile is filled as well as
		// the summary.
		TestServer.await(() -> summary.getText().length() > 0 && text(a, R.id.my_friend_info_name).equals("Zhao"));
		assertEquals("您还没有测量血糖哦，赶紧测量一下吧", summary.getText().toString());
		assertEquals("100%", text(a, R.id.txt_white));
		assertEquals(name, text(a, R.id.tangxunhao));

		reading(name, "3.0");
		reading(name, "9.5");
		reading(name, "8.0");
		reading(name, "5.0");
		// Resuming reloads the readings. With four readings each counts 25%, so the asserted
		// 50/25/25 split puts two in green, one in red and one in white.
		c.pause().resume();
		TestServer.await(() -> text(a, R.id.txt_green).equals("50%"));
		assertEquals("25%", text(a, R.id.txt_red));
		assertEquals("25%", text(a, R.id.txt_white));
		assertTrue(summary.getText().toString().contains("血糖值偏高"));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
