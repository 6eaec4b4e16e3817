// Stand-in for the Bluetooth blood-glucose meter (a device, which can't be had), on plain streams:
// it reads the app's frames and writes the meter's, 53 4E LEN 00 04 CMD payload CHK with CHK the
// sum of the bytes from LEN on. Asked for the reading (CMD 04) it answers with the last measured
// value; measure() and warning() send frames as the meter does by itself.
package com.dorlevel.meter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GlucoseMeter implements Runnable {
	private final InputStream fromApp;
	private final OutputStream toApp;
	/** The last measured value in mmol/L. */
	private double value;
	/** The app's frames as hex text, in the order they came. */
	private final List<String> received = new ArrayList<>();

	public GlucoseMeter(InputStream fromApp, OutputStream toApp, double value) {
		this.fromApp = fromApp;
		this.toApp = toApp;
		this.value = value;
	}

	/** Starts reading the app's frames on a daemon thread. */
	public GlucoseMeter start() {
		Thread t = new Thread(this, "meter");
		t.setDaemon(true);
		t.start();
		return this;
	}

	@Override
	public void run() {
		try {
			for (byte[] frame; (frame = readFrame()) != null;) {
				StringBuilder hex = new StringBuilder();
				for (byte b : frame) {
					hex.append(String.format("%02X", b & 0xFF));
				}
				synchronized (received) {
					received.add(hex.toString());
				}
				if (frame[5] == 0x04) {
					send(reading());
				}
			}
		} catch (IOException e) {
			// the link is closed
		}
	}

	public List<String> received() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	/** A test strip measured: the meter sends the new reading. */
	public void measure(double mmol) throws IOException {
		value = mmol;
		send(reading());
	}

	/** A warning frame: flag 0 with code 1 battery, 2 temperature, 3 operation; flag 1 with 1 HI, 2 LO. */
	public void warning(int flag, int code) throws IOException {
		send(frame(0x02, flag, code));
	}

	private byte[] reading() {
		Calendar c = Calendar.getInstance();
		return frame(0x04, c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), 0, (int) Math.round(value * 10));
	}

	private static byte[] frame(int cmd, int... payload) {
		byte[] f = new byte[7 + payload.length];
		f[0] = 0x53;
		f[1] = 0x4E;
		f[2] = (byte) (4 + payload.length);
		f[3] = 0x00;
		f[4] = 0x04;
		f[5] = (byte) cmd;
		int sum = 0;
		for (int i = 0; i < payload.length; i++) {
			f[6 + i] = (byte) payload[i];
		}
		for (int i = 2; i < f.length - 1; i++) {
			sum += f[i] & 0xFF;
		}
		f[f.length - 1] = (byte) sum;
		return f;
	}

	private synchronized void send(byte[] frame) throws IOException {
		toApp.write(frame);
		toApp.flush();
	}

	/** One frame of the app, or null at the end of the stream. */
	private byte[] readFrame() throws IOException {
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		int b;
		while ((b = fromApp.read()) != 0x53) {
			if (b < 0) {
				return null;
			}
		}
		f.write(b);
		for (int i = 0; i < 2; i++) {
			if ((b = fromApp.read()) < 0) {
				return null;
			}
			f.write(b);
		}
		// LEN: the bytes after it, checksum included
		for (int i = 0, len = b; i < len; i++) {
			if ((b = fromApp.read()) < 0) {
				return null;
			}
			f.write(b);
		}
		return f.toByteArray();
	}
}
