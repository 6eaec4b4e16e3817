/*
 * Shows a list of Wallet records in wallet_item rows, with the description and the amount as given
 * text. A Holder stored as the row's tag caches the two text views, so a recycled row is filled
 * without looking them up again.
 */
package com.dorlevel.tx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.applib.pojo.Wallet;

import java.util.List;

/**
 * The wallet tab's recent transactions: one row per Wallet, its description and its amount.
 */
public class WalletAdapter extends BaseAdapter {
	private List<Wallet> list;
	/**
	 * Made once from the constructor's context and reused for every row.
	 */
	LayoutInflater lf;

	public WalletAdapter(Context context, List<Wallet> list) {
		super();
		this.list = list;
		lf = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		if (view == null) {
			holder = new Holder();
			view = lf.inflate(R.layout.wallet_item, parent, false);
			holder.txt_description = (TextView) view.findViewById(R.id.txt_description);
			holder.txt_amount = (TextView) view.findViewById(R.id.txt_amount);
			view.setTag(holder);
		} else {
			// A recycled view carries the Holder that was set when this adapter inflated it.
			holder = (Holder) view.getTag();
		}
		holder.txt_description.setText(list.get(position).getDescription());
		holder.txt_amount.setText(list.get(position).getAmount());
		return view;
	}

	public class Holder {
		TextView txt_description;
		TextView txt_amount;
	}
}
