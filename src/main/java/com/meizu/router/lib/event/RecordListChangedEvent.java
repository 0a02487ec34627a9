package com.meizu.router.lib.event;

import java.util.List;

import com.google.common.collect.ImmutableList;
import com.meizu.router.lib.base.Marker;

public class RecordListChangedEvent implements Marker {
    public final List<String> recordList;

    public RecordListChangedEvent(List<String> recordList) {
        // Null input is not special-cased here and goes straight to ImmutableList.copyOf, unlike
        // DeviceListStateEvent.
        this.recordList = ImmutableList.copyOf(recordList);
    }

    @Override
    public String toString() {
        return "BleHomeOnRecordListChangedEvent{" +
                "recordList=" + recordList +
                '}';
    }
}
