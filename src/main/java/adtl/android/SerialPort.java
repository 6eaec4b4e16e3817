/*
 * Opens a Bluetooth serial link to a device address and runs a request/reply exchange over it. The
 * constructor starts a looper thread, waits for it to publish its handler, and passes that handler
 * to a BluetoothService. The handler thread and the calling thread share state through flags.
 * m_bluetoothSerialPortConnectFailed reports a connect failure back to openBluetoothSerialPort.
 * m_bluetoothSerialPortReading tells the handler whether received bytes should go to the callback
 * while sendBluetoothData waits for a reply. Open, close and send are serialized on
 * m_bluetoothLock. Open or send must be preceded by a successful construction.
 */
package adtl.android;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.UUID;

public class SerialPort
{
	/**
	 * Returned by open and send. ERROR_SLEEP_ERROR means a wait loop was interrupted.
	 * ERROR_CONNECT_ERROR means connectToRemoteDevice refused to start. ERROR_CONNECT_FAILED means
	 * the handler reported a failure after connecting began.
	 */
	public enum RESULT
	{
		SUCCESS,
		ERROR_NO_BLUETOOTH_DEVICE,
		ERROR_BLUETOOTH_NOT_OPEN,
		ERROR_INVALID_MAC_ADDRESS,
		ERROR_CONNECT_ERROR,
		ERROR_SLEEP_ERROR,
		ERROR_CONNECT_FAILED,
		ERROR_TIMEOUT,
		ERROR_SEND
	}
	
	public enum STATE
	{
		DISCONNECTED,
		LISTENING,
		CONNECTING,
		CONNECTED
	}
	
	/**
	 * Called on the handler thread for each received byte while a send is waiting; returning true
	 * marks the reply complete and ends the wait in sendBluetoothData.
	 */
	public interface SerialPortCallback
	{
		public boolean processByte(byte b);
	}
	
	private final SerialPortCallback m_serialPortCallback;

	private final BluetoothService m_bluetoothService;
	
	public final int MESSAGE_DISCONNECTED = 0;

	/**
	 * Set by the handler thread on a state-change message with arg1 0 and polled by
	 * openBluetoothSerialPort, so it is volatile for the polling thread to see it.
	 */
	private volatile boolean m_bluetoothSerialPortConnectFailed;
	
	/**
	 * Assigned on the worker thread inside run while the constructor spins on it, which is why it
	 * is volatile.
	 */
	private volatile BluetoothServiceHandler m_bluetoothServiceHandler = null;
	private final BluetoothServiceThread m_bluetoothServiceThread;
	private final String SPP_UUID = "";
		
