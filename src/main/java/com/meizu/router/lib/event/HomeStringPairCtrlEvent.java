/*
 * Carries two strings as an ordered pair, without a toString override.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class HomeStringPairCtrlEvent implements Marker {
	public final String first;
	public final String second;

	public HomeStringPairCtrlEvent(String first, String second) {
		this.first = first;
		this.second = second;
	}
}
