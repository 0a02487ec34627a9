/*
 * Asks to remove the device at an address, and prints that address.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class HomeRemoveDeviceCtrlEvent implements Marker {
	public final String address;

	public HomeRemoveDeviceCtrlEvent(String address) {
		this.address = address;
	}

	@Override
	public String toString() {
		return "HomeRemoveDeviceCtrlEvent{"
			+ "address='" + address + '\''
			+ '}';
	}
}
