/*
 * Shows users in row_contact rows and keeps two lists: users, the full list also given to
 * ArrayAdapter, and shown, which is either that same list or a filtered copy. getCount, getItem
 * and getView read shown. The filter swaps it and calls notifyDataSetChanged, which rebuilds the
 * section letters and their first rows from the shown rows. Sections stay empty until
 * notifyDataSetChanged has run once.
 */
package com.dorlevel.tx.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dorlevel.tangxun.mt.Constant;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.domain.User;
import com.lidroid.xutils.BitmapUtils;

/**
 * 通讯录的行(row_contact)：头像、名字(备注名，其次昵称、用户名)和未读消息数。
 * 搜索框按名字过滤；侧边字母栏按各行的首字母(User.setUserHead)定位。
 */
public class ContactAdapter extends ArrayAdapter<User> implements SectionIndexer {
	private final List<User> users;
	/** The rows shown: all users, or those the search box kept. */
	private List<User> shown;
	private final int res;
	private final BitmapUtils bitmapUtils;
	private List<String> sections = new ArrayList<String>();
	private List<Integer> sectionStarts = new ArrayList<Integer>();

	public ContactAdapter(Context context, int resource, List<User> objects) {
		super(context, resource, objects);
		users = objects;
		shown = objects;
		res = resource;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public User getItem(int position) {
		return shown.get(position);
	}

	@Override
	public void remove(User user) {
		super.remove(user);
		// While a search is active, shown is a separate list, so the user must also be removed
		// from it or the row would still appear.
		if (shown != users) {
			shown.remove(user);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(res, parent, false);
		}
		User user = getItem(position);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
		// The avatar is reset first because a recycled row may still hold another user's picture.
		// The new-friends row and users without an avatar URL keep the default.
		avatar.setImageResource(R.drawable.default_avatar);
		if (!Constant.NEW_FRIENDS_USERNAME.equals(user.getUsername())
				&& !TextUtils.isEmpty(user.getAvatar())) {
			bitmapUtils.display(avatar, user.getAvatar());
		}
		((TextView) convertView.findViewById(R.id.name)).setText(nameOf(user));
		TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
		unread.setText(String.valueOf(user.getUnreadMsgCount()));
		unread.setVisibility(user.getUnreadMsgCount() > 0 ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	/**
	 * Uses the note name first, then the nick, then the user name: e.g. note "" and nick "Li" give
	 * "Li".
	 */
	private static String nameOf(User user) {
		if (!TextUtils.isEmpty(user.getNoteName())) {
			return user.getNoteName();
		}
		return TextUtils.isEmpty(user.getNick()) ? user.getUsername() : user.getNick();
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();
				List<User> kept = new ArrayList<User>();
				// Matches a case-insensitive substring of the shown name, so "an" keeps "Zhang".
				// It iterates a copy of users because filtering runs on the filter's worker
				// thread.
				if (!TextUtils.isEmpty(prefix)) {
					String text = prefix.toString().toLowerCase();
					for (User user : new ArrayList<User>(users)) {
						String name = nameOf(user);
						if (name != null && name.toLowerCase().contains(text)) {
							kept.add(user);
						}
					}
				}
				// An empty query yields null values, which publishResults turns back into the full
				// list.
				results.values = TextUtils.isEmpty(prefix) ? null : kept;
				results.count = kept.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				shown = results.values == null ? users : (List<User>) results.values;
				notifyDataSetChanged();
			}
		};
	}

	@Override
	public void notifyDataSetChanged() {
		sections.clear();
		sectionStarts.clear();
		// Assumes rows are grouped by header: headers A, A, B, C give sections [A, B, C] starting
		// at rows [0, 2, 3]. Rows with a null header add no section.
		for (int i = 0; i < shown.size(); i++) {
			String header = shown.get(i).getHeader();
			if (header != null && !sections.contains(header)) {
				sections.add(header);
				sectionStarts.add(i);
			}
		}
		super.notifyDataSetChanged();
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		return sectionStarts.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		// A row whose header is null, or is not among the sections, maps to section 0.
		return Math.max(0, sections.indexOf(getItem(position).getHeader()));
	}
}
