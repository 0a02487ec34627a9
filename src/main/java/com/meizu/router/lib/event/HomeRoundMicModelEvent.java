/*
 * Carries one message string and prints it quoted.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class HomeRoundMicModelEvent implements Marker {
	public final String message;

	public HomeRoundMicModelEvent(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "HomeRoundMicModelEvent{"
			+ "message='" + message + '\'' + '}';
	}
}
