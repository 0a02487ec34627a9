/*
 * Has the same address and action as its parent and differs only by class.
 */
package com.meizu.router.lib.event;

public class HomeAddDeviceActionCtrlEvent extends HomeAddDeviceCtrlEvent {
	public HomeAddDeviceActionCtrlEvent(String address, AddDeviceAction action) {
		super(address, action);
	}
}
