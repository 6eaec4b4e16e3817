/*
 * Lays out blood-glucose readings as a table with one row per date string and one column per test
 * type. The constructor first gives each column list one placeholder per date, holding -1. It then
 * walks every reading and puts it in the slot whose date matches part of the reading's time.
 * Because of this, every column list has exactly listDate.size() entries, index j in each list
 * belongs to date j, and getView can read index position from all of them. getView writes the date
 * and one value per column, leaving cells blank when there is no positive reading.
 */
package com.dorlevel.tx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.applib.pojo.XueTangData;

import java.util.ArrayList;
import java.util.List;

public class BiaoGeAdapter extends BaseAdapter {
	private List<XueTangData> listData;
	private List<String> listDate;
	private LayoutInflater inflater;
	/**
	 * Each column list takes the readings of one testType value, kept index-aligned with listDate.
	 */
	private List<XueTangData> zaoCanQianData = new ArrayList<XueTangData>();
	private List<XueTangData> zaoCanHouData = new ArrayList<XueTangData>();
	private List<XueTangData> wuCanQianData = new ArrayList<XueTangData>();
	private List<XueTangData> wuCanHouData = new ArrayList<XueTangData>();
	private List<XueTangData> wanCanQianData = new ArrayList<XueTangData>();
	private List<XueTangData> wanCanHouData = new ArrayList<XueTangData>();
	private List<XueTangData> lingChenData = new ArrayList<XueTangData>();
	private List<XueTangData> shuiQianData = new ArrayList<XueTangData>();

	public BiaoGeAdapter(List<String> listDate, List<XueTangData> allDataList,
			Context context) {
		listData = allDataList;
		this.listDate = listDate;
		// 先将所以为空的数据放进去
		for (int i = 0; i < this.listDate.size(); i++) {
			for (int j = 0; j <= 8; j++) {
				XueTangData kongData = new XueTangData();
				// -1 marks an empty slot, and getView shows only values above 0.
				kongData.bSvalue = -1f;
				kongData.testType = j;
				kongData.time = this.listDate.get(i);
				switch (j) {
				case 0:
					zaoCanQianData.add(kongData);
					break;
				case 1:
					zaoCanHouData.add(kongData);
					break;
				case 2:
					wuCanQianData.add(kongData);
					break;
				case 3:
					wuCanHouData.add(kongData);
					break;
				case 4:
					wanCanQianData.add(kongData);
					break;
				case 5:
					wanCanHouData.add(kongData);
					break;
				case 7:
					shuiQianData.add(kongData);
					break;
				case 8:
					lingChenData.add(kongData);
					break;

				default:
					break;
				}
			}
		}
		// 将集合中有数据的，进行赋值。
		for (int i = 0; i < listData.size(); i++) {
			for (int j = 0; j < this.listDate.size(); j++) {
				// substring(5, 10) takes the five characters at indexes 5 to 9 of the time, and a
				// listDate entry must equal that slice to match. A time shorter than 10 characters
				// throws StringIndexOutOfBoundsException.
				if (listData
						.get(i)
						.time
						.substring(5, 10)
						.equals(this.listDate.get(j))) {
					// set replaces the slot, so when several readings share a date and type, the
					// last one in listData is the one shown. Types 6 and any value outside 0–8 are
					// dropped.
					switch (listData.get(i).testType) {
					case 0:
						zaoCanQianData.set(j, listData.get(i));
						Log.e("zaoCanQianData",
								zaoCanQianData.get(j).bSvalue + "");
						break;
					case 1:
						zaoCanHouData.set(j, listData.get(i));
						Log.e("zaoCanHouData",
								zaoCanHouData.get(j).bSvalue + "");
						break;
					case 2:
						wuCanQianData.set(j, listData.get(i));
						Log.e("wuCanQianData",
								wuCanQianData.get(j).bSvalue + "");
						break;
					case 3:
						wuCanHouData.set(j, listData.get(i));
						Log.e("wuCanHouData",
								wuCanHouData.get(j).bSvalue + "");
						break;
					case 4:
						wanCanQianData.set(j, listData.get(i));
						Log.e("wanCanQianData",
								wanCanQianData.get(j).bSvalue + "");
						break;
					case 5:
						wanCanHouData.set(j, listData.get(i));
						Log.e("wanCanHouData",
								wanCanHouData.get(j).bSvalue + "");
						break;
					case 7:
						shuiQianData.set(j, listData.get(i));
						Log.e("shuiQianData",
								shuiQianData.get(j).bSvalue + "");
						break;
					case 8:
						lingChenData.set(j, listData.get(i));
						Log.e("lingChenData",
								lingChenData.get(j).bSvalue + "");
						break;

					default:
						break;
					}
				}
			}
		}
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// One table row per date, whatever the number of readings.
		return listDate.size();
	}

