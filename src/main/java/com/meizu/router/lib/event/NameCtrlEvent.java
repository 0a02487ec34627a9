/*
 * Control-side name event passing its value unchanged to NameEvent.
 */
package com.meizu.router.lib.event;

public class NameCtrlEvent extends NameEvent {
    public NameCtrlEvent(String value) {
        super(value);
    }
}
