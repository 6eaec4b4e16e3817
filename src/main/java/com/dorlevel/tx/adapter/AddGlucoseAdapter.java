/*
 * Fills a list with one row per string in the supplied array, each row showing an image beside the
 * string at its position. Rows are inflated once and then reused: the holder found at first
 * inflation is stored as the view's tag, and later calls read it back instead of looking the views
 * up again. The array can be replaced through setName, and getCount follows whatever array is
 * current.
 */
package com.dorlevel.tx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.tangxun.mt.R;

public class AddGlucoseAdapter extends BaseAdapter {
	// 数据源
	private String[] name;
	/**
	 * Starts at -1 and is changed only through xuanZhong.
	 */
	private int m_xuanZhong = -1;
	/**
	 * Only one drawable is listed; every row after the first takes them again in turn.
	 */
	private int[] img = { R.drawable.fan };

	private LayoutInflater lf;

	public AddGlucoseAdapter(Context context, String[] name) {
		lf = LayoutInflater.from(context);
		this.name = name;
	}

	public String[] getName() {
		return name;
	}

	public void setName(String[] name) {
		this.name = name;
	}

	@Override
	public int getCount() {
		// The row count is the length of the array currently held, so a null array throws here.
		return name.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Stores the given index in m_xuanZhong.
	 */
	public void xuanZhong(int m_xuanZhong) {
		this.m_xuanZhong = m_xuanZhong;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MyHolder mh = null;
		if (convertView == null) {
			mh = new MyHolder();

			convertView = lf.inflate(R.layout.addglucose_listview, parent,
					false);
			mh.iv = (ImageView) convertView.findViewById(R.id.lv_image);
			mh.tv = (TextView) convertView.findViewById(R.id.lv_name);

			// Keeping the holder on the view lets a recycled row skip the findViewById calls
			// above.
			convertView.setTag(mh);
		} else {
			mh = (MyHolder) convertView.getTag();
		}

		// With img holding one entry, position % 1 is 0 for every row, so all rows share the same
		// drawable.
		mh.iv.setBackgroundResource(img[position % img.length]);
		mh.tv.setText(name[position]);

		return convertView;
	}

	private static class MyHolder {
		ImageView iv;
		TextView tv;
	}

}
