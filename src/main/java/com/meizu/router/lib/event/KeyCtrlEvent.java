/*
 * Control-side key event passing its key unchanged to KeyEvent2.
 */
package com.meizu.router.lib.event;

public class KeyCtrlEvent extends KeyEvent2 {
    public KeyCtrlEvent(String key) {
        super(key);
    }
}
