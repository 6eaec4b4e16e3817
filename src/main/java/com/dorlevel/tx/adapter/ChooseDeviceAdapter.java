/*
 * Shows a list of strings, one per row, each in the platform's one-line text row. The item id is
 * simply the position.
 */
package com.dorlevel.tx.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 选择蓝牙设备对话框的行：每行一个已配对设备的"名称(地址)"。
 */
public class ChooseDeviceAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> names;

	public ChooseDeviceAdapter(Context context, List<String> names) {
		this.context = context;
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, because every row has the same layout and only its
		// text changes.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(names.get(position));
		return convertView;
	}
}
