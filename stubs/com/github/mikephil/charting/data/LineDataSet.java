// Stand-in for MPAndroidChart 2.x LineDataSet (chart library not served by any registry): the entries of one line and its look.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in chart draws the line in its colour and width; the other looks draw nothing.
 */
public class LineDataSet {

    private final List<Entry> entries;
    private int color = 0xff8ceaff;
    private float lineWidth = 1f;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<Entry>();
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setCircleColor(int color) {
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setCircleSize(float size) {
    }

    public void setDrawCircleHole(boolean enabled) {
    }

    public void setValueTextSize(float size) {
    }

    public void setFillAlpha(int alpha) {
    }

    public void setFillColor(int color) {
    }
}
