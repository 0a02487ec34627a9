/*
 * Checked base class extended by the other router exceptions, with optional message.
 */
package com.meizu.router.lib.exception;

public class RouterException extends Exception {

    public RouterException() {
    }

    public RouterException(String detailMessage) {
        super(detailMessage);
    }
}
