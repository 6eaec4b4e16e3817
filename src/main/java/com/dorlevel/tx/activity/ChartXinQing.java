/*
 * Plots one XinQingData list on a XinQingChart against eight positions: a blank one, then the
 * seven days before the date that CommonUtils.getDate(false) yields, newest first. onCreateView
 * configures the chart and fills listDate through getMoRenDate. It then builds one entry per
 * position from a matching record's moodType and passes both the data and the raw list to the
 * chart. On re-creation, the list comes back from a Gson string in the Bundle.
 */
package com.dorlevel.tx.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarLineChartBase.BorderPosition;
import com.github.mikephil.charting.charts.XinQingChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.XLabels.XLabelPosition;
import com.github.mikephil.charting.utils.YLabels;
import com.github.mikephil.charting.utils.YLabels.YLabelPosition;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.applib.pojo.XinQingData;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.dorlevel.tx.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @func 图表界面
 */
@SuppressWarnings("deprecation")
public class ChartXinQing extends Fragment implements OnChartValueSelectedListener,Parcelable, OnClickListener {


	/* 声明变量 */
	private XinQingChart chart =null;

	/**
	 * Each record needs a time string with its "MM-dd" at characters 5 to 10, and a moodType that
	 * parses as an int.
	 */
	private List<XinQingData> xinQingList;
	/**
	 * Axis dates from getMoRenDate: "" followed by seven "MM-dd" strings counting backward.
	 */
	private List<String> listDate = new ArrayList<String>();


	public ChartXinQing(List<XinQingData> xinQingList){
		this.xinQingList = xinQingList;
	}

	/**
	 * Used by the framework to re-create the fragment (rotation, process restore); onCreate then
	 * takes the data back from the state saved in onSaveInstanceState.
	 */
	public ChartXinQing() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Reads back the JSON that onSaveInstanceState wrote under the same "list" key.
			xinQingList = CommonUtil.gson.fromJson(savedInstanceState.getString("list"),
					new TypeToken<List<XinQingData>>() {
					}.getType());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored as a JSON string because the Bundle holds no XinQingData list directly.
		outState.putString("list", CommonUtil.gson.toJson(xinQingList));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.xinqing, container, false);

		chart = (XinQingChart) v.findViewById(R.id.xinqing); 

		// Selection callbacks reach the empty methods below, so they only show the chart's
		// highlight.
		chart.setOnChartValueSelectedListener(this);
		chart.setStartAtZero(true);                             //纵坐标数据是否从零开始
		chart.setDrawYValues(true);                             //绘制点的数据
		chart.setDrawVerticalGrid(true);                        //垂直线
		
		XLabels xLabels = chart.getXLabels();
		xLabels.setPosition(XLabelPosition.BOTTOM);
		xLabels.setCenterXLabelText(false);
		xLabels.setSpaceBetweenLabels(5);
		xLabels.setAvoidFirstLastClipping(true);   
		xLabels.setTextSize(18);                               //填写日期的字体
			
		chart.setDrawBorder(true);                             //绘制表格边框
		chart.setBorderPositions(new BorderPosition[] {
				BorderPosition.BOTTOM
		});				
	
		chart.setDrawYLabels(false);
		chart.setValueTextSize(15);

		YLabels yl = chart.getYLabels();
		yl.setPosition(YLabelPosition.LEFT);
		yl.setDrawUnitsInYLabel(true);
		yl.setLabelCount(10);
		yl.setTextSize(18);
		yl.setDrawTopYLabelEntry(true);

		chart.setDrawLegend(true); //右下角的标识
		chart.setUnit("");
		chart.setNoDataText("");
		chart.setDescription("日期");
		chart.setNoDataTextDescription("");

		chart.setDrawGridBackground(false);
		chart.setHighlightEnabled(true);
		chart.setTouchEnabled(true);
		chart.setPinchZoom(false);
		chart.setHighlightIndicatorEnabled(false);
		
		
		// getMoRenDate has to run first; indexes 0 to 7 are exactly its eight entries, and two
		// empty labels follow, giving ten.
		ArrayList<String> Xvalues = new ArrayList<String>();
		getMoRenDate();	
		for (int i = 0; i <= 7; i++) {
			Xvalues.add(listDate.get(i));		
		}		
		Xvalues.add("");	
		Xvalues.add("");

		ArrayList<Entry> Yvalues = new ArrayList<Entry>();
		// An empty list leaves the set without entries.
		if (xinQingList.size() > 0) {
			// For each position, the first record with the same "MM-dd" supplies the value. A
			// position with no such record gets 0 once the scan reaches the last record. Index 0
			// holds "" and never equals a five-character slice, so it is always 0.
			for (int j = 0; j < listDate.size() ; j++) {
				for (int k = 0; k < xinQingList.size(); k++) {
					if (xinQingList.get(k).time.substring(5, 10).equals(listDate.get(j))) {
						// Integer.parseInt throws NumberFormatException for a moodType that is not
						// a whole number, which aborts onCreateView.
						Yvalues.add(new Entry(Integer.parseInt(xinQingList.get(k).moodType), j));				
						break;
					}
					else {
						if (k == xinQingList.size()-1) {
							Yvalues.add(new Entry(0, j));							
						}	
					}
				}		
			}
		}
		
		// A transparent color and zero line width keep the connecting line from showing.
		LineDataSet Yvalueset = new LineDataSet(Yvalues, "心情-日期",Color.TRANSPARENT);
		Yvalueset.setLineWidth(0.0f);

		ArrayList<LineDataSet> XYvalueslist = new ArrayList<LineDataSet>();
		XYvalueslist.add(Yvalueset); 		
		LineData data = new LineData(Xvalues, XYvalueslist);
		
		chart.setData(data);	
		
		// The chart also receives the raw records, not only the entries built above.
		chart.setYValue(xinQingList);
		
		// Fixes the Y axis at 0 to 4.
		chart.setYRange(0f, 4f, true); //设置Y轴坐标起始值

		chart.animateXY(2000, 2000);
		// A fixed zoom of 1.6, independent of the number of labels.
		chart.zoom(1.6f, 0, 0, 0);
		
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
	

	@Override
	public void onClick(View v) {
		// Resets any zoom, including the 1.6 set in onCreateView, so the whole chart fits the
		// view.
		chart.fitScreen();
	}
	
	/**
	 * @func 默认整周的日期
	 */
	@SuppressLint("SimpleDateFormat")
	private void getMoRenDate(){		
		// Example: if the parsed date is 10 March, listDate becomes ["", "03-09", "03-08", …,
		// "03-03"]; the parsed day itself is left out.
		Calendar calendar = Calendar.getInstance();
		try {
			// If parsing fails, the calendar stays at the current time, so the days count back
			// from now.
			calendar.setTime(new SimpleDateFormat("yy-MM-dd").parse(CommonUtils.getDate(false)));
		} catch (ParseException e) {
			e.printStackTrace();
		}   
		long endTime = calendar.getTimeInMillis();	
		// Starts one day before the parsed date.
		long startTime = endTime - DateUtils.DAY_IN_MILLIS;      	  
		// A view created again for this fragment starts from an empty list.
		listDate.clear();
		listDate.add("");
		// Subtracts one day per step, so index 1 is the newest day and index 7 the oldest.
		for (int i = 0; i < 7; i++) {		    
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");   
			Date date = new Date(startTime);
			String realTime = format.format(date);      
			listDate.add((String)realTime.subSequence(5, 10));
			startTime-=DateUtils.DAY_IN_MILLIS;
		}
	}
}
