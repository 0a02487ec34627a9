/*
 * Checked exception used to fail websocket requests with a message.
 */
package com.meizu.router.lib.websocket;

public class RequestException extends Exception {
    public RequestException() {

    }

    public RequestException(String detailMessage) {
        super(detailMessage);
    }
}
