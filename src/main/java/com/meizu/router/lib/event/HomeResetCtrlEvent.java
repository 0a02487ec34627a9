/*
 * Asks to reset the device at an address, and prints that address.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class HomeResetCtrlEvent implements Marker {
	public final String address;

	public HomeResetCtrlEvent(String address) {
		this.address = address;
	}

	@Override
	public String toString() {
		return "HomeResetCtrlEvent{"
			+ "address='" + address + '\''
			+ '}';
	}
}
