/*
 * Shows the signed-in user's friends as a patient list, taken from the server when the network is
 * up and from the local friendinfo table otherwise. refresh runs when the view is built, on resume
 * and whenever the fragment is shown again. Offline it fills contactList at once; online it starts
 * a NetTask whose reply reaches handler, which rebuilds contactList, copies each friend into the
 * local database, sorts by the pinyin of the display name and redraws the adapter. contactList and
 * adapter are static, so every refresh updates the list and adapter made by the latest
 * onCreateView.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.tangxun.mt.DemoApplication;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.adapter.PatientListAdapter;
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

public class CaiJiFragment extends Fragment implements View.OnClickListener {

	private Activity activity;

	private MyFriendOpenHelper helper;
	private SQLiteDatabase db;
	private Cursor cursor;
	private ContentValues values;
	private InputMethodManager inputMethodManager;
	private ListView listView;
	RelativeLayout rlt_add_patient;
	RelativeLayout rlt_patient_list;
	/**
	 * Last value passed to onHiddenChanged; it starts false, so onResume refreshes until the
	 * fragment is first hidden.
	 */
	private boolean hidden;
	EditText query;
	ImageButton clearSearch;
	private Sidebar sidebar;
	/**
	 * Assigned by the online branch of refresh; handler later uses it to store each friend's
	 * fname, which works because only that branch sends the request.
	 */
	SharedPreferences preferences;
	String uid;
	String token;
	/**
	 * Shared by all instances of this fragment; each onCreateView replaces both, and refresh and
	 * handler always work on the current pair.
	 */
	public static PatientListAdapter adapter;
	public static List<User> contactList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_cai_ji_fragment,
				container, false);
		rlt_add_patient = (RelativeLayout) view
				.findViewById(R.id.rlt_add_patient);
		rlt_add_patient.setOnClickListener(this);
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false))
			inputMethodManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);

		listView = (ListView) view.findViewById(R.id.patient_list);

		sidebar = (Sidebar) view.findViewById(R.id.sidebar);
		sidebar.setListView(listView);

		// The list must exist before refresh, because the offline branch clears and fills it
		// straight away.
		contactList = new ArrayList<User>();
		// 获取好友列表
		refresh();


		adapter = new PatientListAdapter(getActivity(),
				R.layout.row_contact, contactList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.getItem(position).getUsername();
				System.out.println("userId-->"
						+ adapter.getItem(position).getUsername());
				System.out.println("userPosition-->" + position);
				// position indexes the sorted list the adapter holds; the friend's username, that
				// index and the friend's state are passed to PatientInfoActivity.
				Intent i = new Intent(getActivity(),PatientInfoActivity.class);
				i.putExtra("userName", adapter.getItem(position).getUsername());
				i.putExtra("userPosition", position);
				i.putExtra("state", adapter.getItem(position).getState());
				startActivity(i);
			}
		});
		registerForContextMenu(listView);
		return view;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlt_add_patient:// 跳转到添加病人的界面
			{
				Intent intent = new Intent(getActivity(),
						AddPatientActivity.class);
				startActivity(intent);
			}
			break;
			
			
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		this.hidden = hidden;
		// Reloads each time the fragment becomes visible again, and does nothing when it is being
		// hidden.
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped while hidden, so a hidden fragment resuming with its activity sends no request
		// and reads no database.
		if (!hidden) {
			refresh();
		}

	}

	/**
	 * 刷新好友列表
	 */
	public void refresh() {
		// 先检测网络是否可用
		try {
			// An exception in either branch is caught below and only printed, leaving the list as
			// it was.
			if (!CommonUtils.isNetWorkConnected(getActivity())) {

				// 网络不可用时读取本地数据库
				Toast.makeText(getActivity(), R.string.network_isnot_available,
						Toast.LENGTH_SHORT).show();

				SharedPreferences preferences = getActivity()
						.getSharedPreferences("User", Activity.MODE_PRIVATE);
				uid = preferences.getString("uid", "");

				MyFriendOpenHelper helper = new MyFriendOpenHelper(
						getActivity(), "db_userinfo.db");

				SQLiteDatabase db = helper.getWritableDatabase();
				// Reads only the rows stored under the signed-in uid.
				Cursor c = db
						.query("friendinfo", new String[] { "fid", "fidName",
								"nick", "noteName", "avatar" }, "uid=?",
								new String[] { uid }, null, null, null);
				if (c != null) {
					DemoApplication.getInstance().getContactList();
					contactList.clear();
					while (c.moveToNext()) {
						User user = new User();
						String fid = c.getString(c.getColumnIndex("fid"));
						String fidNoteName = c.getString(c
								.getColumnIndex("noteName"));
						String fidNick = c.getString(c.getColumnIndex("nick"));
						String fidName = c.getString(c
								.getColumnIndex("fidName"));
						// Rewritten for every row, so after the loop fidName holds the name from
						// the last row read.
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("fidName", fidName);
						editor.commit();
						String avatar = c.getString(c.getColumnIndex("avatar"));
						user.setFid(fid);
						user.setUsername(fidName);
						user.setNick(fidNick);
						user.setNoteName(fidNoteName);
						user.setAvatar(avatar);
						// Display-name rule: a non-empty noteName wins, otherwise nick; for
						// example noteName "" with nick "n1" gives noteName "n1", which the list
						// shows.
						if (fidNoteName != null && !"".equals(fidNoteName)) {
							user.setNoteName(fidNoteName);
						} else {
							user.setNoteName(fidNick);
						}
						contactList.add(user);
					}
					c.close();
					db.close();
					// The first refresh runs from onCreateView before the adapter is made; that
					// adapter then wraps the list filled here.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					// Returns only when a cursor was obtained; otherwise control runs to the end
					// of the method with the list untouched.
					return;
				}

			} else {
				preferences = getActivity().getSharedPreferences("User",
						Activity.MODE_PRIVATE);
				uid = preferences.getString("uid", "");
				token = preferences.getString("token", "");// 获取存储的token
				System.out.println("用户uid-----" + uid);
				ClientParams params = new ClientParams();
				// For uid "42" and token "abc" this gives
				// jsondata={"command":"getlovinguser","data":{"uid":"42","token":"abc"}}.
				params.params = "jsondata={\"command\":\"getlovinguser\",\"data\":{\"uid\":\""
						+ uid + "\",\"token\":\"" + token + "\"}}";
				System.out.println("params----" + params);

				// The message has what 0, the only case handleMessage acts on; the list stays as
				// it is until the reply arrives.
				new NetTask(handler.obtainMessage(0), params).execute();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The screen was left before the reply came.
			if (getActivity() == null) {
				return;
			}

			// msg.obj is cast to Base, read for its responseCode and content.
			Base base = (Base) msg.obj;
			// 从网络获取好友列表
			switch (msg.what) {
				case 0: {
					// The failure branches below take only this map's item_new_friends entry,
					// putting it at index 0 of an otherwise empty list.
					Map<String, User> users = DemoApplication.getInstance()
							.getContactList();
					if (base.responseCode == 200) {
						if (TextUtils.isEmpty(base.content)) {
							CommonUtil.showToast(getActivity(), "获取好友失败");
							System.out.println("服务器返回数据为空");

							contactList.clear();
							// 添加user"申请与通知"
							if (users.get("item_new_friends") != null) {
								contactList.add(0, users.get("item_new_friends"));
							}

							adapter.notifyDataSetChanged();
							return;
						} else {
							// 请求成功
							if (base.content.toString().substring(0, 2)
									.equals("{\"")) {
								Return r_friendlist = CommonUtil.gson.fromJson(
										base.content, Return.class);

								// Friends are parsed only when the Return is non-null and its data
								// is not JSON null; otherwise the failure branch runs.
								if (r_friendlist != null
										&& !JsonNull.INSTANCE
												.equals(r_friendlist.data)) {
									// "1" is success; "0" and "2" only toast resultMessage and
									// keep the current list; any other result does nothing.
									if ("1".equals(r_friendlist.result)) {

										List<FriendListReturn> friends = CommonUtil.gson
												.fromJson(
														r_friendlist.data,
														new TypeToken<List<FriendListReturn>>() {
														}.getType());
										if (friends == null) {
											contactList.clear();
											// 添加user"申请与通知"
											if (users.get("item_new_friends") != null) {
												contactList
														.add(0,
																users.get("item_new_friends"));
											}

											adapter.notifyDataSetChanged();
											return;
										}
										// The list is emptied only after the friend array has
										// parsed, so the old entries stay on screen until then.
										contactList.clear();
										for (FriendListReturn item : friends) {
											User user = new User();
											user.setFid(item.fid);
											user.setUsername(item.fname);
											user.setNick(item.nick);
											if (item.noteName != null
													&& !"".equals(item.noteName)) {
												user.setNoteName(item.noteName);
											} else {
												user.setNoteName(item.nick);
											}
											user.setAvatar(item.headPath);
											user.setState(item.state);
											User user1 = users.get(item.fname);
											// Each friend overwrites fname, so the preference ends
											// up with the last friend in server order.
											SharedPreferences.Editor editor = preferences.edit();
											editor.putString("fname", item.fname);
											editor.commit();
											contactList.add(user);
											// 存入数据库

											MyFriendOpenHelper helper = new MyFriendOpenHelper(
													getActivity(),
													"db_userinfo.db");
											SQLiteDatabase db = helper.getWritableDatabase();

											// Stored rows are found by fidName alone; uid is
											// written on insert but not used to match.
											cursor = db
													.query("friendinfo",
															new String[] {
																	"fid",
																	"nick",
																	"noteName",
																	"avatar" },
															"fidName=?",
															new String[] { item.fname },
															null, null, null);
											// One ContentValues per friend that grows column by
											// column, so each update writes every column changed
											// so far: if avatar and nick both differ, the nick
											// update also rewrites avatar.
											values = new ContentValues();
											if (cursor != null) {
												if (cursor.getCount() != 0) {
													while (cursor.moveToNext()) {
														String fidNoteName = cursor
																.getString(cursor
																		.getColumnIndex("noteName"));
														String fidNick = cursor
																.getString(cursor
																		.getColumnIndex("nick"));
														String fidAvatar = cursor
																.getString(cursor
																		.getColumnIndex("avatar"));
														if (!TextUtils.equals(user.getAvatar(),
																fidAvatar)) {
															values.put(
																	"avatar",
																	user.getAvatar());
															db.update(
																	"friendinfo",
																	values,
																	"fidName=?",
																	new String[] { item.fname });
														}
														if (!TextUtils.equals(
																user.getNoteName(),
																fidNoteName)) {

															values.put(
																	"noteName",
																	user.getNoteName());
															db.update(
																	"friendinfo",
																	values,
																	"fidName=?",
																	new String[] { item.fname });
															System.out
																	.println("备注名更改--更改");
														}
														if (!TextUtils.equals(user.getNick(),
																fidNick)) {
															values.put("nick",
																	user.getNick());
															db.update(
																	"friendinfo",
																	values,
																	"fidName=?",
																	new String[] { item.fname });
															System.out
																	.println("更改--更改");
														}

													}
												} else {
													// No stored row for this friend: insert the server
													// values, with the server's own noteName rather than
													// the nick fallback.
													values.put("uid", uid);
													values.put("fid", item.fid);
													values.put("fidName",
															item.fname);
													values.put("nick", item.nick);
													values.put("noteName",
															item.noteName);
													values.put("avatar",
															item.headPath);
													db.insert("friendinfo",
															null, values);
												}

												cursor.close();
												db.close();
											}
										}
										{
											// Sorts ascending by the pinyin of each display name,
											// comparing the two converted noteNames with
											// compareTo.
											Collections.sort(contactList,
													new Comparator<User>() {

														@Override
														public int compare(
																User lhs,
																User rhs) {
															return PinYinUtil
																	.hanziToPinyin(
																			lhs.getNoteName())
																	.compareTo(
																			PinYinUtil
																					.hanziToPinyin(rhs
																							.getNoteName()));
														}
													});
										}
										// Unlike the failure branches, this path does not add the
										// item_new_friends entry.
										adapter.notifyDataSetChanged();

									} else if ("0".equals(r_friendlist.result)) {
										CommonUtil
												.showToast(
														getActivity(),
														r_friendlist.resultMessage);
									} else if ("2".equals(r_friendlist.result)) {
										CommonUtil
												.showToast(
														getActivity(),
														r_friendlist.resultMessage);

									}
								} else {
									CommonUtil.showToast(getActivity(), "获取好友失败");
									System.out.println("解析的数据为空");
									contactList.clear();
									// 添加user"申请与通知"
									if (users.get("item_new_friends") != null) {
										contactList
												.add(0, users.get("item_new_friends"));
									}

									adapter.notifyDataSetChanged();
									return;
								}

							} else {
								CommonUtil.showToast(getActivity(), "该网络不可用");
								System.out.println("该网络不可用");
							}

						}
					} else {
						CommonUtil.showToast(getActivity(), "获取好友失败");
						System.out.println("网络返回码错误");
						contactList.clear();
						// 添加user"申请与通知"
						if (users.get("item_new_friends") != null) {
							contactList.add(0, users.get("item_new_friends"));
						}

						adapter.notifyDataSetChanged();
						return;
					}
					break;
				}
				default:
					break;
			}
		};
	};

	/**
	 * Hides the keyboard only when the window's soft input mode is not SOFT_INPUT_STATE_HIDDEN and
	 * some view has focus, using that view's window token.
	 */
	void hideSoftKeyboard() {
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
