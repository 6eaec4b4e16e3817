/*
 * Exercises the HTTP loader against the in-process test server along two delivery paths. NetTask
 * posts its reply as the obj of a Handler message. HttpUrlConnectionLoader.postDataFromSelf
 * reports to an OnEntityLoadCompleteListener. The listener below turns each callback into a string
 * in calls, so one assertion checks the kind and order of every callback a test caused.
 */
package com.dorlevel.tx.demo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorlevel.tx.TestServer;
import com.dorlevel.tx.demo.util.CommonUtil;

@RunWith(RobolectricTestRunner.class)
public class HttpUrlConnectionLoaderTest {
	/**
	 * Both loader calls in a test share this list, and it starts empty because JUnit 4 builds a
	 * new test instance per test method.
	 */
	private final List<String> calls = new ArrayList<>();
	private final OnEntityLoadCompleteListener<Base> listener = new OnEntityLoadCompleteListener<Base>() {
		public void onEntityLoadComplete(Base b) {
			calls.add("ok " + b.responseCode + " " + b.content);
		}

		public void onError() {
			calls.add("error");
		}

		public void onError(Base b) {
			calls.add("error " + b.responseCode + " " + (b.content != null));
		}
	};

	@Before
	public void setUp() {
		TestServer.start();
	}

	@Test
	public void replyReachesTheHandlerThroughNetTask() {
		TestServer.register("loader", "pw");
		final List<Base> got = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add((Base) msg.obj);
			}
		};
		ClientParams p = new ClientParams();
		p.params = "jsondata={'command':'userlogin','data':{'uname':'loader','pws':'" + CommonUtil.md5("pw") + "'}}";
		new NetTask(handler.obtainMessage(0), p).execute();
		TestServer.await(() -> !got.isEmpty());
		assertEquals(200, got.get(0).responseCode);
		Return r = CommonUtil.gson.fromJson(got.get(0).content, Return.class);
		assertEquals("1", r.result);
		assertTrue(r.data.getAsJsonObject().has("token"));
	}

	@Test
	public void otherStatusAndFailedRequestReachTheErrorCallbacks() {
		ClientParams p = new ClientParams();
		p.url = "uploadfiles/none.png";
		// No wait follows either call, so the final assertion relies on the listener having run
		// before postDataFromSelf returns.
		new HttpUrlConnectionLoader().postDataFromSelf(p, listener);
		// This handler closes the exchange without any reply, and that case is expected to reach
		// the no-argument onError rather than onError(Base).
		TestServer.start().http().createContext("/drop", ex -> ex.close());
		p.url = "drop";
		new HttpUrlConnectionLoader().postDataFromSelf(p, listener);
		assertEquals("[error 404 true, error]", calls.toString());
	}
}
