/*
 * Wraps another drawable and draws it rotated about the centre of its bounds, by an angle that a
 * self-scheduled callback advances while the drawable is running. start posts the first frame
 * through scheduleSelf. run then advances the angle, invalidates and posts the next frame, until
 * stop clears the flag and removes the pending callback. Bounds, alpha and colour filter go to the
 * wrapped drawable, and a null wrapped drawable draws nothing.
 */
package com.meizu.router.lib.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Turns a drawable round its centre, one turn a second, while started.
 */
public class LoadingDrawable extends Drawable implements Animatable, Runnable {

    /**
     * Frame period in ms. Each frame adds 360 * 16 / 1000 = 5.76 degrees, so 62.5 frames make one
     * turn.
     */
    private static final long FRAME_DELAY = 16;

    private final Drawable drawable;
    private float degrees;
    private boolean running;

    private LoadingDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public static LoadingDrawable wrap(Drawable drawable) {
        return new LoadingDrawable(drawable);
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        Rect bounds = getBounds();
        // Restoring to this save count keeps the rotation from affecting anything drawn on the
        // canvas afterwards.
        int save = canvas.save();
        canvas.rotate(degrees, bounds.exactCenterX(), bounds.exactCenterY());
        drawable.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable != null ? drawable.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable != null ? drawable.getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // The guard keeps a second start from posting a second chain of frames.
        if (!running) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }

    @Override
    public void stop() {
        running = false;
        // degrees is kept, so a later start resumes from the same angle.
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        // The modulo keeps the angle within 0 to 360.
        degrees = (degrees + 360f * FRAME_DELAY / 1000) % 360;
        invalidateSelf();
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }
}
