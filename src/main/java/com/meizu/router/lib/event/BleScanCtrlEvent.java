/*
 * Carries a Confirmation value that selects how a BLE scan is forced, and prints it.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.constant.Confirmation;

public class BleScanCtrlEvent implements Marker {
    public final Confirmation force;

    public BleScanCtrlEvent(Confirmation force) {
        this.force = force;
    }

    @Override
    public String toString() {
        return "BleScanCtrlEvent{" +
            "force=" + force +
            '}';
    }
}
