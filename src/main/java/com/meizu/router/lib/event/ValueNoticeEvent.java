/*
 * Notice-side value event passing its value unchanged to ValueEvent.
 */
package com.meizu.router.lib.event;

public class ValueNoticeEvent extends ValueEvent {
    public ValueNoticeEvent(String value) {
        super(value);
    }
}
