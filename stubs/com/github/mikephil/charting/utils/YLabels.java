// Stand-in for the MPAndroidChart library (not served by Maven Central): how a chart draws its Y
// labels.
package com.github.mikephil.charting.utils;

public class YLabels {

	public enum YLabelPosition {
		LEFT
	}

	public boolean drawUnitsInYLabel;
	public int labelCount = 6;
	public float textSize = 10f;
	public boolean drawTopYLabelEntry = true;

	public void setPosition(YLabelPosition position) {
	}

	public void setDrawUnitsInYLabel(boolean draw) {
		drawUnitsInYLabel = draw;
	}

	public void setLabelCount(int count) {
		labelCount = count;
	}

	public void setTextSize(float size) {
		textSize = size;
	}

	public void setDrawTopYLabelEntry(boolean draw) {
		drawTopYLabelEntry = draw;
	}
}
