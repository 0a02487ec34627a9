/*
 * Base view for home-device tiles. It builds a text paint from styled attributes, takes its
 * background image's size when it has a background, and keeps one device object that later updates
 * are merged into.
 */
package com.meizu.router.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.meijia.R;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.PlugData;
import com.meizu.router.lib.net.Log;

public abstract class HomeDeviceView extends View {

    protected PlugData device;
    protected Paint.FontMetricsInt fontMetrics;
    protected TextPaint textPaint;

    public HomeDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public HomeDeviceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        if(Log.DEBUG) Log.HOME.debug("HomeDeviceView","init: "+getClass().getSimpleName());
        // Attribute index 1 is the text color, defaulting to opaque white, and index 0 is the text
        // size in pixels, defaulting to 36.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HomeDeviceView, defStyle, 0);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(a.getColor(1, 0xFFFFFFFF));
        textPaint.setTextSize(a.getDimensionPixelSize(0, 36));
        // The metrics are read once here and match the text size set just above.
        fontMetrics = textPaint.getFontMetricsInt();

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable background = this.getBackground();
        if (background == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // With a background, the measure specs are ignored and the view takes the background's
            // intrinsic size.
            setMeasuredDimension(background.getIntrinsicWidth(), background.getIntrinsicHeight());
        }
    }

    public void setDevice(HomeDevice device) {
        // The first call keeps the result of HomeDevice.copyOf cast to PlugData. Later calls apply
        // the new device onto that kept object through applyFrom instead of replacing it, and
        // nothing is redrawn here.
        if (this.device == null) {
            this.device = (PlugData) HomeDevice.copyOf(device);
        } else {
            this.device.applyFrom(device);
        }
    }
}
