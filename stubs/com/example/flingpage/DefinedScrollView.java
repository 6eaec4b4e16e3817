// Stand-in for the flingpage library (outside code, not to be had): a ViewGroup that shows the
// views added to it one page at a time, each as big as itself, stacked vertically; a swipe up or
// down moves to the next or previous page and tells the PageListener.
package com.example.flingpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class DefinedScrollView extends ViewGroup {

	public interface PageListener {
		void page(int page);
	}

	private PageListener pageListener;
	private int page;
	private float downY;

	public DefinedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageListener(PageListener listener) {
		pageListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, i * (b - t), r - l, (i + 1) * (b - t));
		}
		scrollTo(0, page * (b - t));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > getHeight() / 10;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float moved = downY - ev.getY();
			if (Math.abs(moved) > getHeight() / 10) {
				page = Math.max(0, Math.min(getChildCount() - 1, page + (moved > 0 ? 1 : -1)));
				scrollTo(0, page * getHeight());
				if (pageListener != null) {
					pageListener.page(page);
				}
			}
		}
		return true;
	}
}
