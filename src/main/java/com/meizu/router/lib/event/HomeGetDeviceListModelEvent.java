package com.meizu.router.lib.event;

import com.google.common.collect.ImmutableList;
import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.device.HomeDevice;

import java.util.Collection;
import java.util.List;

/**
 * Devices are stored through HomeDevice.toImmutableList rather than as the passed collection.
 */
public class HomeGetDeviceListModelEvent implements Marker {
	public final List<HomeDevice.DeviceSnapshot> devices;

	public HomeGetDeviceListModelEvent(Collection<? extends HomeDevice> devices) {
		if (devices == null) {
			// A null collection is replaced by ImmutableList.of(), so devices is not left null.
			this.devices = ImmutableList.of();
		} else {
			this.devices = HomeDevice.toImmutableList(devices);
		}
	}

	@Override
	public String toString() {
		return "HomeGetDeviceListModelEvent{" +
				"devices=" + devices +
				'}';
	}
}
