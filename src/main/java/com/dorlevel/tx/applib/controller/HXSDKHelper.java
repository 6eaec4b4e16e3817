package com.dorlevel.tx.applib.controller;

import android.content.Context;

import com.dorlevel.tx.applib.model.HXNotifier;
import com.dorlevel.tx.applib.model.HXSDKModel;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;

/**
 * The app's link to the IM service, one per process: the subclass made by the application
 * becomes the instance; onInit creates the model and the notifier and registers the listeners.
 */
public abstract class HXSDKHelper {
	private static HXSDKHelper me;

	protected Context appContext;
	protected HXSDKModel hxModel;
	protected HXNotifier notifier;

	protected HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public void onInit(Context context) {
		appContext = context;
		hxModel = createModel();
		initHXOptions();
		notifier = createNotifier();
		notifier.init(appContext, getNotificationListener());
		initListener();
	}

	protected void initHXOptions() {
	}

	/** Turns a lost connection for a conflict (-1014) or a removed account (-1023) into the hooks. */
	protected void initListener() {
		EMChatManager.getInstance().addConnectionListener(new EMConnectionListener() {
			@Override
			public void onConnected() {
			}

			@Override
			public void onDisconnected(int error) {
				if (error == -1014) {
					onConnectionConflict();
				} else if (error == -1023) {
					onCurrentAccountRemoved();
				}
			}
		});
	}

	protected HXNotifier.HXNotificationInfoProvider getNotificationListener() {
		return null;
	}

	protected void onConnectionConflict() {
	}

	protected void onCurrentAccountRemoved() {
	}

	protected abstract HXSDKModel createModel();

	protected HXNotifier createNotifier() {
		return new HXNotifier();
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	public HXSDKModel getModel() {
		return hxModel;
	}

	/** The signed-in IM user name, or null. */
	public String getHXId() {
		return EMChatManager.getInstance().getCurrentUser();
	}

	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout(callback);
	}
}
