package com.dorlevel.tangxun.mt;

import android.content.Context;

import com.dorlevel.tx.applib.model.HXSDKModel;
import com.dorlevel.tx.db.UserDao;
import com.dorlevel.tx.domain.User;

import java.util.List;
import java.util.Map;

public class DemoHXSDKModel extends HXSDKModel {
	private final UserDao dao;
	/** Muted group chats and users: nothing in the app mutes one, so both stay null (none muted). */
	private List<String> disabledGroups;
	private List<String> disabledIds;

	public DemoHXSDKModel(Context context) {
		dao = new UserDao(context);
	}

	public Map<String, User> getContactList() {
		return dao.getContactList();
	}

	public List<String> getDisabledGroups() {
		return disabledGroups;
	}

	public List<String> getDisabledIds() {
		return disabledIds;
	}

	public void closeDB() {
		dao.closeDB();
	}
}
