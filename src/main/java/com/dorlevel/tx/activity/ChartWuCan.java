/*
 * Builds a Fragment that plots two lists of XueTangData as a red and a blue line over one label
 * per day from startDate to endDate. onCreateView configures the chart, then setXvalues fills the
 * day labels, and setWuCanQianYValue and setWuCanHouYValue turn each list into entries whose x is
 * a position in those labels, so the label step has to run first. The lists and both dates come
 * either from the four-argument constructor or, after re-creation, from the Gson strings that
 * onSaveInstanceState writes to the Bundle and onCreate reads back.
 */
package com.dorlevel.tx.activity;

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
import com.github.mikephil.charting.charts.LineChart;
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
import com.dorlevel.tx.applib.pojo.XueTangData;
import com.dorlevel.tx.demo.util.CommonUtil;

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
public class ChartWuCan extends Fragment implements OnChartValueSelectedListener,Parcelable, OnClickListener {


	/* 声明变量 */
	private LineChart chart =null;
	/**
	 * Entries for wuCanQianList, rebuilt in each onCreateView; every x value is an index into
	 * Xvalues.
	 */
	private ArrayList<Entry> Yvalues;
	/**
	 * Entries for wuCanHouList, built the same way as Yvalues.
	 */
	private ArrayList<Entry> Yvalues1;
	/**
	 * Labels handed to the chart: a copy of xValueList plus one trailing empty label, so it is
	 * always one longer than xValueList.
	 */
	private ArrayList<String> Xvalues;
	/**
	 * Each record needs a time string whose characters 5 to 10 hold the "MM-dd" of its day, and a
	 * bSvalue to plot.
	 */
	private List<XueTangData> wuCanQianList;
	private List<XueTangData> wuCanHouList;
	/**
	 * Day labels without the trailing empty entry: a " " placeholder, then one "MM-dd" per day.
	 * Both Y methods read it.
	 */
	private List<String> xValueList = new ArrayList<String>();
	/**
	 * Both dates are parsed with the "yy-MM-dd" pattern.
	 */
	private String startDate;
	private String endDate;



	/**
	 * Keeps the given lists by reference and the dates as strings; nothing is read until
	 * onCreateView.
	 */
	public ChartWuCan(List<XueTangData> wuCanQianList,List<XueTangData> wuCanHouList,String startDate,String endDate){
		this.wuCanQianList = wuCanQianList;
		this.wuCanHouList = wuCanHouList; 
		this.startDate = startDate; 
		this.endDate = endDate; 
	}

	/**
	 * Used by the framework to re-create the fragment (rotation, process restore); onCreate then
	 * takes the data back from the state saved in onSaveInstanceState.
	 */
	public ChartWuCan() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a re-created fragment gets a Bundle; the keys are the ones written in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			wuCanQianList = CommonUtil.gson.fromJson(savedInstanceState.getString("qianList"),
					new TypeToken<List<XueTangData>>() {
					}.getType());
			wuCanHouList = CommonUtil.gson.fromJson(savedInstanceState.getString("houList"),
					new TypeToken<List<XueTangData>>() {
					}.getType());
			startDate = savedInstanceState.getString("startDate");
			endDate = savedInstanceState.getString("endDate");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each list is stored as a JSON string so it fits in the Bundle; onCreate parses it back
		// with a TypeToken for List<XueTangData>.
		outState.putString("qianList", CommonUtil.gson.toJson(wuCanQianList));
		outState.putString("houList", CommonUtil.gson.toJson(wuCanHouList));
		outState.putString("startDate", startDate);
		outState.putString("endDate", endDate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wucanqian, container, false);

		chart = (LineChart) v.findViewById(R.id.wucanqian_chartforscoreanalyseqst); 
		// Selection callbacks arrive here but are empty, so picking a value only shows the chart's
		// own highlight.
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
	
		chart.setDrawYLabels(true);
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

