/*
 * Lists past questions, each row showing title, date, a diabetes-type label taken from a numeric
 * code, a display name, answer state and an avatar. To choose the avatar, getView reads the
 * current uid from the "User" preferences and opens db_userinfo.db on each bind. It looks for a
 * friendinfo row matching that uid and the question's askname, and uses that row's avatar if there
 * is one. Otherwise it falls back to the question's headpath, and xUtils BitmapUtils loads
 * whichever address was chosen into the circular image view.
 */
package com.dorlevel.tx.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.dao.MyFriendOpenHelper;
import com.dorlevel.tx.demo.util.CircleImageView;
import com.dorlevel.tx.entity.HistoryQuestionsResult;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryQuestionAdapter extends BaseAdapter {
	private List<HistoryQuestionsResult> list = new ArrayList<HistoryQuestionsResult>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Shared across calls: every getView overwrites it with the holder of the row being bound.
	 */
	private Holder holder;
	/**
	 * Reassigned during getView; url ends up holding the avatar address of the last row bound.
	 */
	private String url, uid, nick;

	public HistoryQuestionAdapter(Context context,
			List<HistoryQuestionsResult> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public List<HistoryQuestionsResult> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the question id rather than the whole entry, and getItemId is always 0.
		return list.get(position).questionid;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.historyquestionitem, null,
					false);
			holder.image = (CircleImageView) convertView
					.findViewById(R.id.avatar);
			holder.title = (TextView) convertView.findViewById(R.id.question);
			holder.userName = (TextView) convertView
					.findViewById(R.id.username);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.type = (TextView) convertView
					.findViewById(R.id.txt_tangniaobingleixing);
			holder.answer = (TextView) convertView.findViewById(R.id.answer);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.title.setText(list.get(position).title);
		holder.time.setText(list.get(position).date);

		// type must be a decimal string: null or non-numeric text throws NumberFormatException. A
		// code outside 0–5 leaves whatever label the recycled view already had.
		switch (Integer.parseInt(list.get(position).type)) {
		case 0:
			holder.type.setText("糖尿病类型：I型糖尿病");
			break;
		case 1:
			holder.type.setText("糖尿病类型：II型糖尿病");
			break;
		case 2:
			holder.type.setText("糖尿病类型：妊娠糖尿病");
			break;
		case 3:
			holder.type.setText("糖尿病类型：特殊类型糖尿病");
			break;
		case 4:
			holder.type.setText("糖尿病类型：运动饮食");
			break;
		case 5:
			holder.type.setText("糖尿病类型：其他");
			break;
		}

		// A non-empty notename wins over nick; for example, notename "" falls back to nick.
		if (list.get(position).notename != null
				&& !TextUtils.isEmpty(list.get(position).notename)) {
			holder.userName.setText(list.get(position).notename);
		} else {
			holder.userName.setText(list.get(position).nick);
		}
		// A null state or "0" shows unanswered in red, and "1" shows answered. Any other value
		// leaves the text and colour from the recycled view.
		if (list.get(position).state == null
				|| "0".equals(list.get(position).state)) {
			holder.answer.setText("未回答");
			holder.answer.setTextColor(Color.RED);
		} else if ("1".equals(list.get(position).state)) {
			holder.answer.setText("已回答");
			holder.answer.setTextColor(Color.GREEN);
			// This resource colour replaces the green set on the line above, so answered rows show
			// top_bar_normal_bg.
			holder.answer.setTextColor(context.getResources().getColor(
					R.color.top_bar_normal_bg));

		}
		SharedPreferences sp = context.getSharedPreferences("User", Context.MODE_PRIVATE);
		uid = sp.getString("uid", "");
		MyFriendOpenHelper helper = new MyFriendOpenHelper(context,
				"db_userinfo.db");
		SQLiteDatabase db = helper.getWritableDatabase();
		// Selection arguments bind uid and askname to the two placeholders. If several rows match,
		// the loop leaves url holding the avatar from the last one.
		Cursor c = db.query("friendinfo", null, "uid=? and fidName=?",
				new String[] { uid, list.get(position).askname }, null, null,
				null);
		if (c != null) {
			if (c.getCount() != 0) {
				while (c.moveToNext()) {
					url = c.getString(c.getColumnIndex("avatar"));
				}
				// The cursor and database are closed on both branches before the image load
				// starts.
				c.close();
				db.close();
				BitmapUtils bitmapUtils = new BitmapUtils(context);
				bitmapUtils.display(holder.image, url);

			} else {
				c.close();
				db.close();
				// With no friend row found, the avatar comes from the question's own headpath.
				url = list.get(position).headpath;
				BitmapUtils bitmapUtils = new BitmapUtils(context);
				bitmapUtils.display(holder.image, url);

			}
		}

		return convertView;
	}

	public class Holder {
		CircleImageView image;
		TextView title;
		TextView userName;
		TextView time;
		TextView type;
		TextView answer;
	}

}
