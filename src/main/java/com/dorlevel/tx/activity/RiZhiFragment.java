/*
 * Shows a seven-day log screen: a left list of dates with today first, and a right list of values
 * the server returns for the chosen day. Creating the view reads uid, token and fname from the
 * "User" preferences and requests today's data right away. Tapping a date highlights it and
 * requests that day. Each request goes from getOneDayData to a NetTask, whose reply comes back as
 * message 0 to the handler. The format and date fields are shared scratch state that the loop,
 * getDate and getWeek all overwrite.
 */
package com.dorlevel.tx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.adapter.RiZhiLeftAdapter;
import com.dorlevel.tx.adapter.RiZhiRightAdapter;
import com.dorlevel.tx.applib.pojo.UserData;
import com.dorlevel.tx.applib.pojo.XueTangData;
import com.dorlevel.tx.demo.net.Base;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.net.Return;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.dorlevel.tx.demo.util.ProgressUtil;
import com.dorlevel.tx.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RiZhiFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private String TAG = RiZhiFragment.class.getSimpleName();

	private ListView ListLeft;
	private ListView ListRight;
	private RiZhiLeftAdapter leftAdapter;
	private RiZhiRightAdapter rightAdapter;

	private SimpleDateFormat format;
	private Date date;

	/**
	 * One entry per listed day; its riqi is the yyyy-MM-dd string sent as datevalue when that row
	 * is tapped.
	 */
	private List<UserData> LeftData = new ArrayList<UserData>();
	private List<XueTangData> RightData = new ArrayList<XueTangData>();

	SharedPreferences shared;
	String uid;
	String token;
	String fname;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_rizhi, container, false);
		shared = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		uid = shared.getString("uid", "");
		token = shared.getString("token", "");
		System.out.println("---rizhitoken>>>>>>>" + (TextUtils.isEmpty(token) ? "" : "***"));
		System.out.println("---rizhiuid>>>>>>>" + uid);
		fname=shared.getString("fname", "");
		System.out.println("---rizhi>>>>>>>" + fname);
		// 设置当日数据
		getOneDayData(getDate(false), uid, token);

		ListLeft = (ListView) view.findViewById(R.id.rizhi_lv_left);
		ListRight = (ListView) view.findViewById(R.id.rizhi_lv_right);
		ListLeft.setOnItemClickListener(this);
		long now = System.currentTimeMillis();
		for (int i = 0; i < 7; i++) {
			UserData user = new UserData();
			format = new SimpleDateFormat("yyyy-MM-dd");
			// Steps back one day per index from the same instant, so index 0 is today and 6 is six
			// days ago; the int product peaks at 518,400,000 ms for i = 6.
			date = new Date(now - 24 * 60 * 60 * 1000 * i);
			user.riqi = format.format(date);
			user.xingqi = getWeek(user.riqi);
			LeftData.add(user);
		}
		leftAdapter = new RiZhiLeftAdapter(getActivity(), LeftData);
		ListLeft.setAdapter(leftAdapter);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// notifyDataSetInvalidated makes the list redraw so the new selection highlight shows.
		leftAdapter.setSelectItem(position);
		leftAdapter.notifyDataSetInvalidated();

		getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		// 请求服务器
		getOneDayData(LeftData.get(position).riqi, uid, token);

	}

	/**
	 * Stays 1 until the first successful reply has created rightAdapter, then becomes 2 so later
	 * successes refill that adapter instead of building a new one.
	 */
	private int isMoRen = 1;

	/**
	 * With no network this shows no progress dialog and sends nothing. fname comes from the field
	 * rather than a parameter, and the day string gets " 00:00:00" appended so the server receives
	 * midnight of that day.
	 */
	private void getOneDayData(String date, String uid, String token) {
		if (CommonUtils.isNetWorkConnected(getActivity())) {
			ClientParams params = new ClientParams();
			params.url = "manager/json/requestData.htm";
			ProgressUtil.show(getActivity(), "获取数据中……");
			params.params = "jsondata={'command':'getfrienddayvalue','data':{'uid':'"
					+ uid
					+ "','token':'"
					+ token
					+ "','fname':'"
					+fname
					+ "','datevalue':'" + date + " 00:00:00'}}";
			CommonUtil.log(TAG, params.toString());
			// The reply arrives as message 0, the only case the handler acts on.
			new NetTask(handler.obtainMessage(0), params).execute();
		}
	}

	/**
	 * 从UI线程分发消息
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 界面已关闭（如屏幕旋转后被替换）时不再处理
			if (getActivity() == null)
				return;
			Base base = (Base) msg.obj;
			switch (msg.what) {
			case 0:
				if (base.responseCode != 200) {
					ProgressUtil.hide();
					Toast.makeText(getActivity(), "访问服务器失败", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (TextUtils.isEmpty(base.content)) {
					ProgressUtil.hide();
					Toast.makeText(getActivity(), "访问服务器失败", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				Return r = CommonUtil.gson.fromJson(base.content, Return.class);
				// A reply that parses to null or whose data is JSON null goes to the else branch
				// as a failure.
				if (r != null && !JsonNull.INSTANCE.equals(r.data)) {
					try {
						// Any parse error here lands in the catch below, which hides the progress
						// dialog and shows the failure toast.
						RightData = CommonUtil.gson.fromJson(r.data,
								new TypeToken<List<XueTangData>>() {
								}.getType());
						// An empty list only adds this notice; the result branches below still run
						// and show it.
						if (RightData.size() <= 0) {
							Toast.makeText(getActivity(), "当天没有任何数据",
									Toast.LENGTH_SHORT).show();
						}
						// The first success builds the adapter; later successes reuse it, and a
						// failure clears it once it exists.
						if ("1".equals(r.result) && isMoRen == 1) {
							ProgressUtil.hide();
							rightAdapter = new RiZhiRightAdapter(getActivity(),
									RightData);
							ListRight.setAdapter(rightAdapter);
							isMoRen++;
						} else if ("1".equals(r.result) && isMoRen != 1) {
							ProgressUtil.hide();
							rightAdapter.clearData();
							rightAdapter.setData(RightData);
						} else if ("0".equals(r.result)) {
							ProgressUtil.hide();
							if (rightAdapter != null)
								rightAdapter.clearData();//清空当前右侧ListView的数据
							Toast.makeText(getActivity(), "获取数据失败",
									Toast.LENGTH_SHORT).show();
						} else if ("2".equals(r.result)) {// "用户未登录"
							ProgressUtil.hide();
							if (rightAdapter != null)
								rightAdapter.clearData();//清空当前右侧ListView的数据
							Toast.makeText(getActivity(), "用户未登录",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						ProgressUtil.hide();
						Toast.makeText(getActivity(), "访问服务器失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					ProgressUtil.hide();
					CommonUtil.showToast(getActivity(), "获取数据失败");
					System.out.println("解析的数据为空");
					return;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@SuppressLint("SimpleDateFormat")
	private String getDate(boolean isHaveSS) {
		if (isHaveSS) {
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		} else {
			format = new SimpleDateFormat("yyyy-MM-dd");
		}
		date = new Date(System.currentTimeMillis());
		return format.format(date);
	}

	/**
	 * Parses a yyyy-MM-dd string and reformats it with pattern E, the short weekday name in the
	 * default locale; returns null if parsing fails.
	 */
	private String getWeek(String dateString) {
		String dayOfweek = null;

		format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			date = format.parse(dateString);
			format = new SimpleDateFormat("E");
			dayOfweek = format.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dayOfweek;
	}
}
