/*
 * Declares sending a byte payload to a topic, with a Boolean Observable as the result.
 */
package com.meizu.router.lib.transport;

import rx.Observable;

public interface CommandTransport {
		public Observable<Boolean> send(String topic, byte[] message);
}
