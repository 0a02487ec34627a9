// Stand-in for MPAndroidChart 2.x LineData (chart library not served by any registry): the line data sets; the x labels and value text are not drawn.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {

    private final List<LineDataSet> dataSets;

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    public void setValueTextSize(float size) {
    }
}
