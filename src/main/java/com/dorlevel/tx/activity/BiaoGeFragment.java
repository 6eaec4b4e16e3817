/*
 * Lists dated readings in a ListView and lets the user pick a start and an end date to load a new
 * range. The owner passes in the date list, the data list and a Handler; both lists go to
 * BiaoGeAdapter and are saved as Gson JSON when the fragment is re-created. Each date dialog
 * rebuilds its text as "yyyy-MM-dd", checks the range against the other date, stores both dates in
 * the "biaoge" preferences and calls getStartEndData. getStartEndData posts a "getfmanydayvalue"
 * request whose reply goes to the owner's handler as message 3, so handling the response and
 * refreshing the list happen outside this class.
 */
package com.dorlevel.tx.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.adapter.BiaoGeAdapter;
import com.dorlevel.tx.applib.pojo.XueTangData;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.dorlevel.tx.demo.util.ProgressUtil;
import com.dorlevel.tx.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BiaoGeFragment extends Fragment {

	private ListView lv_biaoGe;
	/**
	 * Given to BiaoGeAdapter as it is, together with allDataList; getDate and getMoRenDate append
	 * "MM-dd" labels to it.
	 */
	private List<String> listDate;
	private List<XueTangData> allDataList;
	private String userName;

	private BiaoGeAdapter adapter;

	/**
	 * Supplied by the owner; getStartEndData sends its reply here, so it must be non-null by the
	 * time a date is confirmed.
	 */
	private Handler handler;

	private DatePicker dp;
	/**
	 * Last values read from a date picker, written by whichever dialog was confirmed most
	 * recently.
	 */
	private int year, monthOfYear, dayOfMonth;

	private LinearLayout ll_start = null;
	private LinearLayout ll_end = null;

	private TextView txt_start = null;
	private TextView txt_end = null;

	/**
	 * Last accepted range, both in "yyyy-MM-dd" form, taken from the two date views.
	 */
	private String startDate, endDate;

	/**
	 * Set by getMoRenDate to the oldest of its seven days.
	 */
	private String lastDate = null; // 最后一天的时间

	// 从网络获取数据的参数
	String uid;
	String token;
	SharedPreferences shared;

	/**
	 * Read from the "User" preferences and sent as the fname field of the range request.
	 */
	String fname;

	private String TAG = BiaoGeFragment.class.getSimpleName();
	private View view;

	public BiaoGeFragment(List<String> listDate, List<XueTangData> allDataList,
			Handler handler) {
		// Keeps references to the caller's lists rather than copies, so the owner and the adapter
		// work on the same lists.
		this.listDate = listDate;
		this.allDataList = allDataList;
		this.handler = handler;
	}

	/**
	 * Used by the framework to re-create the fragment (rotation, process restore); onCreate then
	 * takes the lists back from the state saved in onSaveInstanceState. The handler is not kept:
	 * LiShiShuJu puts a new instance with its own handler in place when it is created again.
	 */
	public BiaoGeFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on re-creation. Gson builds new lists here, so they are no longer the owner's
		// instances; otherwise the lists from the constructor stay.
		if (savedInstanceState != null) {
			listDate = CommonUtil.gson.fromJson(savedInstanceState.getString("listDate"),
					new TypeToken<List<String>>() {
					}.getType());
			allDataList = CommonUtil.gson.fromJson(savedInstanceState.getString("allDataList"),
					new TypeToken<List<XueTangData>>() {
					}.getType());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys and element types must match the TypeTokens used in onCreate, or the lists come
		// back wrong or null.
		outState.putString("listDate", CommonUtil.gson.toJson(listDate));
		outState.putString("allDataList", CommonUtil.gson.toJson(allDataList));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Preferences are read again each time the view is created, so a changed uid, token or
		// fname takes effect on the next view.
		shared = getActivity().getSharedPreferences("User",
				getActivity().MODE_PRIVATE);
		uid = shared.getString("uid", "");
		token = shared.getString("token", "");
		System.out.println("---biaogeuid>>>>>>>" + uid);
		fname = shared.getString("fname", "");
		System.out.println("---biaogefname>>>>>>>" + fname);
		view = inflater.inflate(R.layout.biaoge_date, container, false);
		// init looks views up in view, so it must run after inflation; the adapter is attached
		// only after init has found the ListView.
		init();
		adapter = new BiaoGeAdapter(listDate, allDataList, getActivity());
		lv_biaoGe.setAdapter(adapter);
		return view;
	}

	private void init() {

		lv_biaoGe = (ListView) view.findViewById(R.id.lv_biaoge);

		ll_start = (LinearLayout) view.findViewById(R.id.startdate_ll);
		
		//从缓存中取值显示
		SharedPreferences sp = getActivity().getSharedPreferences("biaoge",
				Context.MODE_PRIVATE);
		txt_start = (TextView) view.findViewById(R.id.startdate);
		txt_end = (TextView) view.findViewById(R.id.enddate);
		
		// Starts from the cached "biaoge" range if there is one, otherwise today and a week
		// earlier. Both views must hold "yyyy-MM-dd" text, because the click handlers cut year,
		// month and day out by position.
		txt_end.setText(sp.getString("end", CommonUtils.getDate(false)));
		txt_start.setText(sp.getString("start",CommonUtils.getBeforWeekDate(false))); 

		ll_start.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Kept so that a rejected choice can put the previous start text back.
				final String beginDate = txt_start.getText().toString();// 记录当前的开始时间,如果数据不对,还原为此时间
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						getActivity());

				final DatePicker dp = new DatePicker(getActivity());
				// Characters 0–4 give the year, 5–7 the month and 8–10 the day; for example a
				// month part "03" becomes picker month 2.
				int int_year = Integer.parseInt(txt_start.getText().toString()
						.substring(0, 4));
				// DatePicker的月份从0开始
				int int_month = Integer.parseInt(txt_start.getText().toString()
						.substring(5, 7)) - 1;
				int int_day = Integer.parseInt(txt_start.getText().toString()
						.substring(8, 10));
				// No change listener is set; the picker's values are read only when the positive
				// button is pressed.
				dp.init(int_year, int_month, int_day, null);
				dp.setCalendarViewShown(false);

				dialog.setTitle("选择开始日期：").setView(dp);
				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {

								year = dp.getYear();
								monthOfYear = dp.getMonth();
								dayOfMonth = dp.getDayOfMonth();

								// The four branches zero-pad month and day separately so the text
								// stays "yyyy-MM-dd"; for example month index 2 and day 9 give
								// "-03-09".
								if ((monthOfYear + 1) < 10 && dayOfMonth < 10) {
									txt_start.setText(year + "-" + "0"
											+ (monthOfYear + 1) + "-" + "0"
											+ dayOfMonth);
								} else if ((monthOfYear + 1) < 10
										&& dayOfMonth >= 10) {
									txt_start.setText(year + "-" + "0"
											+ (monthOfYear + 1) + "-"
											+ dayOfMonth);
								} else if ((monthOfYear + 1) >= 10
										&& dayOfMonth < 10) {
									txt_start.setText(year + "-"
											+ (monthOfYear + 1) + "-" + "0"
											+ dayOfMonth);
								} else if ((monthOfYear + 1) >= 10
										&& dayOfMonth >= 10) {
									txt_start.setText(year + "-"
											+ (monthOfYear + 1) + "-"
											+ dayOfMonth);
								}

								// Both ends are parsed again from the view texts; if parsing
								// fails, the calendar keeps the current time.
								Calendar calendar_start = Calendar
										.getInstance();
								try {
									calendar_start
											.setTime(new SimpleDateFormat(
													"yyyy-MM-dd").parse(txt_start
													.getText().toString()));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								long startTime = calendar_start
										.getTimeInMillis();

								Calendar calendar_end = Calendar.getInstance();
								try {
									calendar_end.setTime(new SimpleDateFormat(
											"yyyy-MM-dd").parse(txt_end
											.getText().toString()));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								long endTime = calendar_end.getTimeInMillis();

								// 时间未选择错误或者跨度超过一年,不让点击确认
								if (startTime > endTime) {
									Toast.makeText(BiaoGeFragment.this.getActivity(),
											"时间段选择错误", Toast.LENGTH_SHORT).show();
									txt_start.setText(beginDate);
								} else if ((endTime - startTime) / DateUtils.DAY_IN_MILLIS > 364) {
									Toast.makeText(BiaoGeFragment.this.getActivity(),
											"您选择的时间段过长", Toast.LENGTH_SHORT).show();
									txt_start.setText(beginDate);
								} else {
									// An accepted range is cached with commit, which writes
									// synchronously, before the fetch, so the stored dates always
									// match the last request.
									startDate = txt_start.getText().toString();
									endDate = txt_end.getText().toString();

									// 缓存时间,刷新表格时使用
									SharedPreferences shared = BiaoGeFragment.this
											.getActivity()
											.getSharedPreferences("biaoge",
													Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = shared
											.edit();
									editor.putString("start", txt_start
											.getText().toString());
									editor.putString("end", txt_end.getText()
											.toString());
									editor.commit();

									getStartEndData(startDate, endDate, uid,
											token);
								}
							}
						});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
							}
						});
				dialog.show();
			}
		});
		ll_end = (LinearLayout) view.findViewById(R.id.enddate_ll);
		ll_end.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Same flow as the start dialog, but it edits and restores the end date; this
				// dialog reuses the dp field instead of a local picker.
				final String beginDate = txt_end.getText().toString();
				dp = new DatePicker(getActivity());

				int int_year = Integer.parseInt(txt_end.getText().toString()
						.substring(0, 4));
				int int_month = Integer.parseInt(txt_end.getText().toString()
						.substring(5, 7)) - 1;
				int int_day = Integer.parseInt(txt_end.getText().toString()
						.substring(8, 10));
				dp.init(int_year, int_month, int_day, null);
				dp.setCalendarViewShown(false);

				AlertDialog.Builder dialog = new AlertDialog.Builder(
						getActivity());
				dialog.setTitle("选择结束日期：").setView(dp);
				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								year = dp.getYear();
								monthOfYear = dp.getMonth();
								dayOfMonth = dp.getDayOfMonth();

								if ((monthOfYear + 1) < 10 && dayOfMonth < 10) {
									txt_end.setText(year + "-" + "0"
											+ (monthOfYear + 1) + "-" + "0"
											+ dayOfMonth);
								} else if ((monthOfYear + 1) < 10
										&& dayOfMonth >= 10) {
									txt_end.setText(year + "-" + "0"
											+ (monthOfYear + 1) + "-"
											+ dayOfMonth);
								} else if ((monthOfYear + 1) >= 10
										&& dayOfMonth < 10) {
									txt_end.setText(year + "-"
											+ (monthOfYear + 1) + "-" + "0"
											+ dayOfMonth);
								} else if ((monthOfYear + 1) >= 10
										&& dayOfMonth >= 10) {
									txt_end.setText(year + "-"
											+ (monthOfYear + 1) + "-"
											+ dayOfMonth);
								}

								Calendar calendar_start = Calendar
										.getInstance();
								try {
									calendar_start
											.setTime(new SimpleDateFormat(
													"yyyy-MM-dd").parse(txt_start
													.getText().toString()));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								long startTime = calendar_start
										.getTimeInMillis();

								Calendar calendar_end = Calendar.getInstance();
								try {
									calendar_end.setTime(new SimpleDateFormat(
											"yyyy-MM-dd").parse(txt_end
											.getText().toString()));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								long endTime = calendar_end.getTimeInMillis();

								// 时间未选择错误或者跨度超过一年,不让点击确认
								if (startTime > endTime) {
									Toast.makeText(BiaoGeFragment.this.getActivity(),
											"时间段选择错误", Toast.LENGTH_SHORT).show();
									txt_end.setText(beginDate);
								} else if ((endTime - startTime) / DateUtils.DAY_IN_MILLIS > 364) {
									Toast.makeText(BiaoGeFragment.this.getActivity(),
											"您选择的时间段过长", Toast.LENGTH_SHORT).show();
									txt_end.setText(beginDate);
								} else {
									startDate = txt_start.getText().toString();
									endDate = txt_end.getText().toString();

									// 缓存时间,刷新表格时使用
									SharedPreferences shared = BiaoGeFragment.this
											.getActivity()
											.getSharedPreferences("biaoge",
													Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = shared
											.edit();
									editor.putString("start", txt_start
											.getText().toString());
									editor.putString("end", txt_end.getText()
											.toString());
									editor.commit();										
									getStartEndData(startDate, endDate, uid,
											token);
								}
							}
						});

				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
							}
						});

				dialog.show();
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	private void getDate() {
		Calendar calendar = Calendar.getInstance();

		try {
			calendar.setTime(new SimpleDateFormat("yy-MM-dd")
					.parse(startDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		long startTime = calendar.getTimeInMillis(); // 获取开始时间毫秒数

		try {
			calendar.setTime(new SimpleDateFormat("yy-MM-dd").parse(endDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		long endTime = calendar.getTimeInMillis(); // 获取结束时间毫秒数

		int ii = 0;

		// Walks from the end date back to the start date one day at a time and appends "MM-dd"
		// labels newest first. For example, the range 03-01 to 03-03 appends 03-03, 03-02, 03-01.
		while (startTime <= endTime) {
			String dateCur; // 当前时间
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd"); // 时间格式
			Date date = new Date(endTime); // 记录当前时间
			dateCur = format.format(date); // 调整格式

			String curDatePartner = dateCur.substring(5, 10);
			listDate.add(curDatePartner);

			endTime -= DateUtils.DAY_IN_MILLIS; // 1000*60*60*24
			ii++;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void getMoRenDate() {
		Calendar calendar = Calendar.getInstance();

		try {
			calendar.setTime(new SimpleDateFormat("yy-MM-dd")
					.parse(CommonUtils.getDate(false)));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		long endTime = calendar.getTimeInMillis(); // 获取结束时间毫秒数

		int ii = 0;

		while (ii < 7) {
			String dateCur; // 当前时间
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd"); // 时间格式
			Date date = new Date(endTime); // 记录当前时间
			dateCur = format.format(date); // 调整格式

			String curDatePartner = dateCur.substring(5, 10);
			listDate.add(curDatePartner);

			lastDate = dateCur; // 最后一天

			endTime -= DateUtils.DAY_IN_MILLIS; // 1000*60*60*24
			ii++;
		}
	}

	private void getStartEndData(String startDate, String endDate, String uid,
			String token) {
		// Sends only when a network is connected; otherwise it shows a toast and sends nothing.
		// The progress dialog opened here is not closed in this class.
		if (CommonUtils.isNetWorkConnected(getActivity())) {
			ClientParams params = new ClientParams();
			params.url = "manager/json/requestData.htm";
			ProgressUtil.show(getActivity(), "获取数据中……");
			// Builds JSON with single quotes, and turns the dates into whole days by adding
			// 00:00:00 to the start and 23:59:59 to the end.
			params.params = "jsondata={" + "'command':'getfmanydayvalue',"
					+ "'data':{" + "'uid': '" + uid + "'," + "'token': '"
					+ token + "'," + "'fname': '" + fname + "',"
					+ "'startdate': '" + startDate + " 00:00:00',"
					+ "'enddate': '" + endDate + " 23:59:59'" + "}" + "}";

			CommonUtil.log(TAG, params.toString());

			// The reply reaches the owner's handler as message 3.
			new NetTask(handler.obtainMessage(3), params).execute();
		} else {
			Toast.makeText(getActivity(), "无法访问网络", Toast.LENGTH_SHORT).show();
		}
	}
}
