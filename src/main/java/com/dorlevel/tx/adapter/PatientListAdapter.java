package com.dorlevel.tx.adapter;

import java.util.List;

import android.content.Context;

import com.dorlevel.tx.domain.User;

/**
 * 病人列表的行(row_contact)，与通讯录同样显示和过滤。
 */
public class PatientListAdapter extends ContactAdapter {

	public PatientListAdapter(Context context, int resource, List<User> objects) {
		super(context, resource, objects);
	}

	/** Gives each row its index letter before the sections are built. */
	@Override
	public void notifyDataSetChanged() {
		for (int i = 0; i < getCount(); i++) {
			getItem(i).setUserHead();
		}
		super.notifyDataSetChanged();
	}
}
