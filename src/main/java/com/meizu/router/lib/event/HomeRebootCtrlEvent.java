/*
 * Asks to reboot the device at an address, and prints that address.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class HomeRebootCtrlEvent implements Marker {
	public final String address;

	public HomeRebootCtrlEvent(String address) {
		this.address = address;
	}

	@Override
	public String toString() {
		return "HomeRebootCtrlEvent{"
			+ "address='" + address + '\''
			+ '}';
	}
}
