/*
 * A ListView that remembers the SlideView row under the last touch-down and passes every touch
 * event to that row first, which lets the row block list scrolling during a move.
 */
package com.meizu.router.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.meizu.router.lib.net.Log;

public class ListViewCompat extends ListView {

    private SlideView selectedItemView;

    public ListViewCompat(Context context) {
        super(context);
    }

    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if(Log.DEBUG) Log.LIST.debug("ListViewCompat", "postion="+position);
                // The cast expects every row view to be a SlideView. A down outside any row keeps
                // the previously selected row.
                if (position != INVALID_POSITION) {
                    // Child views are indexed relative to the first visible item
                    selectedItemView = (SlideView) getChildAt(position - getFirstVisiblePosition());
                    if(Log.DEBUG) Log.LIST.debug("ListViewCompat", "FocusedItemView="+selectedItemView);
                }
            }
            break;

            default:
            break;
        }

        boolean handled = true;
        if (selectedItemView != null) {
            handled = selectedItemView.handleTouchEvent(event);
        }
        // A move that the row reports as unhandled is kept from the ListView and reported as
        // consumed. Every other event, a move the row handled, or any event with no row selected
        // reaches the ListView.
        if (event.getAction() != MotionEvent.ACTION_MOVE || handled) {
            return super.onTouchEvent(event);
        } else {
            return true;
        }
    }
}
