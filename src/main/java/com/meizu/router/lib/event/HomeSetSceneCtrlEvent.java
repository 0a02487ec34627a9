/*
 * Asks to set a Scene on the device at an address.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.device.Scene;

public class HomeSetSceneCtrlEvent implements Marker {

	public final String address;
	public final Scene scene;

	public HomeSetSceneCtrlEvent(String address, Scene scene) {
		this.address = address;
		this.scene = scene;
	}

	@Override
	public String toString() {
		// The scene is left out of the printed string.
		return "HomeSetSceneCtrlEvent{" + "address='" + address + '\'' + '}';
	}
}
