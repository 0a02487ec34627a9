/*
 * A horizontal strip of text tabs, one per page of a ViewPager, with an indicator line drawn along
 * the bottom under the current tab. setViewPager must run after the pager has its adapter: it
 * takes the pager's page-change slot, rebuilds the tabs from the adapter's titles and reads the
 * current page. The inner listener stores the position and scroll offset and redraws the line on
 * each scroll step. It restyles the titles only when a page is selected, and it passes every event
 * to the delegate. The tabs are built only in setViewPager, so a later adapter change needs
 * another call.
 */
package com.meizu.router.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per ViewPager page, sharing the width evenly, with a line under the current one. A tab
 * click turns the pager to its page. The strip listens to the pager itself and passes every page
 * event on to the listener set through setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private static final int DEFAULT_TEXT_COLOR = 0xff333333;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener delegateListener;
    private int textColor = DEFAULT_TEXT_COLOR;
    /**
     * currentPosition is the page whose tab the line sits under, and currentOffset is the
     * fraction, from 0 to 1, scrolled towards the next page. PageListener writes both.
     */
    private int currentPosition;
    private float currentOffset;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; clearing this flag lets the indicator be drawn.
        setWillNotDraw(false);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        indicatorPaint.setColor(textColor);
    }

    /** Colour of the tab titles and the indicator line; tabs other than the current are dimmed. */
    public void setTextColor(int color) {
        textColor = color;
        indicatorPaint.setColor(color);
        updateTabStyles();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegateListener = listener;
    }

    /** Builds the tabs from the pager's adapter, which must be set first. */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // This replaces any listener the pager had, so callers receive page events only through
        // setOnPageChangeListener.
        pager.setOnPageChangeListener(new PageListener());
        currentPosition = pager.getCurrentItem();
        currentOffset = 0f;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter yields an empty strip.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setSingleLine(true);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position);
            }
        });
        // Zero width with weight 1 gives each tab an equal share of the strip's width.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private void updateTabStyles() {
        // Keeps the RGB bits and forces the alpha to 0x99, so 0xff336699 becomes 0x99336699 for
        // every tab except the current one.
        int dimmed = (textColor & 0x00ffffff) | 0x99000000;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == currentPosition ? textColor : dimmed);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        // Clamped, so a position past the last tab still draws the line under the last one.
        View current = getChildAt(Math.min(currentPosition, getChildCount() - 1));
        float left = current.getLeft();
        float right = current.getRight();
        // While a page is dragged the line slides towards the next tab.
        if (currentOffset > 0f && currentPosition < getChildCount() - 1) {
            View next = getChildAt(currentPosition + 1);
            // With tabs spanning 0–100 and 100–200 px and an offset of 0.25, the line runs from 25
            // to 125.
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the left page of the pair being shown, so the line interpolates from it
            // towards position + 1.
            currentPosition = position;
            currentOffset = positionOffset;
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentOffset = 0f;
            // Title colours change only here, not while the pager scrolls.
            updateTabStyles();
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegateListener != null) {
                delegateListener.onPageScrollStateChanged(state);
            }
        }
    }
}
