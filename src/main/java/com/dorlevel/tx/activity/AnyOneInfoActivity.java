/*
 * Shows another user's profile (avatar, nick, gender, area) and lets the viewer start a friend
 * request. onCreate reads the stored uid and token, takes the looked-up name from an intent extra
 * chosen by the "flag" extra, binds the views and sends one "anyoneinfo" request through NetTask.
 * NetTask passes its Base result back to anyOneInfoHandler as message 0. The handler checks the
 * reply, parses it in two Gson passes and fills the views. The add-friend button passes the same
 * name on to YanZheng.
 */
package com.dorlevel.tx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.demo.net.Base;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.net.Return;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.dorlevel.tx.entity.MyFriendInfoReturn;
import com.lidroid.xutils.BitmapUtils;

import org.json.JSONObject;

public class AnyOneInfoActivity extends Activity {

	/**
	 * uid and token come from the "User" preferences and are empty strings when nothing is stored
	 * there.
	 */
	String uid;
	String name;
	String token;
	private ImageView img_headPath;
	private TextView txt_nick;
	private TextView txt_gender;
	private TextView txt_area;
	private Button btn_addFriend;
	SharedPreferences preferences;
	@SuppressLint("HandlerLeak")
	private Handler anyOneInfoHandler = new Handler() {
		// Only what == 0 is handled; obj must be the Base that NetTask filled with the HTTP code
		// and the raw body.
		public void handleMessage(Message anyOneInfoMsg) {

			Base base = (Base) anyOneInfoMsg.obj;
			Return r;

			switch (anyOneInfoMsg.what) {
			case 0:

				// Any code other than 200 ends here with a generic failure toast, and the body is
				// not read.
				if (base.responseCode != 200) {
					CommonUtil.showToast(AnyOneInfoActivity.this, "获取好友信息失败");
					System.out.println("网络返回码错误");
				} else {// 返回码可以

					if (TextUtils.isEmpty(base.content)) {
						CommonUtil.showToast(AnyOneInfoActivity.this, "获取好友信息失败");
						System.out.println("服务器返回数据为空");
						break;
					} else {
						// First pass reads the envelope: result, resultMessage, and data, which is
						// still an unparsed JSON element at this point.
						r = CommonUtil.gson.fromJson(base.content, Return.class);
						// A JSON null data field is treated like a missing envelope. With non-null
						// data, results "0" and "2" show the server's resultMessage, and any other
						// result code is dropped without feedback.
						if (r != null && !JsonNull.INSTANCE.equals(r.data)) {
							// 两次解析
							if ("1".equals(r.result)) {

								// Second pass turns the data element into the profile fields; a
								// null result leaves the views unchanged.
								MyFriendInfoReturn returnFrinendInfo = CommonUtil.gson.fromJson(
										r.data, MyFriendInfoReturn.class);
									System.out.println("json解析的数据---"+returnFrinendInfo);
									// 加载相应的界面
								if (returnFrinendInfo != null) {
									String nick = returnFrinendInfo.nick;
									String gender = returnFrinendInfo.gender;
									String province = returnFrinendInfo.province;
									String city = returnFrinendInfo.city;
									String county = returnFrinendInfo.county;
									// Absent parts count as empty, so the area is empty only when
									// all three parts are.
									String area=(province == null ? "" : province)+(city == null ? "" : city)+(county == null ? "" : county);
									String headPath = returnFrinendInfo.headPath;
									BitmapUtils bitmapUtils = new BitmapUtils(AnyOneInfoActivity.this);
									// The avatar is loaded from headPath straight into the image
									// view.
									bitmapUtils.display(img_headPath, headPath);
									
									txt_nick.setText(nick);
									
										// A null or empty gender or area shows a placeholder text
										// instead.
										if(gender != null && !"".equals(gender))
											txt_gender.setText(gender);
										else
											txt_gender.setText("未填写");
										
										if(area != null && !"".equals(area))
											txt_area.setText(area);
										else
											txt_area.setText("未填写");
									}
							} else if ("0".equals(r.result)) {

								CommonUtil.showToast(AnyOneInfoActivity.this, r.resultMessage);

							} else if ("2".equals(r.result)) {
								CommonUtil.showToast(AnyOneInfoActivity.this, r.resultMessage);
							}

						} else {
							CommonUtil.showToast(AnyOneInfoActivity.this, "获取好友信息失败");
							System.out.println("解析的数据为空");
						}
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_any_one_info);
		
		preferences = getSharedPreferences("User", MODE_PRIVATE);
		uid = preferences.getString("uid", "");
		token = preferences.getString("token", "");
		Intent intent = getIntent();
		String flag = intent.getStringExtra("flag");
		// The name comes from a different extra depending on the caller; with any other flag it
		// stays null and an empty name is sent.
		if("1".equals(flag))
		{
			name=intent.getStringExtra("userName");
			System.out.println("从AddContactAcivity中跳转name--->>>>"+name);
		}else if("2".equals(flag))
		{
			name=intent.getStringExtra("fname");
			System.out.println("从扫二维码页面扫描出来的好友的糖讯号--->>>>>"+name);
		}
		
		
		// 初始化数据
		img_headPath = (ImageView) findViewById(R.id.touxiang);
		txt_nick = (TextView) findViewById(R.id.nick);
		txt_gender = (TextView) findViewById(R.id.txt_gender);
		txt_area = (TextView) findViewById(R.id.area);
		btn_addFriend = (Button) findViewById(R.id.addfriends);

		// The listener reads name when it is clicked, so it forwards whatever onCreate chose; with
		// an unknown flag that is null.
		btn_addFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
					intent = new Intent(AnyOneInfoActivity.this, YanZheng.class);
					intent.putExtra("name", name);

				startActivity(intent);
			}
		});

		// 2、调用网络接口
		ClientParams anyoneInfoParams = new ClientParams();
		/**
		 * {'command':'anyoneinfo',
		'data':{'uid':'','name':'','token':''}}
		 */
		anyoneInfoParams.params = "jsondata={\"command\":\"anyoneinfo\",\"data\":{"
				+ "\"uid\":\"" + uid + "\",\"name\":" + JSONObject.quote(name) + ",\"token\":\"" + token + "\"}}";
		System.out.println("查看好友详情参数---uid=" + uid + ",name=" + name);
		// Only name goes through JSONObject.quote and is escaped; uid and token are placed between
		// quotes as stored. The reply comes back to anyOneInfoHandler as message 0.
		new NetTask(anyOneInfoHandler.obtainMessage(0), anyoneInfoParams).execute();

	}

	/**
	 * The View parameter lets this serve as a layout click handler; it only closes the screen.
	 */
	public void back(View v) {
		finish();
	}

}
