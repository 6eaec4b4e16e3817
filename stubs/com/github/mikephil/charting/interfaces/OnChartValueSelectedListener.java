// Stand-in for the MPAndroidChart library (not served by Maven Central): the callback of a tap on
// a chart's value.
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {

	void onValueSelected(Entry e, int dataSetIndex);

	void onNothingSelected();
}
