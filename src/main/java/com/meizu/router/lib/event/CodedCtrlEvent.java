package com.meizu.router.lib.event;

/**
 * Asks to delete the timers in timerId's slot mask; HomeManager relays it by protocol.
 */
public class CodedCtrlEvent extends CodedEvent {
    public CodedCtrlEvent(String address, int timerId) {
        super(address, timerId);
    }
}
