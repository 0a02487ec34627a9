/*
 * Shows a number string as a row of digit and dot images, centred in the view with a fixed gap
 * between images. setSpeed turns the string into a list of drawables and caches the row's total
 * width and tallest height. Measuring uses those cached sizes as the content size, and drawing
 * lays the list out from left to right.
 */
package com.meizu.router.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.meijia.R;

import java.util.ArrayList;
import java.util.List;

public class ImageNumberView extends View {

    /**
     * Maps each character 0 to 9 and '.' to its image resource; any other character has no image
     * and is skipped.
     */
    private static final SparseIntArray DRAWABLE_BY_CHAR;
    static {
        DRAWABLE_BY_CHAR = new SparseIntArray();
        DRAWABLE_BY_CHAR.put('0', R.drawable.ic_speed_0);
        DRAWABLE_BY_CHAR.put('1', R.drawable.ic_speed_1);
        DRAWABLE_BY_CHAR.put('2', R.drawable.ic_speed_2);
        DRAWABLE_BY_CHAR.put('3', R.drawable.ic_speed_3);
        DRAWABLE_BY_CHAR.put('4', R.drawable.ic_speed_4);
        DRAWABLE_BY_CHAR.put('5', R.drawable.ic_speed_5);
        DRAWABLE_BY_CHAR.put('6', R.drawable.ic_speed_6);
        DRAWABLE_BY_CHAR.put('7', R.drawable.ic_speed_7);
        DRAWABLE_BY_CHAR.put('8', R.drawable.ic_speed_8);
        DRAWABLE_BY_CHAR.put('9', R.drawable.ic_speed_9);
        DRAWABLE_BY_CHAR.put('.', R.drawable.ic_speed_dot);
    }

    private String speed;
    /**
     * A fixed 6 px gap between neighbouring images, not scaled for screen density.
     */
    private final int spacing;
    private int textWidth;
    private int textHeight;
    private List<Drawable> digitDrawables;

    public ImageNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageNumberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        digitDrawables = new ArrayList<Drawable>();
        spacing = 6;
        // Starting at "0" gives the view a size and something to draw before the first real value
        // arrives.
        setSpeed(String.valueOf(0));
    }

    /**
     * Picks the measured size from the spec. AT_MOST caps the content size, so 60 with AT_MOST 50
     * gives 50; EXACTLY uses the spec size; UNSPECIFIED uses the content size.
     */
    private static int resolveDimension(int width, int measureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
                result = Math.min(size, width);
                break;
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = width;
        }
        return result;
    }

    private Drawable getDrawableForChar(int ch) {
        // 0 is the lookup's fallback for an unmapped character and means there is no image.
        int id = DRAWABLE_BY_CHAR.get(ch, 0);
        if (id == 0) {
            return null;
        }
        return getResources().getDrawable(id);
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // The row size from setSpeed acts as a minimum, so a smaller minimum from the base class
        // cannot clip the row.
        return Math.max(textHeight, super.getSuggestedMinimumHeight());
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return Math.max(textWidth, super.getSuggestedMinimumWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        // Centres the row in the padded area: a 100 px wide view with no padding and a 60 px row
        // starts at x = 20. y is the shared bottom edge, half the row height below the padded
        // centre, and every image is bottom-aligned to it.
        int x = (getPaddingLeft() + w - getPaddingRight() - textWidth) >> 1;
        int y = (getPaddingTop() + h - getPaddingBottom() + textHeight) >> 1;

        for (Drawable drawable : digitDrawables) {
            int r = x + drawable.getIntrinsicWidth();
            drawable.setBounds(x, y - drawable.getIntrinsicHeight(), r, y);
            drawable.draw(canvas);
            // Steps past the image and one gap; the sum of these steps matches the width computed
            // in setSpeed.
            x = r + spacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
            resolveDimension(getSuggestedMinimumWidth(), widthMeasureSpec),
            resolveDimension(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * Setting the same string does nothing. The width adds the gap before every drawn character
     * after the first drawn one. For example, "1.5" with 20 px digits and an 8 px dot gives 20 + 6 + 8 + 6 +
     * 20 = 60. The height is the tallest image.
     */
    public void setSpeed(String speed) {
        if (!TextUtils.equals(speed, this.speed)) {
            this.speed = speed;
            int lastWidth = textWidth;
            int lastHeight = textHeight;
            textWidth = 0;
            textHeight = 0;
            digitDrawables.clear();
            int n = speed.length();
            for (int i = 0; i < n; ++i) {
                Drawable d = getDrawableForChar(speed.charAt(i));
                if (d != null) {
                    digitDrawables.add(d);
                    if (digitDrawables.size() > 1) {
                        textWidth += spacing + d.getIntrinsicWidth();
                    } else {
                        textWidth += d.getIntrinsicWidth();
                    }
                    textHeight = Math.max(textHeight, d.getIntrinsicHeight());
                }
            }
            // A new layout is requested only when the size changed and the width wraps its content
            // or no layout params exist yet. Otherwise only a centred area as large as the bigger
            // of the old and new row is redrawn.
            ViewGroup.LayoutParams params = this.getLayoutParams();
            if ((params == null || params.width == ViewGroup.LayoutParams.WRAP_CONTENT)
                && (textWidth != lastWidth || textHeight != lastHeight)) {
                requestLayout();
                invalidate();
            } else {
                int rw = Math.max(textWidth, lastWidth);
                int rh = Math.max(textHeight, lastHeight);
                int l = (getWidth() - rw) >> 1;
                int t = (getHeight() - rh) >> 1;
                invalidate(l, t, l + rw, t + rh);
            }
        }
    }
}
