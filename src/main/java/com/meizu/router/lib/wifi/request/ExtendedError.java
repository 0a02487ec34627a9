/*
 * Adds a public final detail string to the message that BaseError stores privately.
 */
package com.meizu.router.lib.wifi.request;

public class ExtendedError extends BaseError {
    public final String detail;
    public ExtendedError(String message,String detail) {
        super(message);
        this.detail = detail;
    }
}
