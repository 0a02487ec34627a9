/*
 * Carries a JS-typed command with no parameters; its JSON is just the type and the raw message
 * string.
 */
package com.meizu.router.lib.request;

import com.meizu.router.lib.event.IRScenePrepareCtrlEvent;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.RouterTypes;

import org.json.JSONException;
import org.json.JSONObject;

public class JsCommand extends TypedRequest {
	public JsCommand(String message, String publishTopic, String subscribeTopic, ResponseListener responseListener) {
			super(RouterTypes.RequestType.JS, message, null, publishTopic, subscribeTopic, responseListener);
	}

	@Override
	public String toJsonString() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("type", RouterTypes.RequestType.JS.value);
		// Uses the raw request text, unlike AppMessage, which nests super.toJsonString().
		json.put("message", request);
		return json.toString();
	}

    /**
     * Posts an IRScenePrepareCtrlEvent on the event bus instead of going through the executor.
     */
    public static void send(String jsCommand) {
        IRScenePrepareCtrlEvent event = new IRScenePrepareCtrlEvent(jsCommand);
        EventBus.post(event);
    }
}
