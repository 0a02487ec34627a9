/*
 * A dial image that is rotated to show a value between 0 and a maximum. The value maps linearly
 * onto a 300-degree sweep, and each draw sets the view's rotation from the current value.
 * animateTo eases from the current value to a target over 500 ms with deceleration, and each frame
 * passes through setValue, which rejects negatives and caps the value at max.
 */
package com.meizu.router.lib.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.meizu.router.lib.AppResources;

public class RoundValueBar extends ImageView {

    private final long animationDuration = 500L;
    private final Interpolator interpolator;
    final int sweepAngle = 300;
    final int startAngle = 30;
    
    
    private Paint paint = new Paint();
    private int max;
    private ValueAnimator animator;
    private int value;

    public RoundValueBar(Context context) {
        this(context, null);
    }
    
    public RoundValueBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundValueBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableAttrs.RoundValueBar);
        // The maximum comes from a styled attribute and defaults to 100.
        max = a.getInteger(AppResources.StyleableAttrs.RoundValueBar_maxValue, 100);
        a.recycle();
        interpolator = new DecelerateInterpolator();
        this.value = 0;
    }
    
    /**
     * Rotation in degrees for a value: the fraction of max times 300, offset by 30 and shifted
     * back 180. With max 100, a value of 0 gives -150, 50 gives 0 and 100 gives 150.
     */
    float valueToAngle(float value) {
        return value/max*sweepAngle + startAngle - 180f;
    }
    
    public void animateTo(int value){
        // Cancels any animation still running, so the new one starts from wherever the value
        // stands now.
        if(animator != null) {
            animator.cancel();
            animator = null;
        }
        
        animator = ValueAnimator.ofFloat(this.value, value);
        animator.setTarget(this);
        animator.setDuration(animationDuration).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated float is cut to an int before it is stored, so the dial moves in
                // whole steps.
                final Float valueObj=(Float) animation.getAnimatedValue();
                RoundValueBar.this.value = valueObj.intValue();
                setValue(RoundValueBar.this.value);
            }
        });
        
        animator.start();
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized int getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rotation is reapplied on every draw, so it follows the value set by the latest
        // setValue.
        setRotation(valueToAngle(value));
    }

    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("mMax not less than 0");
        }
        this.max = max;
        
        // Lowering max below the current value pulls the value down to the new max.
        if(value > max) {
            setValue(max);
        }
    }

    public synchronized void setValue(int value) {
        if (value < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are capped rather than rejected.
        if (value > max) {
            value = max;
        }
        this.value = value;
        // Invalidates through postInvalidate, so it can be called from a thread other than the UI
        // thread.
        postInvalidate();
    }
}
