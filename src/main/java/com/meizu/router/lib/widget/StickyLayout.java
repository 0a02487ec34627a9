package com.meizu.router.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Vertical layout of a header above the content. It holds the two listeners its hosts register;
 * the header keeps its height.
 */
public class StickyLayout extends LinearLayout {

    /** Asked whether the content may hand a touch sequence back to the header. */
    public interface OnGiveUpTouchEventListener {
        boolean canGiveUpTouch(MotionEvent ev);
    }

    public interface OnHeaderHeightChangedListener {
        void onHeaderHeightChanged(int dragHeight, int maxDragHeight, int translate);
    }

    private OnGiveUpTouchEventListener onGiveUpTouchEventListener;
    private OnHeaderHeightChangedListener onHeaderHeightChangedListener;

    public StickyLayout(Context context) {
        this(context, null);
    }

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener listener) {
        onGiveUpTouchEventListener = listener;
    }

    public void setOnHeaderHeightChangedListener(OnHeaderHeightChangedListener listener) {
        onHeaderHeightChangedListener = listener;
    }
}
