/*
 * Carries a payload string for reading info, and prints it inside braces.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class IRReadInfoCtrlEvent implements Marker {
	public final String payload;

	public IRReadInfoCtrlEvent(String payload) {
		this.payload = payload;
	}

	@Override
	public String toString() {
		return "IRReadInfoCtrlEvent{ " + payload + " }";
	}
}
