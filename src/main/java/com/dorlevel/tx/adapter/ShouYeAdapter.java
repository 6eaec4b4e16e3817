/*
 * Binds ShouYePojo cards to list rows, each showing an image resource with corner radii plus the
 * title, author intro, author and document text. getView inflates shou_ye_item only when no
 * recycled row is given, caches its views in a Holder tag and refills them on every call. The list
 * is held by reference, and the adapter never calls notifyDataSetChanged itself.
 */
package com.dorlevel.tx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.applib.pojo.ShouYePojo;
import com.dorlevel.tx.demo.util.SelectableRoundedImageView;

import java.util.List;

public class ShouYeAdapter extends BaseAdapter {
	private List<ShouYePojo> list;
	private Context context;
	LayoutInflater layoutInflater;

	public ShouYeAdapter(Context context, List<ShouYePojo> list) {
		super();
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		// Unlike the RiZhi adapters, this returns the ShouYePojo entry itself.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.shou_ye_item, null);
			holder.shou_ye_img = (SelectableRoundedImageView) convertView
					.findViewById(R.id.shou_ye_img);
			holder.txt_title = (TextView) convertView
					.findViewById(R.id.txt_title);
			holder.txt_jianJie = (TextView) convertView
					.findViewById(R.id.txt_jianjie);
			holder.txt_author = (TextView) convertView
					.findViewById(R.id.txt_author);
			holder.txt_document = (TextView) convertView
					.findViewById(R.id.txt_document);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Passes radii of 7, 7, 0 and 0 dp on every bind, so a recycled view gets the same corners
		// as a freshly inflated one.
		holder.shou_ye_img.setCornerRadiiDP(7f, 7f, 0f, 0f);
		// getDrawable is used as a resource id, so each entry must hold a valid drawable id.
		holder.shou_ye_img.setImageResource(list.get(position).getDrawable());
		holder.txt_title.setText(list.get(position).getTitle());
		holder.txt_jianJie.setText(list.get(position).getAuthorJianJie());
		holder.txt_author.setText(list.get(position).getAuthor());
		holder.txt_document.setText(list.get(position).getDocument());
		return convertView;
	}

	/*
	 * 缓存类，用于存放视图
	 */
	public
	class Holder {
		SelectableRoundedImageView shou_ye_img;
		SelectableRoundedImageView shou_ye_bg;
		TextView txt_title;
		TextView txt_jianJie;
		TextView txt_author;
		TextView txt_document;
	}

}
