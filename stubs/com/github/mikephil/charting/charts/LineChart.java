// Stand-in for the MPAndroidChart library (not served by Maven Central): the line chart the
// layouts name; all its drawing is in BarLineChartBase.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class LineChart extends BarLineChartBase {

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
