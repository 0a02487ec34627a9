/*
 * Control-side flagged event passing address, flags and plugged to FlaggedEvent.
 */
package com.meizu.router.lib.event;

public class FlaggedCtrlEvent extends FlaggedEvent {
    public FlaggedCtrlEvent(String address, int flags, boolean plugged) {
        super(address, flags, plugged);
    }
}
