/*
 * Asks to disconnect the device at an address over BLE, and prints that address.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class IRDisconnectWithBleCtrlEvent implements Marker {
	/**
	 * This field is not final, so the address can be changed after construction.
	 */
	public String address;

	public IRDisconnectWithBleCtrlEvent(String address) {
		this.address = address;
	}

	@Override
	public String toString() {
		return "IRDisconnectWithBleCtrlEvent" + '{'
				+ "address='" + address + '\''
				+ '}';
	}
}
