/*
 * Carries an integer error code with an optional attribute string, and reuses a single instance
 * per code when there is no attribute.
 */
package com.meizu.router.lib.event;

import android.util.SparseArray;

import com.meizu.router.lib.base.Marker;

public class HomeErrorEvent implements Marker {
	/**
	 * Filled lazily by fromCode; the 22 is only an initial capacity, and the array grows for
	 * further codes.
	 */
	private static final SparseArray<HomeErrorEvent> cache = new SparseArray<>(22);
	public final int code;
	public final String attribute;

	protected HomeErrorEvent(int code, String attribute) {
		this.code = code;
		this.attribute = attribute;
	}

	public static HomeErrorEvent copyOf(HomeErrorEvent event) {
		// An event without an attribute maps to the cached instance for its code, so the result
		// may be a shared object rather than a new one.
		return event.attribute == null ? HomeErrorEvent.fromCode(event.code) : HomeErrorEvent.fromCodeAttr(event.code, event.attribute);
	}

	public static HomeErrorEvent fromCode(int code) {
		HomeErrorEvent event = cache.get(code);
		if (event == null) {
			event = new HomeErrorEvent(code, null);
			cache.put(code, event);
		}
		return event;
	}

	public static HomeErrorEvent fromCodeAttr(int code, String attr) {
		// Events with an attribute are built anew on each call and are never cached.
		return new HomeErrorEvent(code, attr);
	}

	@Override
	public String toString() {
		return "HomeErrorEvent{"
			+ "code=" + (code - 352658688)
			+ ", attr=" + attribute
			+ '}';
	}
}
