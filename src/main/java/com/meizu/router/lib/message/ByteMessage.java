/*
 * Holds a name with a byte payload; the array is stored as passed, not copied.
 */
package com.meizu.router.lib.message;

import com.meizu.router.lib.base.Marker;

public class ByteMessage implements Marker {

	public final String name;

	public final byte[] data;

	public ByteMessage(String name, byte[] data) {
		super();
		this.name = name;
		this.data = data;
	}
}
