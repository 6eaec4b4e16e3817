/*
 * Shows one person's blood-sugar history in three switchable views: a table, a chart view that
 * toggles between a single-day chart and six per-period range charts, and a third panel (rizhi)
 * that is shown first. The top RadioGroup rg and the chart RadioGroup rg_quxian switch panel
 * visibility and send requests through getOneDayData, getStartEndData and getBiaoGeData. Each request
 * posts a Message with its own what code to the shared handler, which parses the JSON reply and
 * swaps in new fragments built from freshly filled lists. Requests run with the uid and token
 * saved in the "User" preferences plus fname taken from the launching Intent. The dates come from
 * the start and end pickers, the "biaoge" preferences, or the current day.
 */
package com.dorlevel.tx.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.flingpage.DefinedScrollView;
import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.applib.pojo.XinQingData;
import com.dorlevel.tx.applib.pojo.XueTangData;
import com.dorlevel.tx.demo.net.Base;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.net.Return;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.dorlevel.tx.demo.util.ProgressUtil;
import com.dorlevel.tx.utils.CommonUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Holds all view, list and fragment state as fields, because handler branches and listener
 * callbacks share and replace them. The lists are rebuilt from each reply, and new fragment
 * instances are built from them rather than existing ones being updated.
 */
@SuppressLint("NewApi")
public class LiShiShuJu extends FragmentActivity implements
		View.OnClickListener {
	SharedPreferences preferences;
	String uid;
	String token;
	Intent intent;
	private FrameLayout tableContent;
	private FrameLayout rizhiContent;
	private FrameLayout xinqingContent;
	private FrameLayout chartContent;
	private FrameLayout chartContent_quantian;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private RadioGroup rg;
	private RadioGroup rg_quxian;
	private RadioButton rbtn_duiBi;
	private RadioButton rbtn_quanTian;
	private RadioButton rbtnTable;
	private RadioButton rbtnChart;
	private RadioButton rbtnrizhi;
	private RadioButton rbtxinqing;
	private LinearLayout llContent;
	private LinearLayout ll_date;
	/**
	 * Name of the person whose data is requested, sent as 'fname' in every request; it stays null
	 * when neither Intent flag "A" nor "B" equals 1.
	 */
	String fname;
	TextView tv1, tv2, tv3, tv4;
	private TextView txt_start = null;
	private TextView txt_end = null;
	private LinearLayout ll_start = null;
	private LinearLayout ll_end = null;
	private DatePicker dp;
	private int year;
	private SharedPreferences spf;
	private int monthOfYear;
	private int dayOfMonth;
	private LinearLayout.LayoutParams param;
	private Dialog dialog;
	private DefinedScrollView scrollView;
	private int pageCount = 0;
	private LayoutInflater inflater;
	private LinearLayout mLinearLayout;
	/**
	 * Range bounds handed to the six range-chart constructors; they are overwritten from
	 * txt_start/txt_end just before each range request.
	 */
	private String startDate = "                ";
	private String endDate = "            ";
	/**
	 * Replaced by the parsed reply in handler case 4; only entries whose time differs from the
	 * previous entry reach the chart.
	 */
	private List<XinQingData> xinQingList = new ArrayList<XinQingData>();
	// 设置格式
	private SimpleDateFormat format;
	private Date date;
	private String TAG = LiShiShuJu.class.getSimpleName();
	/**
	 * Backing list for the single-day ChartQuanTian; handler cases 0 and 1 clear it and refill it
	 * with one leading entry followed by the parsed readings.
	 */
	private List<XueTangData> quanTianList = new ArrayList<XueTangData>();
	/**
	 * The nine per-testType lists below are refilled together by handler case 2, one list per
	 * testType value 0 to 8.
	 */
	private List<XueTangData> lingChenList = new ArrayList<XueTangData>();
	private List<XueTangData> zaoCanQianList = new ArrayList<XueTangData>();
	private List<XueTangData> zaoCanHouList = new ArrayList<XueTangData>();
	private List<XueTangData> wuCanQianList = new ArrayList<XueTangData>();
	private List<XueTangData> wuCanHouList = new ArrayList<XueTangData>();
	private List<XueTangData> wanCanQianList = new ArrayList<XueTangData>();
	private List<XueTangData> wanCanHouList = new ArrayList<XueTangData>();
	private List<XueTangData> shuiQianList = new ArrayList<XueTangData>();
	private List<XueTangData> suiJiList = new ArrayList<XueTangData>();
	/**
	 * Last parsed single-day reply; cases 0 and 1 copy its first bSvalue into the leading chart
	 * entry.
	 */
	private List<XueTangData> listData = new ArrayList<XueTangData>();
	/**
	 * Every reading of the last range reply, fed unsorted to BiaoGeFragment and split by testType
	 * in case 2.
	 */
	private List<XueTangData> allDataList = new ArrayList<XueTangData>();
	/**
	 * Seven "MM-dd" labels, newest first, that getMoRenDate fills once in onCreate for
	 * BiaoGeFragment.
	 */
	private List<String> listDate = new ArrayList<String>();
	/**
	 * These six ints are read once, at construction, from fixed character positions of the two
	 * date strings: year from 0–4, month from 5–7, day from 8–10.
	 */
	private int start_month = Integer.parseInt(CommonUtils.getBeforWeekDate(
			false).substring(5, 7));
	private int start_mday = Integer.parseInt(CommonUtils.getBeforWeekDate(
			false).substring(8, 10));
	private int start_myear = Integer.parseInt(CommonUtils.getBeforWeekDate(
			false).substring(0, 4));
	private int end_month = Integer.parseInt(CommonUtils.getDate(false)
			.substring(5, 7));
	private int end_mday = Integer.parseInt(CommonUtils.getDate(false)
			.substring(8, 10));
	private int end_myear = Integer.parseInt(CommonUtils.getDate(false)
			.substring(0, 4));
	private ChartQuanTian quantian;
	private Fragment lingchen;
	private Fragment shuiqian;
	private Fragment wancanqian;
	private Fragment wancanhou;
	private Fragment wucanqian;
	private Fragment wucanhou;
	private Fragment zaocanqian;
	private Fragment zaocanhou;
	private Fragment suiji;
	private Fragment xinQing;
	private Fragment rizhi;
	private Fragment biaoGe;
	/**
	 * Full yyyy-MM-dd of the oldest label that getMoRenDate or getXiangChaDate produced last; it
	 * serves as the default table start date.
	 */
	private String lastDate;
	private SharedPreferences.Editor editor;
	/**
	 * Gates the rizhi fragment replace in onCreate and in the btnrizhi branch; nothing in this
	 * class sets it to true.
	 */
	private boolean isXinQingIn = false;
	/**
	 * True until the first switch to rbn_duibi, which adds the six range fragments once; later
	 * switches only hide the single-day chart.
	 */
	private boolean isFirstDuiBi = true;

	/**
	 * Reads the login values and the target name, sets the initial panel visibility, installs the
	 * table, rizhi and single-day fragments, then wires the two RadioGroups.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_glucose);
		preferences = getSharedPreferences("User", MODE_PRIVATE);
		uid = preferences.getString("uid", "");
		token = preferences.getString("token", "");
		System.out.println("--->>lishishujuuid<>>>" + uid);
		intent = getIntent();
		// Both flags default to -1. When both equal 1, "patientName" wins because it is assigned
		// second.
		int fromFriend = intent.getIntExtra("A", -1);
		int fromPatient = intent.getIntExtra("B", -1);
		if (fromFriend == 1) {
			fname = intent.getStringExtra("userId");
		}
		if (fromPatient == 1) {
			fname = intent.getStringExtra("patientName");
		}

		System.out.println("--->>lishishuju<>>>" + fname);

		// Saves fname to the "User" preferences with commit(), which writes synchronously before
		// init() continues.
		SharedPreferences.Editor editor1 = preferences.edit();
		editor1.putString("fname", fname);
		editor1.commit();
		init();
		// Only the rizhi panel starts visible; the chart selector and the six-chart strip stay
		// hidden until the chart button is checked.
		chartContent_quantian.setVisibility(View.GONE);
		intent = getIntent();
		// 第一次进入:
		rg_quxian.setVisibility(View.GONE);
		llContent.setVisibility(View.GONE);
		rbtnrizhi.setSelected(true);
		rizhiContent.setVisibility(View.VISIBLE);
		chartContent.setVisibility(View.GONE);
		tableContent.setVisibility(View.GONE);
		tv1.setBackgroundColor(getResources().getColor(R.color.title));

		// Seeds "isFirst" as true only while it is missing or still true. The chart branch reads
		// it with default false, so this write is what lets the tip dialog appear on the first
		// chart visit.
		spf = getSharedPreferences("chartTiShI", MODE_PRIVATE);
		if (spf.getBoolean("isFirst", true)) {
			spf = getSharedPreferences("chartTiShI", MODE_PRIVATE);
			editor = spf.edit();
			editor.putBoolean("isFirst", true);
			editor.commit();
		}

		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		quantian = new ChartQuanTian(quanTianList, handler);
		rizhi = new RiZhiFragment();
		// Must run before BiaoGeFragment is built, because it fills listDate and sets lastDate,
		// which the table uses.
		getMoRenDate();
		biaoGe = new BiaoGeFragment(listDate, allDataList, handler);
		fragmentTransaction.replace(R.id.tablecontent, biaoGe, "biaoge");
		// isXinQingIn stays false here, so the rizhi fragment is always installed on creation.
		if (!isXinQingIn) {
			fragmentTransaction.replace(R.id.rizhicontent, rizhi, "rizhi");
		}
		fragmentTransaction.replace(R.id.chartcontent_quantian, quantian,
				"quantian");
		fragmentTransaction.commit();

		// Switches the chart area between the single-day chart and the scrolling strip of six
		// range charts.
		rg_quxian
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Builds fresh range fragments from the current lists and the
						// startDate/endDate fields on every change. Only the first duibi switch
						// actually adds them; otherwise they are discarded.
						lingchen = new ChartLingChen(lingChenList, startDate,
								endDate);
						suiji = new ChartSuiJi(suiJiList, startDate, endDate);
						zaocanqian = new ChartZaoCan(zaoCanQianList,
								zaoCanHouList, startDate, endDate);
						wucanqian = new ChartWuCan(wuCanQianList, wuCanHouList,
								startDate, endDate);
						wancanqian = new ChartWanCan(wanCanQianList,
								wanCanHouList, startDate, endDate);
						shuiqian = new ChartShuiQian(shuiQianList, startDate,
								endDate);
						switch (checkedId) {
						// Shows the single-day container and rebuilds ChartQuanTian from
						// quanTianList as it stands, without a new request.
						case R.id.rbn_quantian:
							chartContent_quantian.setVisibility(View.VISIBLE);
							llContent.setVisibility(View.GONE);
							scrollView.setVisibility(View.GONE);
							rbtn_quanTian.setTextColor(getResources()
									.getColor(R.color.title));
							rbtn_duiBi.setTextColor(getResources().getColor(
									R.color.blacktext));
							fragmentManager = getSupportFragmentManager();
							fragmentTransaction = fragmentManager
									.beginTransaction();
							quantian = new ChartQuanTian(quanTianList, handler);
							fragmentTransaction.replace(
									R.id.chartcontent_quantian, quantian,
									"quantian");
							fragmentTransaction.commit();
							break;

						// Reveals the six-chart strip. The current picker text then becomes the
						// range, and getStartEndData asks for it; its reply (case 2) replaces all
						// six fragments.
						case R.id.rbn_duibi:
							chartContent_quantian.setVisibility(View.GONE);
							scrollView.setVisibility(View.VISIBLE);
							rg_quxian.setVisibility(View.VISIBLE);
							llContent.setVisibility(View.VISIBLE);
							rbtn_quanTian.setTextColor(getResources().getColor(
									R.color.blacktext));
							rbtn_duiBi.setTextColor(getResources().getColor(
									R.color.title));
							fragmentManager = getSupportFragmentManager();
							fragmentTransaction = fragmentManager
									.beginTransaction();
							// add is used only once; a second add into the same containers would
							// stack duplicate fragments.
							if (isFirstDuiBi) {
								fragmentTransaction.add(
										R.id.controllingchen_ll, lingchen,
										"lingchen");
								fragmentTransaction.add(R.id.controlkongfu_ll,
										suiji, "suiji");
								fragmentTransaction.add(
										R.id.controlzaocanqian_ll, zaocanqian,
										"zaocanqian");
								fragmentTransaction.add(
										R.id.controlwucanqian_ll, wucanqian,
										"wucanqian");
								fragmentTransaction.add(
										R.id.controlwancanqian_ll, wancanqian,
										"wancanqian");
								fragmentTransaction.add(
										R.id.controlshuiqian_ll, shuiqian,
										"shuiqian");
								isFirstDuiBi = false;
							}
							// Hides rather than removes the single-day fragment. The rbn_quantian
							// branch replaces it with a new instance anyway.
							fragmentTransaction.hide(quantian);
							fragmentTransaction.commit();
							// 请求六个子项的数据,
							startDate = txt_start.getText().toString();
							endDate = txt_end.getText().toString();
							SharedPreferences currUser = getSharedPreferences(
									"User", MODE_PRIVATE);
							getStartEndData(startDate, endDate,
									currUser.getString("uid", ""),
									currUser.getString("token", ""));
							// Builds the six pages of scrollView on the first visit; case 2 calls it
							// again when the reply arrives.
							setupView();
							break;
						}
					}

				});

		// Top-level tab switcher. Each branch sets which of the five FrameLayouts and the chart
		// selector are visible, and recolours the button texts and tv1–tv3.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {

				case R.id.btnrizhi:
					// The rizhi fragment is replaced only when isXinQingIn is set; otherwise the
					// instance from onCreate is reused.
					if (isXinQingIn) {
						fragmentManager = getSupportFragmentManager();
						fragmentTransaction = fragmentManager
								.beginTransaction();
						fragmentTransaction.replace(R.id.rizhicontent, rizhi,
								"rizhi");
						fragmentTransaction.commit();
					}
					llContent.setVisibility(View.GONE);
					rizhiContent.setVisibility(View.VISIBLE);
					chartContent.setVisibility(View.GONE);
					chartContent_quantian.setVisibility(View.GONE);
					tableContent.setVisibility(View.GONE);
					xinqingContent.setVisibility(View.GONE);
					rg_quxian.setVisibility(View.GONE);
					rbtnrizhi.setTextColor(getResources().getColor(
							R.color.title));
					rbtnChart.setTextColor(getResources().getColor(
							R.color.blacktext));
					rbtnTable.setTextColor(getResources().getColor(
							R.color.blacktext));
					tv1.setBackgroundColor(getResources()
							.getColor(R.color.title));
					tv2.setBackgroundColor(getResources().getColor(R.color.gray));
					tv3.setBackgroundColor(getResources().getColor(R.color.gray));
					break;
				// Requests the table range stored under "biaoge". It falls back to lastDate (six
				// days before today after getMoRenDate) and today, and the reply arrives as case
				// 3.
				case R.id.btntable:
					SharedPreferences sharedPreferences = getSharedPreferences(
							"biaoge", MODE_PRIVATE);
					SharedPreferences user = getSharedPreferences("User",
							MODE_PRIVATE);
					getBiaoGeData(sharedPreferences.getString("start", lastDate),
							sharedPreferences.getString("end",
									CommonUtils.getDate(false)),
							user.getString("uid", ""),
							user.getString("token", ""));
					llContent.setVisibility(View.GONE);
					rizhiContent.setVisibility(View.GONE);
					tableContent.setVisibility(View.VISIBLE);
					chartContent.setVisibility(View.GONE);
					chartContent_quantian.setVisibility(View.GONE);
					xinqingContent.setVisibility(View.GONE);
					rg_quxian.setVisibility(View.GONE);
					rbtnTable.setTextColor(getResources()
							.getColor(R.color.title));
					rbtnrizhi.setTextColor(getResources().getColor(
							R.color.blacktext));
					rbtnChart.setTextColor(getResources().getColor(
							R.color.blacktext));
					tv1.setBackgroundColor(getResources().getColor(R.color.gray));
					tv2.setBackgroundColor(getResources()
							.getColor(R.color.title));
					tv3.setBackgroundColor(getResources().getColor(R.color.gray));

					break;
				// Requests one day's readings (case 0), forces the single-day option on, and on
				// the first visit shows a full-screen tip dialog.
				case R.id.btnchart:

					/* 点击图表、折线,获取当天的数据 */
					SharedPreferences currentUser = getSharedPreferences(
							"User", MODE_PRIVATE);
					scrollView.setVisibility(View.GONE);
					SharedPreferences sp = getSharedPreferences("quantian",
							MODE_PRIVATE);
					String today = CommonUtils.getDate(false);
					String date = sp
							.getString("nian", today.substring(0, 4))
							+ "-"
							+ sp.getString("yue", today.substring(5, 7))
							+ "-" + sp.getString("ri", today.substring(8));
					// The request uses CommonUtils.getDate(true), not the date assembled just
					// above from the "quantian" preferences.
					getOneDayData(CommonUtils.getDate(true),
							currentUser.getString("uid", ""),
							currentUser.getString("token", ""));
					// setChecked fires rg_quxian's listener only if the button wasn't already
					// checked. That listener's rbn_quantian branch then rebuilds the single-day
					// chart.
					rbtn_quanTian.setChecked(true);
					rg_quxian.setVisibility(View.VISIBLE);
					llContent.setVisibility(View.GONE);
					chartContent_quantian.setVisibility(View.VISIBLE);
					rizhiContent.setVisibility(View.GONE);
					tableContent.setVisibility(View.GONE);
					chartContent.setVisibility(View.VISIBLE);
					xinqingContent.setVisibility(View.GONE);
					rbtnChart.setTextColor(getResources()
							.getColor(R.color.title));
					rbtnrizhi.setTextColor(getResources().getColor(
							R.color.blacktext));
					rbtnTable.setTextColor(getResources().getColor(
							R.color.blacktext));
					tv1.setBackgroundColor(getResources().getColor(R.color.gray));
					tv2.setBackgroundColor(getResources().getColor(R.color.gray));
					tv3.setBackgroundColor(getResources()
							.getColor(R.color.title));

					// After the onCreate seed, this is true exactly once. Writing false here keeps
					// the tip from showing again.
					spf = getSharedPreferences("chartTiShI", MODE_PRIVATE);
					if (spf.getBoolean("isFirst", false)) {
						spf = getSharedPreferences("chartTiShI", MODE_PRIVATE);
						SharedPreferences.Editor editor = spf.edit();
						editor.remove("isFirst");
						editor.putBoolean("isFirst", false);
						editor.commit();
						dialog = new Dialog(LiShiShuJu.this,
								R.style.Dialog_Fullscreen);
						dialog.setContentView(R.layout.charttishi);
						dialog.show();
						RelativeLayout rl = (RelativeLayout) dialog
								.findViewById(R.id.chattishi_rl);
						ImageView ivshanghua = (ImageView) dialog
								.findViewById(R.id.ivNavigater_center);
						ImageView ivshuangji = (ImageView) dialog
								.findViewById(R.id.ivNavigater_top);
						// All three views route to this activity's onClick, which dismisses this
						// dialog; tapping anywhere on the tip closes it.
						rl.setOnClickListener(LiShiShuJu.this);
						ivshanghua.setOnClickListener(LiShiShuJu.this);
						ivshuangji.setOnClickListener(LiShiShuJu.this);
					}

					break;
				}
			}
		});
	}

	/**
	 * Runs on the main thread and dispatches on msg.what: 0 is a single-day reply, 1 rebuilds the
	 * single-day chart, 2 is a range reply for the six charts, 3 is a range reply for the table,
	 * and 4 is the xinqing reply. msg.obj is cast to Base with no type check, so every sender must
	 * attach one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Base carries an HTTP responseCode and a raw content string; Return wraps the result
			// flag "0", "1" or "2" and a JSON data element.
			Base obj = (Base) msg.obj;
			switch (msg.what) {
			// Single-day reply from getOneDayData. A non-200 code or empty content only shows a
			// toast and hides the progress dialog.
			case 0:
				if (obj.responseCode == 200) {
					if (!TextUtils.isEmpty(obj.content)) {
						Return ret = CommonUtil.gson.fromJson(obj.content,
								Return.class);
						// A null parse or a JSON null data field hides the progress dialog and
						// returns at once, skipping super.handleMessage().
						if (ret == null || JsonNull.INSTANCE.equals(ret.data)) {
							ProgressUtil.hide();
							CommonUtil.showToast(LiShiShuJu.this,
									"获取全天数据失败");
							System.out.println("解析的数据为空");
							return;
						}
						// Result "1" carries the readings. "0" and "2" only show a toast, leaving
						// the previous chart in place.
						if ("1".equals(ret.result)) {
							ProgressUtil.hide();
							Type myType = new TypeToken<List<XueTangData>>() {
							}.getType();
							listData = CommonUtil.gson.fromJson(ret.data,
									myType);
							// The chart gets one extra leading entry. Its bSvalue copies the first
							// reading, or keeps its default when the list is empty, and its time
							// is a fixed string. Example: readings 6.1 and 7.4 give a three-entry
							// list, 6.1, 6.1, 7.4.
							XueTangData data = new XueTangData();
							if (listData.size() != 0)
								data.bSvalue = listData.get(0).bSvalue;
							data.time = "                    ";
							quanTianList.clear();
							quanTianList.add(data);
							quanTianList.addAll(listData);
							quantian = new ChartQuanTian(quanTianList, handler);
							fragmentManager = getSupportFragmentManager();
							fragmentTransaction = fragmentManager
									.beginTransaction();
							fragmentTransaction.replace(
									R.id.chartcontent_quantian, quantian,
									"quantian");
							fragmentTransaction.commit();
						} else if ("0".equals(ret.result)) {
							ProgressUtil.hide();
							Toast.makeText(LiShiShuJu.this, "当天没有任何数据",
									Toast.LENGTH_SHORT).show();

						} else if ("2".equals(ret.result)) {
							ProgressUtil.hide();
							Toast.makeText(LiShiShuJu.this, "用户未登录",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						ProgressUtil.hide();
						Toast.makeText(LiShiShuJu.this, "访问服务器失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					ProgressUtil.hide();
					Toast.makeText(LiShiShuJu.this, "访问服务器失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Same parse as case 0, but every branch except the null-data return still installs a
			// chart. On failure it is a one-entry zero-valued list, so the old chart is always
			// replaced.
			case 1:
				if (obj.responseCode == 200) {
					if (!TextUtils.isEmpty(obj.content)) {
						// Cleared before parsing, so even the early return leaves the chart's
						// backing list empty.
						quanTianList.clear();
						Return ret = CommonUtil.gson.fromJson(obj.content,
								Return.class);
						if (ret == null || JsonNull.INSTANCE.equals(ret.data)) {
							ProgressUtil.hide();
							CommonUtil.showToast(LiShiShuJu.this, "获取数据失败");
							System.out.println("解析的数据为空");
							return;
						}
						try {
							fragmentManager = getSupportFragmentManager();
							fragmentTransaction = fragmentManager
									.beginTransaction();
							if ("1".equals(ret.result)) {
								ProgressUtil.hide();
								Type myType = new TypeToken<List<XueTangData>>() {
								}.getType();
								listData = CommonUtil.gson
										.fromJson(ret.data, myType);
								XueTangData data = new XueTangData();
								// An empty day shows a toast and gives the leading entry bSvalue
								// 0.0f. With readings, it copies the first one.
								if (listData.size() <= 0) {
									Toast.makeText(LiShiShuJu.this, "当天没有数据",
											Toast.LENGTH_SHORT).show();
									data.bSvalue = 0.0f;
								} else {
									data.bSvalue = listData.get(0).bSvalue;
								}
								data.time = "                ";
								// testType 9 lies outside 0 to 8, the values case 2 sorts on.
								data.testType = 9;
								quanTianList.add(data);
								quanTianList.addAll(listData);
								quantian = new ChartQuanTian(quanTianList,
										handler);
								fragmentTransaction.replace(
										R.id.chartcontent_quantian, quantian,
										"quantian");
								fragmentTransaction.commit();
							} else if ("0".equals(ret.result)) {
								ProgressUtil.hide();
								quanTianList.clear();
								XueTangData data = new XueTangData();
								data.bSvalue = 0.0f;
								data.time = "                 ";
								quanTianList.add(data);
								fragmentManager = getSupportFragmentManager();
								fragmentTransaction = fragmentManager
										.beginTransaction();
								quantian = new ChartQuanTian(quanTianList,
										handler);
								fragmentTransaction.replace(
										R.id.chartcontent_quantian, quantian,
										"quantian");
								fragmentTransaction.commit();
								Toast.makeText(LiShiShuJu.this, "当天没有任何数据",
										Toast.LENGTH_SHORT).show();
							} else if ("2".equals(ret.result)) {
								ProgressUtil.hide();
								quanTianList.clear();
								fragmentManager = getSupportFragmentManager();
								fragmentTransaction = fragmentManager
										.beginTransaction();
								XueTangData data = new XueTangData();
								data.bSvalue = 0.0f;
								data.time = "                 ";
								quanTianList.add(data);
								quantian = new ChartQuanTian(quanTianList,
										handler);
								fragmentTransaction.replace(
										R.id.chartcontent_quantian, quantian,
										"quantian");
								fragmentTransaction.commit();
								Toast.makeText(LiShiShuJu.this, "用户未登录",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						ProgressUtil.hide();
						quanTianList.clear();
						fragmentManager = getSupportFragmentManager();
						fragmentTransaction = fragmentManager
								.beginTransaction();
						XueTangData data = new XueTangData();
						data.bSvalue = 0.0f;
						data.time = "                 ";
						quanTianList.add(data);
						quantian = new ChartQuanTian(quanTianList, handler);
						fragmentTransaction.replace(
								R.id.chartcontent_quantian, quantian,
								"quantian");
						fragmentTransaction.commit();

						Toast.makeText(LiShiShuJu.this, "访问服务器失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Non-200 responses get the same one-entry zero-valued chart as the
					// empty-content branch above.
					ProgressUtil.hide();
					quanTianList.clear();
					XueTangData data = new XueTangData();
					data.bSvalue = 0.0f;
					data.time = "                 ";
					quanTianList.add(data);
					fragmentManager = getSupportFragmentManager();
					fragmentTransaction = fragmentManager
							.beginTransaction();
					quantian = new ChartQuanTian(quanTianList, handler);
					fragmentTransaction.replace(
							R.id.chartcontent_quantian, quantian,
							"quantian");
					fragmentTransaction.commit();
					Toast.makeText(LiShiShuJu.this, "访问服务器失败",
							Toast.LENGTH_SHORT).show();
				}
				break;

			// Range reply for the six per-period charts. It also rebuilds the table from the same
			// readings.
			case 2:// 6个生理事件的图表------------------------------------
				if (obj.responseCode == 200) {
					if (!TextUtils.isEmpty(obj.content)) {
						Return ret = CommonUtil.gson.fromJson(obj.content,
								Return.class);
						if (ret == null || JsonNull.INSTANCE.equals(ret.data)) {
							ProgressUtil.hide();
							CommonUtil.showToast(LiShiShuJu.this, "获取数据失败");
							System.out.println("解析的数据为空");
							return;
						}
						try {
							/**"0":"早餐前","1":"早餐后","2":"午餐前","3":"午餐后","4":"晚餐前","5":"晚餐后","6":"随机",*/
							/** "7": "睡前","8":"凌晨"*/
							if ("1".equals(ret.result)) {
								ProgressUtil.hide();
								// Cleared and then reassigned to a new parsed list, so the
								// BiaoGeFragment built earlier keeps its own reference.
								allDataList.clear();
								Type myType = new TypeToken<List<XueTangData>>() {
								}.getType();
								allDataList = CommonUtil.gson.fromJson(
										ret.data, myType);
								lingChenList.clear();
								zaoCanQianList.clear();
								zaoCanHouList.clear();
								wuCanQianList.clear();
								wuCanHouList.clear();
								wanCanQianList.clear();
								wanCanHouList.clear();
								shuiQianList.clear();
								suiJiList.clear();
								// The initial value can't equal a 10-character date prefix, so the
								// first random reading is always kept.
								String suiJiLastDate = "1";
								for (XueTangData xueTangData : allDataList) {
									switch (xueTangData.testType) {
									case 0:
										zaoCanQianList.add(xueTangData);
										break;
									case 1:
										zaoCanHouList.add(xueTangData);
										break;
									case 2:
										wuCanQianList.add(xueTangData);
										break;
									case 3:
										wuCanHouList.add(xueTangData);
										break;
									case 4:
										wanCanQianList.add(xueTangData);
										break;
									case 5:
										wanCanHouList.add(xueTangData);
										break;
									// Keeps only the first random reading of each run of equal
									// date prefixes. This assumes same-day readings arrive next to
									// each other. Example: times on day A, day A, day B keep the
									// first and the third.
									case 6:// 随机 ---一天最多一个值
										if (!xueTangData.time.substring(0, 10)
												.equals(suiJiLastDate)) {
											suiJiList.add(xueTangData);
											suiJiLastDate = xueTangData.time
													.substring(0, 10);
										}
										break;
									case 7:
										shuiQianList.add(xueTangData);
										break;
									case 8:
										lingChenList.add(xueTangData);
										break;
									}
								}
								// One transaction replaces the table and all six chart containers,
								// so they switch together when it commits.
								fragmentManager = getSupportFragmentManager();
								fragmentTransaction = fragmentManager
										.beginTransaction();
								// The table gets listDate (the seven labels from onCreate), not
								// labels for the chosen range; case 3 is the path that uses range
								// labels.
								biaoGe = new BiaoGeFragment(listDate,
										allDataList, handler);
								lingchen = new ChartLingChen(lingChenList,
										startDate, endDate);
								suiji = new ChartSuiJi(suiJiList, startDate,
										endDate);
								zaocanqian = new ChartZaoCan(zaoCanQianList,
										zaoCanHouList, startDate, endDate);
								wucanqian = new ChartWuCan(wuCanQianList,
										wuCanHouList, startDate, endDate);
								wancanqian = new ChartWanCan(wanCanQianList,
										wanCanHouList, startDate, endDate);
								shuiqian = new ChartShuiQian(shuiQianList,
										startDate, endDate);
								fragmentTransaction.replace(R.id.tablecontent,
										biaoGe, "biaoge");
								fragmentTransaction.replace(
										R.id.controllingchen_ll, lingchen,
										"lingchen");
								fragmentTransaction.replace(
										R.id.controlkongfu_ll, suiji, "suiji");
								fragmentTransaction.replace(
										R.id.controlzaocanqian_ll, zaocanqian,
										"zaocanqian");
								fragmentTransaction.replace(
										R.id.controlwucanqian_ll, wucanqian,
										"wucanqian");
								fragmentTransaction.replace(
										R.id.controlwancanqian_ll, wancanqian,
										"wancanqian");
								fragmentTransaction.replace(
										R.id.controlshuiqian_ll, shuiqian,
										"shuiqian");
								fragmentTransaction.commit();
								// The pages for the charts just installed are built by now, so this
								// adds none.
								setupView();
							} else if ("0".equals(ret.result)) {
								ProgressUtil.hide();
								Toast.makeText(LiShiShuJu.this, "当天没有任何数据",
										Toast.LENGTH_SHORT).show();
							} else if ("2".equals(ret.result)) {
								ProgressUtil.hide();
								Toast.makeText(LiShiShuJu.this, "用户未登录",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}
					} else {
						ProgressUtil.hide();
						Toast.makeText(LiShiShuJu.this, "访问服务器失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					ProgressUtil.hide();
					Toast.makeText(LiShiShuJu.this, "访问服务器失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Table reply from getBiaoGeData. A non-200 code only shows a toast and hides the progress
			// dialog, as in the other cases; its body need not be JSON.
			case 3:
				if (obj.responseCode != 200) {
					ProgressUtil.hide();
					Toast.makeText(LiShiShuJu.this, "访问服务器失败",
							Toast.LENGTH_SHORT).show();
					break;
				}
				Return ret = CommonUtil.gson.fromJson(obj.content,
						Return.class);
				if (ret == null || JsonNull.INSTANCE.equals(ret.data)) {
					ProgressUtil.hide();
					CommonUtil.showToast(LiShiShuJu.this, "获取数据失败");
					System.out.println("解析的数据为空");
					return;
				}
				try {
					if ("1".equals(ret.result)) {
						ProgressUtil.hide();
						Type myType = new TypeToken<List<XueTangData>>() {
						}.getType();
						allDataList = CommonUtil.gson.fromJson(ret.data,
								myType);
						fragmentManager = getSupportFragmentManager();
						fragmentTransaction = fragmentManager
								.beginTransaction();
						SharedPreferences sharedPreferences = getSharedPreferences(
								"biaoge", MODE_PRIVATE);
						// Rebuilds the labels from the same "biaoge" start/end the request used,
						// with the same defaults. Example: a start three days before the end gives
						// four labels, newest first. This call also overwrites lastDate.
						biaoGe = new BiaoGeFragment(getXiangChaDate(
								sharedPreferences.getString("start", lastDate),
								sharedPreferences.getString("end",
										CommonUtils.getDate(false))),
								allDataList, handler);
						fragmentTransaction.replace(R.id.tablecontent, biaoGe,
								"biaoge");
						fragmentTransaction.commit();

					} else if ("0".equals(ret.result)) {
						ProgressUtil.hide();
						Toast.makeText(LiShiShuJu.this, "当天没有任何数据",
								Toast.LENGTH_SHORT).show();
					} else if ("2".equals(ret.result)) {
						ProgressUtil.hide();
						Toast.makeText(LiShiShuJu.this, "用户未登录",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// xinqing reply, requested by getXinQing. Non-200 and empty-content branches return
			// before super.handleMessage().
			case 4: // 心情数据
				if (obj.responseCode == 200) {
					if (!TextUtils.isEmpty(obj.content)) {

						System.out.println(obj.content);
						Return retur = CommonUtil.gson.fromJson(obj.content,
								Return.class);
						if (retur == null
								|| JsonNull.INSTANCE.equals(retur.data)) {
							ProgressUtil.hide();
							CommonUtil.showToast(LiShiShuJu.this, "获取数据失败");
							System.out.println("解析的数据为空");
							return;
						}
						try {
							if ("1".equals(retur.result)) {
								ProgressUtil.hide();
								Type myType = new TypeToken<List<XinQingData>>() {
								}.getType();
								xinQingList = CommonUtil.gson.fromJson(
										retur.data, myType);
								// Keeps the first entry of each run of equal time strings.
								// Example: times T1, T1, T2, T1 keep three entries, because only
								// adjacent repeats are dropped.
								List<XinQingData> list = new ArrayList<XinQingData>();
								String time = "";
								for (XinQingData xinQingData : xinQingList) {
									if (!time.equals(xinQingData.time)) {
										list.add(xinQingData);
										time = xinQingData.time;
									}
								}
								fragmentManager = getSupportFragmentManager();
								fragmentTransaction = fragmentManager
										.beginTransaction();
								xinQing = new ChartXinQing(list);
								fragmentTransaction.replace(
										R.id.xinqingcontent, xinQing, "xinqing");
								fragmentTransaction.commit();
							} else if ("0".equals(retur.result)) {
								ProgressUtil.hide();
								Toast.makeText(LiShiShuJu.this, "当天没有任何数据",
										Toast.LENGTH_SHORT).show();
							} else if ("2".equals(retur.result)) {
								ProgressUtil.hide();
								Toast.makeText(LiShiShuJu.this, "用户未登录",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						ProgressUtil.hide();
						Toast.makeText(LiShiShuJu.this, "访问服务器失败",
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					ProgressUtil.hide();
					Toast.makeText(LiShiShuJu.this, "访问服务器失败",
							Toast.LENGTH_SHORT).show();
					return;
				}
				break;
			default:
				break;
			}
			// Reached on the normal path of every case. The early returns above skip it.
			super.handleMessage(msg);
		};
	};

	/**
	 * Stores today's year, month and day parts under "quantian", looks up every view, and installs
	 * the two date-picker dialogs that change the range and request it again.
	 */
	private void init() {
		spf = getSharedPreferences("quantian", MODE_PRIVATE);
		editor = spf.edit();
		String today = CommonUtils.getDate(false);
		editor.putString("nian", today.substring(0, 4));
		editor.putString("yue", today.substring(5, 7));
		editor.putString("ri", today.substring(8));
		editor.commit();
		scrollView = (DefinedScrollView) findViewById(R.id.definedview);
		rg = (RadioGroup) findViewById(R.id.rg);
		rg_quxian = (RadioGroup) findViewById(R.id.rg_qutian);
		rbtn_duiBi = (RadioButton) findViewById(R.id.rbn_duibi);
		rbtn_quanTian = (RadioButton) findViewById(R.id.rbn_quantian);
		rbtnTable = (RadioButton) findViewById(R.id.btntable);
		rbtnChart = (RadioButton) findViewById(R.id.btnchart);
		rbtnrizhi = (RadioButton) findViewById(R.id.btnrizhi);
		llContent = (LinearLayout) findViewById(R.id.llLayout_shijiankongjian);
		tableContent = (FrameLayout) findViewById(R.id.tablecontent);
		chartContent = (FrameLayout) findViewById(R.id.chartcontent);
		chartContent_quantian = (FrameLayout) findViewById(R.id.chartcontent_quantian);
		rizhiContent = (FrameLayout) findViewById(R.id.rizhicontent);
		xinqingContent = (FrameLayout) findViewById(R.id.xinqingcontent);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		// The start field starts at the value of CommonUtils.getBeforWeekDate(false) and the end
		// field at today. Later pickers parse these texts by fixed positions, so the texts must
		// keep the year-month-day layout.
		txt_start = (TextView) findViewById(R.id.startdate);
		// 初始化起始日期为一周前
		txt_start.setText(CommonUtils.getBeforWeekDate(false));
		txt_end = (TextView) findViewById(R.id.enddate);
		txt_end.setText(CommonUtils.getDate(false));
		ll_start = (LinearLayout) findViewById(R.id.startdate_ll);
		// Opens a spinner-only DatePicker seeded from txt_start. On OK it rewrites txt_start and
		// checks the range against txt_end. If the range is valid it requests it; if not, it
		// restores the old text.
		ll_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Captured before any edit so an invalid choice can restore the field.
				final String beginDate = txt_start.getText().toString();
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						LiShiShuJu.this);

				final DatePicker dp = new DatePicker(LiShiShuJu.this);
				// DatePicker months are zero-based, so the parsed month is reduced by one here and
				// increased by one when read back.
				dp.init(Integer.parseInt(txt_start.getText().toString()
						.substring(0, 4)), Integer.parseInt(txt_start.getText()
						.toString().substring(5, 7)) - 1, Integer
						.parseInt(txt_start.getText().toString()
								.substring(8, 10)), null);
				/* 隐藏日历视图 */
				dp.setCalendarViewShown(false);
				dialog.setTitle("选择开始日期：").setView(dp);
				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialogInterface, int which) {
								// Stored in activity fields shared with the end picker, then only
								// used to build the text below.
								year = dp.getYear();
								monthOfYear = dp.getMonth();
								dayOfMonth = dp.getDayOfMonth();
								// Four branches zero-pad month and day independently. Example:
								// month index 2 and day 7 give the parts 03 and 07; month index 10
								// and day 15 give 11 and 15.
								if ((monthOfYear + 1) < 10 && dayOfMonth < 10) {
									txt_start.setText(new StringBuilder()
											.append(year).append("-")
											.append("0")
											.append((monthOfYear + 1))
											.append("-").append("0")
											.append(dayOfMonth));
								} else if ((monthOfYear + 1) < 10
										&& dayOfMonth >= 10) {
									txt_start.setText(new StringBuilder()
											.append(year).append("-")
											.append("0")
											.append((monthOfYear + 1))
											.append("-").append(dayOfMonth));
								} else if ((monthOfYear + 1) >= 10
										&& dayOfMonth < 10) {
									txt_start.setText(new StringBuilder()
											.append(year).append("-")
											.append((monthOfYear + 1))
											.append("-").append("0")
											.append(dayOfMonth));
								} else if ((monthOfYear + 1) >= 10
										&& dayOfMonth >= 10) {
									txt_start.setText(new StringBuilder()
											.append(year).append("-")
											.append((monthOfYear + 1))
											.append("-").append(dayOfMonth));
								}
								// A ParseException is only printed. The Calendar then keeps
								// Calendar.getInstance()'s current time, and that time takes part
								// in the comparison.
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
								long start_time = calendar_start
										.getTimeInMillis();

								Calendar calendar_end = Calendar.getInstance();
								try {
									calendar_end.setTime(new SimpleDateFormat(
											"yyyy-MM-dd").parse(txt_end
											.getText().toString()));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								// Both timestamps are local midnights of the parsed dates, so
								// their difference counts whole days, apart from clock shifts.
								long end_time = calendar_end.getTimeInMillis();
								// 起始时间不能大于终止时间
								if (start_time > end_time) {
									Toast.makeText(LiShiShuJu.this, "时间段选择错误",
											Toast.LENGTH_SHORT).show();
									txt_start.setText(beginDate);
								} else if ((end_time - start_time) / DateUtils.DAY_IN_MILLIS > 364) {
									Toast.makeText(LiShiShuJu.this, "您选择的时间段过长",
											Toast.LENGTH_SHORT).show();
									txt_start.setText(beginDate);
								} else {
									// The accepted range goes into the shared fields that the case
									// 2 chart rebuild reads, then the request for it is sent.
									startDate = txt_start.getText().toString();
									endDate = txt_end.getText().toString();
									SharedPreferences currentUser = getSharedPreferences(
											"User", MODE_PRIVATE);
									getStartEndData(startDate, endDate,
											currentUser.getString("uid", ""),
											currentUser
													.getString("token", ""));
								}
							}
						});
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				});
				dialog.show();
			}
		});
		ll_end = (LinearLayout) findViewById(R.id.enddate_ll);
		// Mirror of the start picker for txt_end. It uses the activity field dp, which the OK
		// callback reads later.
		ll_end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String beginDate = txt_end.getText().toString();
				dp = new DatePicker(LiShiShuJu.this);
				dp.init(Integer.parseInt(txt_end.getText().toString()
						.substring(0, 4)), Integer.parseInt(txt_end.getText()
						.toString().substring(5, 7)) - 1, Integer
						.parseInt(txt_end.getText().toString().substring(8, 10)),
						null);
				/* 隐藏日历视图 */
				dp.setCalendarViewShown(false);
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						LiShiShuJu.this);
				dialog.setTitle("选择结束日期：").setView(dp);
				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialogInterface, int which) {
								year = dp.getYear();
								monthOfYear = dp.getMonth();
								dayOfMonth = dp.getDayOfMonth();
								if ((monthOfYear + 1) < 10 && dayOfMonth < 10) {
									txt_end.setText(new StringBuilder()
											.append(year).append("-")
											.append("0")
											.append((monthOfYear + 1))
											.append("-").append("0")
											.append(dayOfMonth));
								} else if ((monthOfYear + 1) < 10
										&& dayOfMonth >= 10) {
									txt_end.setText(new StringBuilder()
											.append(year).append("-")
											.append("0")
											.append((monthOfYear + 1))
											.append("-").append(dayOfMonth));
								} else if ((monthOfYear + 1) >= 10
										&& dayOfMonth < 10) {
									txt_end.setText(new StringBuilder()
											.append(year).append("-")
											.append((monthOfYear + 1))
											.append("-").append("0")
											.append(dayOfMonth));
								} else if ((monthOfYear + 1) >= 10
										&& dayOfMonth >= 10) {
									txt_end.setText(new StringBuilder()
											.append(year).append("-")
											.append((monthOfYear + 1))
											.append("-").append(dayOfMonth));
								}
								// The same parse and range rules as the start picker apply. On
								// rejection the end field, not the start, is restored.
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
								long start_time = calendar_start
										.getTimeInMillis();
								Calendar calendar_end = Calendar.getInstance();
								try {
									calendar_end.setTime(new SimpleDateFormat(
											"yyyy-MM-dd").parse(txt_end
											.getText().toString()));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								long end_time = calendar_end.getTimeInMillis();
								if (start_time > end_time) {
									Toast.makeText(LiShiShuJu.this, "时间段选择错误",
											Toast.LENGTH_SHORT).show();
									txt_end.setText(beginDate);
								} else if ((end_time - start_time) / DateUtils.DAY_IN_MILLIS > 364) {
									Toast.makeText(LiShiShuJu.this, "您选择的时间段过长",
											Toast.LENGTH_SHORT).show();
									txt_end.setText(beginDate);
								} else {
									startDate = txt_start.getText().toString();
									endDate = txt_end.getText().toString();
									// 请求总的数据
									SharedPreferences currentUser = getSharedPreferences(
											"User", MODE_PRIVATE);
									getStartEndData(startDate, endDate,
											currentUser.getString("uid", ""),
											currentUser
													.getString("token", ""));
								}
							}
						});
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * Closes this screen. Its signature is the one a layout's onClick attribute binds to.
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * Wraps six inflated layouts, each in its own LinearLayout, and appends them to scrollView in
	 * a fixed order: lingchen, zaocanqian, wucanqian, wancanqian, shuiqian, kongfu. Once the pages
	 * are there it adds none, so each chart container id stays unique.
	 */
	public void setupView() {
		if (scrollView.getChildCount() > 0) {
			return;
		}
		pageCount = 6;
		for (int i = 0; i < pageCount; i++) {
			param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);

			inflater = getLayoutInflater();
			// The switch index decides the page order in the strip. Changing it reorders the pages
			// but not the fragments' container ids.
			switch (i) {
			case 0:
				View linchen = inflater.inflate(R.layout.controllingchen, null);
				mLinearLayout = new LinearLayout(LiShiShuJu.this);
				mLinearLayout.addView(linchen, param);
				scrollView.addView(mLinearLayout);
				break;
			case 1:
				View zaocan = inflater.inflate(R.layout.controlzaocanqian,
						null);
				mLinearLayout = new LinearLayout(LiShiShuJu.this);
				mLinearLayout.addView(zaocan, param);
				scrollView.addView(mLinearLayout);
				break;
			case 2:
				View wucan = inflater.inflate(R.layout.controlwucanqian, null);
				mLinearLayout = new LinearLayout(LiShiShuJu.this);
				mLinearLayout.addView(wucan, param);
				scrollView.addView(mLinearLayout);
				break;
			case 3:
				View wancan = inflater
						.inflate(R.layout.controlwancanqian, null);
				mLinearLayout = new LinearLayout(LiShiShuJu.this);
				mLinearLayout.addView(wancan, param);
				scrollView.addView(mLinearLayout);
				break;
			case 4:
				View shuiqian = inflater.inflate(R.layout.controlshuiqian, null);
				mLinearLayout = new LinearLayout(LiShiShuJu.this);
				mLinearLayout.addView(shuiqian, param);
				scrollView.addView(mLinearLayout);
				break;
			case 5:
				View suiJi = inflater.inflate(R.layout.controlkongfu, null);
				mLinearLayout = new LinearLayout(LiShiShuJu.this);
				mLinearLayout.addView(suiJi, param);
				scrollView.addView(mLinearLayout);
				break;
			}// 通过滚动监听接口可以把当前页面index暴露给外部
			// Set once per loop pass, so the last assignment wins. The callback ignores the page
			// index.
			scrollView
					.setPageListener(new DefinedScrollView.PageListener() {
						@Override
						public void page(int page) {
						}
					});
		}
	}

	/**
	 * Back is consumed: it hides any progress dialog, sends the task to the background and
	 * finishes. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ProgressUtil.hide();
			moveTaskToBack(false);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Registered only on the three views of the chart tip dialog, so dialog is the one created in
	 * the chart branch when this runs.
	 */
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

	/**
	 * Shows a progress dialog and posts one request for a single date. The reply goes to handler
	 * case 0. Without a network connection it only shows a toast.
	 */
	private void getOneDayData(String date, String uid, String token) {
		if (CommonUtils.isNetWorkConnected(LiShiShuJu.this)) {
			ClientParams pp = new ClientParams();
			pp.url = "manager/json/requestData.htm";
			ProgressUtil.show(LiShiShuJu.this, "获取数据中……");
			// The payload is a single-quoted JSON-like string built by concatenation. uid, token,
			// fname and the date are inserted as they are.
			pp.params = "jsondata={'command':'getfrienddayvalue','data':{'uid':'"
					+ uid
					+ "','token':'"
					+ token
					+ "','fname':'"
					+ fname
					+ "','datevalue':'" + date + "'}}";
			CommonUtil.log(TAG, pp.toString());
			new NetTask(handler.obtainMessage(0), pp).execute();
		} else {
			Toast.makeText(LiShiShuJu.this, "无法访问网络", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Requests every reading between the start of startDate and the end of endDate. The reply is
	 * handled as case 2, which refreshes the six range charts and the table.
	 */
	private void getStartEndData(String startDate, String endDate, String uid,
			String token) {
		if (CommonUtils.isNetWorkConnected(LiShiShuJu.this)) {
			ClientParams pp = new ClientParams();
			pp.url = "manager/json/requestData.htm";
			ProgressUtil.show(LiShiShuJu.this, "获取数据中……");
			// The times 00:00:00 and 23:59:59 are appended so both end days are fully included.
			pp.params = "jsondata={'command':'getfmanydayvalue','data':{'uid': '"
					+ uid
					+ "','token': '"
					+ token
					+ "','fname': '"
					+ fname
					+ "','startdate': '"
					+ startDate
					+ " 00:00:00','enddate': '" + endDate + " 23:59:59'}}";
			CommonUtil.log(TAG, pp.toString());
			// Same command and payload as getBiaoGeData. Only the what code differs, and that code
			// picks the handler branch.
			new NetTask(handler.obtainMessage(2), pp).execute();
		} else {
			Toast.makeText(LiShiShuJu.this, "无法访问网络", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Requests the xinqing data for one date with the 'friendfeelchart' command. The reply is
	 * handled as case 4.
	 */
	private void getXinQing(String uid, String token, String redate) {
		if (CommonUtils.isNetWorkConnected(LiShiShuJu.this)) {
			ClientParams pp = new ClientParams();
			pp.url = "manager/json/requestData.htm";
			ProgressUtil.show(LiShiShuJu.this, "获取数据中……");
			pp.params = "jsondata={'command':'friendfeelchart','data':{'uid': '"
					+ uid
					+ "','token': '"
					+ token
					+ "','fname': '"
					+ fname
					+ "','redate': '" + redate + "'}}";
			CommonUtil.log(TAG, pp.toString());
			new NetTask(handler.obtainMessage(4), pp).execute();
		} else {
			Toast.makeText(LiShiShuJu.this, "无法访问网络", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Same range request as getStartEndData, but the reply is handled as case 3, which only
	 * rebuilds the table.
	 */
	private void getBiaoGeData(String startDate, String endDate, String uid,
			String token) {
		if (CommonUtils.isNetWorkConnected(LiShiShuJu.this)) {
			ClientParams pp = new ClientParams();
			pp.url = "manager/json/requestData.htm";
			ProgressUtil.show(LiShiShuJu.this, "获取数据中……");
			pp.params = "jsondata={'command':'getfmanydayvalue','data':{'uid': '"
					+ uid
					+ "','token': '"
					+ token
					+ "','fname': '"
					+ fname
					+ "','startdate': '"
					+ startDate
					+ " 00:00:00','enddate': '" + endDate + " 23:59:59'}}";
			CommonUtil.log(TAG, pp.toString());
			new NetTask(handler.obtainMessage(3), pp).execute();
		} else {
			Toast.makeText(LiShiShuJu.this, "无法访问网络", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 获取输入日期的星期
	 * 
	 **/
	@SuppressLint("SimpleDateFormat")
	private String getWeek(String pTime) {
		String Week = null;
		// Reuses the activity fields format and date. It parses pTime as yyyy-MM-dd and formats it
		// with pattern "E" for the default locale's short day name; on a parse failure it returns
		// null.
		format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			date = format.parse(pTime);
			format = new SimpleDateFormat("E");
			Week = format.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return Week;
	}

	/**
	 * Fills listDate with seven "MM-dd" labels, today first, by stepping back 86,400,000 ms each
	 * pass. It leaves lastDate at the full date six days before today.
	 */
	@SuppressLint("SimpleDateFormat")
	private void getMoRenDate() {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat("yy-MM-dd")
					.parse(CommonUtils.getDate(false)));
		} catch (ParseException e) {

			e.printStackTrace();
		}
		long endTime = calendar.getTimeInMillis();
		// Each pass appends the current day and then moves endTime back one day, so the seventh
		// label is six days before today.
		for (int i = 0; i < 7; i++) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date(endTime);
			String realTime = format.format(date);
			listDate.add(realTime.substring(5, 10));
			lastDate = realTime;
			endTime = endTime - DateUtils.DAY_IN_MILLIS;
		}
	}

	/**
	 * Builds one "MM-dd" label per day from end back to start, inclusive. The count comes from
	 * getGapCount. It also sets lastDate to the oldest day produced.
	 */
	@SuppressLint("SimpleDateFormat")
	private List<String> getXiangChaDate(String start, String end) {
		List<String> biaoGeList = new ArrayList<String>();
		Calendar calendar = Calendar.getInstance();
		try {
			// Parses with a two-letter year pattern; the yyyy-MM-dd parse below is what
			// getGapCount uses.
			calendar.setTime(new SimpleDateFormat("yy-MM-dd").parse(end));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long endTime = calendar.getTimeInMillis();
		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
		Date endDate = null, startDate = null;
		try {
			endDate = sim.parse(end);
			startDate = sim.parse(start);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If either parse failed, a null Date reaches getGapCount.
		int gapCount = getGapCount(startDate, endDate);
		// The <= bound makes the list one longer than the gap, so equal start and end dates still
		// give one label.
		for (int i = 0; i <= gapCount; i++) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date(endTime);
			String realTime = format.format(date);
			biaoGeList.add(realTime.substring(5, 10));
			System.out.println(realTime.substring(5, 10));
			lastDate = realTime;
			endTime = endTime - DateUtils.DAY_IN_MILLIS;
		}
		return biaoGeList;
	}

	/**
	 * Counts whole days between two dates after truncating both to local midnight. The result is
	 * negative when endDate is before startDate; the loop in getXiangChaDate then runs zero times.
	 */
	public static int getGapCount(Date startDate, Date endDate) {
		Calendar fromCalendar = Calendar.getInstance();
		fromCalendar.setTime(startDate);
		fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
		fromCalendar.set(Calendar.MINUTE, 0);
		fromCalendar.set(Calendar.SECOND, 0);
		fromCalendar.set(Calendar.MILLISECOND, 0);

		Calendar toCalendar = Calendar.getInstance();
		toCalendar.setTime(endDate);
		toCalendar.set(Calendar.HOUR_OF_DAY, 0);
		toCalendar.set(Calendar.MINUTE, 0);
		toCalendar.set(Calendar.SECOND, 0);
		toCalendar.set(Calendar.MILLISECOND, 0);

		// Division by 86,400,000 truncates toward zero. Example: midnights two days apart give 2,
		// and a span shortened by an hour by a clock change gives one less.
		return (int) ((toCalendar.getTime().getTime() - fromCalendar.getTime()
				.getTime()) / (1000 * 60 * 60 * 24));
	}
}
