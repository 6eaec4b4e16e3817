/*
 * Drives the glucose-measuring screen, AddGlucose, end to end under Robolectric. Each test gets a
 * new doctor and patient on the test server and a bonded Bluetooth device whose socket streams are
 * wired to a simulated GlucoseMeter. The screen is then opened for that patient. Tests connect by
 * tapping the ring view and choosing the device, then use pump so the app's socket reader and the
 * meter trade data while the main looper's clock moves. Results are read back from the advice
 * text, the static AddgluPaint.xueTang and the server's store.
 */
package com.dorlevel.tx.glucose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlevel.meter.GlucoseMeter;
import com.dorlevel.server.Store;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.TestServer;
import com.dorlevel.tx.activity.AddGlucose;
import com.dorlevel.tx.activity.AddgluPaint;
import com.dorlevel.tx.activity.ChooseCanQianCanHou;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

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

@RunWith(RobolectricTestRunner.class)
public class MeasureTest {
	/**
	 * Counts set-ups across the class, so each test registers a doctor name not used earlier in
	 * the same run.
	 */
	static int n;
	BluetoothDevice meterDevice;
	GlucoseMeter meter;
	JsonObject patient;
	ActivityController<AddGlucose> c;
	AddGlucose a;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		String doctor = "i6measure" + (++n);
		PatientsTest.login(doctor);
		patient = PatientsTest.addPatient(doctor, "Sun", "");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.enable();
		meterDevice = adapter.getRemoteDevice("00:11:22:33:AA:BB");
		shadowOf(meterDevice).setName("Sinocare");
		shadowOf(meterDevice).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(meterDevice));
		BluetoothSocket socket = meterDevice.createRfcommSocketToServiceRecord(UUID.randomUUID());
		// The meter reads what the app writes to the socket's output sink and feeds the socket's
		// input stream. 6.5 is the reading the tests then wait to see in AddgluPaint.xueTang after
		// connecting.
		meter = new GlucoseMeter(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(), 6.5)
				.start();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), AddGlucose.class).putExtra("B", 1)
				.putExtra("patientid", patient.get("id").getAsString())
				.putExtra("patientName", patient.get("userName").getAsString()).putExtra("patientNick", "Sun");
		c = Robolectric.buildActivity(AddGlucose.class, in).setup();
		a = c.get();
	}

	@After
	public void tearDown() {
		TestServer.settle(); // no reply meant for this test reaches the next one's set-up
		c.pause().stop().destroy();
	}

	/** Lets the app's socket reader and the meter run, with the main looper's clock moving on. */
	static void pump(BooleanSupplier until) {
		// The deadline is ten seconds of real time. Comparing the difference of nanoTime values
		// with zero, rather than the values themselves, stays correct if the counter wraps.
		for (long end = System.nanoTime() + 10_000_000_000L; !until.getAsBoolean();) {
			assertTrue("timed out", System.nanoTime() - end < 0);
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// The 30 ms sleep gives the real threads time to work. Advancing the main looper by a
			// second each round runs any delayed UI work they posted.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		}
	}

	String advice() {
		return ((TextView) a.findViewById(R.id.add_glucose_txt_cuowuxinxi)).getText().toString();
	}

	/** Taps the centre of the ring, picks the meter in the device dialog and waits for the link. */
	void connectFromTheRing() {
		AddgluPaint ring = (AddgluPaint) ((RelativeLayout) a.findViewById(R.id.rel)).getChildAt(0);
		android.util.DisplayMetrics m = a.getResources().getDisplayMetrics();
		ring.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, m.widthPixels / 2, m.heightPixels / 3 / 2, 0));
		ListView devices = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.choosedevice_lv);
		assertEquals("Sinocare(00:11:22:33:AA:BB)", devices.getAdapter().getItem(0));
		devices.performItemClick(null, 0, 0);
		// The link counts as up once the meter has received this exact command from the app.
		pump(() -> meter.received().contains("534E0600040400000E"));
	}

	@Test
	public void measureFromTheRingAndSave() throws Exception {
		TestServer.await(() -> "Sun".contentEquals(((TextView) a.findViewById(R.id.txt_name)).getText()));
		connectFromTheRing();
		pump(() -> AddgluPaint.xueTang == 6.5);
		assertEquals("您的血糖偏高，请注意饮食，及时运动。", advice());
		// A warning from the meter replaces the advice text, so the wait is on that text rather
		// than on the reading.
		meter.warning(0, 1);
		pump(() -> advice().equals("电池电力不足"));

		// The chooser is set up on its own to capture the result intent it returns for position 2.
		// That intent is then handed to AddGlucose, with result code 1, as the result of the
		// chooser it starts from its list row.
		ChooseCanQianCanHou choose = Robolectric.setupActivity(ChooseCanQianCanHou.class);
		ListView slots = (ListView) choose.findViewById(R.id.chooselist);
		slots.performItemClick(null, 2, 2);
		Intent slot = shadowOf(choose).getResultIntent();
		assertEquals("早餐后", slot.getStringExtra("shijianduan"));
		ListView row = (ListView) a.findViewById(R.id.lv);
		row.performItemClick(null, 0, 0);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(ChooseCanQianCanHou.class.getName(), started.getComponent().getClassName());
		shadowOf(a).receiveResult(started, 1, slot);
		TextView shown = (TextView) row.getAdapter().getView(0, null, row).findViewById(R.id.lv_name);
		assertEquals("早餐后", shown.getText().toString());

		a.findViewById(R.id.save).performClick();
		// A finishing screen marks a successful upload. The newest stored reading must then be
		// this patient's 6.5 with test type 1, the type that goes with the chosen slot.
		TestServer.await(a::isFinishing);
		Store.Reading r = TestServer.store().readings.get(TestServer.store().readings.size() - 1);
		assertEquals(patient.get("userName").getAsString(), r.user);
		assertEquals("6.5", r.bSvalue);
		assertEquals("1", r.testType);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adviceTextBands() throws Exception {
		connectFromTheRing();
		pump(() -> AddgluPaint.xueTang == 6.5);
		meter.measure(3.0);
		pump(() -> advice().equals("您的血糖偏低，请注意及时补充能量！"));
		meter.measure(5.2);
		pump(() -> advice().equals("您的血糖保持的很好，请继续努力。"));
		meter.measure(9.0);
		pump(() -> advice().equals("您的血糖较高，建议按时测量，观察血糖变化。"));
		assertEquals(0xffff0000, ((TextView) a.findViewById(R.id.add_glucose_txt_cuowuxinxi)).getCurrentTextColor());
		assertEquals(9.0, AddgluPaint.xueTang, 0);
	}

	@Test
	public void refusedSaveShowsTheServersMessage() throws Exception {
		connectFromTheRing();
		pump(() -> AddgluPaint.xueTang == 6.5);
		// The server answers with this body only while the callback runs. A result of 0 must show
		// the server's resultMessage as a toast, close the progress dialog and keep the screen
		// open.
		TestServer.answering(200, "{\"result\":\"0\",\"resultMessage\":\"血糖值无效\",\"data\":null}", () -> {
			a.findViewById(R.id.save).performClick();
			TestServer.await(() -> "血糖值无效".equals(ShadowToast.getTextOfLatestToast()));
			return null;
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
	}

	@Test
	public void saveWithoutReadingIsRefused() {
		// No meter was connected, so there is no reading. The save is refused at once, with no
		// wait, and nothing reaches the store for this patient.
		a.findViewById(R.id.save).performClick();
		assertEquals("请先测量", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		String name = patient.get("userName").getAsString();
		assertTrue(TestServer.store().readings.stream().noneMatch(r -> r.user.equals(name)));
	}
}
