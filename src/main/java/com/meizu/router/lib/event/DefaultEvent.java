package com.meizu.router.lib.event;

/**
 * Passes null for both HomeAddDeviceCtrlEvent arguments. The constructor is protected, so only
 * subclasses or package code build it.
 */
public class DefaultEvent extends HomeAddDeviceCtrlEvent {
    protected DefaultEvent() {
        super(null, null);
    }
}
