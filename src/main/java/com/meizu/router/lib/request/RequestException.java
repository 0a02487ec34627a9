/*
 * Base checked exception for request failures, with an optional detail message.
 */
package com.meizu.router.lib.request;

public class RequestException extends Exception {
	public RequestException() {
	}

	public RequestException(String detailMessage) {
		super(detailMessage);
	}
}
