/*
 * Builds a Fragment that charts zaoCanQianList in red and zaoCanHouList in blue over one label per
 * day between startDate and endDate. In onCreateView, setXvalues builds the day labels first.
 * setZaoCanQianYValue and setZaoCanHouYValue then walk those labels with a cursor through each
 * list, emitting one entry per position. The four values come from the constructor, or after
 * re-creation from the Bundle strings that onSaveInstanceState writes and onCreate reads.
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
public class ChartZaoCan extends Fragment implements OnChartValueSelectedListener,Parcelable, OnClickListener {


	/* 声明变量 */
	private LineChart chart =null;
	/**
	 * Entries for zaoCanQianList; each x is a position in Xvalues.
	 */
	private ArrayList<Entry> Yvalues;
	/**
	 * Entries for zaoCanHouList, on the same positions as Yvalues.
	 */
	private ArrayList<Entry> Yvalues1;
	/**
	 * Chart labels: xValueList plus a trailing "", one entry longer.
	 */
	private ArrayList<String> Xvalues ;
	/**
	 * Each record needs a time string with "MM-dd" at characters 5 to 10, and a bSvalue.
	 */
	private List<XueTangData> zaoCanQianList;
	private List<XueTangData> zaoCanHouList; 
	/**
	 * The " " placeholder followed by one "MM-dd" per day. It is filled by setXvalues and read by
	 * both Y methods and the zoom.
	 */
	private List<String> xValueList = new ArrayList<String>();
	/**
	 * Parsed with "yy-MM-dd" in setXvalues.
	 */
	private String startDate;
	private String endDate;


	/**
	 * Stores the lists by reference; they are only read when the view is created.
	 */
	public ChartZaoCan(List<XueTangData> zaoCanQianList,List<XueTangData> zaoCanHouList,String startDate,String endDate){
		this.zaoCanQianList = zaoCanQianList;
		this.zaoCanHouList = zaoCanHouList;
		this.startDate = startDate; 
		this.endDate = endDate; 
	}

	/**
	 * Used by the framework to re-create the fragment (rotation, process restore); onCreate then
	 * takes the data back from the state saved in onSaveInstanceState.
	 */
	public ChartZaoCan() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A Bundle exists only when the fragment is re-created; these keys mirror
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			zaoCanQianList = CommonUtil.gson.fromJson(savedInstanceState.getString("qianList"),
					new TypeToken<List<XueTangData>>() {
					}.getType());
			zaoCanHouList = CommonUtil.gson.fromJson(savedInstanceState.getString("houList"),
					new TypeToken<List<XueTangData>>() {
					}.getType());
			startDate = savedInstanceState.getString("startDate");
			endDate = savedInstanceState.getString("endDate");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Gson turns each list into a string; onCreate reverses it with a TypeToken for
		// List<XueTangData>.
		outState.putString("qianList", CommonUtil.gson.toJson(zaoCanQianList));
		outState.putString("houList", CommonUtil.gson.toJson(zaoCanHouList));
		outState.putString("startDate", startDate);
		outState.putString("endDate", endDate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.zaocanqian, container, false); 

		chart = (LineChart) v.findViewById(R.id.zaocanqian_chartforscoreanalyseqst);
		
		// The selection callbacks this registers are empty.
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
		
		
		chart.setDrawLegend(true);
		
		YLabels yl = chart.getYLabels();
		yl.setPosition(YLabelPosition.LEFT);
		yl.setDrawUnitsInYLabel(true);
		yl.setLabelCount(10);      //Y轴数据显示的个数
		yl.setTextSize(18);     //Y轴数据显示的大小
		yl.setDrawTopYLabelEntry(true);
		
		chart.setUnit("");            //数据的描述
		chart.setNoDataText("");
		chart.setDescription("日期");             // 表描述
		chart.setNoDataTextDescription("");

		chart.setDrawGridBackground(false);
		chart.setHighlightEnabled(true);
		chart.setTouchEnabled(true);
		chart.setPinchZoom(false);
		/* 表格指示器是否打开 */
		chart.setHighlightIndicatorEnabled(false);
		
		chart.setValueTextSize(15);    //表上文字的大小

		// A fresh list is needed because setXvalues only appends.
		Xvalues = new ArrayList<String>();
		setXvalues();

		Yvalues = new ArrayList<Entry>();
		// Must follow setXvalues, since it reads xValueList.
		setZaoCanQianYValue();
		/* LineDataSet里包含List<Entry> , 一条线 */
		LineDataSet Yvalueset = new LineDataSet(Yvalues, "早餐前",Color.RED);

		Yvalues1 = new ArrayList<Entry>();
		setZaoCanHouYValue();
		
		// The second list shares the labels and the 0 to 33 range with the first.
		LineDataSet Yvalueset1 = new LineDataSet(Yvalues1, "早餐后",Color.BLUE);
		
		Yvalueset.setLineWidth(2f);
		Yvalueset1.setLineWidth(2f);
		

		ArrayList<LineDataSet> XYvalueslist = new ArrayList<LineDataSet>();
		XYvalueslist.add(Yvalueset);
		XYvalueslist.add(Yvalueset1);
		/* 把X坐标的日期（数据） & Y坐标的血糖（数据） 都放到 LineData 里面 */
		LineData data = new LineData(Xvalues, XYvalueslist);

		chart.setData(data);  
		// The Y axis is pinned to 0 to 33.
		chart.setYRange(0f, 33.0f, true); //设置Y轴坐标起始值

		// The zoom below uses integer division on xValueList.size(): 25 labels give 2 × 1.5 = 3.0,
		// and fewer than 10 give 0.
		chart.animateXY(2000, 2000);    //chart动画效果
		/* 按日期数量设置X轴缩放 */
		chart.zoom(xValueList.size()/10*1.5f, 0, 0, 0);   
		return v;
	}

	@Override
	public int describeContents() {
		// Nothing is written in writeToParcel, so only onSaveInstanceState carries state across
		// re-creation.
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
		// Example: startDate "15-12-31" and endDate "15-01-01" (end before start) add no days and
		// leave Xvalues as [""]. "15-12-30" to "15-12-31" give [" ", "12-30", "12-31"] plus "".
		Calendar calendar = Calendar.getInstance();   
	    try {
			calendar.setTime(new SimpleDateFormat("yy-MM-dd").parse(startDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}   
	    // A date that fails to parse leaves the calendar unchanged, so the current time or the
	    // start time is used.
	    long startTime = calendar.getTimeInMillis();   
	    try {
			calendar.setTime(new SimpleDateFormat("yy-MM-dd").parse(endDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}   
	    long endTime = calendar.getTimeInMillis(); 
	    String nian = "";
	    int i = 0;
	    // Inclusive of the end day, advancing 24 hours per step.
	    while(startTime<=endTime){          
	        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");   
	        Date date = new Date(startTime);
	        String realTime = format.format(date);      
	        // Only the first day is preceded by the " " placeholder, which shifts every day one
	        // index to the right.
	        if (i == 0) {
	        	xValueList.add(" ");
			}
	        // Either branch appends the same "MM-dd".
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
		// Gives index xValueList.size() a label, which the Y methods fill with the last value or
		// 0.
		Xvalues.add("");
	}
	
	/**
	 * @func 设置Yvalues
	 */
	private void setZaoCanQianYValue(){		
		// Cursor into zaoCanQianList. It moves on only after a match and holds at the last record,
		// so the records must be in rising day order, at most one per day, all within the range;
		// otherwise every later day is 0.
		int numberQian = 0;      
		// Either list empty means no entries at all.
		if (zaoCanQianList.size() != 0 && xValueList.size() != 0) {
			// The extra last step covers the trailing empty label of Xvalues.
			for (int i = 0; i <= xValueList.size(); i++) {			
				if (i != xValueList.size()) {
					// Matches the label against the record's "MM-dd" or against its first ten
					// characters.
					if (xValueList.get(i).equals(zaoCanQianList.get(numberQian).time.substring(5, 10)) || xValueList.get(i).equals(zaoCanQianList.get(numberQian).time.substring(0, 10))) {
						Yvalues.add(new Entry(zaoCanQianList.get(numberQian).bSvalue, i));
						if (numberQian < zaoCanQianList.size()-1) {
							numberQian++;
						}
				}else {
					// The placeholder takes the first day's value when the current record is on
					// that day. The cursor stays, so index 1 repeats the value.
					if (i == 0) {
						if (xValueList.get(i+1).equals(zaoCanQianList.get(numberQian).time.substring(5, 10)) || xValueList.get(i).equals(zaoCanQianList.get(numberQian).time.substring(0, 10))) {
							Yvalues.add(new Entry(zaoCanQianList.get(numberQian).bSvalue, i));					
						}
					}else {					
						// Days with no matching record get 0.
						Yvalues.add(new Entry(0, i));
					}			
				}
				}else {
					// Example: labels [" ", "12-30", "12-31"] and records 12-30 = 6.0 and 12-31 =
					// 8.2 give (6.0,0), (6.0,1), (8.2,2), then (8.2,3) here.
					if (xValueList.get(i-1).equals(zaoCanQianList.get(numberQian).time.substring(5, 10))) {
						Yvalues.add(new Entry(zaoCanQianList.get(numberQian).bSvalue, i));
					}else {					
						Yvalues.add(new Entry(0, i));					
					}
				}
				
			}
		}	
	}
	
	/**
	 * Mirrors setZaoCanQianYValue for zaoCanHouList, writing into Yvalues1 with a separate cursor.
	 */
	private void setZaoCanHouYValue(){
		int numberHou =0;
		if (zaoCanHouList.size() != 0 && xValueList.size() != 0) {
			for (int i = 0; i <= xValueList.size(); i++) {
				if (i != xValueList.size()) {
					if (xValueList.get(i).equals(zaoCanHouList.get(numberHou).time.substring(5, 10)) || xValueList.get(i).equals(zaoCanHouList.get(numberHou).time.substring(0, 10))) {
						Yvalues1.add(new Entry(zaoCanHouList.get(numberHou).bSvalue, i));
						// Holding at the last record lets the final step compare it with the last
						// day.
						if (numberHou < zaoCanHouList.size()-1) {
							numberHou++;
						}
				}else {
					if (i == 0) {
						if (xValueList.get(i+1).equals(zaoCanHouList.get(numberHou).time.substring(5, 10)) || xValueList.get(i).equals(zaoCanHouList.get(numberHou).time.substring(0, 10))) {
							Yvalues1.add(new Entry(zaoCanHouList.get(numberHou).bSvalue, i));
						}
					}else {
						Yvalues1.add(new Entry(0, i));
					}			
				}
				}else {
					if (xValueList.get(i-1).equals(zaoCanHouList.get(numberHou).time.substring(5, 10))) {
						Yvalues1.add(new Entry(zaoCanHouList.get(numberHou).bSvalue, i));
					}else {					
						Yvalues1.add(new Entry(0, i));					
					}
				}
				
			}
		}
	}
	
	
}
