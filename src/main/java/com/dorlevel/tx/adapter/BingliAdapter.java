/*
 * Shows a fixed set of sample case records, each row having an icon, a hospital name, a
 * department, a text and a date. The layout id comes from the caller and must hold views with the
 * ids iv, name, keshi, text and time. getView rebuilds the sample list on every call and binds the
 * entry at the row's position, while getCount fixes the row count at 8, independent of the list.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BingliAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int layoutID;
	private Context context;
	/**
	 * Replaced with a fresh list on each getList call, and holds the entries last built.
	 */
	private ArrayList<Map<String, Object>> list;
	private int image = R.drawable.bingli;

	public BingliAdapter(Context context, int layoutID) {
		this.context = context;
		this.layoutID = layoutID;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Builds 10 sample entries on every call; dates run from day 6 to day 15, since day = 5 + (i +
	 * 1).
	 */
	private List<Map<String, Object>> getList() {
		list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 10; i++) {
			int day = 5 + (i + 1);
			// name, keshi, text, time
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", "省四院");
			map.put("keshi", "内分泌科");
			map.put("text", "xxxxxxxxxxxxxxx");
			map.put("time", "2015-02-" + day);
			list.add(map);

		}
		return list;
	}

	@Override
	public int getCount() {
		// A fixed 8 rows, so positions 0–7 stay inside the 10 entries getList builds, and entries
		// 8 and 9 are never shown.
		return 8;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder = null;
		if (convertView == null) {
			holder = new MyHolder();
			// The inflated layout must contain all five ids, or the matching holder field is null
			// and binding it below throws.
			convertView = inflater.inflate(layoutID, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.keshi = (TextView) convertView.findViewById(R.id.keshi);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.time = (TextView) convertView.findViewById(R.id.time);

			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		holder.iv.setBackgroundResource(image);
		// Position 0 gets day 6 (5 + (0 + 1)), and position 7, the last row shown, gets day 13.
		Map<String, Object> map = getList().get(position);

		holder.name.setText(map.get("name").toString());
		holder.keshi.setText(map.get("keshi").toString());
		holder.text.setText(map.get("text").toString());
		holder.time.setText(map.get("time").toString());

		return convertView;
	}

	private static class MyHolder {
		ImageView iv;
		TextView name;
		TextView keshi;
		TextView text;
		TextView time;

	}

}
