// Stand-in for MPAndroidChart 2.x XAxis (chart library not served by any registry): kept settings only.
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private XAxisPosition position = XAxisPosition.TOP;
    private int gridColor = 0xffa0a0a0;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }
}
