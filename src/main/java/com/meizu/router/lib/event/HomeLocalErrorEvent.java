package com.meizu.router.lib.event;

/**
 * An error raised on the phone itself; HomeManager handles it like any other HomeErrorEvent.
 */
public class HomeLocalErrorEvent extends HomeErrorEvent {
    public HomeLocalErrorEvent(int code, String attribute) {
        super(code, attribute);
    }
}
