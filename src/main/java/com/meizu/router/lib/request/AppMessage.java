/*
 * Builds an APP-typed request whose JSON holds a type field and, under message, the parent's JSON
 * output as a string.
 */
package com.meizu.router.lib.request;

import com.meizu.router.lib.net.RouterTypes;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMessage extends TypedRequest {
	public AppMessage(String message, Map<String, String> params, String publishTopic, String subscribeTopic, ResponseListener responseListener) {
		super(RouterTypes.RequestType.APP, message, params, publishTopic, subscribeTopic, responseListener);
	}

	@Override
	public String toJsonString() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("type", RouterTypes.RequestType.APP.value);
		// The parent's JSON is nested as a quoted string value, not as an object, so a reader must
		// parse the message value a second time.
		json.put("message", super.toJsonString());
		return json.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		sb.append("\"type\":\"").append(RouterTypes.RequestType.APP.value).append('"');
		// Quotes inside super.toString() are written as they are here, without the escaping that
		// toJsonString applies.
		sb.append(",\"message\":\"").append(super.toString()).append('"');
		sb.append('}');
		return sb.toString();
	}
}
