/*
 * Builds the wallet tab. It inflates the layout, opens the withdrawal screen from one row and the
 * detail screen from a text link, and fills the list with five fixed sample entries through
 * WalletAdapter. Nothing here is loaded from the network or from preferences.
 */
package com.dorlevel.tx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.adapter.WalletAdapter;
import com.dorlevel.tx.applib.pojo.Wallet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WalletFragment extends Fragment{
	
	RelativeLayout rlt_tixian; 
	
	TextView  txt_check_detail,txt_recent_transaction_records;
	
	ListView wallet_lv;
	/**
	 * onCreateView declares a local list of the same name that shadows this field, so the adapter
	 * is given the local list.
	 */
	List<Map<String,Object>> list =null;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_wallet_fragment, container, false);
		rlt_tixian = (RelativeLayout) view.findViewById(R.id.rlt_tixian);
		
		// Each tap starts TiXianActivity with no extras.
		rlt_tixian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TiXianActivity.class);
				startActivity(intent);
			}
		});
		
		txt_check_detail = (TextView) view.findViewById(R.id.check_detail);
		// This view is looked up, but no listener is attached to it here.
		txt_recent_transaction_records = (TextView) view.findViewById(R.id.recent_transaction_records);
		txt_check_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent check_details = new Intent(getActivity(),CheckDetailsActivity.class);
				startActivity(check_details);
			}
		});
		wallet_lv = (ListView)view.findViewById(R.id.wallet_lv);
		
		// 测试数据
		List<Wallet> list = new ArrayList<Wallet>();
		// Amounts are display strings that already carry their sign, such as "-200.00" for a
		// withdrawal and "+200.00" for a purchase; nothing adds them up.
		list.add(new Wallet("提现","-200.00"));
		list.add(new Wallet("拉塞尔购买了一个月的服务","+200.00"));
		list.add(new Wallet("拉不拉卡购买了一周的服务" ,"+50.00"));
		list.add(new Wallet("提现" ,"-100.00"));
		list.add(new Wallet("小丽购买了一个月的服务" ,"+200.00"));
		WalletAdapter wa = new WalletAdapter(getActivity(), list);
		wallet_lv.setAdapter(wa);

		return view;
	}
}
