/*
 * Asks to prepare a scene on the device at an address.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class IRScenePrepareCtrlEvent implements Marker {
	public final String address;

	public IRScenePrepareCtrlEvent(String address) {
		this.address = address;
	}
}
