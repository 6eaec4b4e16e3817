/*
 * Lists the answers to a question: each row shows an avatar loaded from headpath with xUtils
 * BitmapUtils, the author's name, the answer date and the answer text. The text is passed through
 * SmileUtils to get a Spannable before it is set on the view. The adapter keeps the caller's list
 * reference, and getList returns that same reference, so changes made through it are what getCount
 * and getView read next.
 */
package com.dorlevel.tx.adapter;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.demo.util.CircleImageView;
import com.dorlevel.tx.entity.QuestionAnswerData;
import com.dorlevel.tx.utils.SmileUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionAnswerAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<QuestionAnswerData> list = new ArrayList<QuestionAnswerData>();

	public QuestionAnswerAdapter(Context context,
			List<QuestionAnswerData> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public List<QuestionAnswerData> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Items and ids are not exposed, since getItem is always null and getItemId is always 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater
					.inflate(R.layout.questionansweritem, null, false);
			holder.avatar = (CircleImageView) convertView
					.findViewById(R.id.pinglun_avatar);
			holder.fidName = (TextView) convertView
					.findViewById(R.id.pinglun_username);
			holder.time = (TextView) convertView.findViewById(R.id.pinglun_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.pinglun_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A new BitmapUtils is created for each row bind.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(holder.avatar, list.get(position).headpath);
		holder.fidName.setText(list.get(position).username);
		holder.time.setText(list.get(position).answerdate);
		// SmileUtils turns the content into a Spannable, and BufferType.SPANNABLE keeps those
		// spans when the text is set.
		Spannable span = SmileUtils.getSmiledText(context, list.get(position).content);

		holder.content.setText(span, TextView.BufferType.SPANNABLE);

		return convertView;
	}

	/**
	 * Holds the avatar, name, time and content views of one row, stored as its tag for reuse.
	 */
	public class Holder {
		CircleImageView avatar;
		TextView fidName;
		TextView time;
		TextView content;
	}

}
