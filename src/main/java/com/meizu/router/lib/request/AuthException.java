/*
 * Signals a credential problem: empty MQTT credentials or a broker security rejection.
 */
package com.meizu.router.lib.request;

public class AuthException extends RequestException {
	public AuthException() {
	}

	public AuthException(String detailMessage) {
		super(detailMessage);
	}
}
