/*
 * Volley request that returns the stored caller map from getParams; RouterWanProxy uses it for its
 * signed posts.
 */
package com.meizu.router.lib.wifi.wan;

import com.meizu.router.lib.request2.BaseRequest;

import java.util.Map;

public class WanParamsRequest extends BaseRequest {
    private Map<String, String> params;

    public WanParamsRequest(int method, String url, Map<String, String> params, Callback callback) {
        super(method, url, callback);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return this.params;
    }
}
