/*
 * Binds a list of GetQuestionReturn entries to list rows, each showing the asker's avatar, name,
 * question title, date and reply status. getView inflates question_list_item only when no recycled
 * row is passed in. It caches the row's child views in a Holder stored as the view's tag, then
 * refills them from the entry at that position on every call. The list is held by reference, and
 * setList does not notify observers, so the host must refresh the list itself.
 */
package com.dorlevel.tx.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.demo.util.CircleImageView;
import com.dorlevel.tx.entity.GetQuestionReturn;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionListAdapter extends BaseAdapter {
	private List<GetQuestionReturn> list = new ArrayList<GetQuestionReturn>();
	private Context context;
	/**
	 * Holder of the row bound most recently; getView overwrites it on every call, so it only
	 * reflects the current call.
	 */
	private Holder holder;
	/**
	 * Avatar path of the row bound most recently, copied from headpath in getView and passed to
	 * BitmapUtils.
	 */
	private String url;
	private String uid;
	private String nick;
	private String token;
	byte[] imageBytes;
	LayoutInflater layoutInflater;
	Bitmap bitmap;

	public QuestionListAdapter(Context context, List<GetQuestionReturn> list) {
		super();
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
	}

	public List<GetQuestionReturn> getList() {
		return list;
	}

	public void setList(List<GetQuestionReturn> list) {
		this.list = list;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("adapter---getview");
		// A null convertView means no recycled row exists, so the layout is inflated and each
		// child looked up once; otherwise the Holder saved as the tag avoids repeated findViewById
		// calls.
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.question_list_item,
					null);
			holder.img_questioner = (CircleImageView) convertView
					.findViewById(R.id.img_questioner);
			holder.txt_questioner = (TextView) convertView
					.findViewById(R.id.questioner);
			holder.txt_title = (TextView) convertView
					.findViewById(R.id.txt_questionertitle);
			holder.txt_time = (TextView) convertView
					.findViewById(R.id.txt_questiontime);
			holder.txt_answerState = (TextView) convertView
					.findViewById(R.id.txt_answerstate);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		url = list.get(position).headpath;
		holder.txt_questioner.setText(list.get(position).askname);
		holder.txt_title.setText(list.get(position).title);
		System.out.println("txt_title" + list.get(position).title);
		holder.txt_time.setText(list.get(position).date);
		System.out.println(list.get(position).date);
		// A null or "0" state shows 未回复 (not replied) and "1" shows 已回复 (replied).
		if (list.get(position).state == null
				|| "0".equals(list.get(position).state)) {
			holder.txt_answerState.setText("未回复");
		} else if ("1".equals(list.get(position).state)) {
			holder.txt_answerState.setText("已回复");
		}
		// A new BitmapUtils is created for each bound row and loads the avatar from url into the
		// circular image view.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(holder.img_questioner, url);
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row so getView can refill them without looking them
	 * up again.
	 */
	public class Holder {
		CircleImageView img_questioner;
		TextView txt_title;
		TextView txt_answerState;
		TextView txt_time;
		TextView txt_questioner;
	}

}
