package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

/**
 * Starts a firmware update of the hub at this address from a local file.
 */
public class OtaStartCtrlEvent implements Marker {
    public final String address;
    public final String firmwarePath;

    public OtaStartCtrlEvent(String address, String firmwarePath) {
        this.address = address;
        this.firmwarePath = firmwarePath;
    }

    @Override
    public String toString() {
        return "OtaStartCtrlEvent{" +
                "address='" + address + '\'' +
                ", firmwarePath='" + firmwarePath + '\'' +
                '}';
    }
}
