/*
 * Lets the user look up another user by name on the server, then open that user's profile screen.
 * searchContact reads the typed name and sends a searchfriend command through NetTask, using the
 * uid and token loaded from the "User" preferences in onCreate. The reply comes back to handler,
 * which checks it and, on a match, stores the found user's name and id, then shows the result row
 * with its avatar. addContact then checks the local friendinfo table to choose between the
 * stranger and friend profile screens. The typed name is kept in toAddUsername and nameText, and
 * later steps read it from there.
 */
package com.dorlevel.tx.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.dorlevel.tangxun.mt.DemoApplication;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.dao.MyFriendOpenHelper;
import com.dorlevel.tx.demo.net.Base;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.net.Return;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.dorlevel.tx.demo.util.ProgressUtil;
import com.dorlevel.tx.entity.SearchFriendReturn;
import com.lidroid.xutils.BitmapUtils;

/**
 * 添加界面
 */
public class AddContactActivity extends BaseActivity {
	private final String TAG = AddContactActivity.class.getSimpleName();
	private EditText editText;
	private LinearLayout searchedUserLayout;
	private TextView nameText,titleText,mySugarSignal;
	private Button searchBtn;
	private ImageView avatar;
	private InputMethodManager inputMethodManager;
	private String toAddUsername;
	private ProgressDialog progressDialog;

