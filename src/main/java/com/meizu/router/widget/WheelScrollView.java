package com.meizu.router.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text rows. offset blank rows pad each end, so the first item can reach the
 * middle row; an index counts those rows, so the first item has index offset. When a scroll stops
 * the wheel snaps to the nearest row and tells the listener.
 */
public class WheelScrollView extends ScrollView {

    /** Callers override onSelected and call super. */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    private final LinearLayout container;
    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    private int selectedIndex = 1;
    private int itemHeight;
    private OnWheelViewListener listener;

    private final Runnable scrollStopCheck = new Runnable() {
        private int lastScrollY = -1;

        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, 50);
                return;
            }
            lastScrollY = -1;
            if (itemHeight == 0 || items.isEmpty()) {
                return;
            }
            int row = Math.round(y / (float) itemHeight);
            smoothScrollTo(0, row * itemHeight);
            selectedIndex = Math.min(row + offset, items.size() - offset - 1);
            if (listener != null) {
                listener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }
    };

    public WheelScrollView(Context context) {
        this(context, null);
    }

    public WheelScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        container.removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        for (String item : items) {
            TextView text = new TextView(getContext());
            text.setText(item);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, padding, 0, padding);
            container.addView(text);
        }
        // Shows offset rows on each side of the middle one.
        TextView first = (TextView) container.getChildAt(0);
        first.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        itemHeight = first.getMeasuredHeight();
        getLayoutParams().height = itemHeight * (offset * 2 + 1);
        setSelection(selectedIndex);
    }

    /** Puts the row of this index (counted with the blank rows) in the middle. */
    public void setSelection(final int index) {
        selectedIndex = index;
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, (index - offset) * itemHeight);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(scrollStopCheck);
            postDelayed(scrollStopCheck, 50);
        }
        return super.onTouchEvent(ev);
    }
}
