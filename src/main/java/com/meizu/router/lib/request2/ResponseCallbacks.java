/*
 * Carries one request's name, optional params and listener, identified by a random UUID. It
 * delivers at most one outcome: whichever of succeed or fail runs first sets finished under the
 * lock, and every later call is ignored. toJsonString serialises the id, the request and any
 * non-empty params.
 */
package com.meizu.router.lib.request2;

import android.text.TextUtils;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseCallbacks {
    protected String requestId;
    protected String request;
    protected Map<String, String> params;
    protected ResponseListener callback;

    /**
     * Default of 20000 ms. In this class it is only read through getTimeout.
     */
    protected int timeoutMs = 20000;
    private final Object lock = new Object();
    private boolean finished;

    public ResponseCallbacks(String request, Map<String, String> params,
                             ResponseListener callback) {
        // A null or empty request name is rejected.
        if (TextUtils.isEmpty(request))
            throw new IllegalArgumentException("Params request is null!");

        this.request = request;
        this.params = params;
        this.callback = callback;
        this.requestId = UUID.randomUUID().toString();
    }

    public String toJsonString() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", requestId);
        json.put("request", request);
        if (params != null && params.size() > 0) {
            // The params are stored as a JSON string inside a string field, not as a nested
            // object. For example, a map with a=1 becomes "params":"{\"a\":\"1\"}".
            json.put("params", new JSONObject(params).toString());
        }

        return json.toString();
    }

    public void fail(Throwable err) {
        synchronized (lock) {
            if (!finished) {
                finished = true;
                // The listener runs while the lock is held. A re-entrant call from the listener
                // sees finished and is ignored.
                if (callback != null)
                    callback.onFailure(err);
            }
        }
    }

    public void succeed(String response) {
        synchronized (lock) {
            if (!finished) {
                finished = true;
                if (callback != null)
                    callback.onSuccess(response);
            }
        }
    }

    public int getTimeout() {
        return timeoutMs;
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append('{');

        // Unlike toJsonString, nothing here is escaped. params prints in Map form, such as {a=1},
        // or as null.
        sb.append("\"id\":\"").append(requestId).append('"');
        sb.append(",\"request\":\"").append(request).append('"');
        sb.append(",\"params\":\"").append(params).append('"');

        sb.append('}');
        return sb.toString();
    }

    public interface ResponseListener {
        void onSuccess(String response);
        void onFailure(Throwable error);
    }
}