	@Override
	public Object getItem(int position) {
		// Both getItem and getItemId hand back the position itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		Holder holder;
		if (contentView == null) {
			holder = new Holder();
			contentView = inflater.inflate(R.layout.listview_biaoge_date, null);
			holder.riQi = (TextView) contentView.findViewById(R.id.txt_riqi);
			holder.lingChen = (TextView) contentView
					.findViewById(R.id.txt_linchen);
			holder.zaoCanQian = (TextView) contentView
					.findViewById(R.id.txt_zaocanqian);
			holder.zaoCanHou = (TextView) contentView
					.findViewById(R.id.txt_zaocanhou);
			holder.wuCanQian = (TextView) contentView
					.findViewById(R.id.txt_wucanqian);
			holder.wuCanHou = (TextView) contentView
					.findViewById(R.id.txt_wucanhou);
			holder.wanCanQian = (TextView) contentView
					.findViewById(R.id.txt_wancanqian);
			holder.wanCanHou = (TextView) contentView
					.findViewById(R.id.txt_wancanhou);
			holder.shuiQian = (TextView) contentView
					.findViewById(R.id.txt_shuiqian);
			contentView.setTag(holder);

		} else {
			holder = (Holder) contentView.getTag();
		}
		// The first column is always the date string for this row.
		holder.riQi.setText(listDate.get(position));
		// Text turns red above 6.1 for the before-meal columns and above 8 for after-meal, bedtime
		// and early-morning; other values get the cells' own colour back, since rows are recycled.
		int normal = contentView.getResources().getColor(R.color.blacktext);
		// Worked example: 6.5 in this before-meal column is above 6.1 and turns red, while the
		// same 6.5 in an after-meal column stays normal because that limit is 8. A placeholder
		// value of -1 takes the else branch and empties the cell.
		if (zaoCanQianData.get(position).bSvalue > 0) {
			holder.zaoCanQian.setTextColor(zaoCanQianData.get(position).bSvalue > 6.1 ? Color.RED
					: normal);
			holder.zaoCanQian.setText(String.valueOf(zaoCanQianData.get(position)
					.bSvalue));
		} else {
			holder.zaoCanQian.setText("");
		}
		if (zaoCanHouData.get(position).bSvalue > 0) {
			holder.zaoCanHou.setTextColor(zaoCanHouData.get(position).bSvalue > 8 ? Color.RED
					: normal);
			holder.zaoCanHou.setText(String.valueOf(zaoCanHouData.get(position)
					.bSvalue));
		} else {
			holder.zaoCanHou.setText("");
		}
		if (wuCanQianData.get(position).bSvalue > 0) {
			holder.wuCanQian.setTextColor(wuCanQianData.get(position).bSvalue > 6.1 ? Color.RED
					: normal);
			holder.wuCanQian.setText(String.valueOf(wuCanQianData.get(position)
					.bSvalue));
		} else {
			holder.wuCanQian.setText("");
		}
		if (wuCanHouData.get(position).bSvalue > 0) {
			holder.wuCanHou.setTextColor(wuCanHouData.get(position).bSvalue > 8 ? Color.RED
					: normal);
			holder.wuCanHou.setText(String.valueOf(wuCanHouData.get(position)
					.bSvalue));
		} else {
			holder.wuCanHou.setText("");
		}
		if (wanCanQianData.get(position).bSvalue > 0) {
			holder.wanCanQian.setTextColor(wanCanQianData.get(position).bSvalue > 6.1 ? Color.RED
					: normal);
			holder.wanCanQian.setText(String.valueOf(wanCanQianData.get(position)
					.bSvalue));
		} else {
			holder.wanCanQian.setText("");
		}
		if (wanCanHouData.get(position).bSvalue > 0) {
			holder.wanCanHou.setTextColor(wanCanHouData.get(position).bSvalue > 8 ? Color.RED
					: normal);
			holder.wanCanHou.setText(String.valueOf(wanCanHouData.get(position)
					.bSvalue));
		} else {
			holder.wanCanHou.setText("");
		}
		if (shuiQianData.get(position).bSvalue > 0) {
			holder.shuiQian.setTextColor(shuiQianData.get(position).bSvalue > 8 ? Color.RED
					: normal);
			holder.shuiQian.setText(String.valueOf(shuiQianData.get(position)
					.bSvalue));
		} else {
			holder.shuiQian.setText("");
		}
		// The early-morning column, filled from testType 8, uses the limit of 8 like the
		// after-meal columns.
		if (lingChenData.get(position).bSvalue > 0) {
			holder.lingChen.setTextColor(lingChenData.get(position).bSvalue > 8 ? Color.RED
					: normal);
			holder.lingChen.setText(String.valueOf(lingChenData.get(position)
					.bSvalue));
		} else {
			holder.lingChen.setText("");
		}

		return contentView;
	}

	/**
	 * Caches the date cell plus the eight value cells of one row so that recycled rows can rebind
	 * them directly.
	 */
	class Holder {
		private TextView riQi;
		private TextView lingChen;
		private TextView zaoCanQian;
		private TextView zaoCanHou;
		private TextView wuCanQian;
		private TextView wuCanHou;
		private TextView wanCanQian;
		private TextView wanCanHou;
		private TextView shuiQian;
	}
}
