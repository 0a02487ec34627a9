/*
 * Notice-side flagged event passing address, flags and plugged to FlaggedEvent.
 */
package com.meizu.router.lib.event;

public class FlaggedNoticeEvent extends FlaggedEvent {
    public FlaggedNoticeEvent(String address, int flags, boolean plugged) {
        super(address, flags, plugged);
    }
}
