/*
 * Draws a horizontal speed gauge: a filled bar and a thin marker along a bottom track, with the
 * formatted speed as text centred above the marker. positionForSpeed maps a speed to an x
 * coordinate on a banded scale, where each band between consecutive thresholds gets an equal share
 * of the width. onDraw uses that position for the bar end, the marker and the label, and keeps
 * each inside the padding. The position and the text are computed lazily in onDraw and then kept
 * in currentPosition and speedText.
 */
package com.meizu.router.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.meizu.meijia.R;
import com.meizu.router.lib.net.DensityUtil;

public class SpeedHorizontalView extends View {

    private final int trackHeight;
    private final int markerHeight;
    private final int markerWidth;
    private final int textColor;
    private final int textSize;
    private final int barColor;
    private final int trackColor;

    private final int viewHeight;

    private final Interpolator interpolator;
    private int currentPosition;
    private float speed;

    private Paint paint;

    private final int gap;

    /**
     * Captured once for textSize; onDraw sets the same size again before measuring, so these
     * metrics stay valid for the label.
     */
    private final Paint.FontMetricsInt fontMetrics;
    private String speedText;

    public SpeedHorizontalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources res = context.getResources();

        // track height
        trackHeight = DensityUtil.dpToPx(context, 5f);

        // marker line size
        markerHeight = DensityUtil.dpToPx(context, 10f);
        markerWidth = DensityUtil.dpToPx(context, 1f);

        // default view size.
        viewHeight = DensityUtil.dpToPx(context, 24f);

        textSize = res.getDimensionPixelSize(R.dimen.font_smaller);
        textColor = res.getColor(R.color.text_dodger_blue);
        barColor = res.getColor(R.color.light_lime);
        trackColor = 0x33FFFFFF;

        interpolator = new DecelerateInterpolator();

        gap = DensityUtil.dpToPx(context, 3f);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextSize(textSize);
        fontMetrics = paint.getFontMetricsInt();
    }

    /**
     * Returns -1 when the padding leaves no width. Otherwise each of the five bands between
     * consecutive thresholds (the first starting at 0) gets blockWidth pixels, and the speed is
     * placed linearly inside its band. Speeds at or above the last threshold return the right end
     * of the last band.
     */
    private int positionForSpeed(float speed) {
        int start = getPaddingLeft();
        int width = getWidth() - getPaddingRight();

        if (start >= width) {
            return -1;
        }

        // Both operands are int, so the division drops any remainder and the last band may stop
        // short of the right padding. Example: 500 px of width gives 100 px per band; a speed of
        // 50000 passes the first band (start += 100) and lands at 100 + 100 * 40000 / 90000 ≈ 144
        // px from the left padding.
        float blockWidth = (width - start) / thresholds.length;

        for (int i = 0; i < thresholds.length; ++i) {
            long threshold = thresholds[i];
            if (speed < threshold) {
                long lastThreshold = i > 0 ? thresholds[i - 1] : 0;
                return (int) (start + blockWidth * (speed - lastThreshold) / (threshold - lastThreshold));
            } else {
                start += blockWidth;
            }
        }
        return start;
    }

    private static final long[] thresholds = { 10000, 100000, 1000000, 10000000, 100000000 };

    private String formatSpeed(float speed) {
        return DensityUtil.formatSize((long)speed, true) + "/S";
    }

    private void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();

        // Only a negative stored position triggers recomputation from speed; otherwise the stored
        // value is drawn as is.
        if (currentPosition < 0) {
            currentPosition = positionForSpeed(speed);
        }

        // The marker is centred on the position, then held fully inside left..right so it never
        // draws into the padding.
        int markerPosition = currentPosition - markerWidth / 2;
        if (markerPosition < left) {
            markerPosition = left;
        } else if (markerPosition + markerWidth > right) {
            markerPosition = right - markerWidth;
        }

        // speed bar
        paint.setColor(barColor);
        if (markerPosition > left) {
            canvas.drawRect(left, bottom - trackHeight, markerPosition, bottom, paint);
        }

        // marker
        canvas.drawRect(markerPosition, bottom - markerHeight, markerPosition + markerWidth, bottom, paint);

        // track bar
        if (markerPosition + markerWidth < right) {
            // The track is painted after the bar and across the full width, so its translucent
            // colour lies over the bar too. The whole step is skipped once the marker touches the
            // right edge.
            paint.setColor(trackColor);
            canvas.drawRect(left, bottom - trackHeight, right, bottom, paint);
        }

        // The label is formatted only while speedText is empty; once set, it is reused on every
        // later draw.
        if (TextUtils.isEmpty(speedText)) {
            speedText = formatSpeed(speed);
        }

        // text
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        float textWidth = paint.measureText(speedText);
        // Centres the label on the unclamped position, rounding to the nearest pixel, then shifts
        // it so it stays inside the padding.
        int x = (int) (currentPosition - textWidth / 2 + 0.5f);
        if (x < left) {
            x = left;
        } else if ((x + textWidth) > right) {
            x = (int) (right - textWidth);
        }

        // Centres the text box (height descent - ascent) between the top padding and the top of
        // the marker, then subtracts ascent to turn that top edge into a baseline.
        int y = (bottom - markerHeight + getPaddingTop() + fontMetrics.ascent - fontMetrics.descent) / 2 - fontMetrics.ascent;
        canvas.drawText(speedText, x, y, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST, so the 24dp default height
        // applies only when the parent leaves the height unspecified.
        int h = getDefaultSize(viewHeight, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }
}
