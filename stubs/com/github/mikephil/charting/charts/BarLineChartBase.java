// Stand-in for the MPAndroidChart library (not served by Maven Central): a chart that draws each
// data set as a line in its colour over the X labels, with the values when asked, Y labels, grid,
// bottom border, legend and description. zoom() widens it along X (a scale below 1 means no zoom),
// a drag then scrolls it, a tap selects the nearest value.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike MPAndroidChart, which lays out its own offsets and rounds its Y steps to tidy values,
 * this stub sets the offsets from text sizes alone on every setData and spaces the Y labels evenly
 * between the ends of its range.
 */
public abstract class BarLineChartBase extends View {

	public enum BorderPosition {
		BOTTOM
	}

	protected LineData data;
	private OnChartValueSelectedListener listener;
	private final XLabels xLabels = new XLabels();
	private final YLabels yLabels = new YLabels();
	private boolean startAtZero, drawYValues = true, drawVerticalGrid = true, drawBorder = true,
			drawYLabels = true, drawLegend = true, drawGridBackground = true, highlightEnabled = true,
			touchEnabled = true;
	private List<BorderPosition> borders = Arrays.asList(BorderPosition.BOTTOM);
	private float valueTextSize = 10f;
	private String unit = "", noDataText = "No chart data available.", description = "",
			noDataTextDescription = "";
	private float minY, maxY = 1f;
	private boolean fixedRange;
	/** Horizontal zoom (1 = all labels fit) and scroll in pixels. */
	private float scale = 1f, scroll;
	private float offLeft, offTop, offRight, offBottom;
	/** Animation phases along X and Y, 1 when drawn in full. */
	private final float[] phase = { 1f, 1f };
	private final float density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX, lastX;

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
		listener = l;
	}

	public void setStartAtZero(boolean zero) {
		startAtZero = zero;
	}

	public void setDrawYValues(boolean draw) {
		drawYValues = draw;
	}

	public void setDrawVerticalGrid(boolean draw) {
		drawVerticalGrid = draw;
	}

	public XLabels getXLabels() {
		return xLabels;
	}

	public YLabels getYLabels() {
		return yLabels;
	}

	public void setDrawBorder(boolean draw) {
		drawBorder = draw;
	}

	public void setBorderPositions(BorderPosition[] positions) {
		borders = Arrays.asList(positions);
	}

	public void setDrawYLabels(boolean draw) {
		drawYLabels = draw;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public void setDrawLegend(boolean draw) {
		drawLegend = draw;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setNoDataText(String text) {
		noDataText = text;
	}

	public void setDescription(String text) {
		description = text;
	}

	public void setNoDataTextDescription(String text) {
		noDataTextDescription = text;
	}

	public void setDrawGridBackground(boolean draw) {
		drawGridBackground = draw;
	}

	public void setHighlightEnabled(boolean enabled) {
		highlightEnabled = enabled;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	/** Pinch zoom is not offered: the chart zooms through zoom() only. */
	public void setPinchZoom(boolean enabled) {
	}

	/** A selection draws no indicator here; it only reaches the listener. */
	public void setHighlightIndicatorEnabled(boolean enabled) {
	}

	/** Room around the plot; setData lays it out again to fit the labels. */
	public void setOffsets(float left, float top, float right, float bottom) {
		offLeft = left;
		offTop = top;
		offRight = right;
		offBottom = bottom;
	}

	public LineData getData() {
		return data;
	}

	public void setData(LineData data) {
		this.data = data;
		if (!fixedRange) {
			float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
			for (LineDataSet set : data.getDataSets()) {
				for (Entry e : set.getYVals()) {
					min = Math.min(min, e.getVal());
					max = Math.max(max, e.getVal());
				}
			}
			minY = startAtZero || min > max ? 0 : min;
			maxY = max > minY ? max : minY + 1;
		}
		paint.setTextSize(yLabels.textSize * density);
		offLeft = (drawYLabels ? paint.measureText("00.0" + unit) : 0) + 10 * density;
		offTop = valueTextSize * density + 10 * density;
		offRight = 15 * density;
		offBottom = (xLabels.textSize + (drawLegend ? 22 : 8)) * density;
		invalidate();
	}

	public void setYRange(float minY, float maxY, boolean invalidate) {
		this.minY = minY;
		this.maxY = maxY;
		fixedRange = true;
		if (invalidate) {
			invalidate();
		}
	}

	public void animateXY(int durationMillisX, int durationMillisY) {
		animate(0, durationMillisX);
		animate(1, durationMillisY);
	}

	private void animate(final int axis, int duration) {
		ValueAnimator a = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
		a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				phase[axis] = (Float) animator.getAnimatedValue();
				invalidate();
			}
		});
		a.start();
	}

	/** Widens the chart by scaleX along X; a scale below 1 means no zoom. scaleY is not used. */
	public void zoom(float scaleX, float scaleY, float x, float y) {
		// The zoom centre x, y is ignored here, while the library zooms around that point; the
		// scroll offset stays as it was.
		if (scaleX >= 1f) {
			scale *= scaleX;
			invalidate();
		}
	}

	public void fitScreen() {
		scale = 1f;
		scroll = 0;
		invalidate();
	}

	private float spacing() {
		int n = data.getXVals().size();
		return (getWidth() - offLeft - offRight) * scale / Math.max(1, n - 1);
	}

	protected float xPos(int index) {
		return offLeft + index * spacing() - scroll;
	}

	protected float yPos(float val) {
		float bottom = getHeight() - offBottom;
		return bottom - (val * phase[1] - minY) / (maxY - minY) * (bottom - offTop);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float d = density, right = getWidth() - offRight, bottom = getHeight() - offBottom;
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		if (data == null || data.getXVals().isEmpty()) {
			paint.setColor(Color.GRAY);
			paint.setTextSize(14 * d);
			canvas.drawText(noDataText + " " + noDataTextDescription, getWidth() / 2f, getHeight() / 2f, paint);
			return;
		}
		if (drawGridBackground) {
			paint.setColor(0xFFF0F0F0);
			canvas.drawRect(offLeft, offTop, right, bottom, paint);
		}
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextSize(yLabels.textSize * d);
		int count = Math.max(2, yLabels.labelCount);
		for (int k = 0; k < (yLabels.drawTopYLabelEntry ? count : count - 1); k++) {
			// Labels sit at equal steps from minY to maxY: a range of 0 to 5 with 6 labels gives
			// 0, 1, 2, 3, 4, 5, and a range of 0 to 7 gives 0, 1.4, 2.8 and so on, where the
			// library would pick a rounder step.
			float v = minY + k * (maxY - minY) / (count - 1), y = bottom - k * (bottom - offTop) / (count - 1);
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(offLeft, y, right, y, paint);
			if (drawYLabels) {
				paint.setColor(Color.DKGRAY);
				canvas.drawText(String.format("%.1f", v) + (yLabels.drawUnitsInYLabel ? unit : ""), offLeft - 5 * d,
						y + yLabels.textSize * d / 3, paint);
			}
		}
		canvas.save();
		canvas.clipRect(offLeft - 5 * d, 0, right + 5 * d, getHeight());
		ArrayList<String> xVals = data.getXVals();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(xLabels.textSize * d);
		float widest = 0;
		for (String label : xVals) {
			widest = Math.max(widest, paint.measureText(label));
		}
		float spacing = spacing();
		int step = Math.max(1, (int) Math.ceil((widest + xLabels.spaceBetweenLabels * paint.measureText("a")) / spacing));
		for (int i = 0; i < xVals.size(); i += step) {
			float x = xPos(i) + (xLabels.centerXLabelText ? spacing / 2 : 0);
			if (drawVerticalGrid) {
				paint.setColor(Color.LTGRAY);
				canvas.drawLine(x, offTop, x, bottom, paint);
			}
			if (xLabels.avoidFirstLastClipping) {
				float half = paint.measureText(xVals.get(i)) / 2;
				x = Math.max(offLeft + half - scroll, Math.min(x, offLeft + (getWidth() - offLeft - offRight) * scale - half - scroll));
			}
			paint.setColor(Color.DKGRAY);
			canvas.drawText(xVals.get(i), x, bottom + xLabels.textSize * d + 3 * d, paint);
		}
		paint.setTextSize(valueTextSize * d);
		for (LineDataSet set : data.getDataSets()) {
			paint.setColor(set.getColor());
			paint.setStrokeWidth(set.getLineWidth() * d);
			List<Entry> vals = set.getYVals();
			int shown = (int) Math.ceil(vals.size() * phase[0]);
			for (int i = 0; i < shown; i++) {
				Entry e = vals.get(i);
				float x = xPos(e.getXIndex()), y = yPos(e.getVal());
				if (i > 0 && set.getLineWidth() > 0) {
					Entry p = vals.get(i - 1);
					canvas.drawLine(xPos(p.getXIndex()), yPos(p.getVal()), x, y, paint);
				}
				canvas.drawCircle(x, y, 3 * d, paint);
				if (drawYValues) {
					canvas.drawText(String.format("%.1f", e.getVal()), x, y - 6 * d, paint);
				}
			}
		}
		canvas.restore();
		paint.setStrokeWidth(1 * d);
		if (drawBorder && borders.contains(BorderPosition.BOTTOM)) {
			paint.setColor(Color.BLACK);
			canvas.drawLine(offLeft, bottom, right, bottom, paint);
		}
		paint.setTextSize(12 * d);
		float y = getHeight() - 5 * d;
		if (drawLegend) {
			float x = offLeft;
			paint.setTextAlign(Paint.Align.LEFT);
			for (LineDataSet set : data.getDataSets()) {
				paint.setColor(set.getColor());
				canvas.drawRect(x, y - 9 * d, x + 9 * d, y, paint);
				paint.setColor(Color.DKGRAY);
				canvas.drawText(set.getLabel(), x + 12 * d, y, paint);
				x += paint.measureText(set.getLabel()) + 24 * d;
			}
		}
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setColor(Color.DKGRAY);
		canvas.drawText(description, right, y, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled || data == null) {
			return false;
		}
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			float max = (getWidth() - offLeft - offRight) * (scale - 1);
			scroll = Math.max(0, Math.min(max, scroll - (x - lastX)));
			lastX = x;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(x - downX) < 10 * density && highlightEnabled && listener != null) {
				select(x);
			}
			break;
		}
		return true;
	}

	/** Hands the value nearest to the tapped X to the listener, or tells it nothing is there. */
	private void select(float x) {
		List<LineDataSet> sets = data.getDataSets();
		for (int s = 0; s < sets.size(); s++) {
			for (Entry e : sets.get(s).getYVals()) {
				if (Math.abs(xPos(e.getXIndex()) - x) < spacing() / 2) {
					listener.onValueSelected(e, s);
					return;
				}
			}
		}
		listener.onNothingSelected();
	}
}
