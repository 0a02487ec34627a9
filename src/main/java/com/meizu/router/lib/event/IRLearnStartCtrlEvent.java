/*
 * Carries a payload string that starts learning, and prints it inside braces.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class IRLearnStartCtrlEvent implements Marker {
	public final String payload;

	public IRLearnStartCtrlEvent(String payload) {
		this.payload = payload;
	}

	@Override
	public String toString() {
		return "IRLearnStartCtrlEvent{" + payload + "}";
	}
}
