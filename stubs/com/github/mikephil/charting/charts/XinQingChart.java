// Stand-in for the app's custom chart in the MPAndroidChart package (not to be had): a line chart
// that draws a coloured mark per mood record on the day label it falls on, at its mood level.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.dorlevel.tx.applib.pojo.XinQingData;

import java.util.ArrayList;
import java.util.List;

public class XinQingChart extends LineChart {
	private static final int[] MOOD_COLORS = { 0xFF9E9E9E, 0xFFE53935, 0xFFFB8C00, 0xFF43A047, 0xFF1E88E5 };
	private List<XinQingData> moods = new ArrayList<XinQingData>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public XinQingChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setYValue(List<XinQingData> list) {
		moods = list;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null) {
			return;
		}
		float r = 6 * getResources().getDisplayMetrics().density;
		for (XinQingData mood : moods) {
			int day = data.getXVals().indexOf(mood.time.substring(5, 10));
			int level = Integer.parseInt(mood.moodType);
			if (day >= 0) {
				paint.setColor(MOOD_COLORS[Math.max(0, Math.min(level, MOOD_COLORS.length - 1))]);
				canvas.drawCircle(xPos(day), yPos(level), r, paint);
			}
		}
	}
}
