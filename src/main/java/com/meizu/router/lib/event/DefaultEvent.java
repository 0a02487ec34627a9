package com.meizu.router.lib.event;

/**
 * Passes null for both BaseEvent arguments. The constructor is protected, so only subclasses or
 * package code build it.
 */
public class DefaultEvent extends BaseEvent {
    protected DefaultEvent() {
        super(null, null);
    }
}
