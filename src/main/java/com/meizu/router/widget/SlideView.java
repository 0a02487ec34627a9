/*
 * A horizontal row whose content sits in an inner layout and slides sideways by up to maxScroll.
 * The owner forwards touch events to handleTouchEvent, which drags the row between 0 and
 * maxScroll, snaps it open or shut on release, reports each state to the listener, and returns
 * whether the row counts as closed. A Scroller animates the snap, with computeScroll applying each
 * step.
 */
package com.meizu.router.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.meizu.meijia.R;
import com.meizu.router.lib.net.Log;

public class SlideView extends LinearLayout {
	private LinearLayout contentLayout;
	private Scroller scroller;
	private OnSlideListener slideListener;
	/**
	 * Given in dp and turned into pixels in initView, e.g. 240 px at density 2.
	 */
	private int maxScroll = 120;
	private int lastX = 0;
	private int lastY = 0;

	public interface OnSlideListener {
		void onSlideStateChanged(View view, int state, boolean needSlide);
	}

	public SlideView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		initView(context);
	}

	private void smoothScrollTo(int destX, int destY) {
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		// The animation lasts 3 ms per pixel, so a 240 px move takes 720 ms; destY is ignored.
		scroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);

		invalidate();
	}

	private void initView(Context context) {
		scroller = new Scroller(context);
		setOrientation(HORIZONTAL);
		inflate(context, R.layout.slide_view_merge, this);
		contentLayout = (LinearLayout) findViewById(R.id.view_content);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		maxScroll = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxScroll, metrics));
	}

	public boolean handleTouchEvent(MotionEvent event) {
		boolean needSlide = false;
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		int scrollX = this.getScrollX();

        if (Log.enabled) {
            Log.logger.log("SlideView", "onRequireTouchEvent: x=" + x + " y=" + y + "scrollX=" + scrollX);
        }

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}

        	// The row counts as closed while scrolled 10 px or less.
        	needSlide = scrollX <= 10;
        	if (slideListener != null) {
        		slideListener.onSlideStateChanged(this, 1, needSlide);
        	}

			break;
		case MotionEvent.ACTION_MOVE: {
        	needSlide = scrollX <= 10;
			int deltaX = x - lastX;
			int deltaY = y - lastY;
			// Moves that are not at least twice as wide as tall are ignored: dx 6, dy 4 is skipped
			// since 6 < 8, and the listener is not called.
			if (Math.abs(deltaX)<2*Math.abs(deltaY)) {
				break;
			}

			// Moving the finger left (negative deltaX) scrolls the row further open.
			int newScrollX = scrollX - deltaX;
			if (deltaX != 0) {
				if (newScrollX < 0) {
					newScrollX = 0;
				} else if (newScrollX > maxScroll) {
					newScrollX = maxScroll;
				}

				if (newScrollX > 10) {
					needSlide = false;
				}
				scrollTo(newScrollX, 0);
			}

        	if (slideListener != null) {
        		slideListener.onSlideStateChanged(this, 1, needSlide);
        	}

            break;
        }
		case MotionEvent.ACTION_UP:
			// Release snaps open beyond three quarters of maxScroll, 180 px for 240, and shut
			// otherwise; the listener gets state 2 for open and 0 for shut.
			if ((1.0D * scrollX) - 0.75D * maxScroll > 0.0D) {
				scrollX = maxScroll;
				needSlide = false;
			} else {
				scrollX = 0;
				needSlide = true;
			}

			smoothScrollTo(scrollX, 0);

        	if (slideListener != null) {
        		slideListener.onSlideStateChanged(this, scrollX != 0 ? 2 : 0, needSlide);
        	}

			break;
		}

		// Stored on every event, including skipped moves, so the next delta is measured from here.
		lastX = x;
		lastY = y;

		return needSlide;
	}

	@Override
    public void computeScroll() {
    	if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

	public void setContentView(View v) {
		contentLayout.addView(v);
	}

	public void setOnSlideListener(OnSlideListener listener) {
		slideListener = listener;
	}

}
