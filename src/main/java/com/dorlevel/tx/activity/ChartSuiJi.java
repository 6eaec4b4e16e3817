/*
 * Draws a single-line chart of suiJiList readings for each day between startDate and endDate,
 * inclusive. onCreateView sets up the LineChart, builds day labels with setXvalues, and then
 * setSuiJiYValue matches records to those labels in order. Each record's bSvalue lands at its
 * day's index, and unmatched days get 0. The list and both dates survive recreation as strings in
 * the saved-state Bundle.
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

//随机图表
public class ChartSuiJi extends Fragment implements OnChartValueSelectedListener, Parcelable, View.OnClickListener{
	private LineChart lineChart = null;
	private ArrayList<String> Xvalues;
	private ArrayList<Entry> Yvalues;
	/**
	 * Day labels without the final padding entry. Filled by setXvalues and read by setSuiJiYValue,
	 * and cleared on each rebuild because the field outlives the view.
	 */
	private List<String> xValueList = new ArrayList<String>();
	/**
	 * Consumed front to back by one index, so each record needs a distinct date in ascending order
	 * within the range, with a time of at least ten characters beginning yyyy-MM-dd.
	 */
	private List<XueTangData> suiJiList;
	private String startDate;
	private String endDate;
	/**
	 * Used by the framework to re-create the fragment (rotation, process restore); onCreate then
	 * takes the list and dates back from the state saved in onSaveInstanceState.
	 */
	public ChartSuiJi() {
		
	}
	/**
	 * 有参构造方法，传递血糖的集合值
	 */
	public ChartSuiJi(List<XueTangData> suiJiList,String startDate,String endDate) {
		// Stores the caller's list object itself rather than a copy of it.
		this.suiJiList = suiJiList;
		this.startDate=startDate;
		this.endDate=endDate;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Only a framework re-creation passes saved state here. The TypeToken gives Gson the
			// List<XueTangData> type, and the keys must stay in step with onSaveInstanceState.
			suiJiList = CommonUtil.gson.fromJson(savedInstanceState.getString("list"),
					new TypeToken<List<XueTangData>>() {
					}.getType());
			startDate = savedInstanceState.getString("startDate");
			endDate = savedInstanceState.getString("endDate");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("list", CommonUtil.gson.toJson(suiJiList));
		outState.putString("startDate", startDate);
		outState.putString("endDate", endDate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.suiji, container, false);
		lineChart = (LineChart) v.findViewById(R.id.kongfu_chartforscoreanalyseqst);
		
		lineChart.setOnChartValueSelectedListener(this); 
		
		//分析价值点放大到Y轴坐标起始点
        lineChart.setStartAtZero(true);  
        //将值显示在点上
        lineChart.setDrawYValues(true);  
        //设置垂直网格
        lineChart.setDrawVerticalGrid(true); 
        XLabels xLabels = lineChart.getXLabels();  
        //设置X轴显示在底部
        xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);  
        //设置字体是否居中对齐
        xLabels.setCenterXLabelText(false);  
        //设置X轴标签之间的间隔
        xLabels.setSpaceBetweenLabels(5);  
        //设置第一个与最后一个值是否显示裁减，设置true,可避免第一个值显示不全
        xLabels.setAvoidFirstLastClipping(true);  
        //坐标的字体大小
        xLabels.setTextSize(18f);  
        
        //是否绘制边框
        lineChart.setDrawBorder(true); 
        //绘制哪些边框
        lineChart.setBorderPositions(new BarLineChartBase.BorderPosition[] { BarLineChartBase.BorderPosition.BOTTOM });
        
        lineChart.setDrawYLabels(true);  
        //设置点上数值的字体大小
        lineChart.setValueTextSize(15f);
        //左纵坐标
        YLabels yl = lineChart.getYLabels();  
        //显示在左侧
        yl.setPosition(YLabels.YLabelPosition.LEFT);  
        //设置坐标是否显示单位, true为显示，false为不显示
        yl.setDrawUnitsInYLabel(true);  
        //设置y周坐标上显示的数字或文本总量
        yl.setLabelCount(10);  
        //设置坐标的字体大小
        yl.setTextSize(18f); 
        //是否显示最上端的值
        yl.setDrawTopYLabelEntry(true); 
        //显示图例说明
        lineChart.setDrawLegend(true);
        //设置单位
        lineChart.setUnit("");
        //设置没有数据的描述文字
        lineChart.setNoDataText("");
        //设置描述文字
        lineChart.setDescription("日期");
        //没有数据的描述文字
        lineChart.setNoDataTextDescription("");
        //是否绘制网格背景
        lineChart.setDrawGridBackground(false);
        //是否可以手指滑动高亮显示
        lineChart.setHighlightEnabled(true);
        //是否允许手指触兑
        lineChart.setTouchEnabled(true);
        //是否允许双指缩放
        lineChart.setPinchZoom(false);
        //设置高亮指示器是否可以使用
        lineChart.setHighlightIndicatorEnabled(false);
		//设置X轴上的值
		Xvalues = new ArrayList<String>();
		// Fills xValueList, which setSuiJiYValue depends on, so this call has to come first.
		setXvalues();
		//设置Y轴上的值（各个点的坐标）
		Yvalues = new ArrayList<Entry>();
		//注意---数据设置
		setSuiJiYValue();
		//对y轴值进行封装
		LineDataSet Yvalueset = new LineDataSet(Yvalues, "血糖mol/L-日期",Color.RED); 
		//设置线宽
		Yvalueset.setLineWidth(2);  
		//数据集集合
		ArrayList<LineDataSet> XYvalueslist = new ArrayList<LineDataSet>();  
		XYvalueslist.add(Yvalueset);
		//初始化一个新的数据
		LineData data = new LineData(Xvalues, XYvalueslist); 
		//将数据加载到图表中进行渲染
		lineChart.setData(data);
		//设置反馈值y轴的最大值和最小值（注意：在setData方法后进行）
		lineChart.setYRange(0, 33, true);

		// Two-second animation on both axes. In the zoom below, Xvalues.size()/10 is integer
		// division, so 25 labels give 2 * 1.5 = 3.
		lineChart.animateXY(2000, 2000);                                //设置动画
		
		//设置缩放
		lineChart.zoom(Xvalues.size()/10*1.5f, 0, 0, 0);
        return v;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	/**高亮显示事件监听**/
	@Override
	public void onValueSelected(Entry e, int dataSetIndex) {

	}
	/**未选择事件监听**/
	@Override
	public void onNothingSelected() {

	}

	/**
	 * 设置X轴值
	 */
	@SuppressLint("SimpleDateFormat")
	private void setXvalues() {
		// A view created again for this fragment starts from an empty axis.
		xValueList.clear();
		SimpleDateFormat format;
		Calendar calendar = Calendar.getInstance();

		try {
			// A parse failure on startDate leaves the calendar at the current time. A failure on
			// endDate leaves it at the start time, giving a one-day range.
			calendar.setTime(new SimpleDateFormat("yy-MM-dd").parse(startDate));
		} catch (ParseException e) {
			e.printStackTrace();
		} 

		long startTime = calendar.getTimeInMillis();
		try {
			calendar.setTime(new SimpleDateFormat("yy-MM-dd").parse(endDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long endTime = calendar.getTimeInMillis();  
		String nian = "";
		// Adds a label per day, with startTime moving 24 hours each pass. Example: 23-12-30 to
		// 24-01-01 yields " ", "12-30", "12-31", "01-01". A start after the end leaves the list
		// empty.
		for (int i = 0;startTime <= endTime; i++) { 
		    format = new SimpleDateFormat("yyyy-MM-dd");  
	        Date date = new Date(startTime);  
            String realTime = format.format(date);
            if(i == 0){
            	xValueList.add(" ");
            }
            
            // The label is the MM-dd slice of yyyy-MM-dd, so the year is not shown.
            if(!nian.equals(realTime.substring(0, 4))){
            	xValueList.add(realTime.substring(5, 10));
            }else{
            	xValueList.add(realTime.substring(5, 10));
            }
            nian = realTime.substring(0, 4);
            startTime += DateUtils.DAY_IN_MILLIS;
            
		}
		// After the copy a single-space label is appended, which names the extra index the Y
		// builder writes last.
		for (int i = 0; i < xValueList.size(); i++) {
			Xvalues.add(xValueList.get(i));
		}
		//末尾再添加一个空串数据
		Xvalues.add(" ");
	}
	
	/**
	 * 设置Y轴值(随机)
	 */
	private void setSuiJiYValue() {
		int numberQian = 0;
		// With no records or no days, nothing is added.
		if(suiJiList.size() !=0 && xValueList.size() !=0){
			for(int i=0;i<=xValueList.size();i++){
				if(i!=xValueList.size()){
					// Matches by the MM-dd part. Labels " ", "12-30", "12-31", "01-01" with one
					// record 12-31 = 6.1 give 0@1, 6.1@2, 0@3, 0@4, with no point at index 0.
					if(xValueList.get(i).equals(suiJiList.get(numberQian).time.substring(5, 10)) || xValueList.get(i).equals(suiJiList.get(numberQian).time.substring(0, 10))){
						Yvalues.add(new Entry(suiJiList.get(numberQian).bSvalue,i));
						// The index halts at the last record. A record whose date never matches,
						// for example a duplicate day, blocks the index, leaving later days at 0.
						if(numberQian<suiJiList.size()-1){
							numberQian++;
						}
					}else{
						// Index 0 is the leading blank label. It borrows the current record's
						// value only if that record is for the first day.
						if(i == 0){
							if(xValueList.get(i+1).equals(suiJiList.get(numberQian).time.substring(5, 10)) || xValueList.get(i).equals(suiJiList.get(numberQian).time.substring(0, 10))){
								Yvalues.add(new Entry(suiJiList.get(numberQian).bSvalue,i));
							}
						}else{
							Yvalues.add(new Entry(0,i));
						}
					}
				}else{
					// The padding index copies the last day's value when the current record is for
					// that day, and otherwise gets 0.
					if(xValueList.get(i-1).equals(suiJiList.get(numberQian).time.substring(5, 10))){
						Yvalues.add(new Entry(suiJiList.get(numberQian).bSvalue,i));
					}else{
						Yvalues.add(new Entry(0,i));
					}
				}
			}
		}
	}
		/**
		 * 点击后恢复图表缩放
		 */
		@Override
		public void onClick(View v) {
			lineChart.fitScreen();
		}
}
