// Stand-in for MPAndroidChart 2.x YAxis (chart library not served by any registry): the value range the chart scales to; the other settings draw nothing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis {

    private float axisMinValue = 0f;
    private float axisMaxValue = 100f;

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public float getAxisMinValue() {
        return axisMinValue;
    }

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    public float getAxisMaxValue() {
        return axisMaxValue;
    }

    public void setLabelCount(int count, boolean force) {
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
    }

    public void setStartAtZero(boolean startAtZero) {
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void setAxisLineColor(int color) {
    }

    public void setEnabled(boolean enabled) {
    }
}
