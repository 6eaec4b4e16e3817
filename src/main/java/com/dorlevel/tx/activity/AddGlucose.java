/*
 * Shows a screen for taking one blood-glucose reading for a patient and uploading it to the
 * server. onCreate reads the patient's identity from intent extras and the stored uid and token,
 * then starts a friend-info request. init builds the Bluetooth tool, the receiver and the ring
 * view, and all three share one callback. Numbered callback messages update the connection state,
 * show readings and send commands to the meter. Saving posts the reading with a time-slot code,
 * which is picked from the clock at start and can be changed through a picker screen. Static
 * fields let other classes see the connection state and the selected device.
 */
package com.dorlevel.tx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonNull;
import com.dorlevel.bluetooth.BluetoothCallBack;
import com.dorlevel.bluetooth.BluetoothTool;
import com.dorlevel.bluetooth.GlucoseReceiver;
import com.dorlevel.bluetooth.Madpter;
import com.dorlevel.tangxun.mt.DemoApplication;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.activity.AddgluPaint.RadialMenuEntry;
import com.dorlevel.tx.adapter.AddGlucoseAdapter;
import com.dorlevel.tx.demo.net.Base;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.net.Return;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.dorlevel.tx.demo.util.ProgressUtil;
import com.dorlevel.tx.entity.MyFriendInfoReturn;
import com.dorlevel.tx.utils.CommonUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements OnClickListener itself, so onClick handles both the save button and the one-time
 * overlay.
 */
public class AddGlucose extends Activity implements OnClickListener {
	private TextView txt_save;
	// 测试过程
	private GlucoseReceiver reciver;
	/**
	 * Set true when callback message 80 reports a connection and false on message 150; the
	 * batch-upload button sends its command only while this is true.
	 */
	public static boolean isConnectDevice = false;
	/**
	 * Reset to false in every onCreate and set true on message 80, so it reflects only connections
	 * made since this screen opened.
	 */
	public static boolean isConnect = false;
	public static boolean isContinueConnect = true;

	// 血糖
	private double xueTang;

	/**
	 * Starts empty and is handed to Madpter, so the adapter and this activity share the same list
	 * instance.
	 */
	private List<BluetoothDevice> devicelist;
	private ListView lv;
	private AddGlucoseAdapter ag;

	// 批量上传
	private TextView txt_piLiangShangChuan;
	private AddgluPaint ap_view;
	private RelativeLayout ll_yuanQuan;
	/**
	 * Static so code outside this activity can reach the same tool; it is replaced on every init,
	 * and onDestroy closes its connection.
	 */
	public static BluetoothTool bluetoothtool;
	/**
	 * Not assigned in this class, yet callback messages 70, 80, 120 and 140 dereference it, so it
	 * must hold a device before those messages arrive.
	 */
	public static BluetoothDevice selectDevice;
	private Madpter adapter;

	// 提示信息
	private TextView txt_cuoWuXinXi;
	// 时间段
	private String timeStampValue = "99";

	private TextView txt_name;// 昵称

	private TextView txt_tangXunHao;

	/**
	 * Request code for the time-slot picker; onActivityResult matches on it.
	 */
	private final int SHIJIANDUAN = 0;
	private final int XUEYA = 1;

	boolean isPaired = true;

	private RelativeLayout rll_touMing1;
	String tangXunHao;// 接收传过来的糖讯号

	String nick;// 昵称

	private String token;

	private String TAG = AddGlucose.class.getSimpleName();

