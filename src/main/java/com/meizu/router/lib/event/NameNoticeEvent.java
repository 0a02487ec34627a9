/*
 * Notice-side name event passing its name unchanged to NameEvent.
 */
package com.meizu.router.lib.event;

public class NameNoticeEvent extends NameEvent {
    public NameNoticeEvent(String name) {
        super(name);
    }
}
