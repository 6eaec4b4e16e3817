package com.dorlevel.tangxun.mt;

import android.app.Application;

import com.dorlevel.tx.domain.User;
import com.easemob.EMCallBack;

import java.util.Map;

public class DemoApplication extends Application {
	private static DemoApplication instance;

	/** False while AddGlucose is open, true once it is destroyed; BluetoothThread reads it. */
	public static boolean isAddGlucoseDestroy;
	/** True while AddGlucose wants the glucose meter reconnected; BluetoothTool reads it. */
	public static boolean isContinueConnect = true;

	private DemoHXSDKHelper hxSDKHelper;
	private String userName;

	public static DemoApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		hxSDKHelper = new DemoHXSDKHelper();
		hxSDKHelper.onInit(this);
	}

	/** The IM contacts by user name; null until signed in to IM. */
	public Map<String, User> getContactList() {
		return hxSDKHelper.getContactList();
	}

	/** The signed-in user's name (set at login and registration). */
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void logout(EMCallBack callback) {
		hxSDKHelper.logout(callback);
	}
}
