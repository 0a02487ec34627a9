package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

import java.util.Arrays;

/**
 * One batch of chart values for a statistics request. The array is kept as passed, not copied.
 */
public class ValueNotification implements Marker {
    public final int[] values;
    public final String id;
    public final int type;
    public final boolean isHigher;

    public ValueNotification(int[] values, String id, int type, boolean isHigher) {
        this.values = values;
        this.id = id;
        this.type = type;
        this.isHigher = isHigher;
    }

    @Override
    public String toString() {
        return "ValueNotification{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", isHigher=" + isHigher +
                ", values=" + Arrays.toString(values) +
                '}';
    }
}
