/*
 * Carries one Scene as the subject of a control request.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.device.Scene;

public class HomeSceneCtrlEvent implements Marker {
	public final Scene scene;

	public HomeSceneCtrlEvent(Scene scene) {
		this.scene = scene;
	}
}
