/*
 * Control-side text event passing its value unchanged to TextEvent.
 */
package com.meizu.router.lib.event;

public class TextCtrlEvent extends TextEvent {
    public TextCtrlEvent(String value) {
        super(value);
    }
}
