/*
 * Notice-side label event passing its value unchanged to LabelEvent.
 */
package com.meizu.router.lib.event;

public class LabelNoticeEvent extends LabelEvent {
    public LabelNoticeEvent(String address) {
        super(address);
    }
}
