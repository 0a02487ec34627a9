/*
 * A Volley request that decodes the raw response body as UTF-8 text and passes it to a Callback.
 * Network and parse errors reach the same Callback's onError through the error listener built in
 * the constructor. Subclasses can override handleResponse to change how the text is used.
 */
package com.meizu.router.lib.request2;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class BaseRequest extends Request {
    protected Callback callback;

    public BaseRequest(int method, String url, final Callback callback) {
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With a null callback, errors and successes are both dropped without notice.
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
        this.callback = callback;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> parsed;
        try {
            // Cache headers are parsed from the response so Volley can cache the entry. A UTF-8
            // decoding failure becomes a ParseError, which is delivered to onError.
            parsed = Response.success(new String(response.data, "utf-8"), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            parsed = Response.error(new ParseError(e));
        }
        return parsed;
    }

    @Override
    protected void deliverResponse(Object response) {
        // The cast holds because parseNetworkResponse only produces String results.
        handleResponse((String) response);
    }

    protected void handleResponse(String response) {
        if (callback != null) {
            callback.onSuccess(response);
        }
    }

    public interface Callback {
        public void onSuccess(String response);
        public void onError(VolleyError error);
    }
}
