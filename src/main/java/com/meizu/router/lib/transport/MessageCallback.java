/*
 * Declares a single callback that receives one string, named topic.
 */
package com.meizu.router.lib.transport;

public interface MessageCallback {
	void onMessage(String topic);
}
