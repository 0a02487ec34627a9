/*
 * Requests carrying the fixed message send_bt_command, plus a static helper that posts raw text as
 * a BtCommandResponseEvent.
 */
package com.meizu.router.lib.request;

import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.mqtt.event.BtCommandResponseEvent;

import java.util.Map;

public class BluetoothCommand extends BaseRequest {

    public BluetoothCommand(Map<String, String> params, String publishTopic, String subscribeTopic, ResponseListener responseListener) {
        super("send_bt_command", params, publishTopic, subscribeTopic, responseListener);
    }

    /**
     * Posts an event on the event bus instead of submitting a request to the executor.
     */
    public static void send(String message) {
        BtCommandResponseEvent event = new BtCommandResponseEvent(message);
        EventBus.post(event);
    }
}
