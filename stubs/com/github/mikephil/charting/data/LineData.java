// Stand-in for MPAndroidChart 2.x LineData (chart library not served by any registry): x labels and the line data sets.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {

    private final List<String> xVals;
    private final List<LineDataSet> dataSets;

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    /** Sets the value text size of every data set. */
    public void setValueTextSize(float size) {
        for (LineDataSet set : dataSets) {
            set.setValueTextSize(size);
        }
    }
}
