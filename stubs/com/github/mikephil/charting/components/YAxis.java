// Stand-in for MPAndroidChart 2.x YAxis (chart library not served by any registry): the value range the chart scales to, and kept settings.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis {

    private float axisMinValue = 0f;
    private float axisMaxValue = 100f;
    private int labelCount = 6;
    private boolean forceLabels;
    private YAxisValueFormatter valueFormatter;
    private boolean startAtZero = true;
    private float[] gridDash;
    private int axisLineColor = 0xffa0a0a0;
    private boolean enabled = true;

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
        labelCount = count;
        forceLabels = force;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new float[] {lineLength, spaceLength, phase};
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
