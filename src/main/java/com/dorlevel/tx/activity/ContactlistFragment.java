/*
 * Shows the signed-in user's friend list. refresh() either rebuilds the list from the local SQLite
 * table friendinfo when there is no network, or sends a findfriend request through NetTask, whose
 * result comes back to the handler as message 0. The handler parses the JSON reply into User
 * objects and copies unread counts from the application's contact map. It also syncs each friend
 * into friendinfo, sorts by the pinyin of the note name and puts the new-friends entry first.
 * contactList and adapter are static and shared by both paths, so onActivityCreated must create
 * the list before the first refresh and build the adapter around that same list.
 */
package com.dorlevel.tx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.tangxun.mt.Constant;
import com.dorlevel.tangxun.mt.DemoApplication;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.adapter.ContactAdapter;
import com.dorlevel.tx.dao.MyFriendOpenHelper;
import com.dorlevel.tx.demo.net.Base;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.net.Return;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.dorlevel.tx.demo.util.PinYinUtil;
import com.dorlevel.tx.domain.User;
import com.dorlevel.tx.entity.FriendListReturn;
import com.dorlevel.tx.utils.CommonUtils;
import com.dorlevel.tx.widget.Sidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Friends are keyed by username here: the same username selects the cached entry, the friendinfo
 * row and the extra passed to the friend-info screen.
 */
public class ContactlistFragment extends Fragment {
	private final String TAG = ContactlistFragment.class.getSimpleName();

	/**
	 * Static, so both the handler and refresh reach the list and adapter directly; both are
	 * replaced each time onActivityCreated runs.
	 */
	public static ContactAdapter adapter;
	// 存储全部的好友信息
	public static List<User> contactList;

	private ListView listView;
	private boolean hidden;
	private Sidebar sidebar;
	private InputMethodManager inputMethodManager;

	EditText query;
	ImageButton clearSearch;
	String uid;
	String token;

	// 从本地数据库加载
	private MyFriendOpenHelper helper;
	private SQLiteDatabase db;
	/**
	 * The handler reassigns c and values for every friend in the reply, so they only hold data for
	 * the friend being processed.
	 */
	private Cursor c;
	private ContentValues values;
	private Activity activity;

	/**
	 * Assigned only in refresh's online branch; the handler writes "fname" through it, so the
	 * handler relies on that branch having run first.
	 */
	SharedPreferences preferences;
	/**
	 * user and cachedUser are overwritten for each friend in the handler loop; after the loop they
	 * hold the last friend.
	 */
	User user;
	User cachedUser;

