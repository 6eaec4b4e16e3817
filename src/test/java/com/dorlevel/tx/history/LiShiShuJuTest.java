/*
 * Tests the history screen LiShiShuJu against the test server: the seven-day log, the table of
 * readings by day and slot, the single-day chart and the comparison of slot charts. It also covers
 * the date-range checks and how failed or late replies end the progress. Before each test, three
 * users are registered if the store lacks them and doc7 logs in. The stored readings are then
 * replaced by a fixed set: six for pat7 over today and the two days before, and one for other7.
 * Most tests open the screen as from a patient profile and use TestServer.await until a reply has
 * filled the checked view.
 */
package com.dorlevel.tx.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevel.server.Store;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.TestServer;
import com.dorlevel.tx.activity.LiShiShuJu;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The history screen of a patient or friend, with readings as upsinglevaluebypatient stores them. */
@RunWith(RobolectricTestRunner.class)
public class LiShiShuJuTest {

	@Before
	public void loginAndStoreReadings() {
		Store store = TestServer.store();
		for (String name : new String[] { "doc7", "pat7", "other7" }) {
			// The store outlives a single test, so a user is registered only the first time.
			if (!store.users.containsKey(name)) {
				TestServer.register(name, "pw");
			}
		}
		TestServer.login("doc7", "pw");
		// Readings, unlike users, start from the same set in every test.
		store.readings.clear();
		// Test types as the assertions read them: 0 before breakfast, 1 after breakfast, 7
		// bedtime, 8 early morning, 6 random. The day argument is an offset from today.
		read("pat7", 0, "09:00:00", "8.6", 1); // stored out of time order
		read("pat7", 0, "07:30:00", "5.5", 0);
		read("pat7", -1, "22:00:00", "6.2", 7);
		read("pat7", -2, "03:00:00", "4.4", 8);
		read("pat7", -2, "10:00:00", "7.1", 6);
		read("pat7", -2, "15:00:00", "9.9", 6);
		// This reading belongs to another user on today's date, so today's count of two below
		// shows only pat7's readings are used.
		read("other7", 0, "08:00:00", "12.0", 0);
	}

	private static void read(String user, int day, String time, String value, int type) {
		Store.Reading r = new Store.Reading();
		r.user = user;
		r.time = day(day) + " " + time;
		r.bSvalue = value;
		r.testType = String.valueOf(type);
		TestServer.store().readings.add(r);
	}

