// Stand-in for the MPAndroidChart library (not served by Maven Central): how a chart draws its X
// labels.
package com.github.mikephil.charting.utils;

public class XLabels {

	public enum XLabelPosition {
		BOTTOM
	}

	public boolean centerXLabelText;
	/** Free room to keep between two drawn labels, in characters; labels that don't fit are skipped. */
	public int spaceBetweenLabels = 4;
	public boolean avoidFirstLastClipping;
	public float textSize = 10f;

	public void setPosition(XLabelPosition position) {
	}

	public void setCenterXLabelText(boolean center) {
		centerXLabelText = center;
	}

	public void setSpaceBetweenLabels(int characters) {
		spaceBetweenLabels = characters;
	}

	public void setAvoidFirstLastClipping(boolean avoid) {
		avoidFirstLastClipping = avoid;
	}

	public void setTextSize(float size) {
		textSize = size;
	}
}
