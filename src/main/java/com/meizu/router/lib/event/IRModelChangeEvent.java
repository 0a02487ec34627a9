/*
 * Carries a payload string about a model change, and prints it inside braces.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class IRModelChangeEvent implements Marker {
	public final String payload;

	public IRModelChangeEvent(String payload) {
		this.payload = payload;
	}

	@Override
	public String toString() {
		return "IRModelChangeEvent{" + payload + "}";
	}
}
