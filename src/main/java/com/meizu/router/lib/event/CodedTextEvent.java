/*
 * Coded text event passing its value and result unchanged to CodedEvent.
 */
package com.meizu.router.lib.event;

public class CodedTextEvent extends CodedEvent {
    public CodedTextEvent(String value, int result) {
        super(value, result);
    }
}
