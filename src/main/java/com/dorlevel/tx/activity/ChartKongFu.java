/*
 * Draws one red line chart from the Data points it is given: each point's x string becomes an axis
 * label and its y value the plotted height. The list comes from the constructor or, after the
 * fragment is re-created, from the JSON string saved under "list", and it must be non-null by the
 * time onCreateView builds the chart. Tapping the text view resets any zoom or pan.
 */
package com.dorlevel.tx.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.flingpage.Data;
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
import com.dorlevel.tx.demo.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ChartKongFu extends Fragment implements OnChartValueSelectedListener,Parcelable,View.OnClickListener{
	private TextView tv;
	LineChart chart = null;
	/**
	 * Read in onCreateView and onSaveInstanceState; its order sets the left-to-right order of the
	 * points.
	 */
	List<Data> kongFuList;
	/**
	 * The points to draw. The Parcelable methods write nothing; the list is kept through
	 * onSaveInstanceState instead.
	 */
	public ChartKongFu(List<Data> kongFuList){
		this.kongFuList = kongFuList;
	}

	/**
	 * Used by the framework to re-create the fragment (rotation, process restore); onCreate then
	 * takes the data back from the state saved in onSaveInstanceState.
	 */
	public ChartKongFu() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The no-argument constructor leaves the list null, so this restore is what gives a
			// re-created fragment its points; a saved null list comes back as null.
			kongFuList = CommonUtil.gson.fromJson(savedInstanceState.getString("list"),
					new TypeToken<List<Data>>() {
					}.getType());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Gson writes a null list as the JSON text null.
		outState.putString("list", CommonUtil.gson.toJson(kongFuList));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		
		 View v = inflater.inflate(R.layout.kongfu, container, false);
		 tv = (TextView) v.findViewById(R.id.kongfu_tv);
		 tv.setOnClickListener(this);
		 ChartKongFu.this.chart = (LineChart) v.findViewById(R.id.kongfu_chartforscoreanalyseqst);
			chart.setOnChartValueSelectedListener(this);
			chart.setStartAtZero(true);//Y轴是否从0开始
			chart.setDrawYValues(true);//视图是否绘制除“折线上面Y值”
	    	chart.setDrawVerticalGrid(true);//是否显示X轴上的“竖实线”
	    	
	    	XLabels xLabels = chart.getXLabels();
	    	xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);//X轴标签显示在底部
	    	xLabels.setCenterXLabelText(false);//这个的目的是，在点少、X轴刻度太多时，将“点”居中显示(在X轴刻度内部居中)，true居中，false默认
	    	xLabels.setSpaceBetweenLabels(1);//X轴上文字之间的间距
	    	xLabels.setAvoidFirstLastClipping(true);//是否在折线视图的两端重新为“座标X值”动态计算一遍位置(会文字不超出视图的范围显示不全)，true可以;false有可能就会显示不全
	    	xLabels.setTextSize(18);//x 轴上的文字大小
	    	
	    	chart.setDrawBorder(true);//是否绘制折线的边界框
	    	chart.setBorderPositions(new BarLineChartBase.BorderPosition[]{BarLineChartBase.BorderPosition.BOTTOM});//去除LeftYLabel和RightYLabel纵线
	    	
	    	chart.setDrawYLabels(true);//是否绘制 Y轴标签
	    	chart.setValueTextSize(15);//设置字符串的大小（绘制数据中的y值，以点为对齐的，点的下面）
	    	
	    	YLabels yl = chart.getYLabels();
	    	yl.setPosition(YLabels.YLabelPosition.LEFT);//Y轴标签显示在左边
	    	yl.setDrawUnitsInYLabel(true);//数据后面加单位（在坐标上）
	    	yl.setLabelCount(10);//Y轴刻度的数量
	        
	    	yl.setTextSize(18);
	    	yl.setDrawTopYLabelEntry(true);//是否显示Y轴最上面的 y坐标数据值
	    	chart.setDrawLegend(true);//是否绘制旁边的小方框描述 
	    	chart.setUnit("");//每个数字后面的单位
	    	chart.setNoDataText("");//没有数据时显示的文字
	    	chart.setDescription("日期");//图表的描述文字
	    	chart.setNoDataTextDescription("");//没有数据时显示的描述
	    	chart.setDrawGridBackground(false);//不绘制网格背景
	    	chart.setHighlightEnabled(true);//点击时高亮显示对应的值
			chart.setTouchEnabled(true);//允许触摸
			chart.setPinchZoom(false);//如果禁用,扩展可以在x轴和y轴分别完成
			chart.setHighlightIndicatorEnabled(false);//隐藏交叉线
	    	
			//-------传过来的数据值------
			ArrayList<String> Xvalues = new ArrayList<String>();//存储“x 轴上的值”
			// One label per point; three points, for example, give labels 0 to 2, and the two
			// blanks added below make five, so the axis runs two slots past the last point.
			for(int i=0;i<kongFuList.size();i++){
				Xvalues.add(kongFuList.get(i).x);
			}
			Xvalues.add("");//在末尾留出两个空位
			Xvalues.add("");
			

			/** 通过ArrayList<Entry> 得到 LineDataSet（线条1）  **/
			ArrayList<Entry> Yvalues1 = new ArrayList<Entry>();//存储“y轴的数据”，第一条线的Y坐标数据
			for(int i=0;i<kongFuList.size();i++){
				// Index i ties each y value to label i of Xvalues; the two blank labels get no
				// entries.
				Yvalues1.add(new Entry(kongFuList.get(i).y,i));//Entry（float 数据，int 数据对应的X轴位置）
			}
			
			// The only data set; its label string is what the legend shows.
			LineDataSet Yvalueset1 = new LineDataSet(Yvalues1, "血糖mol/L-日期",Color.RED);
			Yvalueset1.setLineWidth(2f);

			ArrayList<LineDataSet> XYvalueslist = new ArrayList<LineDataSet>();//存储“X轴Y轴的数据”  
			XYvalueslist.add(Yvalueset1);//折线1

			LineData data1 = new LineData(Xvalues, XYvalueslist);
		    chart.setData(data1);
		    
		    // Fixes the Y axis at 0 to 33, whatever values the list holds.
		    chart.setYRange(0f, 33f, true);//Y轴范围为0到33
		    
		    // Both axes animate in over 2000 ms each time the view is built.
		    chart.animateXY(2000, 2000);
		    return v;
	}

	/**
	 * A selected value is only highlighted; nothing else reacts to it.
	 */
	@Override
	public void onValueSelected(Entry e, int dataSetIndex) {
	}
	
	@Override
	public void onNothingSelected() {
	}
	
	@Override
	public int describeContents() {
		// 0 means the parcel content has no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		
	}
	@Override
	public void onClick(View v) {
		// chart is always set here, since tv and chart come from the same view built in
		// onCreateView; fitScreen undoes zoom and pan so the whole chart fits again.
		chart.fitScreen();
		
	}

}
