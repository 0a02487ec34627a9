/*
 * Asks for a step in adding a device at an address, with the step given as ADD, CONFIRM or CANCEL.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class HomeAddDeviceCtrlEvent implements Marker {
	public final String address;
	public final AddDeviceAction action;

	public HomeAddDeviceCtrlEvent(String address, AddDeviceAction action) {
		this.address = address;
		this.action = action;
	}

	@Override
	public String toString() {
		// Subclasses inherit this string, so they print this class's name as well.
		return "HomeAddDeviceCtrlEvent{"
			+ "address='" + address + '\''
			+ ' ' + action
			+ '}';
	}

	public static enum AddDeviceAction {
		ADD, CONFIRM, CANCEL;
	}
}
