/*
 * Integer message codes sent to a Handler subclass, so that code reacting to Bluetooth events runs
 * on that Handler's thread. BluetoothThread and BluetoothTool post these codes through
 * obtainMessage(code).sendToTarget().
 */
package com.dorlevel.bluetooth;

import android.os.Handler;

/**
 * 蓝牙消息回调Handler，定义各类消息码
 */

public class BluetoothCallBack extends Handler {
     /**
      * Every code is distinct, so a handler can switch on msg.what. BluetoothTool posts the
      * connect and connection-failure codes, and BluetoothThread posts the device-disconnect code.
      */
     public static final int BLUETOOTH_OPEN_TRUE=10;//蓝牙打开成功消息

     public static final int BLUETOOTH_OPEN_FALSE=20;//蓝牙打开失败

     public static final int BLUETOOTH_START_SEARCH=30;//开始搜索

     public static final int BLUETOOTH_STOP_SEARCH=40;//停止搜索

     public static final int BLUETOOTH_PAIR_TRUE=50;//链接装手机成功

     public static final int BLUETOOTH_MSG_RECIVED=60;//获取到的蓝牙发回的数据

     public static final int BLUETOOTH_CONNECTION_DISCONNECT_BY_DEVICE=70;//设备自动断开连接

     public static final int BLUETOOTH_CONNECTION_CONNECT_BY_DEVICE=80;//连接上设备

     public static final int BLUETOOTH_DANGQIAN=90;//当前值

     public static final int BLUETOOTH_SUOYOUSHUJU=100;//所有数据

     public static final int BLUETOOTH_LIANJIECHAOSHI=110;//连接超时

     public static final int BLUETOOTH_CONNECTION_FALSE=120;//设备链接失败

     public static final int BLUETOOTH_ERROR=130;//链接错误

     public static final int BLUETOOTH_DIXUEFUHAO=140;//低血糖符号

     public static final int BLUETOOTH_GUANJI=150;//关机
}
