/*
 * Asks to set a door sensor scene on the device at an address, with a type and an enabled flag.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.device.Scene;

public class HomeSetDoorSensorCtrlEvent implements Marker {

	public final String address;
	public final int type;
	public final Scene sensor;
	public final boolean enabled;

	/**
	 * The parameters come in the order address, scene, type, enabled, which differs from the field
	 * order, and the scene is stored in sensor.
	 */
	public HomeSetDoorSensorCtrlEvent(String address, Scene scene, int type, boolean enabled) {
		this.address = address;
		this.type = type;
		this.sensor = scene;
		this.enabled = enabled;
	}

	@Override
	public String toString() {
		// Only the address is printed.
		return "HomeSetDoorSensorCtrlEvent{"
			+ "address='" + address + '}';
	}
}
