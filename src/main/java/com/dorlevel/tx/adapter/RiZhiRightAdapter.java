/*
 * Lists readings from XueTangData, each with a meal-period label, a time of day and a value in
 * mmol/L. setData swaps in a new backing list and clearData empties the current one in place. Both
 * methods call notifyDataSetChanged so the list redraws at once. getView reuses rows through a
 * Holder tag and refills all three texts from the entry at that position.
 */
package com.dorlevel.tx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.applib.pojo.XueTangData;

import java.util.List;

public class RiZhiRightAdapter extends BaseAdapter {
	private List<XueTangData> data;
	private LayoutInflater inflater;
	private int select = 0;

	public RiZhiRightAdapter(Context context, List<XueTangData> data) {
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Clears the list object itself, so any other code holding the same list reference sees it
	 * emptied too.
	 */
	public void clearData() {
		this.data.clear();
		this.notifyDataSetChanged();
	}

	public List<XueTangData> getData() {
		return data;
	}

	public void setData(List<XueTangData> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the XueTangData entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectItem(int select) {
		this.select = select;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.rizhi_right, null);
			holder.txt_shijianduan = (TextView) convertView
					.findViewById(R.id.txt_shijianduan);
			holder.txt_shijian = (TextView) convertView
					.findViewById(R.id.txt_shijian);
			holder.txt_xuetangzhi = (TextView) convertView
					.findViewById(R.id.txt_xuetangzhi);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// testType 0 to 8 map in order to before breakfast, after breakfast, before lunch, after
		// lunch, before dinner, after dinner, random, before sleep and early morning; any other
		// value writes no label.
		switch (data.get(position).testType) {
		case 0:
			holder.txt_shijianduan.setText("早餐前");
			break;
		case 1:
			holder.txt_shijianduan.setText("早餐后");
			break;
		case 2:
			holder.txt_shijianduan.setText("午餐前");
			break;
		case 3:
			holder.txt_shijianduan.setText("午餐后");
			break;
		case 4:
			holder.txt_shijianduan.setText("晚餐前");
			break;
		case 5:
			holder.txt_shijianduan.setText("晚餐后");
			break;
		case 6:
			holder.txt_shijianduan.setText("随机");
			break;
		case 7:
			holder.txt_shijianduan.setText("睡前");
			break;
		case 8:
			holder.txt_shijianduan.setText("凌晨");
			break;
		}
		// Takes characters 11 to 15, so a time shaped like yyyy-MM-dd HH:mm:ss shows as HH:mm; the
		// string must be at least 16 characters long or substring throws.
		holder.txt_shijian.setText(data.get(position).time.substring(11, 16));
		// A bSvalue of 5.6f shows as "5.6mmol/L".
		holder.txt_xuetangzhi.setText(data.get(position).bSvalue + ""
				+ "mmol/L");
		return convertView;
	}

	/**
	 * Per-row cache of the period, time and value texts.
	 */
	class Holder {
		private TextView txt_shijianduan;
		private TextView txt_shijian;
		private TextView txt_xuetangzhi;
	}
}