		// Xvalues must be a new list before setXvalues appends to it.
		Xvalues = new ArrayList<String>();
		setXvalues();

		Yvalues = new ArrayList<Entry>();
		setWuCanQianYValue();
		
		// The first list is drawn red and the second blue, both with line width 2.
		LineDataSet Yvalueset = new LineDataSet(Yvalues, "午餐前",Color.RED);
		
		Yvalues1 = new ArrayList<Entry>();
		setWuCanHouYValue();
		
		LineDataSet Yvalueset1 = new LineDataSet(Yvalues1, "午餐后",Color.BLUE);
    	
    	Yvalueset.setLineWidth(2f);
    	Yvalueset1.setLineWidth(2f);
		
		ArrayList<LineDataSet> XYvalueslist = new ArrayList<LineDataSet>();
		XYvalueslist.add(Yvalueset); 
		XYvalueslist.add(Yvalueset1);
		// Both sets share one label list, so an entry with x = i sits under Xvalues.get(i).
		LineData data = new LineData(Xvalues, XYvalueslist);
		
		chart.setData(data);
		// Fixes the Y axis at 0 to 33 whatever the data.
		chart.setYRange(0f, 33.0f, true); //设置Y轴坐标起始值
		
		chart.animateXY(2000, 2000);
		// The division is integer: 32 labels give 32/10 = 3, times 1.5 = 4.5 horizontal zoom,
		// while fewer than 10 labels give 0.
		chart.zoom(Xvalues.size()/10*1.5f, 0, 0, 0);
		return v;
	}

	@Override
	public int describeContents() {
		// writeToParcel writes nothing, so state survives re-creation only through
		// onSaveInstanceState.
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

	}

	/**
	 * @func 设置Xvalues
	 */
	private void setXvalues(){		
		// A view created again for this fragment starts from an empty axis.
		xValueList.clear();
		// Example: startDate "15-03-30" and endDate "15-04-01" give xValueList [" ", "03-30",
		// "03-31", "04-01"], and Xvalues gets a trailing "" as well. If the start is after the
		// end, no days are added and Xvalues holds only "".
		Calendar calendar = Calendar.getInstance();   
	    try {
			calendar.setTime(new SimpleDateFormat("yy-MM-dd").parse(startDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}   
	    // If a parse fails, the calendar keeps its earlier time: the current time for the start,
	    // or the start itself for the end.
	    long startTime = calendar.getTimeInMillis();   
	    try {
			calendar.setTime(new SimpleDateFormat("yy-MM-dd").parse(endDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}   
	    long endTime = calendar.getTimeInMillis(); 
	    String nian = "";
	    int i = 0;
	    // Steps 24 hours at a time, and the end day itself is included.
	    while(startTime<=endTime){          
	        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");   
	        Date date = new Date(startTime);
	        String realTime = format.format(date);      
	        // The placeholder goes in front of the first day only, so day k (counting from 0) sits
	        // at index k+1.
	        if (i == 0) {
	        	xValueList.add(" ");
			}
	        // Both branches add the same "MM-dd" text; nian only holds the year of the previous
	        // day.
	        if (!nian.equals((String) realTime.subSequence(0, 4))) {
	        	xValueList.add((String)realTime.subSequence(5, 10));		
			}else {
				xValueList.add((String)realTime.subSequence(5, 10));			
			}
	        nian = (String) realTime.subSequence(0, 4);
	        startTime+=DateUtils.DAY_IN_MILLIS;   
	        i++;
	    }   
		for (int i2 = 0; i2 < xValueList.size(); i2++) {
			Xvalues.add(xValueList.get(i2));
		}
		// This extra label gives the Y methods one more index, xValueList.size(), where they
		// repeat the last value or put 0.
		Xvalues.add("");
	}
	
	/**
	 * @func 设置Yvalues
	 */
	private void setWuCanQianYValue(){
		// Cursor into wuCanQianList. It advances only when its record matches the label at i, and
		// it stops at the last record. The list must therefore be in ascending day order, with one
		// record per day inside the range; otherwise every later day is 0.
		int numberQian = 0; 
		// An empty list or empty axis adds no entries, which leaves this line empty.
		if (wuCanQianList.size() != 0 && xValueList.size() != 0) {
			// Runs one step past the labels so that index xValueList.size(), the trailing "" in
			// Xvalues, also gets an entry.
			for (int i = 0; i <= xValueList.size(); i++) {			
				if (i != xValueList.size()) {
					// A label matches either the record's "MM-dd" (characters 5 to 10) or its
					// whole first ten characters.
					if (xValueList.get(i).equals(wuCanQianList.get(numberQian).time.substring(5, 10)) || xValueList.get(i).equals(wuCanQianList.get(numberQian).time.substring(0, 10))) {
						Yvalues.add(new Entry(wuCanQianList.get(numberQian).bSvalue, i));	
						if (numberQian < wuCanQianList.size()-1) {
							numberQian++;
						}
				}else {
					// At the " " placeholder, the record is checked against the first day instead.
					// The cursor does not move, so a record on the first day fills both index 0
					// and index 1.
					if (i == 0) {
						if (xValueList.get(i+1).equals(wuCanQianList.get(numberQian).time.substring(5, 10)) || xValueList.get(i).equals(wuCanQianList.get(numberQian).time.substring(0, 10))) {
							Yvalues.add(new Entry(wuCanQianList.get(numberQian).bSvalue, i));					
						}
					}else {					
						// Days without a matching record are drawn at 0.
						Yvalues.add(new Entry(0, i));
					}			
				}
				}else {
					// Example: labels [" ", "03-01", "03-02", "03-03"] and records 03-01 = 5.6 and
					// 03-03 = 7.1 give (5.6,0), (5.6,1), (0,2), (7.1,3), and here (7.1,4), because
					// the last label still equals the last record.
					if (xValueList.get(i-1).equals(wuCanQianList.get(numberQian).time.substring(5, 10))) {
						Yvalues.add(new Entry(wuCanQianList.get(numberQian).bSvalue, i));
					}else {					
						Yvalues.add(new Entry(0, i));					
					}
				}
				
			}
		}	
	}
	
	/**
	 * Same matching as setWuCanQianYValue, applied to wuCanHouList with its own cursor and written
	 * into Yvalues1, so both lines use the same indexes.
	 */
	private void setWuCanHouYValue(){
		int numberHou =0;
		if (wuCanHouList.size() != 0 && xValueList.size() != 0) {
			for (int i = 0; i <= xValueList.size(); i++) {
				if (i != xValueList.size()) {
					if (xValueList.get(i).equals(wuCanHouList.get(numberHou).time.substring(5, 10)) || xValueList.get(i).equals(wuCanHouList.get(numberHou).time.substring(0, 10))) {
						Yvalues1.add(new Entry(wuCanHouList.get(numberHou).bSvalue, i));
						if (numberHou < wuCanHouList.size()-1) {
							numberHou++;
						}	
				}else {
					if (i == 0) {
						if (xValueList.get(i+1).equals(wuCanHouList.get(numberHou).time.substring(5, 10)) || xValueList.get(i).equals(wuCanHouList.get(numberHou).time.substring(0, 10))) {
							Yvalues1.add(new Entry(wuCanHouList.get(numberHou).bSvalue, i));
						}
					}else {
						Yvalues1.add(new Entry(0, i));
					}			
				}
				}else {
					if (xValueList.get(i-1).equals(wuCanHouList.get(numberHou).time.substring(5, 10))) {
						Yvalues1.add(new Entry(wuCanHouList.get(numberHou).bSvalue, i));
					}else {					
						Yvalues1.add(new Entry(0, i));					
					}
				}
				
			}
		}
	}

}
