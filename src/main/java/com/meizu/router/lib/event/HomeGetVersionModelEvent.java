/*
 * Unlike the other events here, its constructor is public, so the reply can be built directly
 * rather than through a subclass.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

/**
 * Reply to a HomeGetDeviceVersionCtrlEvent request: software and hardware version strings.
 */
public class HomeGetVersionModelEvent implements Marker {
    public final String software;
    public final String hardware;

    public HomeGetVersionModelEvent(String software, String hardware) {
        this.software = software;
        this.hardware = hardware;
    }

    @Override
    public String toString() {
        // The class name is written out, so a subclass would still log as
        // HomeGetVersionModelEvent.
        return "HomeGetVersionModelEvent{" +
                "software='" + software + '\'' +
                ", hardware='" + hardware + '\'' +
                '}';
    }
}
