/*
 * Decodes packets from a glucose meter through the ConnectionReceiver interface and reports each
 * one as a message sent through the BluetoothCallBack. checkData validates a packet's additive
 * checksum, and unpacking passes each packet on whole. processData then dispatches on command byte
 * 5 to report an error code, shutdown, end of measurement or a reading. A reading is written into
 * the date and data fields, which getDate and getData expose, before the message announcing it is
 * sent.
 */
package com.dorlevel.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorlevel.tx.activity.AddGlucose;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.domain.User;
import com.dorlevel.tx.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 *         血糖仪指令数据接收类。
 *         
 */
public class GlucoseReceiver implements ConnectionReceiver {
	/*血糖*/
	private Double data = 0d;// 测量的数据

	/*血糖测量时间 */
	private String date;

	/*日志TAG*/
	private String TAG = AddGlucose.class.getSimpleName();
	
	/* 警告码用于区别错误种类 */
	private int errorNum;
	
	/* -	血糖测量过程中发生数据变化 */
	public static final int BLUETOOTH_DANGQIAN = 90;

	/*-	测量完成 */
	public static final int BLUETOOTH_SUOYOUSHUJU = 100;
	/*-	测量异常*/
	public static final int BLUETOOTH_ERROR = 80;

	/* processData 的返回值 */
	public static final int COMMAND_NO_EXISTS = 1000;
	
	/*如果是分包，等待两次包，命令作为此参数返回*/
	public static final int COMMAND_CURRENT_DATA = 1001;

	/*设置发送上一次数据命令*/
	public static final String SEND_LAST_RESULT = "534E090004060B03180E1A61"; //53 4E 09 00 04 06 0B 03 18 0E 1A 61

	/**
	 * Exposed only through the getters below; nothing in this class fills these two lists.
	 */
	private List<Double> liShiShuJu_xueTang = new ArrayList<Double>(); // 存储当前数据库的所有血糖值
	private List<String> liShiShuJu_shiJian = new ArrayList<String>(); // 数据库存储的时间

	// 存储返回值的集合，可以用于显示上一次数据相关内容
	private List<User> list = new ArrayList<User>();

	private BluetoothCallBack callBack;

	private Context context;
	private SharedPreferences shared;
	
	/**
	 * 构造方法。
	 * @param callBack
	 */
	public GlucoseReceiver(BluetoothCallBack callBack, Context context) {
		this.callBack = callBack;
		this.context = context;
		shared = context.getSharedPreferences("User", Context.MODE_PRIVATE);
	}
	
	/**
	 * 获取历史数据时间。
	 * @return list
	 */
	public List<String> getLiShiShuJu_shiJian() {
		return liShiShuJu_shiJian;
	}

	/**
	 * 获取历史数据血糖。
	 * @return list
	 */
	public List<Double> getLiShiShuJu_xueTang() {
		return liShiShuJu_xueTang;
	}

	/* 设置血糖时间。 */
	public void setDate(String date) {
		this.date = date;
	}

	/* 设置血糖 */
	public void setData(Double data) {
		this.data = data;
	}

	public List<User> getList() {
		return list;
	}

	public void setList(List<User> list) {
		this.list = list;
	}

	private String machinHighTwo;
	/* 高压值 */
	public String getMachinHighTwo() {
		return machinHighTwo;
	}

	public void setMachinHighTwo(String machinHighTwo) {
		this.machinHighTwo = machinHighTwo;
	}

	private String machinLowTwo;
	/* 低压值 */
	public String getMachinLowTwo() {
		return machinLowTwo;
	}

	public void setMachinLowTwo(String machinLowTwo) {
		this.machinLowTwo = machinLowTwo;
	}

	@Override
	public boolean checkData(byte[] data) {

		// Adds bytes 2 through length-2 into a byte, so the total wraps modulo 256, and compares
		// it with the last byte. An empty array throws.
		byte sum = 0;

		// Example: for the bytes 53 4E 01 02 03, indices 2 and 3 sum to 3, which equals the last
		// byte, so the check passes.
		for (int i = 2; i < data.length - 1; i++) {
			sum += data[i];// 累加
		}

		return sum == data[data.length - 1];
	}
	
