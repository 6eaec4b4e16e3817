/*
 * Draws each entry as a slice whose sweep matches its value's share of the sum. Slices run
 * clockwise from the top inside the largest centred circle. setData replaces the list and requests
 * a redraw.
 */
package com.dorlevel.tx.bingxingtu;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆饼图：每块按其值占总和的比例画成扇形，块上写它的标题。
 */
public class PieChart extends View {
	private List<TitleValueColorEntity> data = new ArrayList<TitleValueColorEntity>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(List<TitleValueColorEntity> data) {
		this.data = data;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float sum = 0;
		for (TitleValueColorEntity e : data) {
			sum += e.value;
		}
		// Nothing is drawn for an empty list or a sum of zero or less, which also avoids dividing
		// by zero.
		if (sum <= 0) {
			return;
		}
		float size = Math.min(getWidth(), getHeight());
		float r = size / 2;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setTextSize(r / 6);
		paint.setTextAlign(Paint.Align.CENTER);
		float start = -90;
		for (TitleValueColorEntity e : data) {
			// E.g. values 1 and 3 give sweeps of 90 and 270 degrees. The first slice spans -90 to
			// 0 degrees, and its label sits at -45 degrees, 0.6 of the radius from the centre.
			float sweep = e.value / sum * 360;
			paint.setColor(e.color);
			canvas.drawArc(oval, start, sweep, true, paint);
			if (sweep > 0) {
				double mid = Math.toRadians(start + sweep / 2);
				paint.setColor(Color.WHITE);
				canvas.drawText(e.title, cx + (float) Math.cos(mid) * r * 0.6f, cy + (float) Math.sin(mid) * r * 0.6f, paint);
			}
			start += sweep;
		}
	}
}