	/**
	 * Gives today's date moved by offset days, in the yyyy-MM-dd form the readings' times start
	 * with.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** As PatientInfoActivity opens it. */
	private static LiShiShuJu openFromPatient() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), LiShiShuJu.class).putExtra("B", 1)
				.putExtra("patientName", "pat7");
		return Robolectric.buildActivity(LiShiShuJu.class, in).setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a fresh row with no view to recycle, so its text reflects only that position.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@After
	public void settle() {
		TestServer.settle(); // no reply meant for this test reaches the next one's set-up
	}

	@Test
	public void logListsLastSevenDaysAndTheTappedDaysReadings() {
		LiShiShuJu a = openFromPatient();
		ListView left = a.findViewById(R.id.rizhi_lv_left);
		final ListView right = a.findViewById(R.id.rizhi_lv_right);
		// The left list holds seven days, today first and six days back last.
		assertEquals(7, left.getAdapter().getCount());
		assertEquals(day(0), text(row(left, 0), R.id.rizhi_left_tvdate));
		assertEquals(day(-6), text(row(left, 6), R.id.rizhi_left_tvdate));
		// Today's two readings come back ordered by time, 07:30 first, though 09:00 was stored
		// before it.
		TestServer.await(() -> right.getAdapter() != null && right.getAdapter().getCount() == 2);
		View first = row(right, 0);
		assertEquals("早餐前", text(first, R.id.txt_shijianduan));
		assertEquals("07:30", text(first, R.id.txt_shijian));
		assertEquals("5.5mmol/L", text(first, R.id.txt_xuetangzhi));

		// Position 1 is yesterday, whose one reading is type 7.
		left.performItemClick(left.getChildAt(1), 1, 1);
		TestServer.await(() -> right.getAdapter().getCount() == 1);
		assertEquals("睡前", text(row(right, 0), R.id.txt_shijianduan));
		assertEquals("6.2mmol/L", text(row(right, 0), R.id.txt_xuetangzhi));
	}

	@Test
	public void tableShowsTheRangeByDayAndSlot() {
		// as MyFriendInfoActivity opens it
		Intent in = new Intent(RuntimeEnvironment.getApplication(), LiShiShuJu.class).putExtra("userId", "pat7")
				.putExtra("A", 1);
		LiShiShuJu a = Robolectric.buildActivity(LiShiShuJu.class, in).setup().get();
		final ListView before = a.findViewById(R.id.lv_biaoge);
		a.findViewById(R.id.btntable).performClick();
		// Showing the table replaces the ListView, so the wait is for a different instance rather
		// than a count.
		TestServer.await(() -> a.findViewById(R.id.lv_biaoge) != before);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tablecontent).getVisibility());
		ListView table = a.findViewById(R.id.lv_biaoge);
		assertEquals(7, table.getAdapter().getCount());
		View today = row(table, 0);
		// The date column drops the year: substring(5) of yyyy-MM-dd leaves MM-dd.
		assertEquals(day(0).substring(5), text(today, R.id.txt_riqi));
		assertEquals("5.5", text(today, R.id.txt_zaocanqian));
		assertEquals("8.6", text(today, R.id.txt_zaocanhou));
		assertEquals(Color.RED, ((TextView) today.findViewById(R.id.txt_zaocanhou)).getCurrentTextColor());
		assertEquals("6.2", text(row(table, 1), R.id.txt_shuiqian));
		assertEquals("4.4", text(row(table, 2), R.id.txt_linchen));

		// the table's own range: a start after the end is refused, a valid one reloads the table
		View bar = a.getSupportFragmentManager().findFragmentByTag("biaoge").getView();
		// c is tomorrow, after the range's end, so the start is refused and still shows seven days
		// back.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		pick(bar.findViewById(R.id.startdate_ll), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		assertEquals("时间段选择错误", ShadowToast.getTextOfLatestToast());
		assertEquals(day(-7), text(bar, R.id.startdate));
		// Three days before tomorrow is two days ago. That gives a three-day range, so the table
		// holds three rows with the 4.4 reading in the last.
		c.add(Calendar.DAY_OF_MONTH, -3);
		pick(bar.findViewById(R.id.startdate_ll), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		TestServer.await(() -> ((ListView) a.findViewById(R.id.lv_biaoge)).getAdapter().getCount() == 3);
		assertEquals("4.4", text(row((ListView) a.findViewById(R.id.lv_biaoge), 2), R.id.txt_linchen));
	}

	private static List<Float> values(LineChart chart, int set) {
		List<Float> v = new ArrayList<>();
		// Collects the y values of one data set of the chart, in entry order.
		for (Entry e : ((LineDataSet) chart.getData().getDataSets().get(set)).getYVals()) {
			v.add(e.getVal());
		}
		return v;
	}

	private static LineChart chart(LiShiShuJu a, String tag, int id) {
		return a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
	}

	@Test
	public void chartShowsTheWholeDayWithPreviousAndNextDay() {
		LiShiShuJu a = openFromPatient();
		a.findViewById(R.id.btnchart).performClick();
		// There are three values for today's two readings. The x label at index 1 is 07:30, so the
		// first reading is also drawn once at index 0, ahead of the readings themselves.
		TestServer.await(() -> values(chart(a, "quantian", R.id.quantian_chartforscoreanalyseqst), 0).size() == 3);
		LineChart c = chart(a, "quantian", R.id.quantian_chartforscoreanalyseqst);
		assertEquals("[5.5, 5.5, 8.6]", values(c, 0).toString());
		assertEquals("07:30", c.getData().getXVals().get(1));

		View previous = a.getSupportFragmentManager().findFragmentByTag("quantian").getView()
				.findViewById(R.id.txt_shangyitian);
		previous.performClick();
		// Yesterday has one reading, so the same rule gives two values.
		TestServer.await(() -> values(chart(a, "quantian", R.id.quantian_chartforscoreanalyseqst), 0).size() == 2);
		View day = a.getSupportFragmentManager().findFragmentByTag("quantian").getView();
		assertEquals(day(-1), text(day, R.id.txt_dangqianriqi));
		assertEquals("[6.2, 6.2]", values(chart(a, "quantian", R.id.quantian_chartforscoreanalyseqst), 0).toString());

		day.findViewById(R.id.txt_xiayitian).performClick();
		// Next day from yesterday comes back to today's three values.
		TestServer.await(() -> values(chart(a, "quantian", R.id.quantian_chartforscoreanalyseqst), 0).size() == 3);
	}

	@Test
	public void compareSplitsTheRangeIntoSlotCharts() {
		LiShiShuJu a = openFromPatient();
		a.findViewById(R.id.btnchart).performClick();
		a.findViewById(R.id.rbn_duibi).performClick();
		// Waits on the bedtime chart, which holds yesterday's 6.2.
		TestServer.await(() -> values(chart(a, "shuiqian", R.id.shuiqian_chartforscoreanalyseqst), 0).contains(6.2f));
		assertEquals(View.VISIBLE, a.findViewById(R.id.definedview).getVisibility());
		LineChart zaocan = chart(a, "zaocanqian", R.id.zaocanqian_chartforscoreanalyseqst);
		// On the before-breakfast page, set 0 holds before-breakfast values and set 1
		// after-breakfast ones, so 5.5 and 8.6 fall in different sets.
		assertTrue(values(zaocan, 0).contains(5.5f) && !values(zaocan, 0).contains(8.6f));
		assertTrue(values(zaocan, 1).contains(8.6f));
		assertTrue(values(chart(a, "lingchen", R.id.lingchen_chartforscoreanalyseqst), 0).contains(4.4f));
		// one random reading a day: the first
		List<Float> suiji = values(chart(a, "suiji", R.id.kongfu_chartforscoreanalyseqst), 0);
		// Two days ago has 7.1 at 10:00 and 9.9 at 15:00, both random, and the later one must be
		// absent.
		assertTrue(suiji.contains(7.1f) && !suiji.contains(9.9f));
	}

	private static void pick(View field, int year, int month, int day) {
		field.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) shadowOf(dialog).getView()).updateDate(year, month, day);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the positive button posted, so any check and toast are done when
		// pick returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startAfterEndOrOverAYearIsRefused() {
		LiShiShuJu a = openFromPatient();
		TextView start = a.findViewById(R.id.startdate), end = a.findViewById(R.id.enddate);
		String oldStart = start.getText().toString(), oldEnd = end.getText().toString();
		Calendar c = Calendar.getInstance();
		// Three days ahead is after the range's end, so the start is refused and kept.
		c.add(Calendar.DAY_OF_MONTH, 3);
		pick(a.findViewById(R.id.startdate_ll), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		assertEquals("时间段选择错误", ShadowToast.getTextOfLatestToast());
		assertEquals(oldStart, start.getText().toString());

		// c is now 368 days ahead, more than a year past today, so the end is refused as too long
		// and the old end stays.
		c.add(Calendar.DAY_OF_MONTH, 365);
		pick(a.findViewById(R.id.enddate_ll), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		assertEquals("您选择的时间段过长", ShadowToast.getTextOfLatestToast());
		assertEquals(oldEnd, end.getText().toString());
	}

	@Test
	public void comparisonKeepsSixPagesAndSurvivesRecreation() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), LiShiShuJu.class).putExtra("B", 1)
				.putExtra("patientName", "pat7");
		ActivityController<LiShiShuJu> controller = Robolectric.buildActivity(LiShiShuJu.class, in).setup();
		LiShiShuJu a = controller.get();
		a.findViewById(R.id.btnchart).performClick();
		a.findViewById(R.id.rbn_duibi).performClick();
		TestServer.await(() -> values(chart(a, "shuiqian", R.id.shuiqian_chartforscoreanalyseqst), 0).contains(6.2f));
		assertEquals(6, ((ViewGroup) a.findViewById(R.id.definedview)).getChildCount());

		// as on rotation: the framework builds the fragments again, each from its saved state, and the
		// comparison comes back. The restored log's reply comes after the new screen has replaced it.
		synchronized (TestServer.store()) {
			controller.recreate();
		}
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.definedview).getVisibility());
		ListView log = controller.get().findViewById(R.id.rizhi_lv_right);
		// The new activity's log must still get an adapter once the held-back reply has come.
		TestServer.await(() -> log.getAdapter() != null);
	}

	@Test
	public void recycledTableRowShowsANormalReadingInTheNormalColour() {
		// Yesterday's 7.0 after breakfast lands in the table's after-breakfast column, in the row
		// below today's red 8.6.
		read("pat7", -1, "08:30:00", "7.0", 1);
		LiShiShuJu a = openFromPatient();
		final ListView before = a.findViewById(R.id.lv_biaoge);
		a.findViewById(R.id.btntable).performClick();
		TestServer.await(() -> a.findViewById(R.id.lv_biaoge) != before);
		ListView table = a.findViewById(R.id.lv_biaoge);
		View today = row(table, 0); // 8.6 after breakfast, in red
		// Today's row is passed as the view to recycle. Its red would carry over unless the
		// adapter sets the normal colour again for 7.0.
		TextView yesterday = table.getAdapter().getView(1, today, table).findViewById(R.id.txt_zaocanhou);
		assertEquals("7.0", yesterday.getText().toString());
		assertEquals(a.getResources().getColor(R.color.blacktext), yesterday.getCurrentTextColor());
	}

	@Test
	public void previousDayTwiceStepsBackTwoDays() {
		LiShiShuJu a = openFromPatient();
		a.findViewById(R.id.btnchart).performClick();
		TestServer.await(() -> values(chart(a, "quantian", R.id.quantian_chartforscoreanalyseqst), 0).size() == 3);
		View previous = a.getSupportFragmentManager().findFragmentByTag("quantian").getView()
				.findViewById(R.id.txt_shangyitian);
		previous.performClick();
		previous.performClick(); // before the first reply
		// Both steps count: the chart ends on two days ago, whose three readings give four values
		// with the first repeated.
		TestServer.await(() -> values(chart(a, "quantian", R.id.quantian_chartforscoreanalyseqst), 0).size() == 4);
		assertEquals("[4.4, 4.4, 7.1, 9.9]", values(chart(a, "quantian", R.id.quantian_chartforscoreanalyseqst), 0).toString());
	}

	@Test
	public void tableAndLogFailuresEndTheProgress() {
		LiShiShuJu a = openFromPatient();
		ListView right = a.findViewById(R.id.rizhi_lv_right);
		// Waits for the first load's reply, so the failure replies below cannot be taken by it.
		TestServer.await(() -> right.getAdapter() != null); // the log's own request is answered
		// While the callback runs, the server answers with status 500 and an HTML body. The table
		// request must then show the failure toast and close the progress dialog.
		TestServer.answering(500, "<html><body>Internal Server Error</body></html>", () -> {
			a.findViewById(R.id.btntable).performClick();
			TestServer.await(() -> "访问服务器失败".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			return null;
		});
		// The body is null with status 200. The log's day request and then the table request must
		// each add one toast and close the dialog.
		TestServer.answering(200, "null", () -> {
			a.findViewById(R.id.btnrizhi).performClick();
			ListView left = a.findViewById(R.id.rizhi_lv_left);
			int shown = ShadowToast.shownToastCount();
			left.performItemClick(left.getChildAt(1), 1, 1);
			TestServer.await(() -> ShadowToast.shownToastCount() == shown + 1);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			a.findViewById(R.id.btntable).performClick();
			TestServer.await(() -> ShadowToast.shownToastCount() == shown + 2);
			assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			return null;
		});
	}
}
