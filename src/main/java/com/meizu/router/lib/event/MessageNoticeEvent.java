/*
 * Notice-side message event passing its message unchanged to MessageEvent.
 */
package com.meizu.router.lib.event;

public class MessageNoticeEvent extends MessageEvent {
    public MessageNoticeEvent(String message) {
        super(message);
    }
}