	/**
	 * Opened in onCreate from the "User" file; the handler also writes the found user's name and
	 * id back into it.
	 */
	SharedPreferences preferences;
	String uid;
	String token;
	String currentUsername;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);

		// Missing values default to empty strings, and those empty values are then sent as-is in
		// the search request.
		preferences = getSharedPreferences("User", Context.MODE_PRIVATE);
		uid = preferences.getString("uid", "");
		token = preferences.getString("token", "");
		currentUsername = preferences.getString("currentUsername", "");

		titleText=(TextView)findViewById(R.id.add_list_friends);
		editText = (EditText) findViewById(R.id.edit_note);
		String strAdd = getResources().getString(R.string.add_friend);
		titleText.setText(strAdd);
		String strUserName = getResources().getString(R.string.user_name);
		editText.setHint(strUserName);
		searchedUserLayout = (LinearLayout) findViewById(R.id.ll_user);
		nameText = (TextView) findViewById(R.id.name);
		searchBtn = (Button) findViewById(R.id.search);
		avatar = (ImageView) findViewById(R.id.avatar);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mySugarSignal = (TextView) findViewById(R.id.mysugarsignal);
		mySugarSignal.setText(currentUsername);
	}

	/**
	 * 查找contact
	 * 
	 * @param v
	 */
	public void searchContact(View v) {
		// The search only runs while the button shows the search label; with any other label a tap
		// does nothing.
		final String buttonLabel = searchBtn.getText().toString();

		final String userName = editText.getText().toString();
		if (getString(R.string.button_search).equals(buttonLabel)) {
			// Saved before the empty check so that the handler and addContact can later read the
			// typed name.
			toAddUsername = userName;
			System.out.println("45676799999999");
			if (TextUtils.isEmpty(userName)) {
				String str = getResources().getString(R.string.Please_enter_a_username);
				startActivity(new Intent(this, AlertDialog.class).putExtra("msg", str));
				return;
			} else {
				// 从服务器查询此用户
				System.out.println("4444444444444444499999999");
				// Set before the server replies, so nameText holds the typed name even if the
				// search later fails.
				nameText.setText(toAddUsername);
				ClientParams params = new ClientParams();
				System.out.println("6666666666666666"+uid);
				// For example, uid 7, token t and name amy give
				// jsondata={"command":"searchfriend","data":{"uid":"7","token":"t","fname":"amy"}}.
				params.params = "jsondata={\"command\":\"searchfriend\",\"data\":{"
						+ "\"uid\":\"" + uid + "\",\"token\":\""+ token + "\",\"fname\":\"" +userName +"\"}}";
				CommonUtil.log(TAG, params.toString());
				// The message's what value 0 sends the reply to the handler's case 0, which reads
				// it from msg.obj as a Base.
				new NetTask(handler.obtainMessage(0), params).execute();
			}
		}
	}

	/**
	 * 添加contact
	 * 
	 * @param view
	 */
	public void addContact(View view) {
		//当前登录的用户不做处理
		if (DemoApplication.getInstance().getUserName().equals(nameText.getText().toString())) {
			// The name shown matches the logged-in user, so an alert screen opens instead of a
			// profile.
			String str = getString(R.string.not_add_myself);
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg", str));
			return;
		} else {
			MyFriendOpenHelper dbHelper = new MyFriendOpenHelper(this,
					"db_userinfo.db");
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// The query matches both the shown name and the current uid, so friend rows saved
			// under other accounts on this device are ignored.
			Cursor cs = db.query("friendinfo", null, "fidName=? and uid=?", new String[]{nameText.getText().toString(),uid}, null, null, null);
			// No row means the user is not yet a friend, so the stranger profile opens with the
			// shown name; otherwise the friend profile opens with toAddUsername. Both pass flag
			// "1".
			if (cs.getCount() == 0) {
				startActivity(new Intent(this, AnyOneInfoActivity.class).putExtra("flag", "1").putExtra("userName", nameText.getText().toString()));
				finish();
			} else {
				startActivity(new Intent(this, MyFriendInfoActivity.class).putExtra("userName", toAddUsername).putExtra("flag", "1"));
				finish();
			}
			// finish() only asks for the activity to close, so these lines still run after the new
			// screen is started.
			db.close();
			cs.close();
		}
	}

	@Override
	public void back(View v) {
		finish();
	}

	/**
	 * Made with no looper argument, so it is bound to the looper of the thread that creates the
	 * activity, and its view updates run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Base base = (Base) msg.obj;
			switch (msg.what) {
				case 0:
					ProgressUtil.hide();
					// Three checks run in order: a status other than 200, an empty body, and a
					// null parse or JSON-null data. Each one shows the same failure toast and
					// stops.
					if (base.responseCode != 200) {
						CommonUtil.showToast(AddContactActivity.this, "查询失败");
						System.out.println("chaxunshibai1111111111");
						return;
					}
					if (TextUtils.isEmpty(base.content)) {
						CommonUtil.showToast(AddContactActivity.this, "查询失败");
						System.out.println("chaxunshibai2222222222");
						return;
					}
					// 拿到返回的json
					Return r = CommonUtil.gson.fromJson(base.content, Return.class);

					if (r == null || JsonNull.INSTANCE.equals(r.data)) {
						CommonUtil.showToast(AddContactActivity.this, "查询失败");
						System.out.println("chaxunshibai3333333333");
						return;
					}

					// Result "1" means the user was found. For "0" and "2" the server's message is
					// shown and the input is cleared; any other result does nothing.
					if ("1".equals(r.result)) {
							SearchFriendReturn sfr = CommonUtil.gson.fromJson(r.data, SearchFriendReturn.class);
							if (sfr != null) {
								CommonUtil.log(TAG, sfr.toString());
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString("userName", sfr.userName);
								editor.putString("id", sfr.id);
								// commit() writes synchronously and replaces any userName and id
								// stored by an earlier search.
								editor.commit();
								// 服务器存在此用户，显示此用户和添加按钮
								searchedUserLayout.setVisibility(View.VISIBLE);
								String url = sfr.headPath;
								BitmapUtils bitmapUtils = new BitmapUtils(AddContactActivity.this);
								// Loads the image from the server-given headPath into the avatar
								// view. A new BitmapUtils is made for each reply.
								bitmapUtils.display(avatar, url);
								nameText.setText(toAddUsername);
							} else {
								CommonUtil.showToast(AddContactActivity.this, r.resultMessage);
								editText.setText("");
							}
					} else if ("0".equals(r.result)) {
						CommonUtil.showToast(AddContactActivity.this, r.resultMessage);
						editText.setText("");
					} else if ("2".equals(r.result)) {
						CommonUtil.showToast(AddContactActivity.this, r.resultMessage);
						editText.setText("");
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

}
