/*
 * Shows the profile of a contact, or of the signed-in user, and offers actions to chat, view
 * history and case records, edit the note name and remove the friend. onCreate reads uid, token
 * and the current username from the "User" preferences. It uses the launch extras (flag, state, C,
 * D, userPosition) to decide which buttons and sections appear, and loads cached avatar and nick
 * values from a local SQLite table. It then posts a "myinfo" or "myfriendinfo" request through
 * NetTask, whose reply reaches myFriendInfoHandler as what 1 or 0 and fills the text views;
 * onResume posts the same request again, so the data also refreshes on return from another screen.
 * Removing a friend goes from the confirmation dialog to a "userdelfriend" request; on success,
 * handler runs deleteContact plus local database cleanup and closes the screen.
 */
package com.dorlevel.tx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.google.gson.JsonNull;
import com.dorlevel.tangxun.mt.DemoApplication;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.adapter.ContactAdapter;
import com.dorlevel.tx.dao.MyFriendOpenHelper;
import com.dorlevel.tx.dao.UserInfoHelper;
import com.dorlevel.tx.db.InviteMessgeDao;
import com.dorlevel.tx.db.UserDao;
import com.dorlevel.tx.demo.net.Base;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.net.Return;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.dorlevel.tx.demo.util.ProgressUtil;
import com.dorlevel.tx.domain.User;
import com.dorlevel.tx.entity.MyFriendInfoReturn;
import com.dorlevel.tx.entity.MyInfoResult;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 该界面展示用户信息
 */
public class MyFriendInfoActivity extends Activity implements View.OnClickListener {
	/**
	 * Passed as the tag to CommonUtil.log when a friend-info reply is logged.
	 */
	private final String TAG=MyFriendInfoActivity.class.getSimpleName();
	
	
	private TextView txt_name;
	private TextView txt_tang_xun_hao;
	private TextView txt_gender;
	private TextView txt_height;
	private TextView txt_weight;
	private TextView txt_area;

	/**
	 * Starts empty and is assigned only in the flag branch of onCreate, from the "userName" or
	 * "userId" extra; the requests and click handlers set up after that branch read the assigned
	 * value.
	 */
	String userId = "";
	private Button sendMessage;//发消息按钮
	private RelativeLayout rlt_blood_sugar_data; // 数据模块
	private RelativeLayout see_glucose_information; // 查看血糖信息
	private  LinearLayout see_case_information; // 查看病例模块
	private String activeuser; // 已经登录的用户
	String flag;	//获取从哪个界面跳转过来的标识
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	private TextView txt_noteName;
	private ImageView img_touXiang;
	private String url;
	
