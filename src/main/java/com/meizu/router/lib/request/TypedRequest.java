/*
 * Adds a request type to the base request, so subclasses can put a type value in their JSON.
 */
package com.meizu.router.lib.request;

import com.meizu.router.lib.net.RouterTypes;

import java.util.Map;

public class TypedRequest extends BaseRequest {
	protected RouterTypes.RequestType type;

	public TypedRequest(RouterTypes.RequestType type, String message, Map<String, String> params, String publishTopic, String subscribeTopic, ResponseListener responseListener) {
		super(message, params, publishTopic, subscribeTopic, responseListener);
		this.type = type;
	}
}
