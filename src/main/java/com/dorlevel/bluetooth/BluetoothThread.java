/*
 * Reads raw bytes from a connected Bluetooth socket on its own thread and collects them in a byte
 * buffer. A delayed task on the callback Handler hands each finished batch to a
 * ConnectionReceiver. Each read cancels the pending task, so a batch is handed over only after the
 * stream has been quiet for the receiver's delay. baos is shared: the reader thread fills it, and
 * unpack drains it on the Handler's thread. cancel stops the loop and closes the streams, and
 * write sends bytes out on the same socket.
 */
package com.dorlevel.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.dorlevel.tangxun.mt.DemoApplication;
import com.dorlevel.tx.demo.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class BluetoothThread extends Thread {

	private final InputStream socketinput;
	private final OutputStream socketout;
	private ConnectionReceiver deviceReciver;
	private byte buffer[];
	private ByteArrayOutputStream baos;
	private BluetoothCallBack callback;
	private final BluetoothSocket socket;
	private int bytes;
	/**
	 * Cleared by cancel, which ends the read loop after its current pass.
	 */
	private boolean isRuning = true;
	private boolean firstsend=true;

	/**
	 * If stream lookup fails, the exception is swallowed and the stream fields stay null; cancel
	 * checks for null before closing them.
	 */
	public BluetoothThread(BluetoothSocket sk, BluetoothCallBack back,
			ConnectionReceiver reciver) { // 蓝牙读写线程的构造方法,callback为接收消息的handler
		this.deviceReciver = reciver;
		InputStream tmpin = null;
		OutputStream tmpout = null;
		socket = sk;
		callback = back;
		try {
			tmpin = sk.getInputStream();
			tmpout = sk.getOutputStream();
		} catch (IOException e) {
		}
		socketinput = tmpin;
		socketout = tmpout;
		baos = new ByteArrayOutputStream();
	}

	public void run() {
		// With no receiver, run returns at once and the socket is never read.
		if(deviceReciver!=null){
			buffer = new byte[1024];
			while (isRuning) {
				try { // run_unpack为拆包任务,延迟投递到handler(callback)的消息队列中,
						// 若在延迟时间内又读到数据则取消,从而在数据接收完毕后才拆包
					callback.postDelayed(run_unpack,deviceReciver.getDelayedTime());
					bytes = socketinput.read(buffer); // 从数据流中读取数据,存入buffer数组,返回值是成功读取的字节个数
					// Only the bytes read this time are copied, because buffer still holds stale
					// bytes from earlier, longer reads.
					byte[] tmps = Arrays.copyOfRange(buffer, 0, bytes);// 拷贝一个指定范围的数组
					synchronized (baos) {
						baos.write(tmps); // 写入baos
					}
					callback.removeCallbacks(run_unpack);
				} catch (IOException e) {
					// Closing the socket through cancel also makes read throw, which ends up here.
					// The disconnect message is suppressed while
					// DemoApplication.isAddGlucoseDestroy is true.
					if(!DemoApplication.isAddGlucoseDestroy){
						callback.obtainMessage(
								BluetoothCallBack.BLUETOOTH_CONNECTION_DISCONNECT_BY_DEVICE)
								.sendToTarget();
					}

					e.printStackTrace();
					cancel();
					return;
				}
			}
		}
	}

//////拆包任务
	private Runnable run_unpack = new Runnable() {

		@Override
		public void run() {
			unpack();
		}
	};

	/**
	 * Runs on the callback Handler's thread through run_unpack. It takes a snapshot of everything
	 * gathered so far and resets baos, so the next batch starts empty. An empty snapshot is never
	 * passed to the receiver, and the int that processData returns is ignored.
	 */
	public void unpack() {
		byte[] data;
		try {
			baos.flush();
			// Taken and reset together, so bytes the reader writes meanwhile wait for the next batch.
			synchronized (baos) {
				data = baos.toByteArray();
				baos.reset();
			}
			if (data != null && data.length > 0)
				deviceReciver.processData(data);
		} catch (IOException e) {
			e.printStackTrace();
			cancel();
		}
	}
////////////

	public void cancel() {
		try {
			// The flag is cleared first so the loop will not start another read. Closing the
			// socket unblocks any read already in progress.
			isRuning = false;
			if (socketout != null)
				socketout.close();
			if (socketinput != null)
				socketinput.close();
			if (socket != null)
				socket.close();
			interrupt();   //中断蓝牙处理线程
		} catch (IOException e) { // 关闭此套接字时发生 I/O 错误

			e.printStackTrace();
		}
	}

	/**
	 * Write failures are only printed, so callers cannot tell that sending failed.
	 */
	public void write(byte[] bytes) {  //write为发数据用
		try {
			socketout.write(bytes);
			socketout.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void write(String src) {
		// The hex text is turned into bytes by CommonUtil.hexStringToByteArray before it is sent.
		write(CommonUtil.hexStringToByteArray(src));
	}

}
