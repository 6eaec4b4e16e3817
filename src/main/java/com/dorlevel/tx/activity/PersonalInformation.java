/*
 * Shows the signed-in user's profile (avatar, nickname, user number, gender, region, masked phone)
 * and lets each field be edited or the avatar replaced. Identity comes from the "User"
 * preferences. The profile comes from a local personalinfo row when one matches that user;
 * otherwise a myinfo request fills the screen through myInfoHandler and inserts the row. Edit
 * screens return through onActivityResult, which saves the new value to preferences and updates
 * the row. A new avatar goes through UploadUtil, whose callbacks post to handler; a 200 result
 * sends a useralterimg request, and userAlterImgHandler stores the new head path.
 */
package com.dorlevel.tx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonNull;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.dao.UserInfoHelper;
import com.dorlevel.tx.demo.net.Base;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.net.Return;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.dorlevel.tx.demo.util.Const;
import com.dorlevel.tx.demo.util.ImageUtil;
import com.dorlevel.tx.entity.MyInfoResult;
import com.dorlevel.tx.utils.CommonUtils;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** 个人信息展示界面*/
public class PersonalInformation extends Activity implements View.OnClickListener, UploadUtil.OnUploadProcessListener {
	
	private static final String TAG = "uploadImage";
	/**
	 * What/arg values that the upload callbacks post to handler, kept apart from TO_UPLOAD_FILE
	 * (1) and UPLOAD_FILE_DONE (2) so the handler switch can tell them apart.
	 */
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;
	private static String requestURL = Const.WEB_DOMAIN + Const.UPLOAD_IMAGE_PATH;
	/**
	 * Request code for SelectPicActivity; onActivityResult also uses 1 (nick), 2 (area) and 4
	 * (sex) as request codes.
	 */
	public static final int TO_SELECT_PHOTO = 3;
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2; 
	private LinearLayout selectButton;
	private ImageView imageView;
	private ProgressDialog progressDialog;
	/**
	 * Path of the thumbnail made from picPath; this file, not the picked original, is what
	 * toUploadFile sends.
	 */
	String newPicPath = null;
	private String picPath = null;
	Bitmap bmp;
	private RelativeLayout rlt_nick;			//昵称
	private RelativeLayout rlt_xingbie;			//性别	
	private RelativeLayout rlt_diqu;			//地区
	private RelativeLayout rlt_phone;			//手机
	private RelativeLayout rlt_update_password;	//修改密码
	RelativeLayout personal_information_rlt_maxcard;
	private TextView txt_nick;
	private TextView txt_xingbie;
	private TextView txt_diqu;
	private TextView txt_phone;
	private TextView txt_update_password;
	private TextView txt_tang_xun_hao;					//糖讯号
	private TextView txt_name;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	String uid;
	String token;
	private String userName;
	private String height;
	private String weight;
	private String sex;
	private String nick;
	private String area;
	private String tel;
	String tangXunHao;
	private String avatar_url;
	/**
	 * Query result for this user's personalinfo row, opened in onCreate; firstStart and
	 * myInfoHandler both branch on its count and then close it.
	 */
	private Cursor c;
	/**
	 * One ContentValues shared by every insert and update here, so keys put earlier stay in it and
	 * are written again by later updates.
	 */
	private ContentValues values;
	private SQLiteDatabase db;
	File file;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("User", MODE_PRIVATE);
		// uid and token go into the JSON of both the myinfo and useralterimg requests; an empty
		// string is sent when they are missing.
		uid = preferences.getString("uid", "");
		token = preferences.getString("token", "");
		tangXunHao = preferences.getString(
				"currentUsername", "");
		System.out.println("create中的糖讯号是--->>>"+tangXunHao);
		editor = preferences.edit();
		setContentView(R.layout.activity_personal_information);
		initView();
		imageView.setOnClickListener(this);		//给imageView设置监听事件，预览头像
		UserInfoHelper userInfoHelper = new UserInfoHelper(this,"Personalinfo.db");
		db = userInfoHelper.getWritableDatabase();
		// Must run after initView and before firstStart: firstStart reads c to choose between the
		// cache and the network, and the views it fills must exist.
		c = db.query("personalinfo", null, "userName=?", new String[]{tangXunHao}, null, null, null);
		values = new ContentValues();
		firstStart();
	}

	
	
	/**如果第一次进入界面，从服务器上获取数据，否则从数据库上读取*/
	public void firstStart(){
		// An empty cursor means no cached row for this user yet, so the profile is requested from
		// the server and the reply is written to the database.
		if(c.getCount()==0){
			userName = getIntent().getStringExtra("userName");
			ClientParams clientParams = new ClientParams();
			clientParams.params = "jsondata={\"command\":\"myinfo\",\"data\":{\"uid\":\""+uid+"\",\"token\":\""+token+"\"}}";
			System.out.println("获取个人信息的参数---"+clientParams);
			// Asynchronous: the result comes back as message what 0 to myInfoHandler, which fills
			// the views and inserts the row.
			new NetTask(myInfoHandler.obtainMessage(0), clientParams).execute();	//获取个人信息
			System.out.println("第一次进入==========");
		} else{
			if (c!=null) {
				System.out.println("运行====---");
				// Each matching row overwrites the fields, so if there are several the last one
				// read wins.
				while (c.moveToNext()) {
					avatar_url = c.getString(c.getColumnIndex("avatar"));
					nick = c.getString(c.getColumnIndex("nick"));
					tangXunHao = c.getString(c.getColumnIndex("userName"));
					System.out.println("糖讯号是tangXunHao"+tangXunHao);
					tel = c.getString(c.getColumnIndex("tel"));
					sex = c.getString(c.getColumnIndex("sex"));
					area = c.getString(c.getColumnIndex("area"));
				}
				c.close();
			}
			
			BitmapUtils bitmapUtils = new BitmapUtils(PersonalInformation.this);								//加载头像
			bitmapUtils.display(imageView, avatar_url);
			txt_nick.setText(nick);
			txt_tang_xun_hao.setText(tangXunHao);
			if(tel!=null && !"".equals(tel)){
				// Shows the first three and last four digits, e.g. "13812345678" becomes
				// "138****5678"; substring(7, 11) needs at least 11 characters.
				String pre_phone = tel.substring(0,3);
				String after_phone = tel.substring(7, 11);
				txt_phone.setText(pre_phone+"****"+after_phone);
			}else{
				txt_phone.setText(tel);
			}
			if(sex!=null && !"".equals(sex)){
				txt_xingbie.setText(sex);
			} else{
				txt_xingbie.setText("未填写");
			}
			if(area !=null && !"".equals(area)){
				txt_diqu.setText(area);
			} else {
				txt_diqu.setText("未填写");
			}
			System.out.println("没有访问服务器");
		}
	}
	
	//显示个人详情的Handler
	private Handler myInfoHandler = new Handler(){
		public void handleMessage(Message msg) {
			Base base = (Base) msg.obj;
			switch (msg.what) {
			case 0:
				// Checks run in order: HTTP 200, a non-empty body, a parsed Return whose data is
				// not JSON null, then result "1" for success, while "0" and "2" show the server's
				// own message.
				if(base.responseCode == 200){
					if (!TextUtils.isEmpty(base.content)) {
						Return ret = CommonUtil.gson.fromJson(base.content, Return.class);
						if (ret != null && !JsonNull.INSTANCE.equals(ret.data)) {
							if ("1".equals(ret.result)) {
								MyInfoResult infoResult = CommonUtil.gson.fromJson(ret.data, MyInfoResult.class);
								if (infoResult != null) {
									// Missing parts become "" so the concatenation never holds the
									// text "null".
									String province = infoResult.province == null ? "" : infoResult.province;
									String city = infoResult.city == null ? "" : infoResult.city;
									String county = infoResult.county == null ? "" : infoResult.county;
									// Joined without separators for storage, but shown with dashes
									// below, e.g. province "A", city "B", county "C" is stored as
									// "ABC" and shown as "A-B-C".
									String area = province + city + county;
									String url = infoResult.headPath;
									BitmapUtils bitmapUtils = new BitmapUtils(PersonalInformation.this);
									bitmapUtils.display(imageView,url);
									txt_nick.setText(infoResult.nick);
									txt_tang_xun_hao.setText(infoResult.userName);
									if(infoResult.gender ==null || "".equals(infoResult.gender)){
										txt_xingbie.setText("未填写");
									} else {
										txt_xingbie.setText(infoResult.gender);
									}
									// area is never null here, so this is true only when all three
									// parts are empty.
									if(area ==null || "".equals(area)){
										txt_diqu.setText("未填写");
									} else {
										txt_diqu.setText(province+"-"+city+"-"+county);
									}
									String phone = infoResult.tel;
									if(phone!=null && !"".equals(phone)){
										String pre_phone = phone.substring(0,3);
										String after_phone = phone.substring(7, 11);
										txt_phone.setText(pre_phone+"****"+after_phone);
									}else{
										txt_phone.setText(phone);
									}
									//把服务器上得到的数据写入到数据库中
									if(c!=null){
										// The count is checked again so the row is inserted only
										// when firstStart found no cached row; the cursor is
										// closed afterwards.
										if (c.getCount() == 0) {
											values.put("avatar", infoResult.headPath);
											values.put("nick",infoResult.nick);
											values.put("userName",infoResult.userName);
											values.put("tel",infoResult.tel);
											values.put("sex",infoResult.gender);
											values.put("area",area);
											db.insert("personalinfo", null, values);
										}
										c.close();
									}
								}
							} else if ("0".equals(ret.result)) {
								CommonUtil.showToast(PersonalInformation.this, ret.resultMessage);
							} else if ("2".equals(ret.result)) {
								CommonUtil.showToast(PersonalInformation.this, ret.resultMessage);
							} else {
								CommonUtil.showToast(PersonalInformation.this, "获取用户详情失败");
							}
						} else {
							CommonUtil.showToast(PersonalInformation.this, "获取个人信息失败");
							System.out.println("解析的数据为空");
						}
					} else {
						CommonUtil.showToast(PersonalInformation.this, "获取个人信息失败");
						System.out.println("服务器返回数据为空");
					}
				}else{
					CommonUtil.showToast(PersonalInformation.this, "获取个人信息失败");
					System.out.println( "网络返回码错误");
				}
				break;
			default:
				break;
			}
		};
	};

		//初始化界面
		private void initView() {
			selectButton = (LinearLayout) findViewById(R.id.selectImage);	//选择头像的按钮
			selectButton.setOnClickListener(this);
			
			imageView = (ImageView) findViewById(R.id.imageView);				//显示头像
			progressDialog = new ProgressDialog(PersonalInformation.this);
			rlt_nick = (RelativeLayout) findViewById(R.id.personal_information_rlt_nick);
			rlt_nick.setOnClickListener(this);
			txt_nick = (TextView) findViewById(R.id.personal_information_txt_nick);		//显示昵称
			txt_tang_xun_hao = (TextView) findViewById(R.id.personal_information_txt_tangxunhao);
			rlt_xingbie = (RelativeLayout) findViewById(R.id.personal_information_rlt_xingbie);
			rlt_xingbie.setOnClickListener(this);
			txt_xingbie = (TextView) findViewById(R.id.personal_information_txt_xingbie);
			rlt_diqu = (RelativeLayout) findViewById(R.id.personal_information_rlt_diqu);
			rlt_diqu.setOnClickListener(this);
			txt_diqu = (TextView) findViewById(R.id.personal_information_txt_diqu);
			rlt_phone = (RelativeLayout) findViewById(R.id.personal_information_rlt_phone);
			rlt_phone.setOnClickListener(this);
			txt_phone = (TextView) findViewById(R.id.personal_information_txt_phone);
			rlt_update_password = (RelativeLayout) findViewById(R.id.personal_information_rlt_password);
			rlt_update_password.setOnClickListener(this);
			personal_information_rlt_maxcard = (RelativeLayout) findViewById(R.id.personal_information_rlt_maxcard);
			personal_information_rlt_maxcard.setOnClickListener(this);
		}
	
	@Override
	public void onClick(View v) {
		// Creates the dialog only to obtain its window, which is never shown.
		AlertDialog ad = new AlertDialog.Builder(this).create();
		@SuppressWarnings("unused")
		Window window = ad.getWindow();						//窗口弹出框
		switch (v.getId()) {
		case R.id.selectImage:									//点击头像按钮
			// Picking a photo leads straight to an upload, so it is blocked when there is no
			// network.
			if(CommonUtils.isNetWorkConnected(this)){
				Intent intent = new Intent(this,SelectPicActivity.class);
				startActivityForResult(intent,TO_SELECT_PHOTO);		//选择图片
			}else{
				CommonUtil.showToast(PersonalInformation.this, "当前网络不可用，请检查网络设置");
			}
			break;
		case R.id.imageView:		//头像界面
			Intent intent = new Intent(this,ImageShowerActivity.class);
			intent.putExtra("userId", tangXunHao);
			startActivity(intent);
			break;
		case R.id.personal_information_rlt_nick:	//昵称界面
			Intent nickIntent = new Intent(this,UpdateNick.class);
			nickIntent.putExtra("nick", txt_nick.getText().toString());
			// The result comes back in onActivityResult as request code 1 with a "nick" extra.
			startActivityForResult(nickIntent, 1);				//修改昵称界面
			break;
		case R.id.personal_information_rlt_maxcard:
			Intent cardIntent = new Intent(this,CodeActivity.class);
			cardIntent.putExtra("str_tangXunHao", tangXunHao);
			startActivity(cardIntent);
			break;
		case R.id.personal_information_rlt_xingbie:
			Intent sexIntent = new Intent(this,UpdateSexActivity.class);
			startActivityForResult(sexIntent, 4);
			break;
		case R.id.personal_information_rlt_diqu:
			Intent areaIntent = new Intent(this,Address.class);
			startActivityForResult(areaIntent,2);
			break;
		case R.id.personal_information_rlt_password:
			Intent passwordIntent = new Intent(this,UpdatePassword.class);
			startActivity(passwordIntent);
			break;
		case R.id.personal_information_rlt_phone:
			startActivity(new Intent(this,UpdatePhoneActivity.class));
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bmp;
		// Only RESULT_OK is handled, so a cancelled edit screen leaves the views, preferences and
		// database as they were; super is called in every case.
		if(resultCode == RESULT_OK)
		switch (requestCode) {
		case 1:
			// The new value is committed to preferences first and then read back for the view and
			// the comparison, so display and storage come from the same source.
			editor.putString("nick", data.getStringExtra("nick")).commit();		//修改昵称后返回
			txt_nick.setText(preferences.getString("nick", ""));
			// The row is updated only when the value differs from the one loaded by firstStart;
			// after a network first start, nick is still null, so any value is written.
			if(!preferences.getString("nick", "").equals(nick)){
				values.put("nick", preferences.getString("nick", ""));
				db.update("personalinfo", values, "userName=?", new String[]{tangXunHao});
			}
			break;
		case 2:						//更改地址
			// The key is spelled "adress", both here and in the extra Address returns.
			editor.putString("adress", data.getStringExtra("adress")).commit();
			txt_diqu.setText(preferences.getString("adress", ""));
			if(!preferences.getString("adress", "").equals(area)){
				values.put("area", preferences.getString("adress", ""));
				db.update("personalinfo", values, "userName=?", new String[]{tangXunHao});
			}
			break;
		case TO_SELECT_PHOTO:			//从系统中选择一张图片
			picPath = data.getStringExtra("photo_path");
			// The thumbnail is made before the null check on picPath, and its decoded bitmap is
			// shown at once, before the upload has finished.
			newPicPath = ImageUtil.getThumbImagePath(picPath, ".jpg");
	    	bmp = BitmapFactory.decodeFile(newPicPath);
	    	imageView.setImageBitmap(bmp);	//把选择的图片显示到头像上
	    	imageView.invalidate();			//让imageView刷新视图
	    	if(picPath!=null){
				// Starts the upload on the main thread through handler; the row keeps the local
				// picPath, not the server's path.
				handler.sendEmptyMessage(TO_UPLOAD_FILE);
				if(!picPath.equals(avatar_url)){
					values.put("avatar", picPath);
					db.update("personalinfo", values, "userName=?", new String[]{tangXunHao});
				}
			}
	    	else{
	    		Toast.makeText(this, "上传的文件路径出错", Toast.LENGTH_LONG).show();
	    	}
			break;
		case 4:					//更改性别
			// Request code 4 matches the startActivityForResult call for UpdateSexActivity in
			// onClick.
			editor.putString("sex", data.getStringExtra("sex")).commit();
			txt_xingbie.setText(preferences.getString("sex", ""));
			if(!preferences.getString("sex", "").equals(sex)){
				values.put("sex", preferences.getString("sex", ""));
				db.update("personalinfo", values, "userName=?", new String[]{tangXunHao});
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//修改头像结果的Handler
	private Handler userAlterImgHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// msg.obj is the Base that NetTask puts in the message taken from obtainMessage(0) in
			// handler's UPLOAD_FILE_DONE branch.
			Base mBase = (Base) msg.obj;
			switch (msg.what) {
			case 0:
				if (mBase.responseCode == 200) {
					if (TextUtils.isEmpty(mBase.content)) {
						CommonUtil.showToast(PersonalInformation.this, "上传失败");
						System.out.println( "服务器返回数据为空");
					} else {
						Return ret = CommonUtil.gson.fromJson(mBase.content, Return.class);
						if (ret != null && !JsonNull.INSTANCE.equals(ret.data)) {
							if ("1".equals(ret.result)) {
								CommonUtil.showToast(PersonalInformation.this, "上传成功");
								// UploadUtil.result holds the image name the upload returned; it
								// is the same value sent as imgname, and it is stored under
								// "headpath" with the HEADPATH_URL prefix.
								String url = UploadUtil.result;
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString("headpath", Const.HEADPATH_URL+url);
								editor.commit();
							} else if ("0".equals(ret.result)) {
								CommonUtil.showToast(PersonalInformation.this, ret.resultMessage);
							} else if ("2".equals(ret.result)) {
								CommonUtil.showToast(PersonalInformation.this, ret.resultMessage);
							}

						} else {
							CommonUtil.showToast(PersonalInformation.this, "上传失败");
							System.out.println("解析的数据为空");
						}
					}
				} else {
					CommonUtil.showToast(PersonalInformation.this, "上传失败");
					System.out.println("网络返回码错误");
				}
				break;
			}
		};
	};
	
	/**
	 * UploadUtil calls this when the upload ends; it closes the progress dialog and hands the
	 * response code to handler as arg1 so the next request is started from there.
	 */
	public void onUploadDone(int responseCode, String message) {
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}
    
    //上传流程的Handler
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// TO_UPLOAD_FILE starts the file upload, and UPLOAD_FILE_DONE reports the image name to
		// the server, so the two run in that order for each photo.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				toUploadFile();
				break;
			case UPLOAD_FILE_DONE:
				// Any code other than 200 ends the flow here, so the server is never told about an
				// image that did not upload.
				if (msg.arg1 != 200) {
					CommonUtil.showToast(PersonalInformation.this, "上传失败");
					break;
				}
				ClientParams clientParams = new ClientParams();
				// imgname is taken from UploadUtil.result, which must be set by the upload that
				// just finished.
				clientParams.params = "jsondata={\"command\":\"useralterimg\",\"data\":{\"uid\":\""+uid+"\",\"token\":\""+token+"\",\"imgname\":\""+UploadUtil.result+"\"}}";
				System.out.println("修改头像的参数---"+clientParams);
				// 上传头像
				new NetTask(userAlterImgHandler.obtainMessage(0), clientParams)
						.execute();		
				break;
			}
			super.handleMessage(msg);
    	}
    };

    private void toUploadFile(){
		// Dismissed before the new message is set, so a dialog still open from an earlier upload
		// is replaced rather than stacked.
		progressDialog.dismiss();
		progressDialog.setMessage("正在上传文件...");
		progressDialog.show();
		String fileKey = "img";	
		UploadUtil uploadUtil = UploadUtil.getInstance();
		// The listener must be registered before uploadFile so that initUpload, onUploadProcess
		// and onUploadDone reach this activity.
		uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", "11111");
		// Sends the thumbnail under form field "img" with a fixed orderId parameter to the Const
		// upload URL.
		uploadUtil.uploadFile(newPicPath,fileKey, requestURL,params);
		System.out.println("requestURL----->>>>" + requestURL);
	}
	
	/**
	 * Posts the bytes sent so far as arg1 with what UPLOAD_IN_PROCESS.
	 */
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
	}

	/**
	 * Posts the total file size as arg1 with what UPLOAD_INIT_PROCESS.
	 */
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
	}
	 /**
	  * Click target for the back button in the layout; it only closes this screen.
	  */
	 public void back(View v) {
	        finish();
	    }
}
