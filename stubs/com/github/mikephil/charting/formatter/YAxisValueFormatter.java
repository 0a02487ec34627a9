// Stand-in for MPAndroidChart 2.x YAxisValueFormatter (chart library not served by any registry): the y-axis label text, which the stand-in chart does not draw.
package com.github.mikephil.charting.formatter;

public interface YAxisValueFormatter {
}
