package com.meizu.router.widget;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;
import com.meizu.router.lib.device.Vector3;

import java.util.List;

/**
 * Marker over a selected chart point, in the given layout. The chart selects no point, so the
 * unit, type and values it is given show nothing.
 */
public class ChartMarkerView extends MarkerView {

    public ChartMarkerView(Context context, int layoutResource, String unit, int type, List<Vector3> values) {
        super(context, layoutResource);
    }
}
