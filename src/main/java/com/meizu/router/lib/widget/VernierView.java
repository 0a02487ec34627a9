/*
 * Displays a value from 0 to max as a triangle thumb slid horizontally under an inflated label
 * layout, with the label layout and max read from XML attributes. The thumb's translationX maps
 * linearly onto the value, over a travel distance that onLayout recomputes. setValue jumps the
 * thumb on the UI thread, and animateToValue posts a ProgressTask that animates it. Both paths
 * share one animator and one currentValue, which the animator's listeners write back when the
 * animation ends or is cancelled.
 */
package com.meizu.router.lib.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.meizu.router.lib.AppResources;

public class VernierView extends FrameLayout {

    private int max;
    private int currentValue;

    //移动的距离(游标所在位置最多只能移动到游标一半位置)
    private int travelDistance = 0;

    private int labelOffset;

    /**
     * One AccelerateDecelerateInterpolator is reused by every animation that ProgressTask builds.
     */
    private final Interpolator interpolator;

    View labelView;
    ImageView triangleView;

    ProgressTask progressTask;

    public VernierView(Context context) {
        this(context, null);
    }

    public VernierView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VernierView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableAttrs.VernierView);
        int rid = a.getResourceId(AppResources.StyleableAttrs.VernierView_vernierLayout, 0);
        max = a.getInteger(AppResources.StyleableAttrs.VernierView_VernierMaxValue, 100);
        a.recycle();
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The label is added before the triangle, so FrameLayout draws the triangle above it.
        labelView = inflater.inflate(rid, null, true);
        addView(labelView);

        triangleView = new ImageView(context);
        triangleView.setImageResource(AppResources.Drawables.icon_triangle);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(triangleView, lp);

        interpolator = new AccelerateDecelerateInterpolator();
        currentValue = 0;
    }

    /**
     * Runs on the UI thread via post. It removes the listeners before cancelling so that the
     * cancel callback cannot overwrite the currentValue that setValue just stored.
     */
    void updateIndicatorPosition() {
        post(new Runnable() {
            @Override
            public void run() {
                if(animator != null && animator.isRunning()) {
                    animator.removeAllListeners();
                    animator.cancel();
                }
                // The float cast avoids integer division: value 25 with max 100 and travel 300
                // gives translationX 75.
                int newthumbX = (int) ((float)currentValue / max * travelDistance);
                triangleView.setTranslationX(newthumbX);
            }
        });
    }

    /**
     * Only one ProgressTask exists; removeCallbacks drops any still-pending post, so only the
     * latest target is animated.
     */
    public void animateToValue(int value) {
        if(progressTask != null) {
            removeCallbacks(progressTask);
            progressTask.setProgress(value);
        } else {
            progressTask = new ProgressTask(value);
        }
        post(progressTask);
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized int getValue() {
        return currentValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int layoutW = getMeasuredWidth();
        int thumbW = triangleView.getWidth();
        // Width 340 with a 40px thumb gives travel 300, so translation 0 and 300 put the thumb at
        // either end.
        travelDistance = layoutW - thumbW;
        labelOffset = (layoutW - labelView.getWidth()) / 2;

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) labelView.getLayoutParams();
        // Insetting the label by half the thumb width on each side lines its edges up with the
        // thumb's centre at 0 and at max.
        lp.setMargins(thumbW/2, 16, thumbW/2, 0);
        labelView.setLayoutParams(lp);
    }

    /**
     * Lowering max below the current value clamps the value and moves the thumb immediately.
     */
    public synchronized void setMax(int max) {
        if(max <= 0) {
            throw new IllegalArgumentException("mMax must be greater than 0");
        }

        this.max = max;
        if (currentValue > max) {
            setValue(max);
        }
    }

    /**
     * Values above max are clamped rather than rejected; negative values throw.
     */
    public synchronized void setValue(int value) {
        if(value < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        currentValue = value > max ? max : value;
        updateIndicatorPosition();
    }

    /**
     * Shared by updateIndicatorPosition and ProgressTask, so that either one can stop an animation
     * that is still running.
     */
    private ValueAnimator animator;

    class ProgressTask implements Runnable {
        int progress;
        public ProgressTask(int value) {
            progress = value;
            if(progress < 0) {
                throw new IllegalArgumentException("progress not less than 0");
            }
        }

        protected void setProgress(int value) {
            if(value < 0) {
                throw new IllegalArgumentException("progress not less than 0");
            }
            progress = value;
        }

        @Override
        public void run() {
            // Cancelling fires onAnimationCancel, which stores the thumb's current position in
            // currentValue, so the new animation starts from where the thumb stopped.
            if(animator != null) {
                animator.cancel();
                animator = null;
            }
            progress = progress > max ? max : progress;
            float beginX = (float)currentValue / max * travelDistance;
            float endX = (float)progress / max * travelDistance;
            // Duration scales with the distance covered, up to 2000 ms for the full travel: from 0
            // to 50 of 100 over travel 300 gives 150/300 × 2000 = 1000 ms.
            long duration = (int)((Math.abs(endX - beginX) / travelDistance) * 2000);
            animator = ObjectAnimator.ofFloat(triangleView, "translationX",  beginX, endX);
            animator.setDuration(duration);
            animator.setInterpolator(interpolator);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Reads the value back from where the thumb actually is, rounded:
                    // translation 149.9 of 300 with max 100 gives 50.
                    int newProgress = Math.round(triangleView.getTranslationX() / travelDistance * max);
                    currentValue = newProgress;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Unlike onAnimationEnd, this truncates: translation 149.9 of 300 with max 100
                    // gives 49.
                    int newProgress = (int)(triangleView.getTranslationX() / travelDistance * max);
                    currentValue = newProgress;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }
}