	@Override
	public String toString() {
		return super.toString();
	}
	
	@Override
	public int processData(byte[] data) {

		// 打印收到的每个字节
		for (int i = 0; i < data.length; i++) {
			// Masking with 0xFF logs bytes as 0 to 255 rather than as negative Java bytes.
			int value = data[i] & 0xFF;
			Log.e("批量上传", String.valueOf(value));
		}
		ClientParams params = new ClientParams();

		params.url = "manager/json/requestData.htm";
		// Byte 5 is the command code, so the packet must be at least 6 bytes long; the 0x04 branch
		// reads up to index 12 and needs at least 13.
		switch (data[5]) {
		case 0x02:
			// Error codes 1 to 3 come from byte 7 when byte 6 is zero, and codes 4 and 5 when it
			// is not; any other byte 7 leaves errorNum at its previous value, which is still sent.
			if (data[6] == 0x00) {
				switch (data[7]) {
				case 0x01:
					errorNum = 1;
					break;
				case 0x02:
					errorNum = 2;
					break;
				case 0x03:
					errorNum = 3;
					break;
				}
			} else {
				switch (data[7]) {
				case 0x01:
					errorNum = 4;
					break;
				case 0x02:
					errorNum = 5;
					break;
				}
			}
			callBack.obtainMessage(BluetoothCallBack.BLUETOOTH_ERROR, errorNum, 0).sendToTarget();
			break;
		case 0x0B: // 命令码0x0B 关机
			Log.e(TAG, "关机");
			callBack.obtainMessage(BluetoothCallBack.BLUETOOTH_GUANJI).sendToTarget();
			break;
		case 0x04:

			MobclickAgent.onEvent(context, "measure");
			// Date bytes are read as decimal and zero-padded, so bytes 16, 3, 5, 9, 7 give
			// "2016-03-05 09:07".
			date = "20" + supplyZero(data[6] & 0xFF) + "-"
					+ supplyZero(data[7] & 0xFF) + "-"
					+ supplyZero(data[8] & 0xFF) + " "
					+ supplyZero(data[9] & 0xFF) + ":"
					+ supplyZero(data[10] & 0xFF);

			// The reading is byte 12 divided by ten; a byte of 55 becomes 5.5.
			this.data = ((double) (data[12] & 0xff)) / 10;

			callBack.obtainMessage(BLUETOOTH_DANGQIAN).sendToTarget();
			Log.e("数据处理完毕", String.valueOf(CommonUtils.getSystemTimeMS()));
			break;
		case 0x03:
			callBack.obtainMessage(140).sendToTarget();// 血糖仪正常结束
			break;
		}

		// This check runs after the command switch, so for a long packet it can overwrite the date
		// and value set above.
		if (data.length > 21) {
			switch (data[9] & 0xFF) {
			case 0xFE:
				// These bytes are printed as hex without padding, so 0x16 and 0x03 give "2016-3";
				// this format differs from the zero-padded decimal one above.
				date = "20" + Integer.toHexString(data[22] & 0xFF) + "-"
						+ Integer.toHexString(data[23] & 0xFF) + "-"
						+ Integer.toHexString(data[24] & 0xFF) + " "
						+ Integer.toHexString(data[25] & 0xFF) + ":"
						+ Integer.toHexString(data[26] & 0xFF);
				this.data = ((double) (data[21] & 0xff)) / 10;
				callBack.obtainMessage(BLUETOOTH_DANGQIAN).sendToTarget();
				break;
			}
		}
		// Every packet returns the same code, whatever branch ran.
		return COMMAND_NO_EXISTS;
	}
	
	@Override
	public byte[][] unpacking(byte[] data) {
		
		// No splitting: each received buffer is handed to processData as a single packet.
		return new byte[][] { data };
	}

	@Override
	public Object getObj() {
		return null;
	}

	/* 补零。 */
	private String supplyZero(int num) {
		// Only values below 10 are padded: 7 gives "07", 12 stays "12".
		return num < 10 ? "0" + num : String.valueOf(num);
	}

	@Override
	public int getDelayedTime() {
		return 1000;
	}

	/* 获取要显示的时间。 */
	public String getDate() {
		return date;
	}

	public double getData() {
		return data;
	}
}
