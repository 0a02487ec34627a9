/*
 * Draws an ImageView's image inside a circle and can print its content description over it. Each
 * draw rebuilds the clip circle from the current size, draws the image within it, then restores
 * the canvas before drawing white centred text.
 */
package com.meizu.router.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to the largest circle that fits its bounds. While it is enabled (a tap
 * target) it writes its android:contentDescription over its image.
 */
public class CircleImageView extends ImageView {

    private final Path clipPath = new Path();
    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    {
        wordPaint.setColor(Color.WHITE);
        // Text size is 14 scaled by screen density, e.g. 42 px at density 3.
        wordPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
        wordPaint.setTextAlign(Paint.Align.CENTER);
    }

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // A 200x100 view gets a circle centred at (100, 50) with radius 50.
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Save and restore keep the text below from being clipped to the circle.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (isEnabled() && getContentDescription() != null) {
            // Ascent is negative, so this baseline centres the text vertically.
            canvas.drawText(getContentDescription().toString(), getWidth() / 2f,
                    (getHeight() - wordPaint.ascent() - wordPaint.descent()) / 2f, wordPaint);
        }
    }
}