	private RelativeLayout rlt_noteName;
	private LinearLayout friendInfo;//好友信息栏
	/**
	 * Holds -1 when the launching intent carries no "userPosition" extra, which leaves
	 * toBeProcessUser null.
	 */
	int userPosition;
	int position;
	private  String nick;
	private String noteName;
	MenuItem item;
	private Button deletefriends;//删除按钮
	private List<User> contactList;
	
	
	MyInfoResult myInfoResult;
	private String uid ; 
	private String token ;
	private String state;
	/**
	 * The contact that deleteContact and the invite-message cleanup act on; it is set only when a
	 * non-negative userPosition is passed, so the delete paths need that extra to have been
	 * supplied.
	 */
	private User toBeProcessUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_friend_info);

		
		
		//获取uid
		preferences = getSharedPreferences("User", MODE_PRIVATE);
		// Each key falls back to an empty string when the preference was never written, and that
		// empty value is then sent in every request body.
		uid = preferences.getString("uid", "");
		 token = preferences.getString("token", "");
		activeuser = preferences.getString("currentUsername", "");
		//获取状态，如果为5的话就显示好友信息栏
		Intent intent = getIntent();
		 userPosition = intent.getIntExtra("userPosition", -1);
		 // The contact is taken from the contact list adapter at userPosition, which only the
		 // contact list passes; opened from anywhere else, no contact is taken.
		 if (userPosition >= 0) {
			 toBeProcessUser = ContactlistFragment.adapter.getItem(userPosition);
			 System.out.println("toBeProcessUser------->>>>>>>>>>>"+toBeProcessUser.getUsername());
		 }
		// Only the exact string "5" makes the friend info section visible; a missing extra gives
		// null and hides it.
		state = intent.getStringExtra("state");
		System.out.println("-------->>>>>"+userId);
		editor = preferences.edit();
		//从哪个界面跳转过来的flag,1：从AddContactActivity
		//					       2.从扫一扫界面
		//					       3.从聊天界面
		//					       4.单聊界面中用户自己头像
		flag = intent.getStringExtra("flag");
		
		img_touXiang = (ImageView) findViewById(R.id.my_friend_info_img);
		img_touXiang.setOnClickListener(this);
		rlt_noteName = (RelativeLayout) findViewById(R.id.rlt_notename);
		
		txt_name = (TextView) findViewById(R.id.my_friend_info_nick);
		txt_tang_xun_hao = (TextView) findViewById(R.id.tangxunhao);
		txt_gender = (TextView) findViewById(R.id.my_friend_info_gender);
		txt_height = (TextView) findViewById(R.id.my_friend_info_height);
		txt_weight = (TextView) findViewById(R.id.my_friend_info_weight);
		txt_area = (TextView) findViewById(R.id.my_friend_info_area);
		sendMessage = (Button) findViewById(R.id.sendmessage2);
		see_case_information = (LinearLayout) findViewById(R.id.see_case_information);
		see_glucose_information = (RelativeLayout) findViewById(R.id.see_glucose_information);
		rlt_noteName = (RelativeLayout) findViewById(R.id.rlt_notename);
		txt_noteName = (TextView) findViewById(R.id.my_friend_info_notename);
		
		friendInfo = (LinearLayout) findViewById(R.id.friend_info);
		deletefriends = (Button) findViewById(R.id.deletefriends);
		deletefriends.setOnClickListener(this);
		contactList = new ArrayList<User>();






		// Chooses between the user's own "personalinfo" table and the "friendinfo" table by
		// comparing the signed-in name with userId. In both loops the last matching row wins, and
		// no match leaves url, noteName and nick null.
		if(activeuser.equals(userId)){
			UserInfoHelper userInfoHelper = new UserInfoHelper(MyFriendInfoActivity.this, "Personalinfo.db");
			db = userInfoHelper.getWritableDatabase();
			Cursor cursor = db.query("personalinfo", null, "userName=?", new String[]{activeuser}, null, null, null);
			if(cursor!=null){
				while(cursor.moveToNext()){
					url = cursor.getString(cursor.getColumnIndex("avatar"));
					noteName = cursor.getString(cursor.getColumnIndex("nick"));
				}
			}
			db.close();
			cursor.close();
		}else{
			MyFriendOpenHelper friendOpenHelper = new MyFriendOpenHelper(MyFriendInfoActivity.this, "db_userinfo.db");
			SQLiteDatabase db = friendOpenHelper.getWritableDatabase();
			String[] cols ={"avatar", "noteName", "nick"};
			Cursor cursor = db.query("friendinfo", cols, "fidName=?", new String[]{userId}, null, null, null);
			if(cursor!=null){
				while(cursor.moveToNext()){
					noteName = cursor.getString(cursor.getColumnIndex("noteName"));
					nick = cursor.getString(cursor.getColumnIndex("nick"));
					url = cursor.getString(cursor.getColumnIndex("avatar"));
				}
			}
			db.close();
			cursor.close();
			
		}
		// Shows whatever userId holds at this point; the network reply later overwrites this view
		// with the server's userName.
		txt_tang_xun_hao.setText(userId);
		//flag为1到4时，userId取自"userName"；否则从通讯录跳转过来，userId取自"userId"
		if("1".equals(flag)){
			userId = intent.getStringExtra("userName");
			// Flags 1 to 3 hide only the delete button, flag 4 also hides the note-name row and
			// the message button, and any other flag keeps all three visible.
			deletefriends.setVisibility(View.GONE);
			System.out.println("AddContactActivity传过来的userId---->>>>>>"+userId);
		}else if ("2".equals(flag)) {
			userId = intent.getStringExtra("userName");
			deletefriends.setVisibility(View.GONE);
			System.out.println("从扫一扫界面跳转---->>>"+userId);
		}else if ("3".equals(flag)) {
			userId = intent.getStringExtra("userName");
			deletefriends.setVisibility(View.GONE);
			System.out.println("点击聊天界面中的好友的头像跳转过来的-->>>>");
		}else if("4".equals(flag)){
			userId = intent.getStringExtra("userName");
			rlt_noteName.setVisibility(View.GONE);
			sendMessage.setVisibility(View.GONE);
			deletefriends.setVisibility(View.GONE);
			System.out.println("点击聊天界面中的用户自己的头像跳转过来的--->>>"+userId);
		}else{
			// The default branch reads a different extra key ("userId" rather than "userName"), so
			// callers outside the four flagged screens must use that key.
			userId = intent.getStringExtra("userId");
			System.out.println("从通讯录中跳转---->>>>>"+userId);
		}
		
		
		//state为5时显示好友信息栏，否则隐藏
		if("5".equals(state)){
			friendInfo.setVisibility(View.VISIBLE);
		}else{
			friendInfo.setVisibility(View.GONE);
		}
		// Both extras default to -1. The D check runs after the C check, so when C and D are both
		// 1 the message and delete buttons end up visible.
		int cFlag = intent.getIntExtra("C", -1);
		int dFlag = intent.getIntExtra("D", -1);
		if(cFlag ==1){
			sendMessage.setVisibility(View.GONE);
			deletefriends.setVisibility(View.GONE);
		}
		if(dFlag ==1){
			sendMessage.setVisibility(View.VISIBLE);
			deletefriends.setVisibility(View.VISIBLE);
		}

		sendMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the name and note text as they are currently displayed, so they reflect
				// the latest network reply; finish() removes this screen from the back stack
				// before the chat opens.
				startActivity(new Intent(MyFriendInfoActivity.this, ChatActivity.class)
				.putExtra("userId", userId).putExtra("nick", txt_name.getText().toString())
				.putExtra("noteName", txt_noteName.getText().toString()));
				System.out.println("userId2-->"+userId);
				finish();
			}
		});

		//跳转到查看病例界面的的事件
		see_case_information.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the case screen without passing any user identifier.
				Intent myFriendPingLi = new Intent(MyFriendInfoActivity.this, MyFriendBingli.class);
				startActivity(myFriendPingLi);
			}
		});

		//跳转到血糖数据列表的事件
		see_glucose_information.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in =new Intent(MyFriendInfoActivity.this,LiShiShuJu.class);
				in.putExtra("userId",userId);
				// The extra "A" is set to 1 alongside the userId of the profile being viewed.
				in.putExtra("A",1);
				startActivity(in);
			}
		});
		
		
		
		//点击备注跳转到修改备注的界面
		rlt_noteName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(MyFriendInfoActivity.this, UpdateNoteNameActivity.class);
				intent2.putExtra("userName", userId);
				intent2.putExtra("noteName", txt_noteName.getText().toString());
				// Request code 1 is the only case onActivityResult handles, so it must match
				// there.
				startActivityForResult(intent2,1);
			}
		});

		// The request body is a form field "jsondata" holding JSON built by string concatenation.
		// Message what 1 routes the reply to the own-profile branch of myFriendInfoHandler; what 0
		// routes it to the friend branch, which also sends fname = userId.
		ClientParams params = new ClientParams();
		if("4".equals(flag)){
			params.params = "jsondata={\"command\":\"myinfo\","
					+ "\"data\":{\"uid\":\""+uid+"\","
					+ "\"token\":\""+token+"\"}}";
			new NetTask(myFriendInfoHandler.obtainMessage(1),params).execute();
			//点击单聊界面中自己的头像的话，加载自己的信息
		}else{
			params.params = "jsondata={\"command\":\"myfriendinfo\","
					+ "\"data\":{\"uid\":\""+uid+"\","
					+ "\"fname\":\""+userId+"\","
					+ "\"token\":\""+token+"\"}}";
			System.out.println("好友基本信息参数--"+params);
			new NetTask(myFriendInfoHandler.obtainMessage(0),params).execute();
		}
		

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//点击确定
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 1:
				// The new note is stored under the single shared preference key "noteName", not
				// per friend, and is then read back into the view.
				editor.putString("noteName", data.getStringExtra("noteName")).commit();
				txt_noteName.setText(preferences.getString("noteName", ""));
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler myFriendInfoHandler = new Handler(){
		public void handleMessage(Message msg) {
			Base base = (Base)msg.obj;
			switch (msg.what) {
			case 0:
				//获取好友信息
				if(base.responseCode == 200) {
					if(TextUtils.isEmpty(base.content)) {
						CommonUtil.showToast(MyFriendInfoActivity.this, "获取好友信息失败");
						System.out.println("服务器返回数据为空");
					}else {
						Return response = CommonUtil.gson.fromJson(base.content, Return.class);
						// A null parse or a JSON null data field gives the generic failure toast.
						// Result "1" fills the views, and "0" or "2" shows the server message. Any
						// other result in this friend branch shows nothing.
						if(response!=null&&!JsonNull.INSTANCE.equals(response.data)) {
							if("1".equals(response.result)) {
								MyFriendInfoReturn ret = CommonUtil.gson.fromJson(response.data, MyFriendInfoReturn.class);
								if(ret!=null) {
									CommonUtil.log(TAG, ret.toString());
									String province = ret.province == null ? "" : ret.province;
									String city = ret.city == null ? "" : ret.city;
									String county = ret.county == null ? "" : ret.county;
									// The parts are joined with no separator, so "A" + "B" + "C"
									// gives "ABC"; absent parts count as empty.
									String area = province + city + county;
									String url = ret.headPath;
									BitmapUtils bitmapUtils = new BitmapUtils(MyFriendInfoActivity.this);
									bitmapUtils.display(img_touXiang, url);
									// The title prefers the note name and falls back to nick; for
									// example, noteName "" with nick "abc" displays "abc".
									if (ret.noteName!=null&&!"".equals(ret.noteName)) {
										txt_name.setText(ret.noteName);
									}else{
										txt_name.setText(ret.nick);
									}
									txt_tang_xun_hao.setText(ret.userName);
									txt_noteName.setText(ret.noteName);
									// An empty or null gender, height or weight shows the
									// placeholder "未填写" instead of blank text.
									if (ret.gender!=null&&!"".equals(ret.gender)) {
										txt_gender.setText(ret.gender);
									}else{
										txt_gender.setText("未填写");
									}
									if (ret.height!=null&&!"".equals(ret.height)) {
										txt_height.setText(ret.height);
									}else{
										txt_height.setText("未填写");
									}
									if (ret.weight!=null&&!"".equals(ret.weight)) {
										txt_weight.setText(ret.weight);
									}else{
										txt_weight.setText("未填写");
									}
									// area is built from strings, so it is never null; the
									// placeholder appears only when province, city and county are
									// all null or empty.
									if (area!=null&&!"".equals(area)) {
										txt_area.setText(area);
									}else{
										txt_area.setText("未填写");
									}
								}
							}else if ("0".equals(response.result)) {
								CommonUtil.showToast(MyFriendInfoActivity.this, response.resultMessage);
							}else if ("2".equals(response.result)) {
								CommonUtil.showToast(MyFriendInfoActivity.this, response.resultMessage);
							}
						}else {
							CommonUtil.showToast(MyFriendInfoActivity.this, "获取好友信息失败");
							System.out.println("解析的数据为空");
						}
					}
				}else {
					CommonUtil.showToast(MyFriendInfoActivity.this, "获取好友信息失败");
					System.out.println("网络返回码错误");
				}
				break;
			case 1:
				//获取当前登录人（自己）的的信息
				if(base.responseCode==200) {
					if(TextUtils.isEmpty(base.content)) {
						CommonUtil.showToast(MyFriendInfoActivity.this, "获取用户详情失败");
						System.out.println("服务器返回数据为空");
					}else {
						// Content that does not start with the two characters {" is not parsed as
						// JSON and is reported as an unavailable network.
						if (base.content.substring(0,2).equals("{\"")) {
							Return response = CommonUtil.gson.fromJson(base.content, Return.class);
							if(response!=null&&!JsonNull.INSTANCE.equals(response.data)) {
								if("1".equals(response.result)) {
									myInfoResult = CommonUtil.gson.fromJson(response.data, MyInfoResult.class);
									if(myInfoResult!=null) {
										String url = myInfoResult.headPath;
										BitmapUtils bitmapUtils = new BitmapUtils(MyFriendInfoActivity.this);
										bitmapUtils.display(img_touXiang, url);
										txt_name.setText(myInfoResult.nick);
										txt_tang_xun_hao.setText(myInfoResult.userName);
										// Unlike the friend branch, this branch joins the location
										// parts with null parts skipped and no placeholder, so
										// missing data leaves the view empty; gender is set as
										// received.
										txt_area.setText((myInfoResult.province == null ? "" : myInfoResult.province)
												+ (myInfoResult.city == null ? "" : myInfoResult.city)
												+ (myInfoResult.county == null ? "" : myInfoResult.county));
										txt_gender.setText(myInfoResult.gender);
									}
								}else if ("0".equals(response.result)) {
									CommonUtil.showToast(MyFriendInfoActivity.this, response.resultMessage);
								}else if ("2".equals(response.result)) {
									CommonUtil.showToast(MyFriendInfoActivity.this, response.resultMessage);
								}else {
									// In this own-profile branch, every result other than "1"
									// shows the server's message.
									CommonUtil.showToast(MyFriendInfoActivity.this, response.resultMessage);
								}
							}else {
								
								CommonUtil.showToast(MyFriendInfoActivity.this, "获取用户详情失败");
								System.out.println("解析的数据为空");
							}
						}else {
							CommonUtil.showToast(MyFriendInfoActivity.this, "该网络不可用");
							System.out.println("该网络不可用");
						}
						
					}
				}else {
					CommonUtil.showToast(MyFriendInfoActivity.this, "获取用户详情失败");
					System.out.println("网络返回码错误");
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	
	/**
	 * Removes the contact from the chat SDK contact manager, from the local UserDao table and from
	 * the application's contact list on a background thread, then updates the shared
	 * ContactlistFragment adapter on the UI thread. A failure at any step shows the failure text
	 * followed by the exception message.
	 */
	public void deleteContact(final User tobeDeleteUser) {
		String deletingText = getResources().getString(R.string.deleting);
		String failedText = getResources().getString(R.string.Delete_failed);
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(deletingText);

		pd.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			public void run() {

				try {
					EMContactManager.getInstance().deleteContact(tobeDeleteUser.getUsername());				
					UserDao dao = new UserDao(MyFriendInfoActivity.this);
					dao.deleteContact(tobeDeleteUser.getUsername());
					// The application contact list is keyed by username, so removal uses the name
					// rather than the User object.
					DemoApplication.getInstance().getContactList().remove(tobeDeleteUser.getUsername());
					runOnUiThread(new Runnable() {
						public void run() {
							// The adapter is a static field on ContactlistFragment, so the removal
							// is visible in the contact list once it is shown again.
							ContactlistFragment.adapter.remove(tobeDeleteUser);	
							ContactlistFragment.adapter.notifyDataSetChanged();
							Toast.makeText(MyFriendInfoActivity.this, "删除成功", Toast.LENGTH_LONG).show();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(MyFriendInfoActivity.this, failedText + e.getMessage(),  Toast.LENGTH_LONG).show();
						}
					});
				}

			}
		}).start();

	}
	
	/**
	 * Takes a View parameter so that its signature fits an XML onClick attribute; it only closes
	 * the screen.
	 */
	public void back(View view){
		finish();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if(item.getItemId()==R.id.delete_contact){
			try {
				// 删除此联系人及其邀请消息
				deleteContact(toBeProcessUser);
				InviteMessgeDao dao = new InviteMessgeDao(MyFriendInfoActivity.this);
				dao.deleteMessage(toBeProcessUser.getUsername());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Only the positive button sends the server request, which carries agree "1"; the negative
	 * button falls into the default case and just closes the dialog.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				ClientParams params = new ClientParams();
				params.params ="jsondata={\"command\":\"userdelfriend\",\"data\":{"
						+ "\"uid\":\""+uid+"\","
						+ "\"token\":\""+token+"\","
						+ "\"fname\":\""+userId+"\","
						+ "\"agree\":\"1\"}}";
				new NetTask(handler.obtainMessage(0), params).execute();
			default:
				break;
			}

		}
	};
	/**
	 * 处理从服务器删除好友的结果
	 */
	private Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			Base base = (Base)msg.obj;
			switch (msg.what) {
			case 0:
				// The progress indicator is hidden first, whatever the outcome of the reply.
				ProgressUtil.hide();
				if(base.responseCode == 200) {
					if(TextUtils.isEmpty(base.content)) {
						CommonUtil.showToast(MyFriendInfoActivity.this, "删除失败");
						System.out.println("服务器返回数据为空");
					}else {
						Return response = CommonUtil.gson.fromJson(base.content, Return.class);
						if(response!=null&&!JsonNull.INSTANCE.equals(response.data)) {
							// On success the contact is removed in the background, its invite
							// messages and its friendinfo row (matched by userId) are deleted, and
							// the screen closes; finish() does not wait for the background removal
							// thread.
							if("1".equals(response.result)) {
								deleteContact(toBeProcessUser);
								InviteMessgeDao dao = new InviteMessgeDao(MyFriendInfoActivity.this);
								dao.deleteMessage(toBeProcessUser.getUsername());
								
								MyFriendOpenHelper friendOpenHelper = new MyFriendOpenHelper(MyFriendInfoActivity.this, "db_userinfo.db");
								SQLiteDatabase db = friendOpenHelper.getWritableDatabase();
								db.delete("friendinfo", "fidName=?", new String[]{userId});
								db.close();
								finish();
							}else if ("0".equals(response.result)) {
								CommonUtil.showToast(MyFriendInfoActivity.this, response.resultMessage);
							}else if ("2".equals(response.result)) {
								CommonUtil.showToast(MyFriendInfoActivity.this, response.resultMessage);
							}
						}else {
							CommonUtil.showToast(MyFriendInfoActivity.this, "删除失败");
							System.out.println("解析的数据为空");
						}
					}
				}else {
					CommonUtil.showToast(MyFriendInfoActivity.this, "删除失败");
					System.out.println("网络返回码错误");
				}	

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Used only by the own-profile lookup in onCreate, which opens and closes it there.
	 */
	private SQLiteDatabase db;
	private ContentValues values;
	private Cursor cursor;
	private ContactAdapter adapter;

	@Override
	public void onClick(View v) {
		// The dialog builder is created on every click but shown only for the delete button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		switch (v.getId()) {
		case R.id.my_friend_info_img:

			// Opens the image viewer for this profile's userId with flag "2".
			Intent intent = new Intent(MyFriendInfoActivity.this, ImageShowerActivity.class);
			intent.putExtra("userId", userId);
			intent.putExtra("flag", "2");
			startActivity(intent);

			break;

		case R.id.deletefriends:
			builder.setMessage("是否确认删除好友？");
			builder.setPositiveButton("确认", listener);
			builder.setNegativeButton("取消", listener);
			builder.show();
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reads flag again from the launching intent and posts the same profile request as
		// onCreate; because onResume follows onCreate, a fresh launch requests the profile twice,
		// and returning from the note or chat screens refreshes the views.
		flag = getIntent().getStringExtra("flag");
		ClientParams params = new ClientParams();
		if("4".equals(flag)){
			
			params.params = "jsondata={\"command\":\"myinfo\","
					+ "\"data\":{\"uid\":\""+uid+"\","
					+ "\"token\":\""+token+"\"}}";
			new NetTask(myFriendInfoHandler.obtainMessage(1),params).execute();
		}else{
			params.params = "jsondata={\"command\":\"myfriendinfo\","
					+ "\"data\":{\"uid\":\""+uid+"\","
					+ "\"token\":\""+token+"\","
					+ "\"fname\":\""+userId+"\"}}";
			System.out.println("好友基本信息参数--"+params);
			new NetTask(myFriendInfoHandler.obtainMessage(0),params).execute();
		}
	
	}
}
