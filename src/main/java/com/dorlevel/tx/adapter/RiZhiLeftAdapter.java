/*
 * Feeds a column of day entries, each shown as UserData riqi and xingqi text, to a list and
 * highlights one selected position. The selected index starts at 0 and changes through
 * setSelectItem, which does not notify observers, so the host must refresh the list for the
 * highlight to move. getView reuses rows through a Holder tag. It gives the selected row one set
 * of background drawables and white text, and every other row another set and black text.
 */
package com.dorlevel.tx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.applib.pojo.UserData;

import java.util.List;

public class RiZhiLeftAdapter extends BaseAdapter {
	private List<UserData> data;
	private LayoutInflater inflater;
	/**
	 * Index of the highlighted row; with the default 0, the first row is highlighted until
	 * setSelectItem is called.
	 */
	private int select = 0;
	private Context context;

	public RiZhiLeftAdapter(Context context, List<UserData> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the UserData entry, so getItem callers get an
		// Integer.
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
		// Inflate and look up views only for a fresh row; a recycled row brings its Holder back
		// through getTag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.rizhi_left, null);
			holder.riqi = (TextView) convertView
					.findViewById(R.id.rizhi_left_tvdate);
			holder.xingqi = (TextView) convertView
					.findViewById(R.id.rizhi_left_tvxingqi);
			holder.ivshang = (ImageView) convertView
					.findViewById(R.id.rizhi_left_iv_shang);
			holder.ivxia = (ImageView) convertView
					.findViewById(R.id.rizhi_left_iv_xia);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.rizhi_left_ll);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.riqi.setText(data.get(position).riqi);
		holder.xingqi.setText(data.get(position).xingqi);
		System.out.println(position);
		// Styling is set on both branches because recycled views keep the backgrounds and text
		// colours of the row they last showed; for example, a view that showed the selected row
		// must be reset to black text when it is reused for another position.
		if (select == position) {
			holder.ivxia
					.setBackgroundResource(R.drawable.rizhizuoceyuandianlv);
			holder.layout
					.setBackgroundResource(R.drawable.rizhizuocebeijinglv);
			holder.riqi.setTextColor(Color.WHITE);
			holder.xingqi.setTextColor(Color.WHITE);
		} else {
			holder.ivshang.setBackgroundResource(R.drawable.rizhishuzhougai);
			holder.ivxia
					.setBackgroundResource(R.drawable.rizhizuoceyuandianhui);
			holder.layout
					.setBackgroundResource(R.drawable.rizhizuocebeijinghui);
			holder.riqi.setTextColor(Color.BLACK);
			holder.xingqi.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	/**
	 * Per-row cache of the two texts, the two images and the background layout.
	 */
	class Holder {
		private TextView riqi;
		private TextView xingqi;
		private ImageView ivshang;
		private ImageView ivxia;
		private LinearLayout layout;
	}
}
