// Stand-in for MPAndroidChart 2.x YAxisValueFormatter (chart library not served by any registry): the y-axis label text.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

public interface YAxisValueFormatter {

    String getFormattedValue(float value, YAxis yAxis);
}
