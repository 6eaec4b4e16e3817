/*
 * Keeps one outgoing RFCOMM link to a remote Bluetooth device and reports it through the Handler.
 * connectToRemoteDevice drops any current link, creates the socket and starts a ConnectThread,
 * which blocks in connect() off the caller's thread. On success connected() hands the socket to a
 * ConnectedThread, which reads until the stream ends and posts each chunk; write() sends through
 * that same thread's output stream. State and both thread fields are changed only under this
 * object's monitor, and connected() and failed() compare thread identity, so a thread that was
 * cancelled or replaced reports nothing.
 */
package adtl.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Bluetooth serial (SPP/RFCOMM) link for SerialPort.
 * State: 0 none, 1 listening, 2 connecting, 3 connected.
 * Handler messages: what 1 = state change (arg1 = new state; 0 = the connection failed or was lost),
 * what 2 = bytes read (obj = byte[] of exactly the bytes received).
 */
public class BluetoothService
{
	/**
	 * Null on a device without Bluetooth; the methods that use it check for that first.
	 */
	private final BluetoothAdapter m_adapter;
	private final Handler m_handler;
	private final UUID m_uuid;
	private int m_state = 0;
	/**
	 * Only one of the two thread fields is set at any time: a connect clears both first, and
	 * connected() clears this one before setting the next; connected() and failed() match callers
	 * against them.
	 */
	private ConnectThread m_connectThread;
	private ConnectedThread m_connectedThread;

	// name is the service name a listening socket would register; this link only connects out
	public BluetoothService(Context context, Handler handler, UUID uuid, String name)
	{
		m_adapter = BluetoothAdapter.getDefaultAdapter();
		m_handler = handler;
		m_uuid = uuid;
	}

	public boolean doesBluetoothHardwareExists()
	{
		return m_adapter != null;
	}

	public boolean isBluetoothOpened()
	{
		return m_adapter != null && m_adapter.isEnabled();
	}

	public synchronized int getState()
	{
		return m_state;
	}

	private synchronized void setState(int state)
	{
		m_state = state;
		m_handler.obtainMessage(1, state, -1).sendToTarget();
	}

	// a stop asked for is no failure: the state goes to 0 without a message
	public synchronized void stopAll()
	{
		// Closing the sockets makes a blocked connect() or read() throw; those threads then call
		// failed(), find themselves no longer current, and post nothing.
		cancelThreads();
		m_state = 0;
	}

	public synchronized boolean connectToRemoteDevice(String address)
	{
		// checkBluetoothAddress accepts only the "00:11:22:AA:BB:CC" form with uppercase hex, so a
		// lowercase address returns false and the current link is left alone.
		if (m_adapter == null || !BluetoothAdapter.checkBluetoothAddress(address))
			return false;
		// The old link is closed before the new socket is created, even if creating that socket
		// then fails.
		cancelThreads();
		try
		{
			m_connectThread = new ConnectThread(m_adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(m_uuid));
		}
		catch (IOException | SecurityException e)
		{
			return false;
		}
		// State 2 is posted before the thread starts, so the Handler always sees 2 before the 3 or
		// 0 that this attempt produces.
		setState(2);
		m_connectThread.start();
		return true;
	}

	public boolean write(byte[] buffer)
	{
		ConnectedThread thread;
		synchronized (this)
		{
			if (m_state != 3)
				return false;
			// Only the thread reference is taken under the lock; the write itself runs outside it,
			// so a slow write never holds up state changes.
			thread = m_connectedThread;
		}
		return thread.write(buffer);
	}

	private void cancelThreads()
	{
		if (m_connectThread != null)
		{
			m_connectThread.cancel();
			m_connectThread = null;
		}
		if (m_connectedThread != null)
		{
			m_connectedThread.cancel();
			m_connectedThread = null;
		}
	}

	/**
	 * A ConnectThread that connects after it was cancelled or replaced finds it is no longer
	 * current, and its socket is closed here.
	 */
	private synchronized void connected(ConnectThread thread, BluetoothSocket socket)
	{
		if (m_connectThread != thread)
		{
			close(socket);
			return;
		}
		// Cleared first so that this thread can no longer match in failed().
		m_connectThread = null;
		try
		{
			m_connectedThread = new ConnectedThread(socket);
		}
		catch (IOException e)
		{
			close(socket);
			setState(0);
			return;
		}
		// The thread is started and the field set before state 3 is posted, so write() never sees
		// state 3 without a ConnectedThread.
		m_connectedThread.start();
		setState(3);
	}

	// the connect failed or the link was lost; a thread already stopped reports nothing
	private synchronized void failed(Thread thread)
	{
		// A thread that cancelThreads() already cleared matches neither field and returns quietly.
		if (m_connectThread == thread)
			m_connectThread = null;
		else if (m_connectedThread == thread)
			m_connectedThread = null;
		else
			return;
		setState(0);
	}

	private static void close(BluetoothSocket socket)
	{
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private class ConnectThread extends Thread
	{
		private final BluetoothSocket m_socket;

		ConnectThread(BluetoothSocket socket)
		{
			m_socket = socket;
		}

		public void run()
		{
			try
			{
				// Runs outside the lock, so cancel() on another thread can close the socket and
				// end this call.
				m_socket.connect();
			}
			catch (IOException | SecurityException e)
			{
				close(m_socket);
				failed(this);
				return;
			}
			connected(this, m_socket);
		}

		void cancel()
		{
			close(m_socket);
		}
	}

	private class ConnectedThread extends Thread
	{
		private final BluetoothSocket m_socket;
		private final InputStream m_in;
		private final OutputStream m_out;

		ConnectedThread(BluetoothSocket socket) throws IOException
		{
			m_socket = socket;
			m_in = socket.getInputStream();
			m_out = socket.getOutputStream();
		}

		public void run()
		{
			// The buffer is reused for every read; each message gets its own copy of just the
			// bytes read, so a read of 5 bytes posts a 5-byte array.
			byte[] buffer = new byte[1024];
			try
			{
				while (true)
				{
					int count = m_in.read(buffer);
					if (count < 0)
						break;
					m_handler.obtainMessage(2, Arrays.copyOf(buffer, count)).sendToTarget();
				}
			}
			catch (IOException e)
			{
				// the link is gone
			}
			// Reached at end of stream or on any IOException, including the one from cancel();
			// failed() decides whether to report it.
			close(m_socket);
			failed(this);
		}

		boolean write(byte[] buffer)
		{
			try
			{
				m_out.write(buffer);
				m_out.flush();
				return true;
			}
			catch (IOException e)
			{
				return false;
			}
		}

		void cancel()
		{
			close(m_socket);
		}
	}
}
