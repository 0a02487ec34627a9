package com.meizu.router.lib.mqtt.event;

import com.meizu.router.lib.base.Marker;

/**
 * The "value" of a send_bt_command message from the MQTT relay: JSON text, kept unparsed.
 */
public class BtCommandResponseEvent implements Marker {
    public final String payload;

    public BtCommandResponseEvent(String payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "BtCommandResponseEvent{" + payload + "}";
    }
}
