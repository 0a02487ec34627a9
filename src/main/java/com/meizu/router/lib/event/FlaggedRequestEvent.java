package com.meizu.router.lib.event;

/**
 * Asks for a statistics chart; HomeManager relays it by protocol and the values come back as
 * ValueNotification.
 */
public class FlaggedRequestEvent extends FlaggedEvent {
    public FlaggedRequestEvent(String address, int chartType, boolean weekly) {
        super(address, chartType, weekly);
    }
}
