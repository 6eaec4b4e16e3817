/*
 * Draws A to Z in equal bands down the view and maps each touch's height to one letter. It then
 * scrolls the list given to setListView to the adapter section whose name equals that letter. A
 * HeaderViewListAdapter is unwrapped first. With no list, an adapter that is not a SectionIndexer,
 * or no matching section, the touch moves nothing.
 */
package com.dorlevel.tx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The A-Z index bar beside a list: touching a letter scrolls the list to that letter's section,
 * when the list's adapter is a SectionIndexer.
 */
public class Sidebar extends View {
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView listView;

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each letter gets a band of height/26; the text size is 80% of the smaller of band and
		// width, so letters fit both ways.
		float h = getHeight() / (float) LETTERS.length();
		paint.setTextSize(Math.min(h * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length(); i++) {
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, h * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Height 520, y 100: 100/520*26 = 5, giving F. The clamp on the next line turns touches
		// past either end into A or Z.
		int i = (int) (event.getY() / getHeight() * LETTERS.length());
		String letter = String.valueOf(LETTERS.charAt(Math.max(0, Math.min(i, LETTERS.length() - 1))));
		Adapter adapter = listView == null ? null : listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof SectionIndexer) {
			SectionIndexer indexer = (SectionIndexer) adapter;
			Object[] sections = indexer.getSections();
			for (int s = 0; sections != null && s < sections.length; s++) {
				if (letter.equals(String.valueOf(sections[s]))) {
					// Section positions count adapter rows only, so header views are added to
					// reach the ListView position.
					listView.setSelection(indexer.getPositionForSection(s) + listView.getHeaderViewsCount());
					break;
				}
			}
		}
		// Claiming every event keeps the move events coming, so the list follows a dragging
		// finger.
		return true;
	}
}
