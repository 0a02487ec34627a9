package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

/**
 * Asks for the statistics chart of one sensor type; weekly picks the week chart where the type has
 * one.
 */
public class FlaggedEvent implements Marker {
    public final String address;
    public final int chartType;
    public final boolean weekly;

    protected FlaggedEvent(String address, int chartType, boolean weekly) {
        this.address = address;
        this.chartType = chartType;
        this.weekly = weekly;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "address='" + address + '\'' +
                ", chartType=" + chartType +
                ", weekly=" + weekly +
                '}';
    }
}
