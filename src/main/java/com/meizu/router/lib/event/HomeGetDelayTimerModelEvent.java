/*
 * Reports a device's delay timer, keyed by a numeric mesh id, with its state, its configured delay
 * and its remaining time in minutes, plus an action flag.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class HomeGetDelayTimerModelEvent implements Marker {
	public final long meshId;
	public final int state;
	public final int delayMinute;
	public final int remainderMinute;
	public final boolean isAction;

	public HomeGetDelayTimerModelEvent(long meshId, int state, int delayMinute, int remainderMinute, boolean isAction) {
		this.meshId = meshId;
		this.state = state;
		this.delayMinute = delayMinute;
		this.remainderMinute = remainderMinute;
		this.isAction = isAction;
	}

	@Override
	public String toString() {
		// Prints every field in constructor order, so the log shows the full timer state.
		return "HomeGetDelayTimerModelEvent = {"
				+ "meshId =" + meshId
				+ ",state = " + state
				+ ",delayMinute = " + delayMinute
				+ ",remainderMinute = " + remainderMinute
				+ ",isAction = " + isAction
				+ '}';
	}
}
