/*
 * Draws a circular gauge by painting a background drawable, then a progress drawable in the same
 * bounds clipped to a pie wedge. The wedge starts at startAngle and spans sweepAngle degrees
 * around (centerX, centerY) at radius; these come from styled attributes, with defaults taken from
 * the background's intrinsic width. onMeasure sizes the view to the background and fills arcBounds
 * and drawBounds, which setCurArc and onDraw then use. arcBounds must therefore be set before a
 * wedge is built.
 */
package com.meizu.router.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.meizu.meijia.R;
import com.meizu.router.lib.net.DensityUtil;

public class SpeedProgressView extends View {

    private Drawable backgroundDrawable;
    private Drawable progressDrawable;

    private final Interpolator interpolator;

    private float sweepAngle;

    private final Path arcPath;

    private final RectF arcBounds = new RectF();
    private final Rect drawBounds = new Rect();

    private float startAngle;
    private float totalAngle;

    private float radius;
    private float centerX;
    private float centerY;

    private final double degreesPerPixel;
    private final double degreesPerStep;

    public SpeedProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Styled values are read by index: 0 background, 1 progress drawable, 2 and 3 centre x and
        // y, 4 radius, 5 start angle, 6 total angle.
        TypedArray tr = context.obtainStyledAttributes(attrs, R.styleable.SpeedProgressView);

        backgroundDrawable = tr.getDrawable(0);
        progressDrawable = tr.getDrawable(1);
        radius = tr.getDimension(4, backgroundDrawable.getIntrinsicWidth() / 2);
        centerX = tr.getDimension(2, radius);
        centerY = tr.getDimension(3, radius);
        startAngle = tr.getFloat(5, 180);
        totalAngle = tr.getFloat(6, 360);

        tr.recycle();

        arcPath = new Path();

        interpolator = new DecelerateInterpolator();

        // The number of degrees of arc that span 1 dp of arc length at this radius (arc length =
        // radius × angle in radians); degreesPerStep is three of those.
        degreesPerPixel = 180 * DensityUtil.dpToPx(context, 1f) / (radius * Math.PI);
        degreesPerStep = degreesPerPixel * 3;

    }

    private static final long[] thresholds = { 1000, 100000, 1000000, 10000000, 100000000 };

    private void setCurArc(float sweepAngle) {
        arcPath.reset();
        // Builds a closed wedge: from the centre out to the circle at startAngle, along the arc by
        // sweepAngle, and back to the centre. Angles follow Canvas arcs, clockwise from the
        // positive x axis, so the default of 180 starts at the left edge.
        arcPath.moveTo(centerX, centerY);
        arcPath.lineTo(centerX + (float) (radius * Math.cos(startAngle * Math.PI / 180)),
                centerY + (float) (radius * Math.sin(startAngle * Math.PI / 180)));
        arcPath.arcTo(arcBounds, startAngle, sweepAngle);
        arcPath.close();
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (backgroundDrawable != null) {

            backgroundDrawable.setBounds(drawBounds);
            backgroundDrawable.draw(canvas);

            canvas.save();
            // Only the wedge area of the progress drawable shows; save and restore keep the clip
            // from affecting later drawing.
            canvas.clipPath(arcPath);
            progressDrawable.setBounds(drawBounds);
            progressDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the view always asks for its minimum size plus the
        // background's intrinsic size.
        int w = super.getSuggestedMinimumWidth() + (backgroundDrawable != null ? backgroundDrawable.getIntrinsicWidth() : 0);
        int h = super.getSuggestedMinimumHeight() + (backgroundDrawable != null ? backgroundDrawable.getIntrinsicHeight() : 0);

        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        drawBounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());

        setMeasuredDimension(w, h);
    }
}
