/*
 * Control-side password event passing its value unchanged to PasswordEvent.
 */
package com.meizu.router.lib.event;

public class PasswordCtrlEvent extends PasswordEvent {
    public PasswordCtrlEvent(String value) {
        super(value);
    }
}
