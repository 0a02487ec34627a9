/*
 * Asks to store a scene on the device at an address, with a scene id, codes keyed by int in a
 * SparseArray of byte arrays, the Scene itself and an action flag.
 */
package com.meizu.router.lib.event;

import android.util.SparseArray;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.device.Scene;

public class IRSceneSetCtrlEvent implements Marker{
    public final String address;
    public final int sceneId;
    public final SparseArray<byte[]> codes;
    public final Scene scene;
    public final boolean isAction;

    public IRSceneSetCtrlEvent(String address, int sceneId, SparseArray<byte[]> codes,Scene scene, boolean isAction) {
        this.address = address;
        this.sceneId = sceneId;
        this.codes = codes;
        this.scene = scene;
        this.isAction = isAction;
    }

    @Override
    public String toString() {
        // Only the address is printed; the codes, scene id, scene and flag are left out.
        return "IRSceneSetCtrlEvent{" +
            "" + address + '}';
    }
}
