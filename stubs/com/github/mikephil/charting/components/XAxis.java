// Stand-in for MPAndroidChart 2.x XAxis (chart library not served by any registry): takes the settings, nothing is drawn.
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition {
        BOTTOM
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setPosition(XAxisPosition position) {
    }

    public void setGridColor(int color) {
    }
}
