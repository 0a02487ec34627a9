/*
 * Carries a single address string as an event value.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class AddressCtrlEvent implements Marker {
	public final String address;

	public AddressCtrlEvent(String address) {
		this.address = address;
	}
}