	/**
	 * Receives the friend-info reply that NetTask posts as message 0; obj must be a Base, because
	 * the cast happens before the switch.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myFriendInfoHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message infoMsg) {
			Base base = (Base) infoMsg.obj;
			switch (infoMsg.what) {
			case 0:
				applyForMyFriendInfo(base);
				break;
			}
			super.handleMessage(infoMsg);
		};
	};

	private String patientid;
	private String fname;
	private String uid;
	private String patientNoteName;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_glucose);
		// The "User" preferences file supplies uid and token here and again in onClick, so later
		// changes to that file reach the upload.
		preferences = this.getSharedPreferences("User", MODE_PRIVATE);
		// Paired with onDestroy, which sets the flag back to true, so the application object can
		// tell whether this screen is alive.
		DemoApplication.isAddGlucoseDestroy = false;
		DemoApplication.isContinueConnect = true;
		isConnect = false;
		Intent intent = getIntent();
		// Extras A and B choose which key names carry the patient data. If both equal 1, B's
		// values overwrite A's. If neither does, the fields stay null and string concatenation
		// writes the text null into the request.
		int extraA = intent.getIntExtra("A", -1);
		int extraB = intent.getIntExtra("B", -1);
		if (extraA == 1) {
			patientid = intent.getStringExtra("addpatientid");
			tangXunHao = intent.getStringExtra("patientUserName");
			nick = intent.getStringExtra("patientNick");
		}

		if (extraB == 1) {
			patientid = intent.getStringExtra("patientid");
			tangXunHao = intent.getStringExtra("patientName");// 传递过来的是用户名
			patientNoteName = intent.getStringExtra("patientNoteName");
			nick = intent.getStringExtra("patientNick");
		}
		uid = preferences.getString("uid", "");
		System.out.println("uid是---->>>>>" + uid);
		token = preferences.getString("token", "");

		txt_name = (TextView) findViewById(R.id.txt_name);// 昵称
		txt_tangXunHao = (TextView) findViewById(R.id.txt_mysugarsignal);// 糖讯号

		System.out.println("fname是---->>>>" + fname);
	
		ClientParams params = new ClientParams();

		System.out.println("6666666666666666" + uid);
		// The request carries command myfriendinfo with the uid, the patient's user name as fname,
		// and the token; the reply comes back through message 0 to applyForMyFriendInfo.
		params.params = "jsondata={\"command\":\"myfriendinfo\",\"data\":{\"uid\":\""
				+ uid + "\",\"fname\":\"" + tangXunHao + "\",\"token\":\""+token+"\"}}";
		CommonUtil.log(TAG, params.toString());
		// The handler runs on the main thread after onCreate returns, so the views found in init
		// already exist when the reply is applied.
		new NetTask(myFriendInfoHandler.obtainMessage(0), params).execute();

		init();
	}

	// 初始控件控制

	private void init() {

		// Created before Madpter so the adapter receives a non-null list.
		devicelist = new ArrayList<BluetoothDevice>();

		txt_piLiangShangChuan = (TextView) findViewById(R.id.add_glucose_txt_piliangshangchuan);
		txt_piLiangShangChuan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1.未选中蓝牙
				// 2.选中蓝牙，未测量
				// 3.选中蓝牙，已测量
				if (selectDevice != null && "Sinocare".equals(selectDevice.getName())) {
					// 三诺
					if (selectDevice != null && isConnectDevice == true) {
						// Sent only when the named meter is selected and connected. The progress
						// dialog opened next stays up until applyForBulkUpload or the back key
						// hides it.
						bluetoothtool.send("534E0600040500000F");
						System.out.println("sino");
						// 弹出进度对话框
						ProgressUtil.show(AddGlucose.this, "批量上传中……");
						ap_view.invalidate();
					} else {
						// 仅仅界面上显示蓝牙
						ap_view.invalidate();
						Toast.makeText(AddGlucose.this, "请先连接设备",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(AddGlucose.this, "您没有链接三诺血糖仪！",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		// 蓝牙
		adapter = new Madpter(this, devicelist);
		// 请求接收者
		reciver = new GlucoseReceiver(callback, this);

		// 工具
		bluetoothtool = new BluetoothTool(AddGlucose.this, callback, adapter,
				reciver);

		// 提示错误
		txt_cuoWuXinXi = (TextView) findViewById(R.id.add_glucose_txt_cuowuxinxi);

		// 时间段列表
		lv = (ListView) findViewById(R.id.lv);

		// getName also sets timeStampValue as a side effect, so a slot code is always chosen
		// before the user touches the list. The adapter gets a one-element array whose index 0 is
		// later replaced by onActivityResult.
		ag = new AddGlucoseAdapter(AddGlucose.this, getName());
		lv.setAdapter(ag);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Only row 0 exists in the array from getName, and only that row opens the picker.
				switch (position) {
				case 0:
					Intent intent = new Intent(AddGlucose.this,
							ChooseCanQianCanHou.class);
					startActivityForResult(intent, SHIJIANDUAN);
					break;
				default:
					break;
				}

			}
		});

		// new 圆圈
		ap_view = new AddgluPaint(this, callback, bluetoothtool);

		// 字体大小
		ap_view.setTextSize(18);
		// 颜色
		int color = Color.rgb(138, 43, 226);
		// The second argument is passed as 255, alongside the RGB color built above.
		ap_view.setTextColor(color, 255);

		// The same Close type serves as both the centre circle and the only menu entry, so the
		// ring shows the label from Close.getLabel.
		ap_view.setCenterCircle(new Close());
		ap_view.addMenuEntry(new Close());
		ap_view.setAnimationSpeed(0L);

		ll_yuanQuan = (RelativeLayout) findViewById(R.id.rel);
		ll_yuanQuan.addView(ap_view);

		txt_save = (TextView) findViewById(R.id.save);
		txt_save.setOnClickListener(this);

		SharedPreferences shap = getSharedPreferences("User", MODE_PRIVATE);
		rll_touMing1 = (RelativeLayout) this.findViewById(R.id.rll_yi);
		rll_touMing1.setOnClickListener(this);
		// The overlay shows only while the flag is missing or true. It is set to false right away,
		// so every later launch hides it; commit writes it synchronously.
		boolean showTouMing = shap.getBoolean("isShowTouMing", true);
		if (showTouMing) {
			rll_touMing1.setVisibility(View.VISIBLE);
			SharedPreferences.Editor editor = shap.edit();
			editor.putBoolean("isShowTouMing", false);// 遮罩层只显示一次
			editor.commit();
		} else {
			rll_touMing1.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取Activity返回的Intent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; only a null intent skips the update.
		switch (requestCode) {
		case SHIJIANDUAN:
			if (data != null) {
				String shiJianDuan = data.getStringExtra("shijianduan");// 接收的String
				// time必须赋值，否则数据发送不了
				if (shiJianDuan.equals("凌晨")) {
					timeStampValue = "8";
				} else if (shiJianDuan.equals("早餐前")) {
					timeStampValue = "0";
				} else if (shiJianDuan.equals("早餐后")) {
					timeStampValue = "1";
				} else if (shiJianDuan.equals("午餐前")) {
					timeStampValue = "2";
				} else if (shiJianDuan.equals("午餐后")) {
					timeStampValue = "3";
				} else if (shiJianDuan.equals("晚餐前")) {
					timeStampValue = "4";
				} else if (shiJianDuan.equals("晚餐后")) {
					timeStampValue = "5";
				} else if (shiJianDuan.equals("随机")) {
					timeStampValue = "6";
				} else if (shiJianDuan.equals("睡前")) {
					timeStampValue = "7";
				}
				// Changes the adapter's array in place and passes it back, then
				// notifyDataSetChanged redraws the row.
				String[] newName = ag.getName();
				newName[0] = shiJianDuan;
				ag.setName(newName);
				ag.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}

	}

	// 按钮OnClickListener
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			// 上传
			if (!timeStampValue.equals("99")) { // 判断是否已经选择了时间戳
				SharedPreferences shared = getSharedPreferences("User",
						MODE_PRIVATE);
				// 上传数据
				uploadData(shared.getString("uid", ""), timeStampValue,
						shared.getString("token", ""));
			} else {
				Toast.makeText(this, "请选择时间段！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rll_yi:
			rll_touMing1.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	// 按钮OnClickListener
	public void back(View v) {
		// Stops the device search before finishing, so the search does not go on after the screen
		// closes.
		bluetoothtool.stopSourchBluetooth();
		this.finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key also hides any progress dialog left by a batch upload or save;
			// super.onKeyDown still runs afterwards.
			bluetoothtool.stopSourchBluetooth();
			ProgressUtil.hide();
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Dispatches messages by code: 1 is the single-upload reply, 70 reconnects, 80 marks
	 * connected, 90 shows a reading, 100 is the batch-upload reply, 120 connects if Bluetooth is
	 * on, 130 shows device warnings, 140 shows the connected state and 150 marks disconnected.
	 */
	private BluetoothCallBack callback = new BluetoothCallBack() {

		@Override
		public void handleMessage(Message msg) {
			// Cast before the switch, so every message's obj must be a Base or null, even for
			// codes that never read it.
			Base base = (Base) msg.obj;
			switch (msg.what) {
			case 1:
				// 发出去数据的返回值
				addBlood(base);
				break;
			case BluetoothCallBack.BLUETOOTH_CONNECTION_CONNECT_BY_DEVICE:
				ProgressUtil.hide();
				isConnectDevice = true;
				isConnect = true;
				ap_view.setTiShi(selectDevice.getName());
				ap_view.setTimeName("已连接");
				ap_view.invalidate();

				// Sent right after the connection is confirmed, once the view already shows the
				// device name and the connected state.
				bluetoothtool.send("534E0600040400000E");
				break;
			case BluetoothCallBack.BLUETOOTH_DANGQIAN:
				// 保存到sharedPreference里面
				SharedPreferences shared = getSharedPreferences("User",
						MODE_PRIVATE);
				// The reading is saved in a preferences file named after the uid, which falls back
				// to "0.0" when no uid is stored; the value is narrowed to float under key
				// "danci".
				SharedPreferences shared_danci = getSharedPreferences(
						shared.getString("uid", "0.0"), MODE_PRIVATE);
				Editor editor = shared_danci.edit();
				float danci = (float) reciver.getData();
				editor.putFloat("danci", danci);
				editor.commit();

				// For example, 5.2 falls in the second range. A value of exactly 3.9, 6.1 or 7.8
				// matches no branch, so the previous message stays on screen. Only the highest
				// range turns the text red; the others show it in the normal color.
				txt_cuoWuXinXi.setTextColor(getResources().getColor(R.color.blacktext));
				if (danci < 3.9) {
					txt_cuoWuXinXi.setText("您的血糖偏低，请注意及时补充能量！");
				} else if (danci > 3.9 && danci < 6.1) {
					txt_cuoWuXinXi.setText("您的血糖保持的很好，请继续努力。");
				} else if (danci > 6.1 && danci < 7.8) {
					txt_cuoWuXinXi.setText("您的血糖偏高，请注意饮食，及时运动。");
				} else if (danci > 7.8) {
					txt_cuoWuXinXi.setTextColor(Color.RED);
					txt_cuoWuXinXi.setText("您的血糖较高，建议按时测量，观察血糖变化。");
				}
				ap_view.setTimeName("当前");
				// The receiver is read again at full double precision for the ring's progress.
				ap_view.setProgress(reciver.getData());
				ap_view.setDanWei("mmol/L");
				ap_view.invalidate();
				Log.e("显示数据完成", CommonUtils.getSystemTimeMS() + "");
				break;
			case BluetoothCallBack.BLUETOOTH_CONNECTION_DISCONNECT_BY_DEVICE:
				ap_view.setTimeName("未连接");
				ap_view.invalidate();
				// Shows the disconnected state before retrying, so the view is correct even if the
				// connect attempt fails.
				bluetoothtool.connect(selectDevice.getAddress());
				break;
			case BluetoothCallBack.BLUETOOTH_GUANJI:
				isConnectDevice = false;
				ap_view.setTimeName("未连接");
				ap_view.invalidate();
				break;
			case BluetoothCallBack.BLUETOOTH_ERROR:// 设备提示
				// arg1 codes 1 to 5 each map to a warning; any other code leaves the message text
				// unchanged.
				switch (msg.arg1) {
				case 1:
					txt_cuoWuXinXi.setText("电池电力不足");
					break;
				case 2:
					txt_cuoWuXinXi.setText("温度不在正常范围");
					break;
				case 3:
					txt_cuoWuXinXi.setText("错误操作，请参见说明书");
					break;
				case 4:
					txt_cuoWuXinXi.setText("血糖高于33.3mmol/L");
					break;
				case 5:
					txt_cuoWuXinXi.setText("血糖低于1.1mmol/L");
					break;

				}
				break;
			case BluetoothCallBack.BLUETOOTH_SUOYOUSHUJU:
				applyForBulkUpload(base);
				break;
			case 140:
				ap_view.setTiShi(selectDevice.getName());
				ap_view.setTimeName("已连接");
				ap_view.invalidate();
				// The tip has just been set to the device name, so after the one-second pause the
				// extra redraw happens unless that name equals 已连接.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!(ap_view.getTiShi().equals("已连接"))) {
					ap_view.invalidate();
				}
				break;

			case BluetoothCallBack.BLUETOOTH_CONNECTION_FALSE:
				// Connects only while the default adapter is enabled; otherwise the message is
				// dropped with no retry.
				if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
					bluetoothtool.connect(selectDevice.getAddress());
				}
				break;

			}
		}
	};

	/**
	 * Results 0, 1 and 2 all hide the dialog and show the
	 * server's message; any other result leaves the dialog showing.
	 */
	protected void applyForBulkUpload(Base base1) {

		if (base1.responseCode != 200) {
			ProgressUtil.hide();
			Toast.makeText(AddGlucose.this, "访问服务器失败", Toast.LENGTH_SHORT).show();
		} else {

			if ("".equals(base1.content)) {
				ProgressUtil.hide();
				Toast.makeText(AddGlucose.this, "批量上传失败，请重新上传", Toast.LENGTH_SHORT).show();
			} else {
				Return r = CommonUtil.gson.fromJson(base1.content,
						Return.class);

				if ("1".equals(r.result)) {
					ProgressUtil.hide();

					Toast.makeText(AddGlucose.this, r.resultMessage, Toast.LENGTH_SHORT).show();

				} else if ("0".equals(r.result)) {
					ProgressUtil.hide();

					Toast.makeText(AddGlucose.this, r.resultMessage, Toast.LENGTH_SHORT).show();

				} else if ("2".equals(r.result)) {
					ProgressUtil.hide();
					Toast.makeText(AddGlucose.this, r.resultMessage, Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	/**
	 * Checks run in order: HTTP status, empty body, parse result and null data, then the result
	 * code. Only result "1" with a parsed entity fills the name and number views.
	 */
	protected void applyForMyFriendInfo(Base base) {
		if (base.responseCode != 200) {
			CommonUtil.showToast(AddGlucose.this, "获取好友信息失败");
			System.out.println("网络返回码错误");
			return;
		}

		if (TextUtils.isEmpty(base.content)) {
			CommonUtil.showToast(AddGlucose.this, "获取好友信息失败");
			System.out.println("服务器返回数据为空");
			return;
		}

		Return r = CommonUtil.gson.fromJson(base.content, Return.class);

		if (r == null || JsonNull.INSTANCE.equals(r.data)) {
			CommonUtil.showToast(AddGlucose.this, "获取好友信息失败");
			System.out.println("解析的数据为空");
			return;
		}

		if ("1".equals(r.result)) {
			MyFriendInfoReturn mfir = CommonUtil.gson.fromJson(r.data,
					MyFriendInfoReturn.class);// 个人信息实体类
			if (mfir != null) {

				CommonUtil.log(TAG, mfir.toString());
				// 判断备注名字
				if (mfir.noteName == null || "".equals(mfir.noteName)) {
					txt_name.setText(nick);// 没有备注名，显示昵称
				} else {
					txt_name.setText(mfir.noteName);
				}
				txt_tangXunHao.setText(tangXunHao);// 糖讯号

			} else {
				CommonUtil.showToast(AddGlucose.this, "获取好友详情失败");
			}
		} else if ("0".equals(r.result)) {
			CommonUtil.showToast(AddGlucose.this, r.resultMessage);
		} else if ("2".equals(r.result)) {

			CommonUtil.showToast(AddGlucose.this, r.resultMessage);

		}

	}

	/**
	 * The parameters shadow the fields of the same name. A reading of exactly 0.0 counts as not
	 * yet measured, so nothing is sent.
	 */
	public void uploadData(String uid, String timeStampValue, String token) {

		if (CommonUtils.isNetWorkConnected(this)) {
			if (reciver.getData() != 0.0) {
				ClientParams params = new ClientParams();
				params.url = "manager/json/requestData.htm";
				ProgressUtil.show(this, "数据上传中……");

				// The body carries the patient id, the reading, the receiver's date and the slot
				// code. Appending ":00" adds a seconds field, so a date ending in minutes such as
				// HH:mm becomes HH:mm:00.
				params.params = "jsondata={'command':'upsinglevaluebypatient',"
						+ "'data':{\"id\":\""
						+ uid
						+ "\",\"token\":\""
						+ token
						+ "\",\"patientid\":\""
						+ patientid
						+ "\",\"bsvalue\":\""
						+ reciver.getData()
						+ "\""
						+ ",\"datevalue\":\""
						+ reciver.getDate()
						+ ":00"	+ "\""
						+ ",\"timestampvalue\":\""
						+ timeStampValue
						+ "\"}}";
				CommonUtil.log(TAG, params.toString());
				// The reply comes back as callback message 1, which addBlood handles.
				new NetTask(callback.obtainMessage(1), params).execute();
			} else {
				Toast.makeText(this, "请先测量", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "无法访问网络", Toast.LENGTH_SHORT).show();
		}

	}

	// 结束的时候，将一个平台断开
	@Override
	protected void onDestroy() {
		// Resets the ring and clears the reconnect flag before closing the Bluetooth connection,
		// so that closing the link does not cause a new connection attempt.
		ap_view.setProgress(0.0);
		DemoApplication.isContinueConnect = false;// 结束重连

		DemoApplication.isAddGlucoseDestroy = true;
		bluetoothtool.closeBluethConnect();

		super.onDestroy();
	}

	/**
	 * Checks the HTTP status, then an empty body, then the parse result, then the result code.
	 * Only result "1" closes the screen; "0" and "2" keep it open so the user can try again.
	 */
	private void addBlood(Base base) {
		Return r = null;
		if (base.responseCode != 200) {
			ProgressUtil.hide();
			Toast.makeText(AddGlucose.this, "访问服务器失败", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (TextUtils.isEmpty(base.content)) {
			ProgressUtil.hide();
			Toast.makeText(AddGlucose.this, "访问服务器失败", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		r = CommonUtil.gson.fromJson(base.content, Return.class);

		// A reply with no data (as an error result has) goes on to its result code and message.
		if (r == null) {
			ProgressUtil.hide();
			CommonUtil.showToast(AddGlucose.this, "单次上传失败");
			System.out.println("解析的数据为空");
			return;
		}

		if ("1".equals(r.result)) {
			Log.e(TAG, base.toString());
			ProgressUtil.hide();

			Toast.makeText(AddGlucose.this, r.resultMessage,
					Toast.LENGTH_SHORT).show();

			AddGlucose.this.finish();

		} else if ("0".equals(r.result)) {
			ProgressUtil.hide();
			Log.e(TAG, base.toString());
			Toast.makeText(AddGlucose.this, r.resultMessage, Toast.LENGTH_SHORT)
					.show();

		} else if ("2".equals(r.result)) {
			ProgressUtil.hide();

			Toast.makeText(AddGlucose.this, r.resultMessage, Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	protected void onPause() {
		// Clears the application-wide reconnect flag whenever the screen leaves the foreground;
		// nothing in this class sets it back on resume.
		DemoApplication.isContinueConnect = false;// 结束重连

		super.onPause();
	}

	// 初始化
	private String[] getName() {
		// Characters 11 to 15 are taken as HH:mm, so the string must place the time there, as in
		// yyyy-MM-dd HH:mm:ss.
		String date = CommonUtils.getDate(true);
		date = date.substring(11, 16);

		String[] name;

		// 凌晨
		if (getCalendar(date).compareTo(getCalendar("2:30")) >= 0
				&& getCalendar(date).compareTo(getCalendar("4:30")) <= 0) {
			name = new String[] { "凌晨" };
			timeStampValue = "8";
		}
		// 早餐前
		else if (getCalendar(date).compareTo(getCalendar("6:30")) >= 0
				&& getCalendar(date).compareTo(getCalendar("7:30")) <= 0) {
			name = new String[] { "早餐前" };

			timeStampValue = "0";

		}
		// 早餐后
		else if (getCalendar(date).compareTo(getCalendar("8:30")) >= 0
				&& getCalendar(date).compareTo(getCalendar("9:30")) <= 0) {
			name = new String[] { "早餐后" };
			timeStampValue = "1";
		}
		// 午餐前
		else if (getCalendar(date).compareTo(getCalendar("11:50")) >= 0
				&& getCalendar(date).compareTo(getCalendar("12:50")) <= 0) {
			name = new String[] { "午餐前" };
			timeStampValue = "2";
		}
		// 午餐后
		else if (getCalendar(date).compareTo(getCalendar("13:50")) >= 0
				&& getCalendar(date).compareTo(getCalendar("14:50")) <= 0) {
			name = new String[] { "午餐后" };

			timeStampValue = "3";
		}
		// 晚餐前
		else if (getCalendar(date).compareTo(getCalendar("17:50")) >= 0
				&& getCalendar(date).compareTo(getCalendar("18:50")) <= 0) {
			name = new String[] { "晚餐前" };
			timeStampValue = "4";
		}
		// 晚餐后
		else if (getCalendar(date).compareTo(getCalendar("19:50")) >= 0
				&& getCalendar(date).compareTo(getCalendar("20:50")) <= 0) {
			name = new String[] { "晚餐后" };
			timeStampValue = "5";
		}

		// 睡前
		else if (getCalendar(date).compareTo(getCalendar("20:50")) > 0
				&& getCalendar(date).compareTo(getCalendar("21:50")) <= 0) {
			name = new String[] { "睡前" };
			timeStampValue = "7";
		}
		// 随机
		else {
			name = new String[] { "随机" };
			timeStampValue = "6";
		}
		return name;
	}

	// 将时间转换为日历
	public Calendar getCalendar(String date) {
		// Parsing gives a time on the same base day for every string, so compareTo compares only
		// hours and minutes; "7:30" parses even with one hour digit.
		DateFormat df = new SimpleDateFormat("HH:mm");
		Calendar calendar = Calendar.getInstance();
		try {

			// If parsing fails, the stack trace is printed and the calendar keeps the current date
			// and time instead of a time on the base day.
			calendar.setTime(df.parse(date.toString()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return calendar;
	}

	/*************************************************/
	public class Close implements RadialMenuEntry {

		@Override
		public String getName() {
			return "Close";
		}

		/**
		 * The label is the xueTang field turned into text, for example 5.6 becomes "5.6".
		 */
		@Override
		public String getLabel() {
			return xueTang + "";
		}

		@Override
		public List<RadialMenuEntry> getChildren() {
			// Returning null means the entry has no sub-entries.
			return null;
		}

		@Override
		public int getIcon() {
			return 0;
		}

		/**
		 * Tapping the entry does nothing.
		 */
		@Override
		public void menuActiviated() {
		}

	}

	/**
	 * Each entry below returns fixed text, has no sub-entries, and on activation only prints a
	 * line to standard output.
	 */
	public static class NewTestMenu implements RadialMenuEntry {
		public String getName() {
			return "历史数据";
		}

		public String getLabel() {
			return "  历 史 数 据";
		}

		public int getIcon() {
			return 0;
		}

		public List<RadialMenuEntry> getChildren() {
			return null;
		}

		public void menuActiviated() {
			System.out.println("New Test Menu Activated");

		}
	}

	public static class StringAndIcon implements RadialMenuEntry {
		public String getName() {
			return "StringAndIcon";
		}

		public String getLabel() {
			return "String";
		}

		public int getIcon() {
			return 0;
		}

		public List<RadialMenuEntry> getChildren() {
			return null;
		}

		public void menuActiviated() {
			System.out.println("StringAndIcon Menu Activated");

		}
	}

	public static class StringOnly implements RadialMenuEntry {
		public String getName() {
			return "StringOnly";
		}

		public String getLabel() {
			// The newline splits the label over two lines of text.
			return "String\nOnly";
		}

		public int getIcon() {
			return 0;
		}

		public List<RadialMenuEntry> getChildren() {
			return null;
		}

		public void menuActiviated() {
			System.out.println("StringOnly Menu Activated");

		}
	}

	public static class IconOnly implements RadialMenuEntry {
		public String getName() {
			return "IconOnly";
		}

		/**
		 * Returns a null label, so whatever draws the entries must cope with a label that is
		 * absent.
		 */
		public String getLabel() {
			return null;
		}

		public int getIcon() {
			return 0;
		}

		public List<RadialMenuEntry> getChildren() {
			return null;
		}

		public void menuActiviated() {
			System.out.println("IconOnly Menu Activated");
		}
	}

	public static class Menu1 implements RadialMenuEntry {
		public String getName() {
			return "Menu1 - No Children";
		}

		public String getLabel() {
			return " 健 康 助 手";
		}

		public int getIcon() {
			return 0;
		}

		public List<RadialMenuEntry> getChildren() {
			return null;
		}

		public void menuActiviated() {
			System.out.println("Menu #1 Activated - No Children");

		}
	}

	public static class Menu2 implements RadialMenuEntry {
		public String getName() {
			return "Menu2 - Children";
		}

		public String getLabel() {
			return "      医 生";
		}

		public int getIcon() {
			return 0;
		}

		public List<RadialMenuEntry> getChildren() {
			return null;
		}

		public void menuActiviated() {
			System.out.println("Menu #2 Activated - Children");

		}
	}

	public static class Menu3 implements RadialMenuEntry {
		public String getName() {
			return "Menu3 - No Children";
		}

		public String getLabel() {
			return "     病 历";
		}

		public int getIcon() {
			return 0;
		}

		public List<RadialMenuEntry> getChildren() {
			return null;
		}

		public void menuActiviated() {
			System.out.println("Menu #3 Activated - No Children");

		}
	}

	public static class RedCircle implements RadialMenuEntry {
		public String getName() {
			return "RedCircle";
		}

		public String getLabel() {
			return "Red";
		}

		public int getIcon() {
			// The only entry here that returns a drawable resource as its icon; the others return
			// 0.
			return R.drawable.red_circle;
		}

		public List<RadialMenuEntry> getChildren() {
			return null;
		}

		public void menuActiviated() {
			System.out.println("Red Circle Activated");

		}

	}

	public static class GreenCircle implements RadialMenuEntry {
		public String getName() {
			return "GreenCircle";
		}

		public String getLabel() {
			return "Green";
		}

		public int getIcon() {
			return 0;
		}

		public List<RadialMenuEntry> getChildren() {
			return null;
		}

		public void menuActiviated() {
			System.out.println("Green Circle Activated");

		}
	}

	public static class BlueCircle implements RadialMenuEntry {
		public String getName() {
			return "BlueCircle";
		}

		public String getLabel() {
			return "Blue";
		}

		public int getIcon() {
			return 0;
		}

		public List<RadialMenuEntry> getChildren() {
			return null;
		}

		public void menuActiviated() {
			System.out.println("Blue Circle Activated");

		}
	}

	public static class YellowCircle implements RadialMenuEntry {
		public String getName() {
			return "YellowCircle";
		}

		public String getLabel() {
			return "Yellow";
		}

		public int getIcon() {
			return 0;
		}

		public List<RadialMenuEntry> getChildren() {
			return null;
		}

		public void menuActiviated() {
			System.out.println("Yellow Circle Activated");

		}
	}

	/**
	 * Returns fixed text like the entries above, and its activation only prints a line.
	 */
	public static class CircleOptions implements RadialMenuEntry {
		public String getName() {
			return "CircleOptions";
		}

		public String getLabel() {
			return "一 键 呼 叫";
		}

		public int getIcon() {
			return 0;
		}

		public List<RadialMenuEntry> getChildren() {
			return null;
		}

		public void menuActiviated() {
			System.out.println("Circle Options Activated");

		}
	}
}
