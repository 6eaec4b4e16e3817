/*
 * Shows a transaction-record list built from four identical hard-coded CheckDetails entries. It
 * passes them to CheckDetailsAdapter and binds that adapter to the ListView.
 */
package com.dorlevel.tx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.adapter.CheckDetailsAdapter;
import com.dorlevel.tx.applib.pojo.CheckDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheckDetailsActivity extends Activity {

	ListView transaction_records_lv;
	List<Map<String, Object>> list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_details);
		transaction_records_lv = (ListView) findViewById(R.id.transaction_records_lv);

		// This local list shadows the field of the same name, so the field stays null and only
		// this list reaches the adapter.
		List<CheckDetails> list = new ArrayList<CheckDetails>();
		list.add(new CheckDetails(R.drawable.jiaoyijilutouxiangxiaotubiao,
				"购买了一周的咨询服务", "+10.00", "03-26", "交易成功"));
		list.add(new CheckDetails(R.drawable.jiaoyijilutouxiangxiaotubiao,
				"购买了一周的咨询服务", "+10.00", "03-26", "交易成功"));
		list.add(new CheckDetails(R.drawable.jiaoyijilutouxiangxiaotubiao,
				"购买了一周的咨询服务", "+10.00", "03-26", "交易成功"));
		list.add(new CheckDetails(R.drawable.jiaoyijilutouxiangxiaotubiao,
				"购买了一周的咨询服务", "+10.00", "03-26", "交易成功"));

		CheckDetailsAdapter adapter = new CheckDetailsAdapter(
				CheckDetailsActivity.this, list);

		transaction_records_lv.setAdapter(adapter);

	}

	/**
	 * Takes a View so it can act as a click handler for a view; it just closes the screen.
	 */
	public void back(View v) {
		finish();
	}

}
