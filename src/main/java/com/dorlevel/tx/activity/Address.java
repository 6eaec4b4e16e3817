/*
 * Lists the area names from the "areas" string array; tapping one returns it with RESULT_OK.
 * Leaving by the back arrow returns no result.
 */
package com.dorlevel.tx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorlevel.tangxun.mt.R;

/**
 * 选择地区：从资源里的地区列表选一项，以 "adress" 返回。
 */
public class Address extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		final String[] areas = getResources().getStringArray(R.array.areas);
		ListView list = (ListView) findViewById(R.id.address_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, areas));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The caller must read the extra under this exact key, "adress".
				setResult(RESULT_OK, new Intent().putExtra("adress", areas[position]));
				finish();
			}
		});
	}
}
