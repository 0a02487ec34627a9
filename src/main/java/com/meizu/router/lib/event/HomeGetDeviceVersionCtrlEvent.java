/*
 * Asks for the firmware version of the device at an address, and prints that address.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class HomeGetDeviceVersionCtrlEvent implements Marker {
	public final String address;

	public HomeGetDeviceVersionCtrlEvent(String address) {
		this.address = address;
	}

	@Override
	public String toString() {
		return "HomeGetDeviceVersionCtrlEvent{" +
			"address='" + address + '}';
	}
}
