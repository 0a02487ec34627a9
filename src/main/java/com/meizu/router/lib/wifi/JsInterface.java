/*
 * Connects a WebView page to RouterClient. The page calls executeJSRequest with a JSON request
 * string, which RouterClient runs for the stored device id. Answers reach the page as a
 * javascript: URL that passes a Base64 string to window.MeijiaJS.meijiaAppResponse. When a request
 * fails, an error object carrying the request's id is sent back in the same form.
 */
package com.meizu.router.lib.wifi;

import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.meizu.router.lib.exception.RouterException;
import com.meizu.router.lib.net.Log;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class JsInterface {

    private String deviceId;
    private WebView webView;

    public JsInterface(WebView webView, String deviceId) {
        this.webView = webView;
        this.deviceId = deviceId;
    }

    /**
     * NO_WRAP keeps the encoded text on one line, and Base64 output has no quotes, so the argument
     * cannot break the single-quoted script; "{}" becomes "e30=".
     */
    static String buildResponseScript(String response) {
        return "javascript:window.MeijiaJS.meijiaAppResponse('" + Base64.encodeToString(response.getBytes(), Base64.NO_WRAP) + "')";
    }

    void dispatchResponse(String response) {
        // Null or empty responses are dropped.
        if (!TextUtils.isEmpty(response)) {
            // 切换到主线程后再加载脚本
            Observable.just(response).observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<String, String>() {
                        @Override
                        public String call(String response) {
                            if (Log.enabled) {
                                Log.logger.debug("JSInterface", "onResponse: " + response);
                            }
                            return buildResponseScript(response);
                        }
                    }).subscribe(new Action1<String>() {
                @Override
                public void call(String script) {
                    // Loads on the main thread, because WebView has to be used from the UI thread.
                    webView.loadUrl(script);
                }
            });
        }
    }

    /**
     * 执行JS请求，出错时向页面返回错误码
     */
    @JavascriptInterface
    public void executeJSRequest(final String requestJson) {
        // JavascriptInterface methods are called off the UI thread, so results move to the main
        // thread before the error handler touches the WebView.
        RouterClient.getInstance().executeJsRequest(deviceId, requestJson).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        if (Log.enabled) {
                            Log.logger.debug("JSInterface", "executeJSRequest: " + s);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A RouterException maps to 30009 and any other failure to 30099.
                        int code = throwable instanceof RouterException ? 30009 : 30099;
                        try {
                            JSONObject deviceJsRequest = new JSONObject(requestJson);
                            // optString gives an empty id when the request has none.
                            String id = deviceJsRequest.optString("id");
                            if (webView != null) {
                                // For request {"id":"7"} with a RouterException this sends
                                // {"id":"7", "value":"{\"code\":30009}"}, where value is itself a
                                // JSON string.
                                String script = buildResponseScript("{\"id\":\"" + id + "\", \"value\":\"{\\\"code\\\":" + code + "}\"}");
                                webView.loadUrl(script);
                            }
                        } catch (JSONException e) {
                            // A request that is not valid JSON still gets an error, with an empty
                            // id.
                            if (webView != null) {
                                webView.loadUrl(buildResponseScript("{\"id\":\"\",\"value\":\"{\\\"code\\\":" + code + "}\"}"));
                            }
                        }
                    }
                });
    }
}
