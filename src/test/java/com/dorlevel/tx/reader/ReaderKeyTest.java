/*
 * Checks that the card reader does not accept ReaderController: disconnectDevice must fail with a
 * NullPointerException thrown inside ICCardConnector, not return normally.
 */
package com.dorlevel.tx.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Handler;
import android.os.Looper;

import adtl.android.ICCardConnector;

import com.welnedex.ReaderController;

@RunWith(RobolectricTestRunner.class)
public class ReaderKeyTest {

	@Test
	public void readerRefusesReaderControllersKey() {
		ReaderController reader = new ReaderController(new Handler(Looper.getMainLooper()));
		try {
			reader.disconnectDevice();
			// Getting here means disconnectDevice returned normally.
			fail("the reader worked with ReaderController's key");
		} catch (NullPointerException e) {
			// refused at the serial-number check: the connector built no serial port to call
			assertEquals(ICCardConnector.class.getName(), e.getStackTrace()[0].getClassName());
		}
	}
}
