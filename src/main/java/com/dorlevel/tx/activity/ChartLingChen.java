/*
 * Builds a line chart of daily readings for a date range inside a support-library fragment.
 * onCreateView styles the chart, then setXvalues turns the range into one month-day label per day
 * with a blank label on each side. setLingChenYValue then walks those labels with a single cursor
 * into lingChenList to place each reading, plotting 0 for days without one. The readings and both
 * dates are kept in the saved state as a JSON string and two plain strings, and onCreate restores
 * them before onCreateView reads them. xValueList is shared: setXvalues must fill it before
 * setLingChenYValue reads it.
 */
package com.dorlevel.tx.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.dorlevel.tx.demo.util.CommonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Line chart of one reading per day across the range from startDate to endDate, with each day's
 * value taken from lingChenList. Built entirely in onCreateView; the list and dates come from the
 * constructor, or from the saved state when the framework re-creates the fragment.
 */
public class ChartLingChen extends Fragment implements
		OnChartValueSelectedListener, Parcelable, View.OnClickListener {
	private LineChart qst = null;
	private ArrayList<String> Xvalues;
	private List<XueTangData> lingChenList;
	private ArrayList<Entry> Yvalues;
	/**
	 * Both ends of the range are inclusive; setXvalues parses them with the pattern yy-MM-dd.
	 */
	private String startDate,endDate;
	public ChartLingChen(List<XueTangData> lingChenList,String startDate,String endDate) {
		this.lingChenList = lingChenList;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	/**
	 * Used by the framework to re-create the fragment (rotation, process restore); onCreate then
	 * takes the data back from the state saved in onSaveInstanceState.
	 */
	public ChartLingChen() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The list was written with Gson under "list", so the TypeToken restores it as a
			// List<XueTangData>; without saved state the constructor's values stay.
			lingChenList = CommonUtil.gson.fromJson(savedInstanceState.getString("list"),
					new TypeToken<List<XueTangData>>() {
					}.getType());
			startDate = savedInstanceState.getString("startDate");
			endDate = savedInstanceState.getString("endDate");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("list", CommonUtil.gson.toJson(lingChenList));
		outState.putString("startDate", startDate);
		outState.putString("endDate", endDate);
	}

	/**
	 * Day labels with the leading blank but without the trailing one that Xvalues gets; index i
	 * here is the x index of the entry setLingChenYValue places for it.
	 */
	private List<String> xValueList = new ArrayList<String>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.lingchen, container, false);
		qst = (LineChart) v.findViewById(R.id.lingchen_chartforscoreanalyseqst);
		qst.setOnChartValueSelectedListener(this);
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
		xLabels.setSpaceBetweenLabels(5);
		// 避免首尾标签被裁剪
		xLabels.setAvoidFirstLastClipping(true);
		// X轴刻度数据的字体大小
		xLabels.setTextSize(18f);
		// 边框
		qst.setDrawBorder(true);// 是否显示边框
		// 设置边框位置
		qst.setBorderPositions(new BarLineChartBase.BorderPosition[] { BarLineChartBase.BorderPosition.BOTTOM });
		// 是否显示Y轴【label值】【刻度值对应的能看到的值】(默认显示)

		qst.setDrawYLabels(true);
		// 折现实体上的显示数据文字大小
		 qst.setValueTextSize(15f);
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
		qst.setDescription("日期");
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
		Xvalues = new ArrayList<String>();
		// Order matters: setXvalues fills xValueList, which setLingChenYValue then matches the
		// readings against.
		setXvalues();
		Yvalues = new ArrayList<Entry>();
		setLingChenYValue();
		LineDataSet Yvalueset = new LineDataSet(Yvalues, "血糖mol/L-日期",
				Color.RED);
		Yvalueset.setLineWidth(2f);
		ArrayList<LineDataSet> XYvalueslist = new ArrayList<LineDataSet>();
		XYvalueslist.add(Yvalueset);
		LineData data = new LineData(Xvalues, XYvalueslist);
		qst.setData(data);
		qst.setYRange(0f, 33f, true);
		// The zoom factor below is Xvalues.size() / 10 in integer math, times 1.5: 25 labels give
		// 2 * 1.5 = 3, and fewer than 10 labels give 0.
		qst.animateXY(2000, 2000);
		// 按数据量横向缩放

		qst.zoom(Xvalues.size() / 10 * 1.5f, 0, 0, 0);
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
	 
	@SuppressLint("SimpleDateFormat")
	private void setXvalues() {
		// A view created again for this fragment starts from an empty axis.
		xValueList.clear();
		Calendar  calendar = Calendar.getInstance();
		try {
			// If startDate fails to parse, the calendar keeps the current time, so the range
			// starts from now.
			calendar.setTime(new SimpleDateFormat("yy-MM-dd").parse(
					startDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long startTime = calendar.getTimeInMillis();
	   try {
			// If endDate fails to parse, the calendar still holds the start, so endTime equals
			// startTime and only one day is labelled.
			calendar.setTime(new SimpleDateFormat("yy-MM-dd").parse(
					endDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long endTime =  calendar.getTimeInMillis();
		int i=0;
		String before = "";
		// Steps in fixed 24-hour spans of milliseconds; an end earlier than the start leaves
		// xValueList empty, which setLingChenYValue treats as no data.
		while (startTime <=  endTime) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date d = new Date(startTime);
			String realTime = format.format(d);
			// A blank label at index 0 puts the first day at x index 1.
			if (i == 0) {
				xValueList.add("");
			}
			// Either way the label is the MM-dd part of the yyyy-MM-dd text; before only tracks
			// the year.
			if (!before.equals(realTime.substring(0, 4))) {
				xValueList.add(realTime.substring(5,10));
			} else {
				xValueList.add(realTime.substring(5, 10));
			}
			before = realTime.substring(0, 4);
			startTime += 24 * 60 * 60 * 1000;
			i++;
		}
		for (int j = 0; j < xValueList.size(); j++) {
			Xvalues.add(xValueList.get(j));
		}
		// The trailing blank slot is filled by setLingChenYValue at i == xValueList.size(); a
		// three-day range gives 4 labels here and 5 in Xvalues.
		Xvalues.add("");
	}

	private void setLingChenYValue() {
		// Cursor into lingChenList that moves forward only on a match and stops at the last
		// reading. Readings must therefore be in date order, at most one per day, and inside the
		// range. A first reading dated before the start never matches, so every point would be 0.
		int numberQian = 0;
		if (lingChenList.size() == 0 || xValueList.size() == 0) {

		} else {
			// Runs one past the last label to cover the trailing slot of Xvalues. Example: labels
			// blank, 03-01 and 03-02 with readings 5.6 and then 6.1 give entries 5.6 at 0, 5.6 at
			// 1, 6.1 at 2 and 6.1 at 3.
			for (int i = 0; i <= xValueList.size(); i++) {
				if (i != xValueList.size()) {
					// A reading matches by its MM-dd part (time chars 5-10) or by its full
					// yyyy-MM-dd part (chars 0-10), so each time needs at least 10 chars.
					if (xValueList.get(i).equals(
							lingChenList.get(numberQian).time.substring(5, 10))||xValueList.get(i).equals(lingChenList.get(numberQian).time.substring(0, 10))) {
						// 这段代码区分点状线时的只存在的一个点与线时的两个点的年份不一致
						Yvalues.add(new Entry(lingChenList.get(numberQian).bSvalue,
								i));

						if (numberQian < lingChenList.size() - 1) {
							numberQian++;

						}
					} else {
						// The blank first slot copies the first reading's value when that reading
						// falls on the first day, and the cursor does not move. A non-empty
						// xValueList always holds the blank and at least one day, so i + 1 is in
						// range.
						if (i == 0) {
							if (xValueList.get(i + 1).equals(
									lingChenList.get(numberQian).time.substring(
											5, 10))||xValueList.get(i).equals(lingChenList.get(numberQian).time.substring(0, 10))) {
								Yvalues.add(new Entry(
										lingChenList.get(numberQian).bSvalue, i));
							}
						} else {
							// A day without a reading is plotted as 0 rather than left out.
							Yvalues.add(new Entry(0f, i));
						}
					}
				} else {
					// The trailing slot repeats the last day's value when the current reading is
					// on that day; otherwise it gets 0.
					if (xValueList.get(i - 1).equals(
							lingChenList.get(numberQian).time.substring(5, 10))) {
						Yvalues.add(new Entry(lingChenList.get(numberQian).bSvalue,
								i));
					} else {
						Yvalues.add(new Entry(0f, i));
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Resets the zoom set in onCreateView and any pinch zoom.
		qst.fitScreen();
	}	
}
