/*
 * Coded value event passing its value and result unchanged to CodedEvent.
 */
package com.meizu.router.lib.event;

public class CodedValueEvent extends CodedEvent {
    public CodedValueEvent(String value, int result) {
        super(value, result);
    }
}
