/*
 * A ViewPager whose swipe paging can be switched off. Paging starts off, and while it is off both
 * touch hooks return false, so the pager never intercepts or consumes touches and dragging does
 * not change the page.
 */
package com.meizu.router.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DialogViewPager extends ViewPager {

    private boolean pagingEnabled;

    public DialogViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagingEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(pagingEnabled) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    /**
     * Takes effect from the next touch event the pager receives.
     */
    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }


}
