package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

/**
 * Syncs one remote's data to the hub at this address: content is the remote id and signal the
 * energy-saving signal, 0 for cleared.
 */
public class IRSyncDataCtrlEvent implements Marker {
    public final String address;
    public final String content;
    public final int signal;

    public IRSyncDataCtrlEvent(String address, String content, int signal) {
        this.address = address;
        this.content = content;
        this.signal = signal;
    }

    @Override
    public String toString() {
        return "IRSyncDataCtrlEvent{" +
                "address='" + address + '\'' +
                ", content='" + content + '\'' +
                ", signal=" + signal +
                '}';
    }
}
