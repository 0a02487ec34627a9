package com.meizu.router.lib.widget;

import android.content.Context;
import android.util.FloatMath;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * <code>Scroller</code> is a utility class similar to {@link android.widget.Scroller} but supports
 * different fling scroll behavior.
 *
 */
public class FlingScroller {

    private boolean flywheel;

    private final float physicalCoeff;

    /**
     * ln(0.75) / ln(0.9) is about 2.73; it shapes both fling duration and fling distance.
     */
    private static float flingDecelerationRate = (float) (Math.log(0.75) / Math.log(0.9));

    private static float flingInflection = 800.f;

    private static float splineStartTension = 0.4f;

    private static float splineEndTension = 1.f - splineStartTension;

    private Interpolator interpolator;

    private int currX;

    private int currY;

    private boolean finished;

    private float friction;

    private int startX;

    private int startY;

    private float deltaX;

    private float deltaY;

    private int minX;

    private int maxX;

    private int minY;

    private int maxY;

    private int mode;

    private long startTime;

    private int duration;

    private float durationReciprocal;

    private static final float splinePositions[] = new float[101];

    private static float splineScale = 8.0f;

    private static float splineNormalize = 1.0f;

    private int finalX;

    private int finalY;

    private float currVelocity;

    static {
        // minT is not reset for each i. Each bisection continues from the previous lower bound,
        // which relies on x increasing with alpha.
        float minT = 0.0f;
        for (int i = 0; i <= 100; i++) {
            float t = i / 100.f;
            float maxT = 1.0f;
            while (true) {

                float alpha = (maxT - minT) / 2.0f + minT;
                float beta = 3.0f * alpha * (1.0f - alpha);

                // cubic curve weighted by the start and end tensions
                float x = ((1.0f - alpha) * splineStartTension + splineEndTension * alpha) * beta
                        + alpha * alpha * alpha;
                // Bisection stops once the curve's x is within 0.00001 of the target time t; the
                // matching position is stored for that time step.
                if (Math.abs(x - t) < 0.00001) {
                    splinePositions[i] = alpha * alpha * alpha + beta;
                    break;
                }
                if (x > t) {
                    maxT = alpha;
                } else {
                    minT = alpha;
                }
            }
        }
        // Forces the last entry to exactly 1 so a fling that reaches the end of its time covers
        // its full distance.
        splinePositions[100] = 1.f;

        float maxX = 8.0f;
        splineScale = maxX;
        splineNormalize = 1.0f;

        // take into account the normalization
        splineNormalize = 1.0f / interpolate(1.f);
    }

    /**
     * Viscous-fluid easing that maps 0..1 to 0..1: a linear-minus-exponential part while scaled is
     * below 1, then an exponential approach to the end.
     */
    static float interpolate(float value) {

        float scaled = value * splineScale;

        if (scaled < 1.0f) {

            return (scaled - (1.0f - (float) Math.exp(-scaled))) * splineNormalize;
        } else {
            float invE = 1.0f / (float) Math.E;

            // (1.0 - invE) = 0.63212055882855767840447622983854
            return (invE + (1.0f - (float) Math.exp(1.f - scaled)) * (1.0f - invE))
                    * splineNormalize;
        }
    }

    private float computeDeceleration(float friction) {

        final float PHYSICAL_COEF = 386.0878f; // inch/s^2 (9.80665 * 39.3701)

        // physicalCoeff is pixels per inch, so the result is in px/s². At density 2 with friction
        // 0.015 it is 386.0878 * 320 * 0.015 ≈ 1853.
        return PHYSICAL_COEF * physicalCoeff * friction;
    }

    public FlingScroller(Context context, Interpolator interpolator) {
        // Flywheel is on by default.
        this(context, interpolator, true);
    }

