/*
 * Asks to set a timer on the device at an address, and prints that address.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class HomeSetTimerCtrlEvent implements Marker {
	public final String address;

	public HomeSetTimerCtrlEvent(String address) {
		this.address = address;
	}

	@Override
	public String toString() {
		return "HomeSetTimerCtrlEvent{"
				+ "address='" + address + '}';
	}
}
