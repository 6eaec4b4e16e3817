/*
 * Binds a list of CheckDetails records to rows showing an image, a service item, a price, a
 * transaction date and a transaction state. The adapter keeps the caller's list reference rather
 * than a copy, so getCount and getItem always read the current contents of that list. A view
 * holder cached in each row's tag avoids repeated view lookups on recycled rows.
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
import com.dorlevel.tx.applib.pojo.CheckDetails;

import java.util.List;

public class CheckDetailsAdapter extends BaseAdapter {
	private Context context;
	private List<CheckDetails> list;

	LayoutInflater lf;

	public CheckDetailsAdapter(Context context, List<CheckDetails> list) {
		super();
		this.context = context;
		this.list = list;
		lf = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the record itself, and getItemId uses the position as the id.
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

			// Rows come from activity_check_details_item, which must contain the five ids looked
			// up below.
			view = lf.inflate(R.layout.activity_check_details_item, null);
			holder.img_touxiang = (ImageView) view
					.findViewById(R.id.img_touxiang);
			holder.txt_fuwuxiang = (TextView) view
					.findViewById(R.id.txt_fuwuxiang);
			holder.txt_price = (TextView) view.findViewById(R.id.txt_price);
			holder.txt_transaction_date = (TextView) view
					.findViewById(R.id.txt_transaction_date);
			holder.txt_transaction_state = (TextView) view
					.findViewById(R.id.txt_transaction_state);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		// The value from getDrawable is passed to setImageResource, which treats it as a drawable
		// resource id.
		holder.img_touxiang.setImageResource(list.get(position).getDrawable());
		holder.txt_fuwuxiang.setText(list.get(position).getFuWuXiang());
		holder.txt_price.setText(list.get(position).getPrice());
		holder.txt_transaction_date.setText(list.get(position)
				.getTransactionDate());
		holder.txt_transaction_state.setText(list.get(position)
				.getTransactionState());

		return view;

	}

	/**
	 * Holds the five views of one row and is stored as that row's tag.
	 */
	public class Holder {

		ImageView img_touxiang;

		TextView txt_fuwuxiang;

		TextView txt_transaction_date;

		TextView txt_transaction_state;

		TextView txt_price;
	}
}
