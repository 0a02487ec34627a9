/*
 * Carries a payload string for reading a scene, and prints it inside braces.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class IRSceneReadCtrlEvent implements Marker {
	public final String payload;

	public IRSceneReadCtrlEvent(String payload) {
		this.payload = payload;
	}

	@Override
	public String toString() {
		return "IRSceneReadCtrlEvent{ " + payload + " }";
	}
}
