/*
 * Asks for the MAC address of a device named by its mesh id as a string.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class HomeGetMacCtrlEvent implements Marker {
	public final String meshId;

	public HomeGetMacCtrlEvent(String meshId) {
		this.meshId = meshId;
	}

	@Override
	public String toString() {
		return "HomeGetMacCtrlEvent{" +
				"meshId='" + meshId + '}';
	}
}
