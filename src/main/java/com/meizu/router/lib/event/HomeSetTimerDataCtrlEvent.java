/*
 * Asks to write a HomeTimer to the device at an address.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.device.HomeTimer;

public class HomeSetTimerDataCtrlEvent implements Marker {

	public final String address;
	public final HomeTimer timer;

	public HomeSetTimerDataCtrlEvent(String address, HomeTimer timer) {
		this.address = address;
		this.timer = timer;
	}

	@Override
	public String toString() {
		// Prints the name HomeSetTimerCtrlEvent, so its log lines differ from that class's lines
		// only by the timer part.
		return "HomeSetTimerCtrlEvent{"
				+ "address='" + address + '\''
				+ ", timer=" + timer
				+ '}';
	}
}
