/*
 * Draws a vertical wheel of strings and moves its selection with vertical drags. Drawing starts at
 * the view's centre, shifted by the drag offset, and places items around the selected index one
 * row apart, shrinking and fading each by its distance from the centre. Touch handling turns the
 * accumulated drag distance into whole-row selection steps and keeps the remainder as the offset.
 * On release the offset snaps back to zero and the listener gets the selected string.
 */
package com.meizu.router.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of text items: the selected item in the middle, its neighbours above and below, fainter
 * and smaller with distance. A vertical drag moves the selection one item per row height; the
 * listener hears the item the drag stops on.
 */
public class PickerView extends View {

    public interface OnSelectListener {
        void onSelect(String text);
    }

    private static final int VISIBLE_ROWS = 5;

    private final List<String> data = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selected;
    private float lastY;
    private float offset;
    private OnSelectListener listener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
    }

    public void setData(List<String> data) {
        this.data.clear();
        this.data.addAll(data);
        // A new list always starts at its first item.
        selected = 0;
        invalidate();
    }

    /** Shows the item at this index in the middle, without telling the listener. */
    public void setSelected(int index) {
        if (index >= 0 && index < data.size()) {
            selected = index;
            offset = 0;
            invalidate();
        }
    }

    public String getSelected() {
        // Returns null when there is no data. Otherwise selected stays in range, because setData,
        // setSelected and the drag loops keep it there.
        return data.isEmpty() ? null : data.get(selected);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private float rowHeight() {
        // At least 1 px, so the size and step maths has a positive row before the view has a
        // height.
        return Math.max(1, getHeight() / (float) VISIBLE_ROWS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty()) {
            return;
        }
        float row = rowHeight();
        float centerY = getHeight() / 2f + offset;
        // Runs i from -3 to 3, one row beyond each edge, so an item sliding in during a drag is
        // already drawn.
        for (int i = -VISIBLE_ROWS / 2 - 1; i <= VISIBLE_ROWS / 2 + 1; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = centerY + i * row;
            // The row's distance from the centre as a fraction of half the height, clamped to 1.
            // With height 500 and row 100, the row at y 350 gets 0.4, so its text is 100 × (0.6 −
            // 0.1) = 50 px with alpha 255 × 0.72 ≈ 183.
            float distance = Math.min(1f, Math.abs(y - getHeight() / 2f) / (getHeight() / 2f));
            paint.setTextSize(row * (0.6f - 0.25f * distance));
            paint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // ascent is negative, so subtracting half of ascent plus descent puts the baseline
            // where the glyphs centre on y.
            canvas.drawText(data.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // With a row of 100, a drag of +130 moves the selection up one item and leaves an
                // offset of 30.
                float row = rowHeight();
                // Dragging down by a row brings the previous item to the middle.
                while (offset > row / 2 && selected > 0) {
                    selected--;
                    offset -= row;
                }
                // At the first or last item the loops stop stepping, so the offset keeps growing
                // and the items follow the finger until release.
                while (offset < -row / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += row;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                // Fires on every release, even when the selection did not change.
                if (listener != null && !data.isEmpty()) {
                    listener.onSelect(data.get(selected));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
