/*
 * Control-side label event passing its value unchanged to LabelEvent.
 */
package com.meizu.router.lib.event;

public class LabelCtrlEvent extends LabelEvent {
    public LabelCtrlEvent(String address) {
        super(address);
    }
}
