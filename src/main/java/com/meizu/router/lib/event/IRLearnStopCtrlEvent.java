/*
 * Carries a payload string that stops learning, and prints it inside braces.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class IRLearnStopCtrlEvent implements Marker {
	public final String payload;

	public IRLearnStopCtrlEvent(String payload) {
		this.payload = payload;
	}

	@Override
	public String toString() {
		return "IRLearnStopCtrlEvent{" + payload + "}";
	}
}
