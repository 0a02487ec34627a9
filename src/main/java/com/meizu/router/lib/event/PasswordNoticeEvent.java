/*
 * Notice-side password event passing its value unchanged to PasswordEvent.
 */
package com.meizu.router.lib.event;

public class PasswordNoticeEvent extends PasswordEvent {
    public PasswordNoticeEvent(String value) {
        super(value);
    }
}
