package com.meizu.router.lib.event;

/**
 * A HomeErrorEvent built by subclasses only; value is kept as its attribute.
 */
public class CodeTextEvent extends HomeErrorEvent {
    protected CodeTextEvent(int code, String value) {
        super(code, value);
    }
}
