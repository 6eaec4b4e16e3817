/*
 * Device-specific parser for incoming data: BluetoothThread uses getDelayedTime as its
 * quiet-period wait and passes each gathered batch to processData.
 */
package com.dorlevel.bluetooth;

public interface ConnectionReceiver {
	public byte[][] unpacking(byte[] data);//unpacking为拆包方法,数据拆分成独立包
	public boolean checkData(byte[] data);//判断拆分数据是否合法
	public int processData(byte[] data);//蓝牙数据处理方法
	public int getDelayedTime();//获得蓝牙回调数据延迟
	public Object getObj();//获得蓝牙关联对象
}
