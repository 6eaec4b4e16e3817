/*
 * Lets the user pick one of nine time slots tied to meals: overnight, before or after each meal,
 * bedtime, or random. The chosen label goes back to the calling activity as the extra
 * "shijianduan" with result code 1. The cancel text also returns result code 1, but with no data.
 * The labels are built into the list after the listeners are attached, and the list is then bound
 * through a SimpleAdapter.
 */
package com.dorlevel.tx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorlevel.tangxun.mt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseCanQianCanHou extends Activity {
	private ListView lv;

	private TextView txtQuXiao;

	List<Map<String, Object>> choose = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_canqian_canhou);

		lv = (ListView) findViewById(R.id.chooselist);

		// The listener reads choose, which is only assigned further down in onCreate; this works
		// because no item click can arrive before onCreate has returned.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("shijianduan",
						(String) choose.get(position).get("text"));
				// Picking and cancelling both use result code 1, so the caller can only tell them
				// apart by whether the "shijianduan" extra is present.
				setResult(1, intent);
				finish();

			}
		});

		txtQuXiao = (TextView) findViewById(R.id.txt);

		txtQuXiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No intent is attached, so the caller receives result code 1 with null data.
				setResult(1);
				finish();
			}
		});

		// Each entry is a one-key map under "text", the key the adapter binds and the click
		// listener reads back. Insertion order fixes positions, so position 0 is "凌晨" and position
		// 8 is "随机".
		choose = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("text", "凌晨");
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("text", "早餐前");
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("text", "早餐后");
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("text", "午餐前");
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("text", "午餐后");
		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put("text", "晚餐前");
		Map<String, Object> map6 = new HashMap<String, Object>();
		map6.put("text", "晚餐后");
		Map<String, Object> map7 = new HashMap<String, Object>();
		map7.put("text", "睡前");
		Map<String, Object> map8 = new HashMap<String, Object>();
		map8.put("text", "随机");

		choose.add(map);
		choose.add(map1);
		choose.add(map2);
		choose.add(map3);
		choose.add(map4);
		choose.add(map5);
		choose.add(map6);
		choose.add(map7);
		choose.add(map8);

		// Maps each entry's "text" value onto the R.id.choosecan view of the item layout, one row
		// per map.
		SimpleAdapter adapter = new SimpleAdapter(this, choose,
				R.layout.activity_choose_canqian_canhou_item, new String[] { "text"},
				new int[] { R.id.choosecan });
		lv.setAdapter(adapter);

	}
}
