/*
 * Reports a MAC address as a string, in answer to a MAC request.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class HomeGetMacModelEvent implements Marker {
	public final String addressMac;

	public HomeGetMacModelEvent(String addressMac) {
		this.addressMac = addressMac;
	}

	@Override
	public String toString() {
		return "HomeGetMacModelEvent{" +
				"addressMac='" + addressMac + '}';
	}
}
