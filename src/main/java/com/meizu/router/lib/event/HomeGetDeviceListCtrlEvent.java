/*
 * Asks for the device list of the device at an address, and prints the bare address.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class HomeGetDeviceListCtrlEvent implements Marker {
	public final String address;

	public HomeGetDeviceListCtrlEvent(String address) {
		this.address = address;
	}

	@Override
	public String toString() {
		return "HomeGetDeviceListCtrlEvent{"
			+ address + '}';
	}
}
