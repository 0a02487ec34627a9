/*
 * Reports one BLE scan result: the device, its signal strength and the raw advertisement bytes.
 */
package com.meizu.router.lib.event;

import android.bluetooth.BluetoothDevice;

import com.meizu.router.lib.base.Marker;

import java.util.Arrays;

public class BleScanModelEvent implements Marker {
    public final BluetoothDevice device;
    public final int rssi;
    public final byte[] data;

    public BleScanModelEvent(BluetoothDevice device, int rssi, byte[] data) {
        this.device = device;
        this.rssi = rssi;
        // Takes a copy, so later writes to the caller's array leave this event unchanged; a null
        // array throws NullPointerException here.
        this.data = Arrays.copyOf(data, data.length);
    }

    @Override
    public String toString() {
        // Only the device and rssi are printed; the data bytes are left out.
        return "BleScanModelEvent{" + device +
            " rssi=" + rssi +
            '}';
    }
}
