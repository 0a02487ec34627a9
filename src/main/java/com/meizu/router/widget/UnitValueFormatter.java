package com.meizu.router.widget;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * Y-axis label: the value with at most one decimal, followed by the unit, e.g. "23.5℃".
 */
public class UnitValueFormatter implements YAxisValueFormatter {

    private final DecimalFormat format = new DecimalFormat("#0.#");
    private final String unit;

    public UnitValueFormatter(String unit) {
        this.unit = unit;
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return format.format(value) + unit;
    }
}
