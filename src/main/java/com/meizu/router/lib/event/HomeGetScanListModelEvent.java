/*
 * Reports devices found by a scan as an immutable list of device snapshots, together with one
 * signal strength value.
 */
package com.meizu.router.lib.event;

import com.google.common.collect.ImmutableList;
import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.device.HomeDevice;

import java.util.Collection;
import java.util.List;

public class HomeGetScanListModelEvent implements Marker {
	public final List<HomeDevice.DeviceSnapshot> devices;
	public final int rssi;

	public HomeGetScanListModelEvent(Collection<? extends HomeDevice> devices, int rssi) {
		// A null collection is replaced by ImmutableList.of(), so devices is never null.
		if (devices == null) {
			this.devices = ImmutableList.of();
		} else {
			// The field holds what HomeDevice.toImmutableList returns rather than the caller's
			// collection.
			this.devices = HomeDevice.toImmutableList(devices);
		}
		// A single rssi applies to the whole event, not one value per device.
		this.rssi = rssi;
	}

	@Override
	public String toString() {
		return "HomeGetScanListModelEvent{" +
				"devices=" + devices +
				", rssi=" + rssi +
				'}';
	}
}
