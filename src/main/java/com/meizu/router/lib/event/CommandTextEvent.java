/*
 * Command text event passing its text unchanged to TextEvent.
 */
package com.meizu.router.lib.event;

public class CommandTextEvent extends TextEvent {
    public CommandTextEvent(String text) {
        super(text);
    }
}
