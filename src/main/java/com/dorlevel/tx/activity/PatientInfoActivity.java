/*
 * Shows a friend patient's profile and a pie chart of their blood glucose readings split into
 * below 3.9, above 7.8 and in between. onCreate reads uid and token from the "User" preferences,
 * takes the friend's userName from the intent as fname, and starts two NetTasks whose replies
 * arrive at myFriendInfoHandler as what 0 (friend details) and what 1 (statistics). onResume sends
 * the statistics request again, so the chart is rebuilt whenever the screen returns to the
 * foreground. The details reply fills patientId, patientNick and patientNoteName, which onClick
 * passes on to the glucose entry screen, so those extras are null if the user taps before that
 * reply arrives.
 */
package com.dorlevel.tx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.bingxingtu.PieChart;
import com.dorlevel.tx.bingxingtu.TitleValueColorEntity;
import com.dorlevel.tx.dao.MyFriendOpenHelper;
import com.dorlevel.tx.demo.net.Base;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.net.Return;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.dorlevel.tx.entity.GetUserStatisticalData;
import com.dorlevel.tx.entity.MyFriendInfoReturn;
import com.lidroid.xutils.BitmapUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 病友信息界面
 */
public class PatientInfoActivity extends Activity implements View.OnClickListener {
	private SQLiteDatabase db;
	private Cursor c;
	private ContentValues values;
	private MyFriendOpenHelper helper;
	/**测试*/
	LinearLayout ll_statisticalData;
	/**血糖测量*/
	RelativeLayout rlt_ce_glucose;
	/**血糖报告*/
	RelativeLayout rlt_check_glucose_info;
	/**病友姓名*/
	private TextView txt_name;
	SharedPreferences preferences;
	/**病友id*/
	private String patientId;
	/**病友昵称*/
	private String patientNick;
	/**病友备注名*/
	private String patientNoteName;
	/**病友头像*/
	private ImageView img_patient;
	/**唐讯号*/
	private TextView txt_tangXunHao;
	/**
	 * 标签
	 */
	private final String TAG = PatientInfoActivity.class.getSimpleName();
	/**uid*/
	private String uid;
	/**token*/
	private String token;
	/**用户名*/
	private String fname;
	/**
	 * Counts parsed from the statistics reply; sum is the total count and is the denominator for
	 * every share, slice size, bar weight and label.
	 */
	private float lessCount, moreCount, normalCount;
	private float sum;
	/**
	 * Looked up in onCreate and again on every non-empty statistics reply before new data is set.
	 */
	private PieChart numberTu;
	/**
	 * textview控件，用来显示比例
	 */
	private TextView text_red, text_green, text_white;
	/**
	 * 显示在圆饼下面的色块
	 */
	private RelativeLayout rel_red, rel_green, rel_white;
	private View view;
	private TextView txt_summary;
	
	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs on the main looper and may update views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myFriendInfoHandler = new Handler(){
        public void handleMessage(Message infoMsg) {
        	// obj is cast to Base for both cases; what selects which request the reply belongs to
        	// (0 details, 1 statistics).
        	Base base = (Base) infoMsg.obj;
            switch (infoMsg.what) {
            	/**获取好友详情*/
        		case 0:
        			// Each failure check shows a toast and returns, so super.handleMessage at the
        			// end is skipped on these paths.
        			if (base.responseCode != 200) {
        				CommonUtil.showToast(PatientInfoActivity.this,
        						"获取好友信息失败");
        				System.out.println("网络返回码错误");
        				return;
        			}

        			if (TextUtils.isEmpty(base.content)) {
        				CommonUtil.showToast(PatientInfoActivity.this,
        						"获取好友信息失败");
        				System.out.println("服务器返回数据为空");
        				return;
        			}

        			// Parsed in two steps: first into the Return envelope, then its data element
        			// into a typed entity.
        			Return r = CommonUtil.gson.fromJson(base.content, Return.class);
        			if (r == null || JsonNull.INSTANCE.equals(r.data)) {
        				CommonUtil.showToast(PatientInfoActivity.this,
        						"获取好友信息失败");
        				System.out.println("解析的数据为空");
        				return;
        			}
        			// Only result "1" is parsed into details; "0" and "2" show the server's
        			// resultMessage, and any other value leaves the screen unchanged.
        			if ("1".equals(r.result)) {
        				MyFriendInfoReturn mfir = CommonUtil.gson.fromJson(r.data, MyFriendInfoReturn.class);
        				if (mfir != null) {
        					// 控件显示好友信息
        					CommonUtil.log(TAG, mfir.toString());
        					// 保存病友信息，跳转时需要用
        					patientId = mfir.id;
        					patientNick = mfir.nick;
        					patientNoteName = mfir.noteName;
        					// 病友头像
        					String url = mfir.headPath;
        					// A new BitmapUtils is built per reply and loads headPath into
        					// img_patient.
        					BitmapUtils bitmapUtils = new BitmapUtils(PatientInfoActivity.this);
        					bitmapUtils.display(img_patient, url);
        					// 显示病友名称,如果有备注名显示备注名，如果没有备注名显示昵称
        					if(mfir.noteName == null || "".equals(mfir.noteName)){
        						txt_name.setText(mfir.nick);
        					}else {
        						txt_name.setText(mfir.noteName);
        					}
        					// 显示病友唐讯号
        					txt_tangXunHao.setText(mfir.userName);
        				} else {
        					CommonUtil.showToast(PatientInfoActivity.this,
        							"获取好友详情失败");
        				}
        			} else if ("0".equals(r.result)) {
        				CommonUtil.showToast(PatientInfoActivity.this,
        						r.resultMessage);
        			} else if ("2".equals(r.result)) {
        				CommonUtil.showToast(PatientInfoActivity.this,
        						r.resultMessage);
        			}
        			break;
        			/**好友详情统计数据*/
        		case 1:
        			if (base.responseCode != 200) {
        				CommonUtil.showToast(PatientInfoActivity.this,
        						"获取统计数据失败");
        				System.out.println("网络返回码错误");
        				return;
        			}

        			if (TextUtils.isEmpty(base.content)) {
        				CommonUtil.showToast(PatientInfoActivity.this,
        						"获取统计数据失败");
        				System.out.println("服务器返回数据为空");
        				return;
        			}
        			//判断字符串是不是json格式
        			if(!base.content.toString().substring(0,2).equals("{\"")){
        				CommonUtil.showToast(PatientInfoActivity.this,
        						"该网络不可用");
        				System.out.println("该网络不可用");
        				break;
        			}
        			Return r1 = CommonUtil.gson.fromJson(base.content, Return.class);
        			if (r1 == null || JsonNull.INSTANCE.equals(r1.data)) {
        				CommonUtil.showToast(PatientInfoActivity.this,
        						"获取统计数据失败");
        				System.out.println("解析的数据为空");
        				return;
        			}
        			if ("1".equals(r1.result)) {
        				GetUserStatisticalData statisticalData = CommonUtil.gson.fromJson(r1.data, GetUserStatisticalData.class);
        				// A null or "0" total draws a placeholder: the normal slice gets weight 1
        				// and the other two 0, labelled 0%, 0%, 100%.
        				if (statisticalData.count == null || "0".equals(statisticalData.count)) {
        					 numberTu = (PieChart)findViewById(R.id.cakeSurfaceView);
        					 numberTu.invalidate();
        					 List<TitleValueColorEntity> cakeValues = new ArrayList<TitleValueColorEntity>();
        					 cakeValues.add(new TitleValueColorEntity(
        						 "0%" , 0, getResources().getColor(R.color.under_3_9) ));
        					 cakeValues.add(new TitleValueColorEntity(
        						 "0%" , 0, getResources().getColor(R.color.above_7_8)));
        					 cakeValues.add(new TitleValueColorEntity(
        						 "100%" , 1, getResources().getColor(R.color.between3_9and7_8)));
        					 numberTu.setData(cakeValues);
        					 //显示在圆饼图下的小色块的宽度
        					 rel_red.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
        					 rel_green.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
        					 rel_white.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        					 //对应的文字显示占比
        					 text_red.setText("0%");
        					 text_green.setText("0%");
        					 text_white.setText("100%");
        					 //显示小结如下：
        					 txt_summary.setText("您还没有测量血糖哦，赶紧测量一下吧");
							 // Leaves the switch, skipping the share calculation below.
							 break;
						}
        				//将从服务器返回的数据保存，将数据封装到了一个bean对象中
        				else if(statisticalData.count != null){
        					//接收3.9以下的次数
        					lessCount = Float.parseFloat(statisticalData.lessCount);
        					//接收7.8以上的次数
        					moreCount = Float.parseFloat(statisticalData.moreCount);
        					//接收正常值的次数
        					normalCount = Float.parseFloat(statisticalData.normalCount);
        					//接收总次数
        					sum  = Float.parseFloat(statisticalData.count);
        					//将float转化获得比例格式，精确到百分位，不保留小数点
        					NumberFormat nt = NumberFormat.getPercentInstance();
        					nt.setMinimumFractionDigits(0);
        					
			       			 numberTu = (PieChart)findViewById(R.id.cakeSurfaceView);
							 numberTu.invalidate();
						 	 List<TitleValueColorEntity> cakeValues = new ArrayList<TitleValueColorEntity>();
							 cakeValues.add(new TitleValueColorEntity(
				 				nt.format(lessCount/sum) , lessCount/sum, getResources().getColor(R.color.under_3_9) ));
							 cakeValues.add(new TitleValueColorEntity(
				 				nt.format(moreCount/sum) , moreCount/sum, getResources().getColor(R.color.above_7_8)));
							 // The normal label is 1 minus the other two shares while the slice
							 // size is normalCount/sum, so the three labels add up to about 100% even
							 // when the counts do not add up to count. Example: lessCount 2, moreCount 3,
							 // normalCount 4, sum 10 gives labels 20%, 30%, 50% but a normal slice of
							 // 0.4.
							 cakeValues.add(new TitleValueColorEntity(
				 				nt.format(1 - lessCount/sum - moreCount/sum) , normalCount/sum, getResources().getColor(R.color.between3_9and7_8)));
							//控件显示比例
							numberTu.setData(cakeValues);
							 //显示在圆饼图下的小色块的宽度
							rel_red.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, lessCount/sum));
							rel_green.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, moreCount/sum));
							rel_white.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, normalCount/sum));
								//对应的文字显示占比
							 text_red.setText((nt.format(lessCount/sum))); 
							 text_green.setText(nt.format(moreCount/sum));
							 text_white.setText(nt.format(1-lessCount/sum - moreCount/sum));
							//显示小结如下：
							 if(((lessCount/sum > moreCount/sum) || (lessCount/sum == moreCount/sum)) && ((lessCount/sum > normalCount/sum) || (lessCount/sum == normalCount/sum))){
								 txt_summary.setText("目前您的测量次数的指数为:低于3.9mmoL/L的占"+nt.format(lessCount/sum)
											+"，高于7.8mmoL/L的占"+nt.format(moreCount/sum)+"，在3.9mmoL/L和7.8mmoL/L之间的占"+nt.format(1-lessCount/sum-moreCount/sum)
											+"，血糖值偏低，请您应该注意饮食和适当的运动。");
							}else if(((moreCount/sum > lessCount/sum) || (moreCount/sum == lessCount/sum)) && ((moreCount/sum > normalCount/sum) || (moreCount/sum == normalCount/sum))){
								// High and normal messages use a shorter wording with the same
								// three percentages.
								txt_summary.setText("目前您的测量指数为:"+nt.format(lessCount/sum)+"低于3.9，"+nt.format(moreCount/sum)+"高于7.8，"+nt.format(1-lessCount/sum-moreCount/sum)+"在3.9和7.8之间，血糖值偏高，注意饮食，适当调节。");
							}
							else if(((normalCount/sum > moreCount/sum) || (normalCount/sum == moreCount/sum)) && ((normalCount/sum > lessCount/sum) || (normalCount/sum == lessCount/sum))){
								txt_summary.setText("目前您的测量指数为:"+nt.format(lessCount/sum)+"低于3.9，"+nt.format(moreCount/sum)+"高于7.8，"+nt.format(1-lessCount/sum-moreCount/sum)+"在3.9和7.8之间，血糖值正常，请注意保持。");
							}	
        				}
        			} else if ("0".equals(r1.result)) {
        				CommonUtil.showToast(PatientInfoActivity.this,
        						r1.resultMessage);
        			} else if ("2".equals(r1.result)) {
        				CommonUtil.showToast(PatientInfoActivity.this,
        						r1.resultMessage);
        			}
        			break;
				default:
					break;
            }
            // Reached on success paths and on the non-JSON break, never on the early returns
            // above.
            super.handleMessage(infoMsg);
        }
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_info);
		// uid and token default to empty strings when absent and are sent as-is in every request.
		preferences =  getSharedPreferences("User", Activity.MODE_PRIVATE);
		uid = preferences.getString("uid", "");
		token = preferences.getString("token", "");
		//接收username
		fname = getIntent().getStringExtra("userName");
		// 保存
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("fname", fname);
		editor.commit();
		
		rel_red = (RelativeLayout)findViewById(R.id.ral_red);
		rel_green = (RelativeLayout)findViewById(R.id.ral_green);
		rel_white = (RelativeLayout)findViewById(R.id.ral_white);
		text_red = (TextView)findViewById(R.id.txt_red);
		text_green = (TextView)findViewById(R.id.txt_green);
		text_white = (TextView)findViewById(R.id.txt_white);
		txt_summary = (TextView)findViewById(R.id.txt_summary);
		//测试
		ll_statisticalData = (LinearLayout)findViewById(R.id.statisticaldata);
		
		//血糖测量
		rlt_ce_glucose = (RelativeLayout)findViewById(R.id.rlt_ce_glucose);
		rlt_ce_glucose.setOnClickListener(this);
		//血糖报告
		rlt_check_glucose_info = (RelativeLayout)findViewById(R.id.rlt_check_glucose_info);
		rlt_check_glucose_info.setOnClickListener(this);
		
		// 名字
		txt_name = (TextView) findViewById(R.id.my_friend_info_name);
		//唐讯号
		txt_tangXunHao = (TextView)findViewById(R.id.tangxunhao);
		//头像
		img_patient = (ImageView) findViewById(R.id.my_friend_info_img);
		
		// 血糖测量次数圆饼
		numberTu = (PieChart)findViewById(R.id.cakeSurfaceView);
		numberTu.invalidate();
			
		// Request for command myfriendinfo; the JSON is built by concatenating uid, fname and
		// token into the jsondata form value.
		ClientParams params = new ClientParams();
		System.out.println("6666666666666666" + uid);
		params.params = "jsondata={\"command\":\"myfriendinfo\",\"data\":{\"uid\":\""
				+ uid
				+ "\",\"fname\":\""
				+ fname
				+ "\",\"token\":\"" + token + "\"}}";
		CommonUtil.log(TAG, params.toString());
		// The Message obtained with what 0 goes to NetTask, and the handler expects it back with a
		// Base in obj.
		new NetTask(myFriendInfoHandler.obtainMessage(0), params).execute();
		
		ClientParams params2 = new ClientParams();
		System.out.println("6666666666666666" + uid);
		params2.params = "jsondata={\"command\":\"getuserstatisticaldata\",\"data\":{\"uid\":\""
				+ uid
				+ "\",\"fname\":\""
				+ fname
				+ "\",\"token\":\"" + token + "\"}}";
		CommonUtil.log(TAG, params2.toString());
		// Same pattern with what 1, routing the statistics reply to case 1.
		new NetTask(myFriendInfoHandler.obtainMessage(1), params2).execute();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//添加血糖数据
		case R.id.rlt_ce_glucose:
			// Passes the patient identity saved from the details reply plus fname, so values are
			// only set after case 0 succeeded.
			Intent intent_addGlucose = new Intent(PatientInfoActivity.this,AddGlucose.class);
			/**记录B变量，判断是add还是add_patient*/
			intent_addGlucose.putExtra("B", 1);
			intent_addGlucose.putExtra("patientid", patientId);
			intent_addGlucose.putExtra("patientNick", patientNick);
			intent_addGlucose.putExtra("patientNoteName", patientNoteName);
			intent_addGlucose.putExtra("patientName", fname);
			startActivity(intent_addGlucose);
			break;
		//血糖报告--血糖历史
		case R.id.rlt_check_glucose_info:
			// The history screen receives only fname and the mode flag, not the id or names.
			Intent intent_check_glucose_info = new Intent(PatientInfoActivity.this, LiShiShuJu.class);
			/**0--add,1--add_patient*/
			intent_check_glucose_info.putExtra("B", 1);
			intent_check_glucose_info.putExtra("patientName", fname);
			startActivity(intent_check_glucose_info);
			break;
		}
	}
	@Override
	protected void onResume() {
		
		// Resending the statistics request here lets readings added on the entry screen appear in
		// the chart on return.
		numberTu.invalidate();
		ClientParams params2 = new ClientParams();
		System.out.println("6666666666666666" + uid);
		params2.params = "jsondata={\"command\":\"getuserstatisticaldata\",\"data\":{\"uid\":\""
				+ uid
				+ "\",\"fname\":\""
				+ fname
				+ "\",\"token\":\"" + token + "\"}}";
		CommonUtil.log(TAG, params2.toString());
		new NetTask(myFriendInfoHandler.obtainMessage(1), params2).execute();
		super.onResume();
	}


	public void back(View v){
		finish();
	}
}
