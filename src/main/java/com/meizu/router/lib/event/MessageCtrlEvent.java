/*
 * Control-side message event passing its message unchanged to MessageEvent.
 */
package com.meizu.router.lib.event;

public class MessageCtrlEvent extends MessageEvent {
    public MessageCtrlEvent(String message) {
        super(message);
    }
}
