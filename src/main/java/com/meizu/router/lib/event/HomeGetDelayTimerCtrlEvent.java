/*
 * Asks for the delay timer of the device at an address, and prints that address.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class HomeGetDelayTimerCtrlEvent implements Marker {
	public final String address;

	public HomeGetDelayTimerCtrlEvent(String address) {
		this.address = address;
	}

	@Override
	public String toString() {
		return "HomeGetDelayTimerCtrlEvent{"
				+ "address='" + address + '}';
	}
}