	/**
	 * Only the first branch builds the worker thread and the service; the else branch leaves every
	 * collaborator null.
	 */
	public SerialPort(SerialPortCallback serialPortCallback, String cellPhoneName)
	{
		if (cellPhoneName == "")
		{
			m_serialPortCallback = serialPortCallback;
			
			//create a handler for bluetooth service
			//---------------------------------------------------------
			
			m_bluetoothServiceThread = new BluetoothServiceThread();
			// The thread must be running before the wait below, because only its run method
			// assigns the handler that the loop waits for.
			m_bluetoothServiceThread.start();
			
			//wait for the thread to open
			while (m_bluetoothServiceHandler == null)
			{
				try
				{
					Thread.sleep(5);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}

			//create the service
			m_bluetoothService = new BluetoothService(null, m_bluetoothServiceHandler, UUID.fromString(SPP_UUID), cellPhoneName);

			//--------------------------------------------------------
		}
		else
		{
			m_serialPortCallback = null;
			m_bluetoothService = null;
			m_bluetoothServiceHandler = null;
			m_bluetoothServiceThread = null;
		}
	}
	
	/**
	 * Checks hardware, adapter state and address format in that order, returning the first
	 * failure. It drops any existing connection (state 3) and waits for state 0. It then starts
	 * the connection and blocks until either state 3 or a failure report from the handler.
	 */
	public RESULT openBluetoothSerialPort(String address)
	{
		synchronized(m_bluetoothLock)
		{
			//are we running in a device with bluetooth capabilities?
			if (!m_bluetoothService.doesBluetoothHardwareExists())
				return RESULT.ERROR_NO_BLUETOOTH_DEVICE;
			
			//is the bluetooth turned on?
			if (!m_bluetoothService.isBluetoothOpened())
				return RESULT.ERROR_BLUETOOTH_NOT_OPEN;
			
			//is the address valid?
			if (!BluetoothAdapter.checkBluetoothAddress(address))
				return RESULT.ERROR_INVALID_MAC_ADDRESS;
		
			//if we are already connected (state 3)- disconnect
			if (m_bluetoothService.getState() == 3)
			{
				//disconnect the current device
				m_bluetoothService.stopAll();
	
				//wait for the disconnected state (state 0)
				while(m_bluetoothService.getState() != 0)
				{
					try
					{
						Thread.sleep(5);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
						return RESULT.ERROR_SLEEP_ERROR;
					}
				}
			}
	
			//connect to the remote device	
			m_bluetoothSerialPortConnectFailed = false;
			// The failed flag is cleared just before connecting so that a failure left over from
			// an earlier attempt cannot end this wait early.
			if (m_bluetoothService.connectToRemoteDevice(address))
			{
				//wait for the connection to complete/fail
				while((!m_bluetoothSerialPortConnectFailed) && (m_bluetoothService.getState() != 3))
				{
					try
					{
						Thread.sleep(5);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
						return RESULT.ERROR_SLEEP_ERROR;
					}
				}
	
				// Checked before state, because the loop may have exited on the failure flag while
				// the state was still short of 3.
				if (m_bluetoothSerialPortConnectFailed)
					return RESULT.ERROR_CONNECT_FAILED;
			
				return RESULT.SUCCESS;
			}	
			return RESULT.ERROR_CONNECT_ERROR;
		}
	}

	/**
	 * Returns at once when already at state 0; otherwise it stops the service and blocks, polling
	 * every 5 ms, until state 0. An interrupt ends the wait silently.
	 */
	public void closeBluetoothSerialPort()
	{
		synchronized(m_bluetoothLock)
		{
			//if we are already not connected- leave
			if (m_bluetoothService.getState() == 0)
				return;
	
			//stop the current device
			m_bluetoothService.stopAll();
	
			//wait for the disconnected state
			while(m_bluetoothService.getState() != 0)
			{
				try
				{
					Thread.sleep(5);
				} 
				catch (InterruptedException e)
				{
					e.printStackTrace();
					return;
				}
			}
		}
	}
	
	/**
	 * Maps the service's numeric state: 0 to DISCONNECTED, 1 to LISTENING, 2 to CONNECTING, 3 to
	 * CONNECTED, and any other value to DISCONNECTED.
	 */
	public STATE getBluetoothSerialPortState()
	{
		STATE state;
		
		switch (m_bluetoothService.getState())
		{
			case 0:
				state = STATE.DISCONNECTED;
				break;

			case 2:
				state = STATE.CONNECTING;
				break;

			case 1:
				state = STATE.LISTENING;
				break;

			case 3:
				state = STATE.CONNECTED;
				break;

			default:
				state = STATE.DISCONNECTED;
				break;
		}
		
		return state;
	}
	
	/**
	 * True only while sendBluetoothData waits for a reply. The handler drops incoming bytes
	 * whenever it is false, so data arriving outside a send never reaches the callback.
	 */
	private boolean m_bluetoothSerialPortReading = false;
	private final Object m_bluetoothLock = new Object();

	/**
	 * Writes the buffer and, if timeout is non-zero, waits for the callback to mark the reply
	 * complete. For example, timeout 500 arms reading, writes, then polls every 10 ms. If the
	 * callback returns true after 120 ms the result is SUCCESS; otherwise ERROR_TIMEOUT comes
	 * after about 500 ms. Timeout 0 returns right after the write.
	 */
	public RESULT sendBluetoothData(byte[] bufferToSend, long timeout)
	{	
		synchronized (m_bluetoothLock)
		{
			try
			{
				//enabling the reading
				if (timeout != 0)
					m_bluetoothSerialPortReading = true;

				//sending the message
				if (!m_bluetoothService.write(bufferToSend))
					return RESULT.ERROR_SEND;

				//in case of no reading requested (timeout == 0) return success
				if (timeout == 0)
					return RESULT.SUCCESS;

				//wait for a reply just timeout milliseconds
				long startTime = System.currentTimeMillis();
				while (m_bluetoothSerialPortReading && (System.currentTimeMillis()-startTime < timeout))
				{
					try
					{
						Thread.sleep(10);
					}
					catch (InterruptedException e)
					{
						return RESULT.ERROR_SLEEP_ERROR;
					}
				}

				// A flag still set means no byte made the callback return true within the window.
				if (m_bluetoothSerialPortReading)
				{
					return RESULT.ERROR_TIMEOUT;
				}
	
				return RESULT.SUCCESS;
			}
			finally
			{
				//disabling the reading anyhow
				m_bluetoothSerialPortReading = false;	
			}
		}
	}
	
	/**
	 * Gives the handler its own looper, so service messages are handled on this thread and not on
	 * the thread blocked in open or send.
	 */
	private class BluetoothServiceThread extends Thread
	{
		public void run()
		{
			Looper.prepare();
			m_bluetoothServiceHandler = new BluetoothServiceHandler();
			Looper.loop();
		}
	}
		
	private class BluetoothServiceHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				//bluetooth state change 
				case 1:   
					switch (msg.arg1)
					{
						//connection error
						case 0:
							m_bluetoothSerialPortConnectFailed = true;
							break;	
					}
					break;
	
				//reading message
				case 2:
					byte[] buffer = (byte[])msg.obj;
	
					//call the callback
					for (int i=0; (i<buffer.length) && m_bluetoothSerialPortReading; ++i)
					{
						if (m_serialPortCallback.processByte(buffer[i]))
							m_bluetoothSerialPortReading = false;
					}
					
					break;
	
				case 4:
					break;
			}
		}
	}
}