	/**
	 * Runs on the main thread; case 0 expects msg.obj to be the Base built for the findfriend
	 * request sent by refresh.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 已离开界面
			if (getActivity() == null)
				return;
			// Cast happens before the switch, so any message sent here must carry a Base in obj.
			Base base = (Base) msg.obj;
			switch (msg.what) {
			case 0: // 加载好友列表
				// 获取全部好友
				Map<String, User> users = DemoApplication.getInstance()
						.getContactList();
				// On a non-200 response the list is cut down to the new-friends entry alone, if
				// the application map has one.
				if (base.responseCode != 200) {
					CommonUtil.showToast(activity, "获取好友失败");
					System.out.println("网络返回码错误");
					// 异常加载
					contactList.clear();
					if (users.get(Constant.NEW_FRIENDS_USERNAME) != null)
						contactList.add(0,
								users.get(Constant.NEW_FRIENDS_USERNAME));
					adapter.notifyDataSetChanged();
					return;
				}

				if (TextUtils.isEmpty(base.content)) {
					CommonUtil.showToast(getActivity(), "获取好友失败");
					System.out.println("服务器返回数据为空");
					// 异常加载
					contactList.clear();
					if (users.get(Constant.NEW_FRIENDS_USERNAME) != null)
						contactList.add(0,
								users.get(Constant.NEW_FRIENDS_USERNAME));
					adapter.notifyDataSetChanged();

					return;
				}

				// Only content that starts with an opening brace followed by a quote, like
				// {"result":...}, is parsed; anything else shows a toast and leaves the list as it
				// was.
				if (!base.content.substring(0, 2).equals("{\"")) {
					// 加载失败异常
					CommonUtil.showToast(getActivity(), "该网络不可用");
					System.out.println("该网络不可用");
					return;
				}

				Return r = CommonUtil.gson.fromJson(base.content,
						Return.class);
				// The reply needs a data field that is not JSON null. A result of "1" rebuilds the
				// list; "0" or "2" only show the server message, and any other value leaves the
				// list untouched.
				if (r != null && !JsonNull.INSTANCE.equals(r.data)) {
					if ("1".equals(r.result)) { // 服务器返回码
						List<FriendListReturn> friends = (CommonUtil.gson
								.fromJson(
										r.data,
										new TypeToken<List<FriendListReturn>>() {
										}.getType()));
						if (friends == null) {
							contactList.clear();
							if (users.get(Constant.NEW_FRIENDS_USERNAME) != null)
								contactList
										.add(0,
												users.get(Constant.NEW_FRIENDS_USERNAME));
							adapter.notifyDataSetChanged();
							return;
						}
						// Cleared before rebuilding so friends missing from this reply disappear
						// from the screen.
						contactList.clear();
						for (FriendListReturn item : friends) {
							user = new User();
							user.setFid(item.fid);
							user.setUsername(item.fname);
							user.setNick(item.nick);
							// 判断备注名是否为空
							if (item.noteName == null
									|| "".equals(item.noteName)) {
								user.setNoteName(item.nick);
							} else {
								user.setNoteName(item.noteName);
							}

							user.setAvatar(item.headPath);
							user.setState(item.state);
							// The application contact map is keyed by username; a cached entry, if
							// any, supplies the unread message count.
							cachedUser = users.get(item.fname);
							// Each friend overwrites the same "fname" key, so after the loop it
							// holds the last friend's username.
							SharedPreferences.Editor editor = ContactlistFragment.this.preferences
									.edit();
							editor.putString("fname", item.fname);
							editor.commit();
							// 为好友设置未读消息数量
							if (cachedUser != null)
								user.setUnreadMsgCount(cachedUser.getUnreadMsgCount());
							user.setUserHead();
							contactList.add(user);

							// 把信息插入数据库！！！！
							MyFriendOpenHelper helper = new MyFriendOpenHelper(getActivity(),
									"db_userinfo.db");// 创建MyFriendOpenHelper对象
							// A helper and database are opened for every friend; the database is
							// closed further down, inside the c != null block.
							SQLiteDatabase db = helper.getWritableDatabase();// 打开数据库db_userinfo.db
							// 按好友用户名查询fid,nick,noteName,avatar
							c = db.query("friendinfo", new String[] { "fid",
									"nick", "noteName", "avatar" }, "fidName=?",
									new String[] { item.fname }, null, null,
									null);
							values = new ContentValues();
							if (c != null) {
								// For an existing row, each of avatar, note name and nickname is
								// compared separately and only changed fields trigger an update.
								// Because values keeps what was put earlier, a later update also
								// rewrites fields already put for this friend.
								if (c.getCount() != 0) {
									// 对查找的数据进行比较
									while (c.moveToNext()) {
										String fidNoteName = c.getString(c
												.getColumnIndex("noteName"));
										String fidNick = c.getString(c
												.getColumnIndex("nick"));
										String fidAvatar = c.getString(c
												.getColumnIndex("avatar"));

										if (TextUtils.equals(user.getAvatar(), fidAvatar)) {

										} else {
											values.put("avatar",
													user.getAvatar());
											db.update("friendinfo", values,
													"fidName=?",
													new String[] { item.fname });
										}
										if (TextUtils.equals(user.getNoteName(),
												fidNoteName)) {

										} else {// 当查到的备注名和数据库里的不同的时候，更改备注名
											values.put("noteName",
													user.getNoteName());
											db.update("friendinfo", values,
													"fidName=?",
													new String[] { item.fname });
											System.out.println("备注名更改--更改");
										}
										// 当查到的好友昵称和数据库里的不同的时候，更改好友昵称
										if (TextUtils.equals(user.getNick(), fidNick)) {
										} else {
											values.put("nick", user.getNick());
											db.update("friendinfo", values,
													"fidName=?",
													new String[] { item.fname });
											System.out.println("更改--更改");
										}
									}

								} else {// 不存在的话，插入数据库
									// New rows store uid so the offline path in refresh can select
									// this user's friends. item.noteName is stored as received,
									// and the offline path applies the nickname fallback again
									// when it reads the row.
									values.put("uid", uid);
									values.put("fid", item.fid);
									values.put("fidName", item.fname);
									values.put("nick", item.nick);
									values.put("noteName", item.noteName);
									values.put("avatar", item.headPath);
									db.insert("friendinfo", null, values);
								}
								c.close();
								db.close();
							}
						}

						// 对list按字母排序
						Collections.sort(contactList, new Comparator<User>() {
							@Override
							public int compare(User lhs, User rhs) {
								return PinYinUtil.hanziToPinyin(
										lhs.getNoteName()).compareTo(
										PinYinUtil.hanziToPinyin(rhs
												.getNoteName()));
							}
						});
						if (users.get(Constant.NEW_FRIENDS_USERNAME) != null)
							contactList.add(0,
									users.get(Constant.NEW_FRIENDS_USERNAME));
						adapter.notifyDataSetChanged();
					} else if ("0".equals(r.result)) {
						CommonUtil.showToast(getActivity(), r.resultMessage);
					} else if ("2".equals(r.result)) {
						CommonUtil.showToast(getActivity(), r.resultMessage);
					}
				} else {
					// Reached when the reply parses to null or its data is JSON null; the list is
					// reduced the same way as on a network error.
					CommonUtil.showToast(getActivity(), "获取好友失败");
					System.out.println("解析的数据为空");
					// 异常加载
					contactList.clear();
					if (users.get(Constant.NEW_FRIENDS_USERNAME) != null)
						contactList.add(0,
								users.get(Constant.NEW_FRIENDS_USERNAME));
					adapter.notifyDataSetChanged();

					return;
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contact_list, container,
				false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the toast in the non-200 branch, which uses this reference instead of
		// getActivity().
		this.activity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When restoring after a conflict, all setup is skipped, so contactList, the adapter and
		// the listeners are not rebuilt in that case.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false))
			return;
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		listView = (ListView) getView().findViewById(R.id.list);
		sidebar = (Sidebar) getView().findViewById(R.id.sidebar);
		sidebar.setListView(listView);
		// Must come before refresh, which clears and fills this list.
		contactList = new ArrayList<User>();
		// The offline path fills the list right away, before the adapter exists; the online result
		// arrives later through the handler.
		refresh();
		// 搜索框
		query = (EditText) getView().findViewById(R.id.query);
		query.setHint(R.string.search);
		clearSearch = (ImageButton) getView().findViewById(
				R.id.search_clear);
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The adapter is filtered on every keystroke; the clear button is visible only
				// while the box has text.
				adapter.getFilter().filter(s);
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with empty text, which resets the filter
				// and hides the button.
				query.getText().clear();
				hideSoftKeyboard();
			}
		});

		// 设置adapter
		adapter = new ContactAdapter(getActivity(), R.layout.row_contact,
				contactList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The choice is made by username. The new-friends entry has its unread count reset
				// to 0 in the application map before its screen opens, the group entry opens the
				// groups screen, and every other row opens the friend's info screen.
				String username = adapter.getItem(position).getUsername();
				// 提示好友管理
				if (Constant.NEW_FRIENDS_USERNAME.equals(username)) {
					DemoApplication
							.getInstance()
							.getContactList()
							.get(Constant.NEW_FRIENDS_USERNAME)
							.setUnreadMsgCount(0);
					startActivity(new Intent(getActivity(),
							NewFriendsMsgActivity.class));
				} else if (Constant.GROUP_USERNAME.equals(username)) {
					// 进入群聊
					startActivity(new Intent(getActivity(),
							GroupsActivity.class));
				} else {

					// 查看好友信息
					System.out.println("userId-->"
							+ adapter.getItem(position).getUsername());
					System.out.println("userPosition-->" + position);
					Intent i = new Intent(getActivity(),
							MyFriendInfoActivity.class);
					i.putExtra("userId", adapter.getItem(position)
							.getUsername());
					i.putExtra("D", 1);
					i.putExtra("userPosition", position);
					i.putExtra("state", adapter.getItem(position).getState());
					startActivity(i);
				}
			}

		});

		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only hides the keyboard; returning false lets the list still scroll and handle
				// clicks.
				if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					if (getActivity().getCurrentFocus() != null)
						inputMethodManager.hideSoftInputFromWindow(getActivity()
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});

		// Both context-menu overrides below only delegate to the superclass, so no menu items are
		// added here.
		registerForContextMenu(listView);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The flag is read by onResume, so a hidden fragment does not reload when it resumes.
		this.hidden = hidden;
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * 刷新页面
	 */
	public void refresh() {
		// Any exception is printed and swallowed, leaving the list as it was.
		try {
			// 判断网络是否可用
			if (CommonUtils.isNetWorkConnected(getActivity()) == false) {
				// 网络不可用
				Toast.makeText(getActivity(), R.string.network_isnot_available,
						Toast.LENGTH_SHORT).show();
				// Offline path: friends are read from friendinfo by the stored uid; an empty uid
				// matches only rows stored with an empty uid.
				SharedPreferences userPreferences = getActivity().getSharedPreferences("User",
						Context.MODE_PRIVATE);
				uid = userPreferences.getString("uid", "");
				MyFriendOpenHelper helper = new MyFriendOpenHelper(getActivity(),
						"db_userinfo.db");// 创建MyFriendOpenHelper对象
				SQLiteDatabase db = helper.getWritableDatabase();// 打开数据库db_userinfo.db
				// 按uid查询
				Cursor c = db.query("friendinfo", new String[] { "fid", "fidName",
						"nick", "noteName", "avatar" }, "uid=?",
						new String[] { uid }, null, null, null);// 实现缓存信息
				if (c != null) {
					Map<String, User> users = DemoApplication.getInstance()
							.getContactList();
					contactList.clear();
					while (c.moveToNext()) {
						User user = new User();
						String fid = c.getString(c.getColumnIndex("fid"));
						String fidNoteName = c.getString(c
								.getColumnIndex("noteName"));
						String fidNick = c.getString(c.getColumnIndex("nick"));
						String fidName = c.getString(c
								.getColumnIndex("fidName"));
						// Each row overwrites "fidName", so after the loop it holds the last row's
						// name.
						SharedPreferences.Editor editor = userPreferences
								.edit();
						editor.putString("fidName", fidName);
						editor.commit();
						String avatar = c.getString(c.getColumnIndex("avatar"));
						user.setFid(fid);
						user.setUsername(fidName);
						user.setNick(fidNick);
						user.setNoteName(fidNoteName);
						user.setAvatar(avatar);
						if (fidNoteName == null || "".equals(fidNoteName)) {
							user.setNoteName(fidNick);
						} else {
							user.setNoteName(fidNoteName);
						}
						user.setUserHead();
						contactList.add(user);
						// 对list按字母排序
						Collections.sort(contactList, new Comparator<User>() {
							@Override
							public int compare(User lhs, User rhs) {
								return PinYinUtil.hanziToPinyin(
										lhs.getNoteName()).compareTo(
										PinYinUtil.hanziToPinyin(rhs
												.getNoteName()));
							}
						});
					}
					// Added after sorting so the new-friends entry is always first.
					if (users.get(Constant.NEW_FRIENDS_USERNAME) != null)
						contactList.add(0,
								users.get(Constant.NEW_FRIENDS_USERNAME));
					// 首次刷新时adapter尚未创建，创建后即包含此列表
					if (adapter != null)
						adapter.notifyDataSetChanged();
					// The cursor and database are closed only in this branch, after the list has
					// been built.
					c.close();
					db.close();
				}
				Toast.makeText(getActivity(), R.string.network_isnot_available,
						Toast.LENGTH_SHORT).show();
			} else {
				// Stored in the field because the handler later writes through preferences.
				preferences = getActivity().getSharedPreferences("User",
						Context.MODE_PRIVATE);
				uid = preferences.getString("uid", "");
				token = preferences.getString("token", "");
				System.out.println("用户uid-----" + uid);
				ClientParams params = new ClientParams();
				// Values are concatenated into the JSON text as they are, so the request carries
				// exactly the stored uid and token.
				params.params = "jsondata={\"command\":\"findfriend\",\"data\":{\"uid\":\""
						+ uid + "\",\"token\":\"" + token + "\"}}";
				System.out.println("params----" + params);

				// The message targets this fragment's handler with what 0, which is the only case
				// it processes.
				new NetTask(handler.obtainMessage(0), params).execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏软键盘
	 */
	void hideSoftKeyboard() {
		// Same check as the list's touch listener: it acts only when the window's soft-input mode
		// is not already set to hidden and some view has focus.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 如果被踢或账号被移除，记录到outState
		if (((MainActivity) getActivity()).isConflict) {
			outState.putBoolean("isConflict", true);
		} else if (((MainActivity) getActivity()).getCurrentAccountRemoved()) {
			outState.putBoolean(Constant.ACCOUNT_REMOVED, true);
		}
	}

}
