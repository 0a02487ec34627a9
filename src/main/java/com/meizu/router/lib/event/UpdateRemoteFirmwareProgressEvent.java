package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

/**
 * Progress of a hub firmware update: 0 to 100, or a negative error status.
 */
public class UpdateRemoteFirmwareProgressEvent implements Marker {
    public final String address;
    public final int progress;

    public UpdateRemoteFirmwareProgressEvent(String address, int progress) {
        this.address = address;
        this.progress = progress;
    }

    @Override
    public String toString() {
        return "UpdateRemoteFirmwareProgressEvent{" +
                "address='" + address + '\'' +
                ", progress=" + progress +
                '}';
    }
}
