/*
 * Asks to remove scenes tied to door sensors on the device at an address.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.device.Scene;

import java.util.List;

public class HomeDelSceneDoorSensorCtrlEvent implements Marker {

	public final String address;
	public final List<Scene> sensors;

	public HomeDelSceneDoorSensorCtrlEvent(String address, List<Scene> list) {
		this.address = address;
		// The list is kept as passed, and toString prints only the address.
		this.sensors = list;
	}

	@Override
	public String toString() {
		return "HomeDelSceneDoorSensorCtrlEvent{"
			+ "address='" + address + '}';
	}
}
