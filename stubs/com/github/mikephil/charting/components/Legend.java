// Stand-in for MPAndroidChart 2.x Legend (chart library not served by any registry): takes the settings, nothing is drawn.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm {
        LINE
    }

    public enum LegendPosition {
        BELOW_CHART_LEFT
    }

    public void setForm(LegendForm form) {
    }

    public void setPosition(LegendPosition position) {
    }

    public void setEnabled(boolean enabled) {
    }
}
