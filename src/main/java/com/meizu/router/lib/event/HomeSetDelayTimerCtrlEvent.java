/*
 * Asks to set the delay timer on the device at an address, with its state, delay minutes,
 * remaining minutes and an action flag. The fields match HomeGetDelayTimerModelEvent, except that
 * the device is named by an address string instead of a long mesh id.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class HomeSetDelayTimerCtrlEvent implements Marker {
	public final String address;
	public final int state;
	public final int delayMinute;
	public final int remainderMinute;
	public final boolean isAction;

	public HomeSetDelayTimerCtrlEvent(String address, int state, int delayMinute, int remainderMinute, boolean isAction) {
		this.address = address;
		this.state = state;
		this.delayMinute = delayMinute;
		this.remainderMinute = remainderMinute;
		this.isAction = isAction;
	}

	@Override
	public String toString() {
		// Prints every field, so the requested timer can be checked against the reported one.
		return "HomeSetDelayTimerCtrlEvent{"
				+ "address='" + address + '\''
				+ ",state=" + state
				+ ",delayMinute=" + delayMinute
				+ ",remainderMinute=" + remainderMinute
				+ ",isAction=" + isAction
				+ '}';
	}
}
