/*
 * Drives the Bluetooth side of the app. It scans for devices, fills a device list adapter with
 * unbonded devices, and connects automatically to the first bonded device that discovery reports.
 * connect creates an RFCOMM socket and starts a thread that runs this object's run method, where
 * the blocking socket.connect happens. On success, run starts a BluetoothThread for reading and
 * posts a connected message to the callback Handler. Pairing calls hidden BluetoothDevice methods
 * by reflection. The remaining helpers build hex command strings and their sum or XOR checksums.
 * bluetoothfilter being non-null marks that deviceRecevier is registered with the activity.
 */
package com.dorlevel.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.Time;
import android.util.Log;

import com.dorlevel.tangxun.mt.DemoApplication;
import com.dorlevel.tx.activity.AddGlucose;
import com.dorlevel.tx.utils.CommonUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

public class BluetoothTool implements Runnable {
	/**
	 * Overwritten by every ACTION_FOUND and bond-state broadcast; pair uses its own local variable
	 * instead.
	 */
	BluetoothDevice device = null;// bluetooth设备
	private BluetoothDevice remoteDevice;// bluetooth远程设备
	private BluetoothSocket socket;// bluetooth的socket套接字
	/**
	 * Non-null once a connect attempt has started; the reconnect branch of connect clears it.
	 */
	private Thread thread;// 蓝牙线程
	/**
	 * Null until run has connected the socket, and send does nothing while it is null.
	 */
	private BluetoothThread bluetoothThread;// 蓝牙读写线程
	private IntentFilter bluetoothfilter;// 过滤器
	private Activity activity;// 活动
	private BluetoothCallBack callback;// 消息回调
	private BluetoothAdapter bluetoothAdapter;// 蓝牙适配器
	private Madpter adpter;//设备列表适配器
	/**
	 * Set to the bonded device just before connecting to it, so it names the last target even if
	 * that connection failed.
	 */
	private BluetoothDevice connectedDevice;//当前连接的
	/**
	 * Set only by the four-argument constructor. With the other constructor it stays null, and
	 * BluetoothThread.run then reads nothing.
	 */
	private ConnectionReceiver reciver;

