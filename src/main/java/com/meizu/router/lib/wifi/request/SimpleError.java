/*
 * Passes its message straight to BaseError and adds nothing of its own.
 */
package com.meizu.router.lib.wifi.request;

public class SimpleError extends BaseError {
    public SimpleError(String message) {
        super(message);
    }
}
