// Stand-in for MPAndroidChart 2.x LineChart (chart library not served by any registry): holds the data it is given and draws each data set as a plain line.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * No axes, legend, animation, marker or touch: those settings draw nothing, and the lines are
 * scaled to the left axis range over at least seven x slots.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is dropped in this stub; in MPAndroidChart it is called when a touched value is
     * selected.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDescription(String description) {
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /** No animation: the chart is redrawn at once. */
    public void animateX(int durationMillis, Easing.EasingOption option) {
        // MPAndroidChart draws the lines in over durationMillis with the given easing; here both
        // arguments are ignored and the chart only redraws.
        invalidate();
    }

    public void setMarkerView(MarkerView markerView) {
    }

    public void setData(LineData data) {
        this.data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float min = axisLeft.getAxisMinValue();
        float range = Math.max(1f, axisLeft.getAxisMaxValue() - min);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        paint.setStyle(Paint.Style.STROKE);
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            // Unlike MPAndroidChart, which spreads the x range over the width, short data leaves
            // space at the right: 3 entries over 600 px give a step of 100, so the lines end at x
            // 200.
            float step = width / (float) Math.max(6, entries.size() - 1);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            for (int i = 1; i < entries.size(); i++) {
                Entry from = entries.get(i - 1);
                Entry to = entries.get(i);
                canvas.drawLine(getPaddingLeft() + from.getXIndex() * step,
                        getPaddingTop() + height * (1 - (from.getVal() - min) / range),
                        getPaddingLeft() + to.getXIndex() * step,
                        getPaddingTop() + height * (1 - (to.getVal() - min) / range), paint);
            }
        }
    }
}
