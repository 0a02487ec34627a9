/*
 * Asks to set the current timer on the device at an address.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class HomeSetCurrentTimerCtrlEvent implements Marker {
	public final String address;

	public HomeSetCurrentTimerCtrlEvent(String address) {
		this.address = address;
	}

	@Override
	public String toString() {
		return "HomeSetCurrentTimerCtrlEvent{"
				+ "address='" + address + '}';
	}
}
