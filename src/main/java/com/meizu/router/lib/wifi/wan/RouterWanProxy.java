/*
 * Sends signed form posts to the router cloud over HTTPS through one Volley queue and exposes each
 * call as an RxJava Observable of the reply's value field. Endpoint methods build an ordered
 * parameter map and go through post or request. request picks an account, then doRequest adds
 * token, type and sign, sends the post and maps the JSON code to a value or an error. A
 * NetworkException makes request fetch the account again and repeat the call once through
 * requestWithAccount. Each subscription sends a new request.
 */
package com.meizu.router.lib.wifi.wan;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.meizu.router.lib.account.AccountManager;
import com.meizu.router.lib.account.error.AccountException;
import com.meizu.router.lib.account.error.NetworkException;
import com.meizu.router.lib.account.error.TokenException;
import com.meizu.router.lib.account.model.UserAccount;
import com.meizu.router.lib.base.AppContext;
import com.meizu.router.lib.constant.BuildChannel;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.account.error.ServerException;
import com.meizu.router.lib.request2.BaseProxy;
import com.meizu.router.lib.request2.BaseRequest;
import com.meizu.router.lib.request2.SslHelper;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.Md5Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * 路由网络请求
 *
 */
public class RouterWanProxy extends BaseProxy {

	/**
	 * Set once under the class lock in getInstance; volatile so the unlocked check in getInstance
	 * sees a fully built proxy.
	 */
	private static volatile RouterWanProxy instance;

	// The router cloud; the system property meijia.cloud.url points it at another host.
	private static String host() {
		return System.getProperty("meijia.cloud.url", "https://wan.router.example");
	}

	private RouterWanProxy() {
		// The queue is built with createStack, so an SSL setup failure escapes this constructor
		// and getInstance as a RuntimeException.
		super(AppContext.getContext(), Volley.newRequestQueue(AppContext.getContext(), createStack()));
	}

	/**
	 * 根据请求参数计算签名
	 */
	public static String signParams(LinkedHashMap<String, String> params) {
		// Null or empty params give an empty sign. Otherwise only the values are hashed, not the
		// keys, in insertion order, each followed by '&', then a fixed suffix, as hex MD5: values
		// "1" then "x" hash "1&x&" plus the suffix, so reordering them changes the sign.
		String sign = "";
		if (params != null && params.size() >= 1) {
			StringBuilder sb = new StringBuilder();
			for (String s : params.values()) {
				sb.append(s).append('&');
			}
			sb.append("SIGN_SALT_PLACEHOLDER");
			sign = Md5Util.md5Hex(sb.toString().getBytes());
		}
		return sign;
	}

	/**
	 * 带账号的请求
	 */
	private Observable<String> requestWithAccount(final int method, final String url, final LinkedHashMap<String, String> params) {
		// Fetches the account asynchronously, emitting it once or failing with AccountException;
		// concatMap then runs doRequest with it.
		return Observable.create(new Observable.OnSubscribe<UserAccount>() {
			@Override
			public void call(final Subscriber<? super UserAccount> subscriber) {
				AccountManager.getInstance().fetchAccount(new AccountManager.AccountCallback() {
					@Override
					public void onSuccess(UserAccount account) {
						subscriber.onNext(account);
						subscriber.onCompleted();
					}

					@Override
					public void onFailure() {
						subscriber.onError(new AccountException());
					}
				});
			}
		}).concatMap(new Func1<UserAccount, Observable<? extends String>>() {
			@Override
			public Observable<? extends String> call(UserAccount account) {
				return doRequest(method, url, params, account);
			}
		});
	}

