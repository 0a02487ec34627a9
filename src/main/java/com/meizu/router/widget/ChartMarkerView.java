package com.meizu.router.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.meizu.meijia.R;
import com.meizu.router.lib.device.Vector3;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Marker over a selected chart point. Power (type 5) shows the plotted value; the sensor types
 * show the period's low and high from the shared list, whose x and y hold high and low.
 */
public class ChartMarkerView extends MarkerView {

    private static final int TYPE_POWER = 5;

    private final TextView markerTextView;
    private final DecimalFormat format = new DecimalFormat("#0.#");
    private final String unit;
    private final int type;
    private final List<Vector3> values;

    public ChartMarkerView(Context context, int layoutResource, String unit, int type, List<Vector3> values) {
        super(context, layoutResource);
        this.markerTextView = (TextView) findViewById(R.id.markerTextView);
        this.unit = unit;
        this.type = type;
        this.values = values;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        int index = e.getXIndex();
        if (type != TYPE_POWER && index >= 0 && index < values.size()) {
            Vector3 value = values.get(index);
            markerTextView.setText(format.format(value.getY()) + "~" + format.format(value.getX()) + unit);
        } else {
            markerTextView.setText(format.format(e.getVal()) + unit);
        }
    }
}
