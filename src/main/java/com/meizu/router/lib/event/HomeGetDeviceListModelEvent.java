package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.device.HomeDevice;

import java.util.Collection;
import java.util.List;

/**
 * Devices are stored through HomeDevice.toSnapshots rather than as the passed collection.
 */
public class HomeGetDeviceListModelEvent implements Marker {
	public final List<HomeDevice.DeviceSnapshot> devices;

	public HomeGetDeviceListModelEvent(Collection<? extends HomeDevice> devices) {
		if (devices == null) {
			// A null collection is replaced by com.a.a.b.s.d(), so devices is not left null.
			this.devices = com.a.a.b.s.d();
		} else {
			this.devices = HomeDevice.toSnapshots(devices);
		}
	}

	@Override
	public String toString() {
		return "HomeGetDeviceListModelEvent{" +
				"devices=" + devices +
				'}';
	}
}
