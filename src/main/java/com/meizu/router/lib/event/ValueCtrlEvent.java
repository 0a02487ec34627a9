/*
 * Control-side value event passing its value unchanged to ValueEvent.
 */
package com.meizu.router.lib.event;

public class ValueCtrlEvent extends ValueEvent {
    public ValueCtrlEvent(String value) {
        super(value);
    }
}
