/*
 * Adds MQTT publish and subscribe topic names to the callback-carrying request base.
 */
package com.meizu.router.lib.request;

import com.meizu.router.lib.request2.ResponseCallbacks;

import java.util.Map;

public class BaseRequest extends ResponseCallbacks {
	private String publishTopic;
	private String subscribeTopic;

	public BaseRequest(String message, Map<String, String> params, String publishTopic, String subscribeTopic, ResponseListener responseListener) {
		super(message, params, responseListener);
		this.request = message;
		this.params = params;
		// The executor subscribes to subscribeTopic once per connection and publishes the request
		// to publishTopic.
		this.publishTopic = publishTopic;
		this.subscribeTopic = subscribeTopic;
	}

	public String getPublishTopic() {
		return publishTopic;
	}

	public String getSubscribeTopic() {
		return subscribeTopic;
	}
}