	// activity 主activity, back 为handler，handler的回调接口
	public BluetoothTool(Activity act, BluetoothCallBack back, Madpter madpter) {
		activity = act;
		callback = back;
		adpter = madpter;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public BluetoothTool(Activity act, BluetoothCallBack back, Madpter madpter,
			ConnectionReceiver connectionReceiver) {// 额外传入数据接收处理器的构造方法
		activity = act;
		callback = back;
		adpter = madpter;
		reciver=connectionReceiver;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public BluetoothDevice getConnectedDevice(){
		return connectedDevice;
	}

	public void openBluetooth() { // 请求用户打开蓝牙
		// The request is asynchronous, so the adapter is not yet on when this returns. The user's
		// answer reaches the activity's onActivityResult with request code 0.
		if (!bluetoothAdapter.isEnabled()) { // 判断当前bluetooth适配器是否打开
			Intent intent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 3000); // 设置可被发现的时长
			activity.startActivityForResult(intent, 0); // 以请求码0启动
		}
	}

	public void startDiscovery() {
		bluetoothAdapter.startDiscovery();
	}

	public void cancelDiscovery() {
		bluetoothAdapter.cancelDiscovery();
	}

	public void sourchBluetooth() { // 搜索蓝牙的方法
		// Unregisters the earlier registration before a new one, so deviceRecevier is never
		// registered twice; a running scan keeps it, as it is restarted below without registering.
		if (bluetoothfilter != null && !bluetoothAdapter.isDiscovering()) { // 当过滤器不为空时,先注销广播接收器
			activity.unregisterReceiver(deviceRecevier);
			bluetoothfilter = null;
		}
		if (!bluetoothAdapter.isDiscovering()) { // 当未搜索时
			// Clears results from the previous scan before new ACTION_FOUND broadcasts arrive.
			adpter.cleanDevice(); // 调用Madpter工具类的cleanDevice()方法
			bluetoothfilter = new IntentFilter(); // 初始化newIntentFilter()
			bluetoothfilter.addAction(BluetoothDevice.ACTION_FOUND); // 此逻辑为向过滤器中添加广播(注册广播),搜索蓝牙设备
			bluetoothfilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			bluetoothfilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			bluetoothfilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
			bluetoothfilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			activity.registerReceiver(deviceRecevier, bluetoothfilter);// 广播在这里才被register
			boolean started = false;		
			// Blocks the calling thread, retrying every 100 ms until startDiscovery returns true or
			// the adapter is off.
			while (started != true && bluetoothAdapter.isEnabled()) {    
				try {// 反复尝试启动搜索直到成功
					started = bluetoothAdapter.startDiscovery();
					Thread.sleep(100);
				} catch (InterruptedException e) { // 中断异常
					e.printStackTrace();
				}
			}
		} else { // 之前正在搜索时,先取消再重新搜索
			// Restarts the running scan and clears the list, leaving receiver registration as it
			// was after the block above.
			bluetoothAdapter.cancelDiscovery();
			adpter.cleanDevice();
			while (bluetoothAdapter.isEnabled() && !bluetoothAdapter.startDiscovery()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private BroadcastReceiver deviceRecevier = new BroadcastReceiver() { // 传入的广播开始处理方法
		public void onReceive(Context context, Intent intent) { // 重写BroadcastReceiver(广播接收器)的onReceive()方法
			String action = intent.getAction();
			// Worked case: an unbonded device not yet listed is only added to the adapter. A
			// device already in the bonded set ends the scan and is connected to straight away.
			if (BluetoothDevice.ACTION_FOUND.equals(action)) { // 发现设备
				System.out.println("found");
				device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); // 调用intent的getParcelableExtra()方法
				System.out.println(device.getAddress());
				Set<BluetoothDevice> bondedDevices = bluetoothAdapter
						.getBondedDevices();
				if (!bondedDevices.contains(device) && !adpter.contrDevice(device)){ // 未配对且不在列表中则加入列表
					adpter.addDevice(device);
				}
				if (bondedDevices.contains(device)) {// 若在配对列表内则停止搜索并连接
					// Unregistering here stops later ACTION_FOUND broadcasts from starting more
					// connect attempts. connect returns quickly because the blocking connect runs
					// on its own thread.
					stopSourchBluetooth();
					connectedDevice = device;
					connect(device.getAddress()); // 连接动作
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				System.out.println("finishi");// 搜索结束后重新开始搜索
				// Restarting on every finish keeps the scan running until stopSourchBluetooth
				// unregisters this receiver.
				bluetoothAdapter.startDiscovery();
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) { // 设备配对状态变化
				System.out.println("changed");
				device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bond-state changes are only logged and change no fields.
				switch (device.getBondState()) {
				case BluetoothDevice.BOND_BONDING:
					Log.d("BlueToothTestActivity", "正在配对......");
					break;
				case BluetoothDevice.BOND_BONDED:
					Log.d("BlueToothTestActivity", "1111111111");
					System.out.println(11111);
					break;
				case BluetoothDevice.BOND_NONE:
					Log.d("BlueToothTestActivity", "取消配对");
				default:
					break;
				}
			}
		}
	};

	public void send(String src) { //通过蓝牙读写线程向设备发送数据
		// bluetoothThread is set only after run has connected successfully, so sends made earlier are
		// dropped.
		if (bluetoothThread != null) {
			Log.v("send", src);
			bluetoothThread.write(src);// bluetoothThread的一成员方法.
		}
	}

	public Set<BluetoothDevice> PairedDevices() {
		return bluetoothAdapter.getBondedDevices();
	}

	public void unregisterReceiver() {
		// Unlike stopSourchBluetooth, this neither catches the exception Android throws for a
		// receiver that is not registered nor clears bluetoothfilter.
		activity.unregisterReceiver(deviceRecevier);
	}

	public void stopSourchBluetooth() {
		// A null bluetoothfilter means no registration is active, so repeated calls do nothing.
		if (bluetoothfilter != null) {// 有bluetooth过滤器的话要先停止搜索并注销广播接收器
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}
			try {
				activity.unregisterReceiver(deviceRecevier); // 接收器可能已被注销,所以进行了异常处理.
			} catch (Exception e) {
				e.printStackTrace();
			}
			bluetoothfilter = null;
		}
	}

	/**
	 * 蓝牙配对：依次尝试PIN 0000、1234，然后发起配对
	 **/
	public boolean pair(String strAddr) {
		// Returns true only when a PIN call and createBond both report true. An address that is
		// already bonded returns false without doing anything.
		boolean result = false;
		bluetoothAdapter.cancelDiscovery();

		if (!bluetoothAdapter.isEnabled()) {
			// enable is asynchronous, so the adapter may still be off when the next steps run.
			bluetoothAdapter.enable();
		}

		// An invalid address is only logged, and execution continues to getRemoteDevice.
		if (!BluetoothAdapter.checkBluetoothAddress(strAddr)) {
			Log.d("mylog", "devAdd un effient!");
		}
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(strAddr);

		if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
			try {
				Log.d("mylog", "NOT BOND_BONDED");
				boolean flag_pin = setPin(device.getClass(),device,"0000");
				if (!flag_pin) {
					// "1234" is tried only when the "0000" call returns false. flag_pin holds the
					// result of the last call made.
					flag_pin = setPin(device.getClass(),device,"1234");
				}
				boolean flag_bond = createBond(device.getClass(), device);
				if (flag_pin && flag_bond) {
					result = true;
				}
			}

			catch (Exception e) {
				Log.d("mylog", "setPiN failed!");
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 自动填充pin
	 */

	public boolean setPin(Class<? extends BluetoothDevice> btclass,
			BluetoothDevice btDevice, String str) {

		// Looks up setPin(byte[]) among the methods declared on the device's runtime class and
		// invokes it. Any reflection failure is printed, and false is returned.
		Boolean returnValue = false;

		try {
			Method setPinMethod = btclass.getDeclaredMethod("setPin",new Class[] { byte[].class });
			try {
				// str.getBytes uses the platform default charset; for ASCII digits such as "0000"
				// this gives one byte per digit.
				returnValue = (Boolean) setPinMethod.invoke(btDevice,str.getBytes());
			}
			catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * 取消配对过程
	 */

	public boolean cancleBond(Class<? extends BluetoothDevice> btClass,BluetoothDevice btDevice) {
		// Same reflective pattern as setPin, calling the hidden cancelBondProcess method.
		Boolean returnValue = false;

		try {
			Method removeBondMethod = btClass.getDeclaredMethod("cancelBondProcess");
			try {
				returnValue = (Boolean) removeBondMethod.invoke(btDevice);
			}catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		return returnValue;
	}

	/**
	 * 与设备配对
	 */

	public boolean createBond(Class<? extends BluetoothDevice> btClass,BluetoothDevice btDevice) {
		// Same reflective pattern, calling createBond. Bonding then continues asynchronously, and
		// its progress arrives as ACTION_BOND_STATE_CHANGED broadcasts.
		Boolean returnValue = false;
		try {
			Method createBondMethod = btClass.getDeclaredMethod("createBond");
			try {
				returnValue = (Boolean) createBondMethod.invoke(btDevice);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * 取消配对时的用户输入
	 */

	public boolean cancelPairingUserInput(
			Class<? extends BluetoothDevice> btClass,BluetoothDevice btDevice) {
		// Same reflective pattern, calling cancelPairingUserInput.
		Boolean returnValue = false;
		try {
			Method createBondMethod = btClass.getDeclaredMethod("cancelPairingUserInput");
			try {
				returnValue = (Boolean) createBondMethod.invoke(btDevice);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	//----------------------------------------------------------------------------------------------------------------
	/*
	 *	生成将设备日期修改为当前时间的命令
	 */

	public String getSinocareChangeDateCode(){
		// Appends the date and time fields as hex after the fixed prefix, then a checksum over the
		// whole string. For example, month "03" parses to 3 and is padded to "03", hour 9 becomes
		// "09", and minute 45 becomes "2d".
		StringBuilder code = new StringBuilder("534e09000406");
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("MM");
		String month = format.format(date);
		Time time = new Time();
		time.setToNow();
		// Keeps the last two digits of the four-digit year, and these are then written as hex.
		String year = String.valueOf(time.year).substring(2);
		if(Integer.toHexString(Integer.parseInt(year)).length()==1){
			code.append("0").append(Integer.toHexString(Integer.parseInt(year)));
		}
		else{
			code.append(Integer.toHexString(Integer.parseInt(year)));
		}
		if(Integer.toHexString(Integer.parseInt(month)).length()==1){
			code.append("0").append(Integer.toHexString(Integer.parseInt(month)));
		}
		else{
			code.append(Integer.toHexString(Integer.parseInt(month)));
		}
		if(Integer.toHexString(time.monthDay).length()==1){
			code.append("0");
		}
		code.append(Integer.toHexString(time.monthDay));
		if(Integer.toHexString(time.hour).length()==1){
			code.append("0").append(Integer.toHexString(time.hour));
		}
		else{
			code.append(Integer.toHexString(time.hour));
		}
		if(Integer.toHexString(time.minute).length()==1){
			code.append("0").append(Integer.toHexString(time.minute));
		}
		else{
			code.append(Integer.toHexString(time.minute));
		}
		// The checksum covers the prefix and every field, so it has to be appended last.
		code.append(getSinocareCode(code.toString()));
		return code.toString();
	}
	/*
    *	获取修改日期校验码
    */

	public String getSinocareChangeJiaoYanCode(String jiaoYanCode){
		// The checksum is computed over the fixed prefix plus the code that is passed in.
		StringBuilder yanZhengCode = new StringBuilder("534E0600040900");
		yanZhengCode.append(jiaoYanCode).append(getSinocareCode(yanZhengCode.toString()));
		return yanZhengCode.toString();
	}
	/*
	 *	校验码算法：跳过前4个字符，按字节求和
	 */

	public String getSinocareCode(String src){
		// Skips the first four characters, reads each following pair as a hex byte and adds them
		// up. Example: "534e0102" sums 0x01 + 0x02 = 3 and returns "03". A pair closes at each odd
		// index, so a trailing odd character is ignored. The sum is not reduced to one byte, so
		// "534eff02" returns "101".
		char[] array = src.toCharArray();
		int sum =0 ;
		StringBuilder tmp = new StringBuilder();
		StringBuilder data = new StringBuilder();
		for(int i=4;i<array.length;i++){
			data.append(array[i]);
			if(i%2 == 1){
				tmp.append(data);
				data.delete(0, 2);
				int c = Integer.parseInt(tmp.toString(), 16);
				tmp.delete(0, 2);
				sum+=c;
			}
		}
		if(Integer.toHexString(sum).length()==1){
			return "0" + Integer.toHexString(sum);
		}
		else{
			return Integer.toHexString(sum);
		}
	}
	/**
	 * 获取一诚的校验码
	 * 异或校验
	 */

	public String getYiChengCode(String src){
		// XORs every hex pair starting at index 0. Example: "0102ff" gives 0x01 ^ 0x02 ^ 0xff =
		// 0xfc and returns "fc". An XOR of byte values stays within 0 to 255, so the result is
		// always two lowercase characters.
		System.out.println(src);
		char[] array = src.toCharArray();
		int sum =0 ;
		StringBuilder tmp = new StringBuilder();
		StringBuilder data = new StringBuilder();
		for(int i=0;i<array.length;i++){
			data.append(array[i]);
			if(i%2 == 1){
				tmp.append(data);
				data.delete(0, 2);
				int c = Integer.parseInt(tmp.toString(), 16);
				tmp.delete(0, 2);
				sum^=c;
			}
		}
		if(Integer.toHexString(sum).length()==1){
			return "0" + Integer.toHexString(sum);
		}
		else{
			return Integer.toHexString(sum);
		}
	}
	/*
	*	获取机器ID
	*/

	public String getSinocareIDCode(){
		StringBuilder code = new StringBuilder("534E060004070000");
		// The appended byte equals getSinocareCode of the prefix: 06+00+04+07+00+00 = 0x11.
		code.append("11");
		return code.toString();
	}
	/*
	*	获取清空返回码
	*/

	public String getSinocareQingKongLiShiShuJuCode(){
		StringBuilder code = new StringBuilder("534E060004080000");
		// Same rule: 06+00+04+08+00+00 = 0x12.
		code.append("12");
		return code.toString();
	}
	/*
	 *	获取关机命令
	 */

	public String getSinocareCloseBluetoohtCode(){
		StringBuilder code = new StringBuilder("534E0600040C0000");
		// Same rule: 06+00+04+0C+00+00 = 0x16.
		code.append("16");
		return code.toString();
	}
	/*
	*	血糖仪关机
	*/

	public String getSinocareCloseXeTangYiCode(){
		StringBuilder code = new StringBuilder("534E0600040B0200");
		// Same rule: 06+00+04+0B+02+00 = 0x17.
		code.append("17");
		return code.toString();
	}
	//-------------------以下为Bloothtooth连接---------------------
	public void connect(String address) { // 连接指定地址的蓝牙设备,已有连接时先断开再重连
		// An invalid or unbonded address does nothing and posts no message. With an existing
		// socket, the old reader is cancelled and the fields are cleared, so the recursive call
		// takes this first branch.
		if (socket == null) {
			if (BluetoothAdapter.checkBluetoothAddress(address)) { // 效验bluetooth有效性
				remoteDevice = bluetoothAdapter.getRemoteDevice(address);
				if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {// 判断device当前配对状态,如果是0x0c即为已配对状态
					try {
						socket = remoteDevice
								.createRfcommSocketToServiceRecord(UUID
										.fromString("00001101-0000-1000-8000-00805F9B34FB"));
						// 串口服务(SPP)的UUID
					} catch (IOException e) {
						e.printStackTrace();
					}
					// socket.connect blocks, so it runs on a separate thread and this method
					// returns immediately.
					if (thread == null) { // 如果线程已经初始化的话,就不会重复初始化
						thread = new Thread(
								this); // 初始化线程,以此bluetoothTool类为target.
						thread.start(); // 在新线程中执行本类的run()方法
					}
				}
			}
		}else{
			if (bluetoothThread != null) {
				bluetoothThread.cancel();
			}
			bluetoothThread=null;
			if (socket!=null) {
				socket=null;
			}
			thread=null;
			connect(address);
		}
	}

	public void run() {
		// After a failure the socket field stays set, so the next connect call takes the reconnect
		// branch.
		if (socket != null) {
			try {
				socket.connect();// 以阻塞模式连接
				AddGlucose.isConnectDevice= true;
				Log.e("连接成功", String.valueOf(CommonUtils.getSystemTimeMS()));
				// The reader shares this object's handler and receiver, so disconnect messages and
				// unpacked data go to the same places as the connected message.
				bluetoothThread = new BluetoothThread(socket, callback, reciver);
				bluetoothThread.start();// 启动蓝牙读写线程,并通知handler已连接
				callback.obtainMessage(BluetoothCallBack.BLUETOOTH_CONNECTION_CONNECT_BY_DEVICE).sendToTarget();
			} catch (Exception e) { //连接失败
				try {
					if (socket != null) {
						socket.close();
					}
					// The failure message is posted only while DemoApplication.isContinueConnect
					// is true.
					if(DemoApplication.isContinueConnect){
						callback.obtainMessage(
								BluetoothCallBack.BLUETOOTH_CONNECTION_FALSE)
								.sendToTarget();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		}
	}

	public void closeBluethConnect(){
		// Only the reader is cancelled, which closes the socket. The socket and bluetoothThread fields are
		// kept, so a later connect takes the reconnect branch.
		if (bluetoothThread != null) {
			bluetoothThread.cancel();
		}
	}
}