	private Observable<String> doRequest(final int method, final String url, final LinkedHashMap<String, String> params, final UserAccount account) {
		return Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(final Subscriber<? super String> subscriber) {
				//参数列表加入token、type、sign
				final LinkedHashMap<String, String> reqParams;
				if (params != null && params.size() >= 1) {
					// A copy, so the caller's map is untouched and every subscription starts from
					// the same params.
					reqParams = new LinkedHashMap<String, String>(params);
				} else {
					reqParams = new LinkedHashMap<String, String>();
				}
				if (account != null) {
					reqParams.put("token", account.getAccessToken());
					reqParams.put("type", account.getAccountType());
				}
				// The sign must follow token and type so it covers them; openId, added after, is
				// not covered.
				reqParams.put("sign", signParams(reqParams));
				if (account != null && "com.weixin.account".equals(account.getAccountType())) {
					reqParams.put("openId", account.getOpenId());
				}

				WanParamsRequest request = new WanParamsRequest(method, url, reqParams, new BaseRequest.Callback() {
					@Override
					public void onSuccess(String response) {
						if (Log.DEBUG) {
							Log.DebugLog.debug("RouterWanRequestProxy", "doWanRequest, url=" + url + ", params=" + reqParams + ", response=" + response);
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Code 200 emits value and completes; 401 with an account becomes
							// NetworkException, which request() treats as an expired token; any
							// other code, or 401 without an account, becomes ServerException. A
							// missing code or value field fails with the JSONException.
							switch (jsonObject.getInt("code")) {
								case 200:
									subscriber.onNext(jsonObject.getString("value"));
									subscriber.onCompleted();
									break;
								case 401:
									if (account != null) {
										subscriber.onError(new NetworkException());
									} else {
										subscriber.onError(new ServerException());
									}
									break;
								case 500:
									subscriber.onError(new ServerException());
									break;
								default:
									subscriber.onError(new ServerException());
									break;
							}
						} catch (JSONException e) {
							subscriber.onError(e);
						}
					}

					@Override
					public void onError(VolleyError error) {
						// Stays -1 when no HTTP response came back, as on a timeout; the body is
						// decoded only for the log.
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
						Log.AppLog.error("RouterWanRequestProxy",
								"doWanRequest, url=" + url
										+ (Log.DEBUG ? (", params=" + reqParams) : "")
										+ ", statusCode=" + statusCode
										+ (Log.DEBUG ? (", response=" + response) : ""), error);
						// An HTTP 401 with an account maps like the 401 code above and so also
						// triggers the retry in request(); other Volley errors pass through
						// unchanged.
						if (account != null && 401 == statusCode) {
							subscriber.onError(new NetworkException());
						} else {
							subscriber.onError(error);
						}

					}
				});
				request.setRetryPolicy(createRetryPolicy());
				requestQueue.add(request);
			}
		});
	}

	public static RouterWanProxy getInstance() {
		if (instance == null) {
			synchronized (RouterWanProxy.class) {
				if (instance == null) {
					instance = new RouterWanProxy();
				}
			}
		}
		return instance;
	}

	private static HttpStack createStack() {
		try {
			// No URL rewriter; HTTPS connections use the socket factory SslHelper builds.
			return new HurlStack(null, SslHelper.createSSLSocketFactory(AppContext.getContext()));
		} catch (CertificateException | KeyManagementException | IOException | KeyStoreException | NoSuchAlgorithmException e) {
			//将校验错误封装为RuntimeException抛出
			throw new RuntimeException(e);
		}
	}

	//设置超时重试策略，超时时间为15S
	private static RetryPolicy createRetryPolicy() {
		// First timeout 15000 ms, 2 retries, backoff multiplier 1, which in Volley's
		// DefaultRetryPolicy doubles the timeout per retry: 15 s, 30 s, 60 s over at most three
		// attempts.
		return new com.android.volley.DefaultRetryPolicy(15000, 2, 1f);
	}

	private UserAccount requireAccount() throws TokenException {
		//是否需要先等待登录完成，在获取token？
		UserAccount account = AccountManager.getInstance().getCurrentAccount();
		if (account == null) {
			throw new TokenException();
		}
		return account;
	}

	/**
	 * 获取 mqtt 登陆的user
	 */
	public Observable<String> getMqttUser() {
		return post(host() + "/api/service/phone/mqtt/getMqttFlymeUser", null);
	}

	/**
	 * 向路由器发送 http 请求,服务器路由器之间
	 */
	public Observable<String> request(final int method, final String url, final LinkedHashMap<String, String> params, boolean force) {
		UserAccount account;
		try {
			// With force false no account is sent, so a 401 yields ServerException and no retry
			// follows.
			account = force ? requireAccount() : null;
		} catch (TokenException e) {
			return Observable.error(e);
		}

		return doRequest(method, url, params, account)
				.onErrorResumeNext(new Func1<Throwable, Observable<? extends String>>() {
					@Override
					public Observable<? extends String> call(Throwable throwable) {
						// Retries once: requestWithAccount has no recovery of its own, so a second
						// NetworkException reaches the subscriber.
						if (throwable instanceof NetworkException) { //token过期
							return requestWithAccount(method, url, params);
						}
						return Observable.error(throwable);
					}
				});
	}

	/**
	 * 向 Wan 发送 http 请求 ,前数据流程：app ——> 服务器 ——> 路由
	 */
	public Observable<String> verifyMqtt(RouterDevice routerDevice) {
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("deviceId", routerDevice.getDeviceId());
		return post(host() + "/api/service/phone/mqtt/verify", params);
	}


	public Observable<String> upgradeApk(String packageName, String imei,
	                                     int apkVersion, int sysVersion, BuildChannel channel) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// Empty IMEI becomes "0" and a null package name "", keeping all five keys so the sign
		// hashes five values in this order.
		params.put("imei", TextUtils.isEmpty(imei) ? "0" : imei);
		params.put("apkVersion", String.valueOf(apkVersion));
		params.put("sysVersion", String.valueOf(sysVersion));
		params.put("envType", channel.label);
		params.put("packageName", packageName == null ? "" : packageName);
		return request(Request.Method.POST, host() + "/api/service/sign/apk/upgrade", params, false);
	}

	/**
	 * 通用的Post方法，如果请求未通过认证，会自动再请求一次token
	 */
	public Observable<String> post(String url, final LinkedHashMap<String, String> params) {
		// Requires a current account; a 401 leads to one retry with a freshly fetched account.
		return request(Request.Method.POST, url, params, true);
	}

	/**
	 * 获取设备列表
	 */
	public Observable<String> listBindRouter() {
		return post(host() + "/api/service/phone/listBindRouter", null);
	}

	/**
	 * @param routerDevice 待绑定的设备
	 */
	public Observable<String> bindRouter(RouterDevice routerDevice) {
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		// Insertion order fixes the sign: deviceId, name, pubTopic, subTopic, then token and type.
		params.put("deviceId", routerDevice.getDeviceId());
		params.put("name", routerDevice.getDisplayName());
		params.put("pubTopic", routerDevice.getMqttPublishTopic());
		params.put("subTopic", routerDevice.getMqttSubscribeTopic());
		return post(host() + "/api/service/phone/bindRouter", params);
	}

	public Observable<String> unbindRouter(RouterDevice routerDevice) {
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("deviceId", routerDevice.getDeviceId());
		return post(host() + "/api/service/phone/unbindRouter", params);
	}

	/**
	 * 查询设备是否已绑定
	 */
	public Observable<String> isBind(RouterDevice routerDevice) {
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("deviceId", routerDevice.getDeviceId());
		return post(host() + "/api/service/phone/isBind", params);
	}
}
