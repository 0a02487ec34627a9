/*
 * Volley request that supplies a caller-given parameter map through getParams and, when a header
 * map is given, uses it as the headers.
 */
package com.meizu.router.lib.wifi.wan;

import com.android.volley.AuthFailureError;
import com.meizu.router.lib.request2.BaseRequest;

import java.util.Map;

public class WanHeaderRequest extends BaseRequest {
    private Map<String, String> headers;
    private Map<String, String> params;

    public WanHeaderRequest(int method, String url, Map<String, String> headers, Map<String, String> params, Callback callback) {
        super(method, url, callback);
        this.params = params;
        this.headers = headers;
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A non-null map replaces the inherited headers wholly rather than adding to them.
        return headers != null ? headers : super.getHeaders();
    }


    @Override
    protected Map<String, String> getParams() {
        return this.params;
    }
}
