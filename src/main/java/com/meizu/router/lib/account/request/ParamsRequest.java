/*
 * Volley request carrying caller-supplied form parameters and headers for AccountRequestProxy.
 */
package com.meizu.router.lib.account.request;

import com.android.volley.VolleyError;
import com.meizu.router.lib.request2.BaseRequest;

import java.util.Collections;
import java.util.Map;

public class ParamsRequest extends BaseRequest {

    private Map<String, String> params;
    private Map<String, String> headers;

    /**
     * Guards delivered, so a repeated deliverError, even from another thread, reaches the callback
     * only once and the subscriber receives a single onError.
     */
    private Object lock = new Object();
    private boolean delivered = false;

    public ParamsRequest(int method, String url,
                         Map<String, String> params, Map<String, String> headers, Callback callback) {
        super(method, url, callback);
        this.params = params;
        this.headers = headers;
    }

    // An error is delivered at most once.
    @Override
    public void deliverError(VolleyError response) {
        synchronized (lock) {
            if (!delivered) {
                delivered = true;
                super.deliverError(response);
            }
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        // A null headers map becomes an empty, immutable one.
        return headers == null ? Collections.<String, String>emptyMap() : headers;
    }

    @Override
    protected Map<String, String> getParams() {
        // Returned as given, including null.
        return params;
    }
}
