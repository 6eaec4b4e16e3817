// Stand-in for the MPAndroidChart library (not served by Maven Central): one line of values, drawn
// in its colour and width, named by its label in the legend.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class LineDataSet {
	private final ArrayList<Entry> yVals;
	private final String label;
	private final int color;
	private float lineWidth = 1f;

	public LineDataSet(ArrayList<Entry> yVals, String label, int color) {
		this.yVals = yVals;
		this.label = label;
		this.color = color;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public ArrayList<Entry> getYVals() {
		return yVals;
	}

	public String getLabel() {
		return label;
	}

	public int getColor() {
		return color;
	}

	public float getLineWidth() {
		return lineWidth;
	}
}