    /**
     * <p>
     * Create a Scroller with the specified interpolator. If the interpolator is null, the scroller
     * uses the default interpolator.
     * </p>
     *
     * @param context the scroller's Context
     * @param interpolator the interpolator used for computing scroll offsets
     * @param flywheel true to support flywheel
     */
    public FlingScroller(Context context, Interpolator interpolator, boolean flywheel) {
        this.finished = true;
        this.interpolator = interpolator;
        // 160 dp per inch times density gives pixels per inch.
        this.physicalCoeff = context.getResources().getDisplayMetrics().density * 160.f;

        this.friction = computeDeceleration(ViewConfiguration.getScrollFriction());
        this.flywheel = flywheel;
    }

    /**
     * Start scrolling by providing a starting point and the distance to travel. The scroller
     * uses the duration specified to reach the final position.
     *
     * @param startX the starting x position of this scroll
     * @param startY the starting y position of this scroll
     * @param dx the distance from <code>startX</code> to scroll across the x-axis
     * @param dy the distance from <code>startY</code> to scroll across the y-axis
     * @param duration the animation duration in millisecond
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        this.mode = 0; // scroll mode
        this.finished = false;
        this.duration = duration;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        this.finalX = startX + dx;
        this.finalY = startY + dy;
        this.deltaX = dx;
        this.deltaY = dy;
        // With a duration of 0 this is infinite, but computeScrollOffset then takes the elapsed >=
        // duration path and jumps straight to the end.
        this.durationReciprocal = 1.0f / duration;
    }

    /**
     * Start fling scrolling by providing a starting point and initial velocity. The position
     * at any given time is kept within the minimum to maximum range.
     *
     * @param startX the starting x position of this fling scroll
     * @param startY the starting y position of this fling scroll
     * @param velocityX the current initial velocity for the x-axis
     * @param velocityY the current initial velocity for the y-axis
     * @param minX minimum x coordinate the fling can reach
     * @param maxX maximum x coordinate the fling can reach
     * @param minY minimum y coordinate the fling can reach
     * @param maxY maximum y coordinate the fling can reach
     */
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
            int minY, int maxY) {

        // Continue a scroll or fling in progress
        if (flywheel && !finished) {

            // Flywheel: a new fling in the same direction on both axes adds the remaining speed of
            // the running motion. If the previous motion had zero length, hyp is 0, the components
            // become NaN, and the sign test fails, so the new velocity is used alone.
            float oldVelocity = getCurrVelocity();

            float dx = (float) (this.finalX - this.startX);
            float dy = (float) (this.finalY - this.startY);
            float hyp = FloatMath.sqrt(dx * dx + dy * dy);

            float oldVelocityX = dx / hyp * oldVelocity;
            float oldVelocityY = oldVelocity * (dy / hyp);

            if (Math.signum(velocityX) == Math.signum(oldVelocityX)
                    && Math.signum(velocityY) == Math.signum(oldVelocityY)) {
                velocityX += oldVelocityX;
                velocityY += oldVelocityY;
            }
        }

        this.mode = 1; // fling mode
        this.finished = false;

        float velocity = FloatMath.sqrt(velocityX * velocityX + velocityY * velocityY);
        currVelocity = velocity;

        // Duration and distance depend only on velocity and the static constants; the friction
        // field enters only getCurrVelocity. For velocity 2000, 0.4 * 2000 / 800 = 1 gives l = 0,
        // a duration of 1000 ms and a distance of 800 px. Velocity 0 makes l negative infinity,
        // which gives a duration of 0 and a distance of 0.
        double l = Math.log(splineStartTension * velocity / flingInflection);
        double dynamicFriction = l / (flingDecelerationRate - 1.0);

        duration = (int) (1000.0 * Math.exp(dynamicFriction));
        startTime = AnimationUtils.currentAnimationTimeMillis();

        this.startX = startX;
        this.startY = startY;

        // For zero velocity the direction falls back to 1 to avoid dividing by zero; the distance
        // is 0 anyway.
        float coeffX = velocity == 0 ? 1.0f : velocityX / velocity;
        float coeffY = velocity == 0 ? 1.0f : velocityY / velocity;

        final int totalDistance = (int) (flingInflection * Math.exp(flingDecelerationRate
                / (flingDecelerationRate - 1.0) * l));

        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.finalX = startX + Math.round(totalDistance * coeffX);

        // Pin to mMinX <= mFinalX <= mMaxX
        this.finalX = Math.min(this.finalX, this.maxX);
        this.finalX = Math.max(this.finalX, this.minX);

        this.finalY = startY + Math.round(totalDistance * coeffY);

        // Pin to mMinY <= mFinalY <= mMaxY
        this.finalY = Math.min(this.finalY, this.maxY);
        this.finalY = Math.max(this.finalY, this.minY);
    }

    /**
     * Forces the finished flag to the given value.
     *
     * @param finished The new finished state
     * @see #isFinished()
     */
    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Returns whether the scroller progress has finished.
     *
     * @return The boolean value indicates whether the scrolling has finished.
     */
    public final boolean isFinished() {
        return finished;
    }

    /**
     * Returns the current y coordinate of the scrolling position.
     *
     * @return The int value which represents the current y coordinate.
     */
    public final int getCurrY() {
        return currY;
    }

    public float getCurrVelocity() {

        // friction is a deceleration in px/s² and timePassed is in ms, so the result is linear
        // decay at half that rate.
        return currVelocity - friction * timePassed() / 2000.0f;
    }

    /**
     * Returns the start y coordinate of the scroll.
     *
     * @return The int value represents the start y coordinate.
     */
    public final int getStartY() {
        return startY;
    }

    /**
     * Returns where the scroll will end on the y-axis.
     *
     * @return The final y coordinate value.
     */
    public final int getFinalY() {
        return finalY;
    }

    /**
     * <p>
     * Call this when you want to know the new location. It returns <code>false</code> only if the
     * scroller had already finished before this call.
     * </p>
     *
     * @return True if the scroller was still running when called, false otherwise.
     */
    public boolean computeScrollOffset() {
        if (finished) {
            return false;
        }

        int elapsedTime = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);

        if (elapsedTime < duration) {
            switch (mode) {
            case 0: // scroll mode
                float x = elapsedTime * durationReciprocal;

                if (interpolator == null)
                    x = interpolate(x);
                else
                    x = interpolator.getInterpolation(x);

                currX = startX + Math.round(x * deltaX);
                currY = startY + Math.round(x * deltaY);
                break;
            case 1: // fling mode
                // l is below 1 here, so index is at most 99 and index + 1 stays inside the
                // 101-entry table. For example, l = 0.255 lies halfway between entries 25 and 26.
                float l = (float) elapsedTime / duration;
                int index = (int) (100.0f * l);

                float t_inf = index / 100.0f;
                float t_sup = (index + 1) / 100.0f;
                float d_inf = splinePositions[index];
                float d_sup = splinePositions[index + 1];
                l = d_inf + (l - t_inf) / (t_sup - t_inf) * (d_sup - d_inf);

                currX = startX + Math.round(l * (finalX - startX));
                // Pin to mMinX <= mCurrX <= mMaxX
                currX = Math.min(currX, maxX);
                currX = Math.max(currX, minX);

                currY = startY + Math.round(l * (finalY - startY));
                // Pin to mMinY <= mCurrY <= mMaxY
                currY = Math.min(currY, maxY);
                currY = Math.max(currY, minY);

                // A fling can finish before its duration once both axes reach their clamped end.
                if (currX == finalX && currY == finalY) {
                    finished = true;
                }

                break;
            default:
                break;
            }

        } else {
            // Past the duration the position snaps to the end; this call still returns true, and
            // only the next call returns false.
            currX = finalX;
            currY = finalY;
            finished = true;
        }

        return true;
    }

    /**
     * Returns the time elapsed since the start of the scrolling in milliseconds.
     *
     * @return The int value represents the elapsed time in milliseconds.
     */
    public int timePassed() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
    }
}
