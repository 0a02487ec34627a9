/*
 * Asks to remove the device at an address, and prints that address.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class IRRemoveDeviceCtrlEvent implements Marker {
	public final String address;

	public IRRemoveDeviceCtrlEvent(String address) {
		this.address = address;
	}

	@Override
	public String toString() {
		return "IRRemoveDeviceCtrlEvent{"
				+ "address='" + address + '\''
				+ '}';
	}
}
