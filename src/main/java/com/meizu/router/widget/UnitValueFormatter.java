package com.meizu.router.widget;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/**
 * Y-axis label in the given unit; the chart draws no labels.
 */
public class UnitValueFormatter implements YAxisValueFormatter {

    public UnitValueFormatter(String unit) {
    }
}
