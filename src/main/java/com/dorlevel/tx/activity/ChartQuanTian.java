/*
 * Shows one day's readings as a line chart, with the reading times along the x axis, inside a
 * support-library fragment. It also offers controls to pick a day or to step one day back or
 * forward. init binds the views and shows the last day kept in the quantian preferences, or today;
 * onCreateView then styles the chart and builds its data once from quanTianList. Each date control
 * stores the new day in those preferences and calls getData, which sends the request through
 * NetTask with a message from the handler given to the constructor. The reply therefore goes to
 * the handler's owner, and this class does not plot it. Only the reading list is kept in the saved
 * state.
 */
package com.dorlevel.tx.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.applib.pojo.XueTangData;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.dorlevel.tx.demo.util.ProgressUtil;
import com.dorlevel.tx.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChartQuanTian extends Fragment implements
		OnChartValueSelectedListener, Parcelable, View.OnClickListener {
	private View v;
	private DatePicker dp;
	/**
	 * The last day picked in the dialog; monthOfYear is DatePicker's zero-based month.
	 */
	private int year;
	private int monthOfYear;
	private int dayOfMonth;
	private ClientParams params;
	private TextView txt_xuanZeRiQi;
	private TextView txt_shangYiTian;
	private TextView txt_xiaYiTian;
	private TextView txt_dangTianRiQi;
	/**
	 * Editor of the quantian preferences, where nian, yue and ri hold the current day as strings.
	 * The month is 1-based, zero-padded after a day step but not after the picker.
	 */
	private SharedPreferences.Editor editor;
	LineChart qst = null;
	private String TAG = ChartQuanTian.class.getSimpleName();
	private SharedPreferences shared;
	/**
	 * The User preferences, holding the uid, token and fname used for requests.
	 */
	private SharedPreferences userShared;
	String uid, token, fname;
	List<XueTangData> quanTianList;
	/**
	 * getData takes its request messages from this handler; the no-argument constructor leaves it
	 * unset.
	 */
	private Handler handler;

	public ChartQuanTian(List<XueTangData> quanTianList, Handler handler) {
		this.quanTianList = quanTianList;
		this.handler = handler;
	}

	/**
	 * Used by the framework to re-create the fragment (rotation, process restore); onCreate then
	 * takes the readings back from the state saved in onSaveInstanceState. The handler is not kept:
	 * LiShiShuJu puts a new instance with its own handler in place when it is created again.
	 */
	public ChartQuanTian() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			quanTianList = CommonUtil.gson.fromJson(savedInstanceState.getString("list"),
					new TypeToken<List<XueTangData>>() {
					}.getType());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("list", CommonUtil.gson.toJson(quanTianList));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read here so that fname is set before any getData call builds its request.
		userShared = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		uid = userShared.getString("uid", "");
		token = userShared.getString("token", "");
		System.out.println("---quantianuid>>>>>>>" + uid);
		fname = userShared.getString("fname", "");
		System.out.println("---quantianfname>>>>>>>" + fname);
		v = inflater.inflate(R.layout.quantian, container, false);
		// Must run before the chart setup below, because it binds qst.
		init();
		// 设置Y轴是否从0开始
		qst.setStartAtZero(true);

		// 是否在折线点上显示数值
		qst.setDrawYValues(true);
		// 设置Y轴对应的各个刻度线(实线，虚线)表格
		qst.setDrawVerticalGrid(true);
		// X轴曲线对应的轴
		XLabels xLabels = qst.getXLabels();
		xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
		// 是否数据线坐标居中
		xLabels.setCenterXLabelText(false);
		// 数据间距，间隔
		xLabels.setSpaceBetweenLabels(3);
		// 避免首尾标签被裁剪
		xLabels.setAvoidFirstLastClipping(true);
		// X轴刻度数据的字体大小
		xLabels.setTextSize(10f);
		// No extra room around the plot: the chart lays out its own labels.
		qst.setOffsets(0f, 0f, 0, 0);
		// 边框
		qst.setDrawBorder(true);// 是否显示边框
		// 设置边框位置
		qst.setBorderPositions(new BarLineChartBase.BorderPosition[] { BarLineChartBase.BorderPosition.BOTTOM });
		// 是否显示Y轴【label值】【刻度值对应的能看到的值】(默认显示)

		qst.setDrawYLabels(true);
		// y轴表格线所对应的Y轴数据(左边的20，21，22 value值)
		YLabels yl = qst.getYLabels();
		yl.setPosition(YLabels.YLabelPosition.LEFT);
		// 是否以UNIT为单位，默认数值
		yl.setDrawUnitsInYLabel(true);
		// Y轴Label数据的个数
		yl.setLabelCount(10);
		// Y轴刻度数据的字体大小
		yl.setTextSize(18f);
		// 是否显示最上面的数据
		yl.setDrawTopYLabelEntry(true);

		// 是否显示整个视图条目
		qst.setDrawLegend(true);
		// y轴后面的文字

		qst.setUnit("");
		// 图表暂无数据的时候显示的值
		qst.setNoDataText("");
		// tips日期描述
		qst.setDescription("时间段");
		// 当没有数据时的文本描述
		qst.setNoDataTextDescription("");
		// 不绘制表格背景
		qst.setDrawGridBackground(false);
		// 允许点击高亮
		qst.setHighlightEnabled(true);

		// enable touch gestures
		qst.setTouchEnabled(true);

		// if disabled, scaling can be done on x- and y-axis separately
		qst.setPinchZoom(false);
		// 没有点击的阴影显示
		qst.setHighlightIndicatorEnabled(false);

		// 获取时间
		// 获取所有时间点
		ArrayList<String> Xvalues = new ArrayList<String>();
		// One x label per reading, taken from chars 11-16 of its time, the HH:mm part of a
		// yyyy-MM-dd HH:mm time; a shorter time string makes substring throw.
		for (int i = 0; i < quanTianList.size(); i++) {
			Xvalues.add(quanTianList.get(i).time.substring(11, 16));
		}
		// Two blank labels after the readings leave empty slots to the right of the last point.
		Xvalues.add("");
		Xvalues.add("");
		ArrayList<Entry> Yvalues = new ArrayList<Entry>();

		for (int i = 0; i < quanTianList.size(); i++) {
			// Each entry's x index is the reading's list position, the same order as the labels
			// above.
			Yvalues.add(new Entry(quanTianList.get(i).bSvalue, i));
		}

		LineDataSet Yvalueset = new LineDataSet(Yvalues, "血糖mol/L-时间段",
				Color.RED);
		Yvalueset.setLineWidth(2f);
		ArrayList<LineDataSet> XYvalueslist = new ArrayList<LineDataSet>();
		XYvalueslist.add(Yvalueset);
		LineData data = new LineData(Xvalues, XYvalueslist);
		// 折线点上显示数据的文字大小
		qst.setValueTextSize(15f);
		qst.setData(data);
		qst.setYRange(0f, 33f, true);

		// The zoom factor below is quanTianList.size() / 10 in integer math, times 2: 25 readings
		// give 4, and fewer than 10 give 0.
		qst.animateXY(2000, 2000);
		// 按数据量横向缩放
		qst.zoom(quanTianList.size() / 10 * 2, 0, 0, 0);
		return v;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {

	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex) {

	}

	@Override
	public void onNothingSelected() {

	}

	public List<XueTangData> getQuanTianList() {
		return quanTianList;
	}

	/**
	 * Replaces the field and redraws the chart; the plotted entries come from the list as it stood
	 * when onCreateView ran.
	 */
	public void setQuanTianList(List<XueTangData> quanTianList) {
		this.quanTianList = quanTianList;
		qst.invalidate();
	}

	/**
	 * Resets the zoom from onCreateView and any pinch zoom.
	 */
	public void huanyuan() {
		qst.fitScreen();
	}

	public void invalidate() {
		qst.invalidate();
	}

	@SuppressWarnings("unused")
	@SuppressLint("SimpleDateFormat")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.txt_xuanzeriqi:
			// 选择日期：显示时间选择控件

			android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(
					getActivity());
			final DatePicker dp = new DatePicker(getActivity());
			// Starts at the stored day. yue is 1-based in the preferences, so 1 is taken off for
			// DatePicker, and Integer.parseInt accepts both "3" and "03".
			dp.init(Integer.parseInt(shared.getString("nian", "2015")),
					Integer.parseInt(shared.getString("yue", "01")) - 1,
					Integer.parseInt(shared.getString("ri", "01")), null);
			dp.setCalendarViewShown(false);

			dialog.setTitle("选择开始日期：").setView(dp);

			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					year = dp.getYear();
					monthOfYear = dp.getMonth();
					dayOfMonth = dp.getDayOfMonth();
					Log.e(TAG,
							String.valueOf(monthOfYear));
					SharedPreferences shar = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
					// The date is not zero-padded: month index 2 and day 5 give a string ending in
					// -3-5, which the day-step parser also accepts.
					String date = year + "-" + (monthOfYear + 1) + "-"
							+ dayOfMonth;
					// Shown at once, so a press on the previous or next day steps from it.
					txt_dangTianRiQi.setText(date);
					// 发送网络请求
					getData(date, shar.getString("uid", ""),
							shar.getString("token", ""));
					// Stores the month 1-based, the form that the dialog and init read back.
					editor.putString("nian", Integer.toString(year));
					editor.putString("yue", Integer.toString(monthOfYear + 1));
					editor.putString("ri", Integer.toString(dayOfMonth));
					editor.commit();
				}
			});

			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();

				}
			});
			dialog.show();
			break;
		case R.id.txt_shangyitian:
			// 上一天
			Calendar calender = Calendar.getInstance();
			// Steps from the day shown; if that text fails to parse, the calendar keeps the
			// current time and the step starts from now.
			String beforDay = txt_dangTianRiQi.getText().toString();
			try {
				calender.setTime(new SimpleDateFormat("yyyy-MM-dd")
						.parse(beforDay));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 24 * 60 * 60 * 1000 is 86,400,000 ms, which fits in an int; the day moves by this
			// fixed span.
			long realDay = calender.getTimeInMillis() - 24 * 60 * 60 * 1000; // 以天为单位减少
			SimpleDateFormat simTempCls = new SimpleDateFormat("yyyy-MM-dd");
			Date d = new Date(realDay);
			// Formatting again gives a zero-padded yyyy-MM-dd, so the substrings at 0-4, 5-7 and 8
			// onward are the year, month and day.
			beforDay = simTempCls.format(d);
			// Shown at once, so a second press steps on from this day even before the reply.
			txt_dangTianRiQi.setText(beforDay);
			editor.putString("nian", beforDay.substring(0, 4));
			editor.putString("yue", beforDay.substring(5, 7));
			editor.putString("ri", beforDay.substring(8));
			editor.commit();
			// Rebuilt from the same parts, so the request date equals the formatted day.
			beforDay = new StringBuilder()
					.append(beforDay.substring(0, 4))
					.append("-")
					.append(beforDay.substring(5, 7))
					.append("-")
					.append(beforDay.substring(8)).toString();
			// 发送网络请求
			getData(beforDay, userShared.getString("uid", ""),
					userShared.getString("token", ""));
			break;
		case R.id.txt_xiayitian:
			// 下一天
			Calendar calender1 = Calendar.getInstance();
			// Same steps as the previous-day case, one day forward, with uid and token read fresh
			// from the User preferences.
			String afterDay = txt_dangTianRiQi.getText().toString();
			try {
				calender1.setTime(new SimpleDateFormat("yyyy-MM-dd")
						.parse(afterDay));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			long realDay2 = calender1.getTimeInMillis() + 24 * 60 * 60 * 1000; // 以天为单位添加
			SimpleDateFormat simTempCls2 = new SimpleDateFormat("yyyy-MM-dd");
			Date d2 = new Date(realDay2);
			afterDay = simTempCls2.format(d2);
			txt_dangTianRiQi.setText(afterDay);
			editor.putString("nian", afterDay.substring(0, 4));
			editor.putString("yue", afterDay.substring(5, 7));
			editor.putString("ri", afterDay.substring(8));
			editor.commit();
			afterDay = new StringBuilder().append(afterDay.substring(0, 4))
					.append("-").append(afterDay.substring(5, 7)).append("-")
					.append(afterDay.substring(8)).toString();
			// 发送网络请求
			SharedPreferences share = getActivity().getSharedPreferences(
					"User", Context.MODE_PRIVATE);
			getData(afterDay, share.getString("uid", ""),
					share.getString("token", ""));
			break;
		default:
			break;
		}
	}

	public void init() {
		txt_xuanZeRiQi = (TextView) v.findViewById(R.id.txt_xuanzeriqi);
		txt_xuanZeRiQi.setOnClickListener(this);
		txt_shangYiTian = (TextView) v.findViewById(R.id.txt_shangyitian);
		txt_shangYiTian.setOnClickListener(this);
		txt_xiaYiTian = (TextView) v.findViewById(R.id.txt_xiayitian);
		txt_xiaYiTian.setOnClickListener(this);
		txt_dangTianRiQi = (TextView) v.findViewById(R.id.txt_dangqianriqi);
		qst = (LineChart) v.findViewById(R.id.quantian_chartforscoreanalyseqst);
		qst.setOnChartValueSelectedListener(this);
		// The quantian preferences hold the current day; the editor is kept for the click
		// handlers.
		shared = getActivity().getSharedPreferences("quantian", Context.MODE_PRIVATE);
		editor = shared.edit();

		// Fallback when no day is stored: the year, month and day are cut from chars 0-4, 5-7 and
		// 8 onward of CommonUtils.getDate(false).
		String date = CommonUtils.getDate(false);
		txt_dangTianRiQi.setText(new StringBuilder(
				shared.getString("nian", date.substring(0, 4))).append("-")
				.append(shared.getString("yue", date.substring(5, 7)))
				.append("-").append(shared.getString("ri", date.substring(8)))
				.toString());
	}

	public void getData(final String date, String uid, String token) {
		// Without a connection, only a toast is shown and no request is sent.
		if (CommonUtils.isNetWorkConnected(getActivity())) {
			params = new ClientParams();
			params.url = "manager/json/requestData.htm";

			ProgressUtil.show(getActivity(), "获取数据中……");
			// The jsondata value is JSON-like text in single quotes with the values inserted as
			// they are. uid and token come from the caller, fname from the field set in
			// onCreateView, and datevalue is the date followed by 00:00:00.
			params.params = "jsondata={'command':'getfrienddayvalue'," + "'data':"
					+ "{'uid':'" + uid + "','token':'" + token + "',"
					+ "'fname':'" + fname + "','datevalue':'" + date
					+ " 00:00:00'" + "}}";

			CommonUtil.log(TAG, params.toString());
			// The reply is delivered as message 1 on handler; nothing in this class handles it.
			new NetTask(handler.obtainMessage(1), params).execute();
		} else {
			Toast.makeText(getActivity(), "无法访问网络", Toast.LENGTH_SHORT).show();
		}
	}
}
