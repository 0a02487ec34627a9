/*
 * Checked exception that BtManager reports when a socket command cannot be sent.
 */
package com.meizu.router.lib.request2;

public class RequestException extends Exception {
    public RequestException() {
        super();
    }

    public RequestException(String message) {
        super(message);
    }
}
