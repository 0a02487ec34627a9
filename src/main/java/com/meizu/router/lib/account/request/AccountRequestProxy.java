/*
 * Builds and sends HTTP calls to the account server and to the Weibo and Weixin user APIs, and
 * returns each reply body as an RxJava Observable of a single String that callers parse
 * themselves. Account-server calls go through doRequest, which turns failures into the account
 * error types. Third-party calls go through doRawRequest, which passes the Volley error on
 * unchanged. Both wrap a ParamsRequest, fix its retry policy and add it to the inherited
 * requestQueue only when the Observable is subscribed. Client credentials and the Weixin app id
 * and secret are read from the AccountManager singleton on each call.
 */
package com.meizu.router.lib.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.meizu.router.lib.account.AccountManager;
import com.meizu.router.lib.account.error.AccountException;
import com.meizu.router.lib.account.error.AuthException;
import com.meizu.router.lib.account.error.ServerException;
import com.meizu.router.lib.request2.BaseProxy;
import com.meizu.router.lib.request2.BaseRequest;
import com.meizu.router.lib.net.Log;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class AccountRequestProxy extends BaseProxy {
    private static final String TAG = "AccountRequestProxy";

    public AccountRequestProxy(Context context, RequestQueue requestQueue) {
        super(context, requestQueue);
    }

    // The account server; the system property meijia.cloud.url points it at another host.
    private static String host() {
        // The property is read on every call, so setting it takes effect for requests built
        // afterwards; without it, the default host is used.
        return System.getProperty("meijia.cloud.url", "https://open-api.vendor.example");
    }

    private static String appendParams(final String url, final Map<String, String> params)
            throws UnsupportedEncodingException {
        String urlResult = url;
        if (!TextUtils.isEmpty(url) && params != null && !params.isEmpty()) {
            StringBuilder builder = new StringBuilder(url);
            builder.append('?');
            boolean firstParam = true;
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (!firstParam) {
                    builder.append('&');
                } else {
                    firstParam = false;
                }

                builder.append(param.getKey());
                builder.append('=');
                builder.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            urlResult = builder.toString();
        }
        return urlResult;
    }

    // The query string may carry tokens and secrets, so it is left out of release logs.
    private static String withoutQuery(final String url) {
        int index = url == null ? -1 : url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    /**
     * Returns a cold Observable: nothing is sent until subscription, and each subscription sends a
     * fresh request. The reply is emitted once and followed by completion; a failure is mapped as
     * described in onError.
     */
    private Observable<String> doRequest(final int method, final String url,
                                         final Map<String, String> params, final Map<String, String> headers) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                ParamsRequest request = new ParamsRequest(method, url, params, headers,
                        new BaseRequest.Callback() {
                            @Override
                            public void onError(VolleyError error) {
                                // statusCode stays -1 and response stays null when Volley has no
                                // network response, such as on a timeout; that case falls through
                                // to the raw-error branch below.
                                int statusCode = -1;
                                String response = null;
                                if (error != null && error.networkResponse != null) {
                                    statusCode = error.networkResponse.statusCode;
                                    try {
                                        response = new String(error.networkResponse.data, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }

                                Log.appLog.error(TAG,
                                        "doRequest, url=" + url
                                                + (Log.DEBUG ? ", params=" + params : "")
                                                + ", statusCode=" + statusCode
                                                + (Log.DEBUG ? ", response=" + response : ""),
                                        error);

                                // 400 or 401 becomes AuthException and 500 becomes
                                // ServerException, both without a message. Any other status, for
                                // example 403 with the body {"error_description":"locked"},
                                // becomes an AccountException carrying "locked". A body that is
                                // absent, not JSON or lacking a non-empty error_description yields
                                // the original VolleyError.
                                if (HttpURLConnection.HTTP_UNAUTHORIZED == statusCode
                                        || HttpURLConnection.HTTP_BAD_REQUEST == statusCode) {
                                    subscriber.onError(new AuthException());
                                } else if (HttpURLConnection.HTTP_INTERNAL_ERROR == statusCode) {
                                    subscriber.onError(new ServerException());
                                } else {
                                    try {
                                        if (response != null) {
                                            JSONObject result = new JSONObject(response);
                                            if (result.has("error_description") && !TextUtils.isEmpty(result.getString("error_description"))) {
                                                subscriber.onError(new AccountException(result.getString("error_description")));
                                            } else {
                                                subscriber.onError(error);
                                            }
                                        } else {
                                            subscriber.onError(error);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        subscriber.onError(error);
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(String response) {
                                if (Log.DEBUG) {
                                    Log.logger.debug(TAG,
                                            "doRequest, url=" + url
                                                    + ", params=" + params
                                                    + ", response=" + response);
                                }
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        });
                // Volley's DefaultRetryPolicy starts with a 15000 ms timeout, allows up to 2
                // retries, and adds timeout × 1.0 on each retry. Attempts therefore time out after
                // 15, 30 and 60 seconds, with three attempts at most before onError.
                request.setRetryPolicy(new DefaultRetryPolicy(
                        15000,
                        2,
                        1.0F));
                // requestQueue comes from BaseProxy; adding the request to it is what starts the
                // call.
                requestQueue.add(request);
            }
        });
    }

    /**
     * Same flow and retry policy as doRequest, but every failure reaches the subscriber as the raw
     * VolleyError with no status mapping, so callers read third-party status codes from
     * error.networkResponse.
     */
    private Observable<String> doRawRequest(final int method, final String url,
                                            final Map<String, String> params, final Map<String, String> headers) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                ParamsRequest request = new ParamsRequest(method, url, params, headers,
                        new BaseRequest.Callback() {
                            @Override
                            public void onError(VolleyError error) {
                                int statusCode = -1;
                                String response = null;
                                if (error != null && error.networkResponse != null) {
                                    statusCode = error.networkResponse.statusCode;
                                    try {
                                        response = new String(error.networkResponse.data, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // These callers pass their parameters in the url, so release logs
                                // record only the part before the query via withoutQuery.
                                Log.appLog.error(TAG,
                                        "doRequest, url=" + (Log.DEBUG ? url : withoutQuery(url))
                                                + (Log.DEBUG ? ", params=" + params : "")
                                                + ", statusCode=" + statusCode
                                                + (Log.DEBUG ? ", response=" + response : ""),
                                        error);
                                subscriber.onError(error);
                            }

                            @Override
                            public void onSuccess(String response) {
                                if (Log.DEBUG) {
                                    Log.logger.debug(TAG,
                                            "doRequest, url=" + url
                                                    + ", params=" + params
                                                    + ", response=" + response);
                                }
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        });
                request.setRetryPolicy(new DefaultRetryPolicy(
                        15000,
                        2,
                        1.0F));
                requestQueue.add(request);
            }
        });
    }


    /**
     * POSTs the password grant with the app key, the secret and scope uc_trust. A 400 or 401 reply
     * arrives as AuthException; any other failure is mapped as described in doRequest.
     */
    public Observable<String> loginWithPassword(final String userName, final String password) {
        String url = host() + "/oauth/token";
        Map<String, String> params = new HashMap<>();

        params.put("grant_type", "password");
        params.put("username", userName);
        params.put("password", password);
        params.put("client_id", AccountManager.getInstance().getAppKey());
        params.put("client_secret", AccountManager.getInstance().getAppSecret());
        params.put("scope", "uc_trust");
        return doRequest(Request.Method.POST, url, params, null);
    }

    /**
     * Posts the access token to /v2/me; the reply body is passed through as a String for the
     * caller to parse.
     */
    public Observable<String> getAccountUser(final String accessToken) {
        String url = host() + "/v2/me";
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        return doRequest(Request.Method.POST, url, params, null);
    }

    /**
     * Uses the same token endpoint as login, with grant_type refresh_token. A 400 or 401 reply
     * surfaces as AuthException and a 500 reply as ServerException.
     */
    public Observable<String> refreshAccountToken(final String refreshToken) {
        String url = host() + "/oauth/token";
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);
        params.put("client_id", AccountManager.getInstance().getAppKey());
        params.put("client_secret", AccountManager.getInstance().getAppSecret());
        return doRequest(Request.Method.POST, url, params, null);
    }

    /**
     * Builds a GET url with the parameters in the query string and sends it through doRawRequest.
     * URLEncoder's UnsupportedEncodingException is returned as an error Observable rather than
     * thrown, so callers handle a single error path. The Java platform always supports UTF-8, so
     * that branch is not reached in practice.
     */
    public Observable<String> getWeiboUser(final String weiboAppKey, final String accessToken, final String weiboId) {
        Observable<String> res = null;
        String url = "https://api.weibo.com/2/users/show.json";
        Map<String, String> params = new HashMap<>();
        params.put("source", weiboAppKey);
        params.put("access_token", accessToken);
        params.put("uid", weiboId);
        try {
            res = doRawRequest(Request.Method.GET, appendParams(url, params), null, null);
        } catch (UnsupportedEncodingException e) {
            res = Observable.error(e);
        }
        return res;
    }

    /**
     * Same pattern as getWeiboUser: the token and openid go in the query string, and failures
     * arrive as a raw VolleyError.
     */
    public Observable<String> getWeixinUser(final String wxAccessToken, final String wxOpenId) {
        Observable<String> res = null;
        String url = "https://api.weixin.qq.com/sns/userinfo";
        Map<String, String> params = new HashMap<>();
        params.put("access_token", wxAccessToken);
        params.put("openid", wxOpenId);
        try {
            res = doRawRequest(Request.Method.GET, appendParams(url, params), null, null);
        } catch (UnsupportedEncodingException e) {
            res = Observable.error(e);
        }
        return res;
    }

    /**
     * Exchanges an authorization code for Weixin tokens; the app id and secret come from
     * AccountManager and travel in the query string.
     */
    public Observable<String> getWeixinAccessToken(final String code) {
        Observable<String> res = null;
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token";
        Map<String, String> params = new HashMap<>();
        params.put("appid", AccountManager.getInstance().getWxAppId());
        params.put("secret", AccountManager.getInstance().getWxAppSecret());
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        try {
            res = doRawRequest(Request.Method.GET, appendParams(url, params), null, null);
        } catch (UnsupportedEncodingException e) {
            res = Observable.error(e);
        }
        return res;
    }

    /**
     * Sends only the app id, grant type and refresh token, with no secret; the token is written to
     * the trace log only in debug builds.
     */
    public Observable<String> refreshWeixinToken(final String wxRefreshToken) {
        if (Log.DEBUG) {
            Log.tracer.debug(TAG, "refreshWxAccessToken:" + wxRefreshToken);
        }
        Observable<String> res = null;
        String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token";
        Map<String, String> params = new HashMap<>();
        params.put("appid", AccountManager.getInstance().getWxAppId());
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", wxRefreshToken);
        try {
            res = doRawRequest(Request.Method.GET, appendParams(url, params), null, null);
        } catch (UnsupportedEncodingException e) {
            res = Observable.error(e);
        }
        return res;
    }
}
