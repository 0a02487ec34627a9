/*
 * Sends commands to a router and reads replies through four channels: LAN HTTP posts queued on a
 * Volley request queue, MQTT tasks, Bluetooth command tasks, and calls through the RouterWanProxy
 * client. Each request method returns an Observable that does nothing until subscribed. The LAN
 * path logs in first when the device holds no token, and logs in again once if the LAN reply
 * reports the router unreachable. login stores the token and cookie on the RouterDevice through
 * setCachedAddress and setLocalName, and doLanRequest reads them back from there. initialize()
 * must run before any method that uses cloudClient, because that field stays null until then.
 */
package com.meizu.router.lib.wifi;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.meizu.router.lib.request.AppMessage;
import com.meizu.router.lib.request.AuthException;
import com.meizu.router.lib.request.BaseRequest;
import com.meizu.router.lib.request.BluetoothCommand;
import com.meizu.router.lib.request.JsCommand;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.event.DeviceHolderEvent;
import com.meizu.router.lib.event.IRScenePrepareCtrlEvent;
import com.meizu.router.lib.exception.LanAuthException;
import com.meizu.router.lib.exception.LanUnreachableException;
import com.meizu.router.lib.exception.MissingArgumentException;
import com.meizu.router.lib.exception.OfflineException;
import com.meizu.router.lib.exception.PasswordErrorException;
import com.meizu.router.lib.exception.RouterBindException;
import com.meizu.router.lib.exception.RouterBusyException;
import com.meizu.router.lib.exception.RouterConflictException;
import com.meizu.router.lib.exception.RouterException;
import com.meizu.router.lib.exception.RouterForbiddenException;
import com.meizu.router.lib.exception.RouterLockedException;
import com.meizu.router.lib.exception.RouterMqttException;
import com.meizu.router.lib.exception.RouterNotFoundException;
import com.meizu.router.lib.exception.RouterOfflineException;
import com.meizu.router.lib.exception.RouterPermissionException;
import com.meizu.router.lib.exception.RouterQuotaException;
import com.meizu.router.lib.exception.RouterUpgradingException;
import com.meizu.router.lib.exception.UnsupportedApiException;
import com.meizu.router.lib.exception.UnsupportedRequestException;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.HexUtil;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.RouterTypes;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.request2.BtCommandTask;
import com.meizu.router.lib.request2.BtManager;
import com.meizu.router.lib.request2.ResponseCallbacks;
import com.meizu.router.lib.wifi.model.WanConfig;
import com.meizu.router.lib.wifi.model.WanEndpoint;
import com.meizu.router.lib.wifi.request.RouterRequest;
import com.meizu.router.lib.wifi.wan.RouterWanProxy;
import com.meizu.router.lib.wifi.wan.WanHeaderRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Every reply envelope is a JSON object with an integer "code". Code 200 yields the "result"
 * string, and the other codes become typed exceptions, with a separate mapping for each channel.
 */
public class RouterManagerImpl extends WifiBaseService {

	/**
	 * Package-private, so only code in this package can create instances.
	 */
	RouterManagerImpl() {
	}

	/**
	 * 先登录获取token，再发送局域网请求
	 */
	private Observable<String> doCloudRequest(final RouterDevice device,
			final String request, final Map<String, String> params) {

		// login emits true or an error. On true, the LAN request reads the token and cookie that
		// login has just stored on the device, so the URL carries the ";stok=" segment and the
		// Cookie header is sent.
		return login(device, device.getPassword()).concatMap(
				new Func1<Boolean, Observable<String>>() {

					@Override
					public Observable<String> call(Boolean login) {

						if (login)
							return doLanRequest(device, request,
									device.getCachedAddress(),
									device.getLocalName(), params);
						else
							return Observable
									.error(new MissingArgumentException());
					}
				}).onErrorResumeNext(new Func1<Throwable, Observable<String>>() {

			@Override
			public Observable<String> call(Throwable throwable) {

				// By this point login has already cleared the stored password for this error. The
				// toast only informs the user, and the error still reaches the caller unchanged.
				if (throwable instanceof PasswordErrorException) {
					ToastUtil.show(context,
							ResourceIds.StringIds.router_password_invalid,
							Toast.LENGTH_LONG);
				}
				return Observable.error(throwable);
			}
		});
	}

	protected Observable<Boolean> isRouterReachable(RouterDevice device) {

		// Emits the boolean "result" field of the isBind reply. A body that is not JSON or lacks
		// the field ends in a JSONException error, not in false.
		return cloudClient.isBind(device).concatMap(
				new Func1<String, Observable<Boolean>>() {

					@Override
					public Observable<Boolean> call(String response) {

						Observable<Boolean> result = null;
						try {

							if ((new JSONObject(response))
									.getBoolean("result")) {
								result = Observable.just(true);
							} else {
								result = Observable.just(false);
							}
						} catch (JSONException e) {
							result = Observable.error(e);
						}
						return result;
					}
				});
	}

	/**
	 * 登录路由器，保存返回的token和cookie
	 */
	protected Observable<Boolean> login(final RouterDevice device,
			String password) {

		// Fails at once with no network call. This case is reached after a wrong password, because
		// the 30008 handler below sets the password to an empty string.
		if (TextUtils.isEmpty(password))
			return Observable.error(new MissingArgumentException(
					"The password is null"));

		// Sent as POST form parameters. The map has no "request" key, so when the Log is disabled
		// the failure log in doLanRequest prints "request=null" for login.
		Map<String, String> p = new HashMap<String, String>();
		p.put("device_id", device.getDeviceId());
		p.put("username", device.getUser());
		p.put("password", password);

		// A null cachedAddress and localName build the plain URL with no stok segment and no
		// Cookie header, because no token exists yet.
		return doLanRequest(device, "/cgi-bin/luci/bs/get_token", null, null, p)
				.concatMap(new Func1<String, Observable<Boolean>>() {

					@Override
					public Observable<Boolean> call(String response) {

						Observable<Boolean> result = null;
						try {
							JSONObject obj = new JSONObject(response);
							// The reply must hold a top-level "sysauth" and "data.token". If
							// either is missing, a JSONException is raised and nothing is stored
							// on the device.
							String sysauth = obj.getString("sysauth");
							String cookie = "sysauth="
									+ sysauth;

							JSONObject data = obj.getJSONObject("data");
							String token = data.getString("token");

							// The token goes into cachedAddress and the cookie into localName, and
							// doLanRequest reads both from there. For example, sysauth "abc"
							// stores localName "sysauth=abc" and sends the header "Cookie:
							// sysauth=abc".
							device.setCachedAddress(token);
							device.setLocalName(cookie);

							result = Observable.just(true);
						} catch (JSONException e) {
							result = Observable.error(e);
						}
						return result;
					}
				}).onErrorResumeNext(
						new Func1<Throwable, Observable<Boolean>>() {

							@Override
							public Observable<Boolean> call(Throwable throwable) {

								// Only the wrong-password error clears the stored password and
								// posts a DeviceHolderEvent, so listeners see the change. Later
								// logins then fail fast with MissingArgumentException until a new
								// password is set.
								if (throwable instanceof PasswordErrorException) {
									device.setPassword("");
									EventBus.post(new DeviceHolderEvent(
											HomeDevice.copyOf(device)));
								}
								return Observable.error(throwable);
							}
						});
	}

	protected Observable<RouterDevice> bindMqtt(final RouterDevice device,
			String account, String password) {

		// Pushes broker settings and the device's MQTT topics to the router as the "bind_router"
		// request, going through sendRequest so the API version decides the transport.
		Map<String, String> params = new HashMap<String, String>();
		params.put("server", "mq.router.example");
		params.put("port", "8883");
		// A fresh random UUID suffix is made on every call, so two binds never send the same
		// clientId.
		params.put("clientId", "router_client/"
				+ UUID.randomUUID().toString());
		params.put("userName", account);
		params.put("password", password);
		params.put("publishTopic", device.getMqttPublishTopic());
		params.put("subscribeTopic", device.getMqttSubscribeTopic());

		return sendRequest(device, "bind_router", params).concatMap(
				new Func1<String, Observable<RouterDevice>>() {

					@Override
					public Observable<RouterDevice> call(String response) {

						Observable<RouterDevice> result = null;
						try {

							// A true "result" emits the same device object that was passed in.
							// False becomes a RouterException, and a malformed body becomes a
							// JSONException.
							boolean bind = (new JSONObject(response))
									.getBoolean("result");
							if (bind) {
								result = Observable.just(device);
							} else {
								result = Observable.error(new RouterException(
										"Set MQTT params failed."));
							}
						} catch (JSONException e) {
							result = Observable.error(e);
						}
						return result;
					}
				});
	}

	protected Observable<String> doLanRequest(final RouterDevice device,
			final String urlPath, final String cachedAddress,
			final String localName, final Map<String, String> params) {

		// Observable.create defers the POST until subscription, and every subscription sends a new
		// request. The onErrorResumeNext fallbacks rely on this to issue fresh attempts.
		return Observable.create(new Observable.OnSubscribe<String>() {

			@Override
			public void call(final Subscriber<? super String> subscriber) {

				String url = null;
				if (TextUtils.isEmpty(cachedAddress)) {
					url = "http://" + device.getIp() + urlPath;
				} else {
					url = "http://" + device.getIp() + "/cgi-bin/luci/"
							+ ";stok=" + cachedAddress + urlPath;
				}

				Map<String, String> headers = null;
				// The Cookie header is sent only when localName is non-empty. A null or empty
				// value means a null header map.
				if (!TextUtils.isEmpty(localName)) {
					headers = new HashMap<String, String>();
					headers.put("Cookie", localName); // 需要额外的cookie信息
				}

				// The start time is kept only to log the elapsed milliseconds on success.
				final long st = System.currentTimeMillis();
				WanHeaderRequest request = new WanHeaderRequest(Method.POST, url,
						headers, params,
						new WanHeaderRequest.Callback() {

							@Override
							public void onSuccess(String response) {

								if (Log.enabled) {
									Log.debug.log(
											"RouterManagerImpl",
											"doLanRequest"
													+ ", path="
													+ urlPath
													+ ", params="
													+ params
													+ ", response="
													+ response
													+ ", cost="
													+ (System
															.currentTimeMillis() - st)
													+ "ms");
								}
								// A missing or non-integer "code", or a 200 without "result",
								// surfaces as a JSONException through onError. Only code 200 calls
								// onNext and then onCompleted.
								try {
									JSONObject obj = new JSONObject(response);
									int code = obj.getInt("code");

									switch (code) {
									case 200: {
										String result = obj
												.getString("result");
										subscriber.onNext(result);
										subscriber.onCompleted();
									}
										break;
									// Each listed code maps to its own exception type. Codes
									// absent from the list, such as 30011, fall to the default
									// RouterException.
									case 30002:
										subscriber
												.onError(new MissingArgumentException());
										break;
									// LanUnreachableException is the only error that both fallback
									// methods answer by logging in again and repeating the
									// request.
									case 30003:
										subscriber
												.onError(new LanUnreachableException());
										break;
									case 30004:
										subscriber
												.onError(new RouterNotFoundException());
										break;
									case 30005:
										subscriber
												.onError(new RouterMqttException());
										break;
									case 30006:
										subscriber
												.onError(new RouterForbiddenException());
										break;
									case 30007:
										subscriber
												.onError(new LanAuthException());
										break;
									// PasswordErrorException is what login reacts to by clearing
									// the password, and what doCloudRequest reacts to by showing a
									// toast.
									case 30008:
										subscriber
												.onError(new PasswordErrorException());
										break;
									case 30009:
										subscriber
												.onError(new OfflineException());
										break;
									case 30010:
										subscriber
												.onError(new RouterBindException());
										break;
									case 30012:
										subscriber
												.onError(new RouterLockedException());
										break;
									case 30013:
										subscriber
												.onError(new RouterConflictException());
										break;
									case 30014:
										subscriber
												.onError(new RouterQuotaException());
										break;
									case 30015:
										subscriber
												.onError(new RouterBusyException());
										break;
									case 30016:
										subscriber
												.onError(new RouterUpgradingException());
										break;
									case 30017:
										subscriber
												.onError(new RouterPermissionException());
										break;
									case 30018:
										subscriber
												.onError(new RouterOfflineException());
										break;
									default:
										subscriber
												.onError(new RouterException());
										break;
									}
								} catch (JSONException e) {
									subscriber.onError(e);
								}
							}

							@Override
							public void onError(VolleyError error) {

								// The error is delivered before logging. With the Log enabled, all
								// params are printed. Otherwise only the "request" entry is
								// printed, or nothing when params is null.
								subscriber.onError(error);

								if (Log.enabled) {
									Log.AppLog.error("RouterManagerImpl", "doLanRequest"
											+ ", path=" + urlPath + ", params="
											+ params, error);
								} else {
									Log.AppLog.error(
											"RouterManagerImpl",
											"doLanRequest"
													+ ", path="
													+ urlPath
													+ ((null != params) ? (", request=" + params
															.get("request"))
															: ""), error);
								}
							}
						});
				// Each attempt times out after 15000 ms, with Volley's default retry count and
				// backoff multiplier.
				request.setRetryPolicy(new DefaultRetryPolicy(
						15000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				// The request goes to the RequestQueue held by the RouterClient singleton, which
				// sends it and invokes the callback above.
				RouterClient.getInstance().getRequestQueue().add(request);
			}
		});
	}

	/**
	 * 按API版本分发请求
	 */
	protected Observable<String> sendRequest(RouterDevice device,
			String request, Map<String, String> params) {

		Observable<String> sendRequest = null;
		// The choice depends only on the device model and firmware version, through
		// resolveApiVersion.
		RouterTypes.ApiVersion apiVersion = resolveApiVersion(device);
		switch (apiVersion) {
		case API1:
			// API1 posts a plain form to "/bpi/router_request" through the login fallback. API2
			// wraps the request as an APP tunnel message for "/cpi/router_request", and
			// parseAppResponse unwraps it.
			String url = "/bpi/router_request";
			sendRequest = sendLanRequestWithFallback(url, device, request,
					params);
			break;
		case API2:
			sendRequest = dispatchRequest(RouterTypes.RequestType.APP, device, request,
					params);
			break;
		default:
			sendRequest = Observable.error(new UnsupportedApiException());
			break;
		}
		return sendRequest;
	}

	/**
	 * 处理局域网请求，局域网不可达时重新登录后再次请求
	 */
	private Observable<String> sendLanRequestWithFallback(final String urlPath,
			final RouterDevice device, final String request, Map<String, String> requestParams) {

		// Form fields are "request" with the command name and, only for a non-empty map, "params"
		// with the map serialized as a JSON string.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("request", request);
		if (null != requestParams && requestParams.size() > 0) {

			// For "set_wifi_settings", a non-empty "data" value is URL-encoded as UTF-8 and
			// written back into requestParams before serialization. For example, "a b&c" becomes
			// "a+b%26c".
			if (TextUtils.equals("set_wifi_settings", request)
					&& requestParams.containsKey("data")) {
				String original = requestParams.get("data");
				if (!TextUtils.isEmpty(original)) {
					try {
						String encoded = URLEncoder.encode(original, "UTF-8");
						requestParams.put("data", encoded);
					} catch (UnsupportedEncodingException e) {
						// UTF-8 is a charset every Java runtime must support, so this branch only
						// satisfies the checked exception.
						return Observable.error(e);
					}
				}
			}
			params.put("params", new JSONObject(requestParams)
					.toString());
		}

		// First try send request with cached address
		String cachedAddress = device.getCachedAddress();
		Observable<String> result;
		// With no token, it logs in first. With a token, it tries LAN directly, and on
		// LanUnreachableException it logs in again, refreshing the token and cookie, then retries
		// once. Errors from that second attempt are passed on without further retry.
		if (TextUtils.isEmpty(cachedAddress)) {
			result = doCloudRequest(device, urlPath, params);
		} else {
			result = doLanRequest(device, urlPath, cachedAddress,
					device.getLocalName(), params).onErrorResumeNext(
					new Func1<Throwable, Observable<String>>() {

						@Override
						public Observable<String> call(Throwable throwable) {
							Observable<String> observable = null;

							if (throwable instanceof LanUnreachableException) {
								if (Log.enabled) {
									Log.debug.log(
											"RouterManagerImpl",
											"doLanRequest, request=" + request,
											throwable);
								}
								observable = doCloudRequest(device, urlPath,
										params);
							} else {
								observable = Observable.error(throwable);
							}
							return observable;
						}
					});
		}
		// The Wi-Fi settings come URL-encoded, also after a new login
		return result.concatMap(
					new Func1<String, Observable<String>>() {

						@Override
						public Observable<String> call(String response) {

							Observable<String> observable = null;
							// Only "get_wifi_settings" replies are URL-decoded, for example
							// "a+b%26c" to "a b&c". Every other reply passes through as-is.
							if (TextUtils.equals("get_wifi_settings",
									request)) {
								try {
									observable = Observable
											.just(URLDecoder.decode(response,
													"UTF-8"));
								} catch (UnsupportedEncodingException e) {
									observable = Observable.error(e);
								}
							} else {
								observable = Observable.just(response);
							}
							return observable;
						}
					});
	}

	protected Observable<String> sendBtRequest(final RouterDevice device,
			final String request, final byte[] data) {

		return Observable.create(new Observable.OnSubscribe<String>() {

			@Override
			public void call(final Subscriber<? super String> subscriber) {
				// Lazy like doLanRequest. The task always sends "send_bt_command" with the raw
				// bytes, and the request argument appears only in the log lines.
				final long st = System.currentTimeMillis();
				ResponseCallbacks.ResponseListener l = new ResponseCallbacks.ResponseListener() {

					@Override
					public void onSuccess(String response) {

						if (Log.enabled) {
							Log.debug.log(
									"RouterManagerImpl",
									"doSocketRequest"
											+ ", request=" + request
											+ ", data=" + HexUtil.toHex(data)
											+ ", response=" + response
											+ ", cost="
											+ (System.currentTimeMillis() - st)
											+ "ms");
						}

						try {
							JSONObject obj = new JSONObject(response);
							// There is no per-code mapping here. Any code other than 200 gives a
							// RouterException whose message is the whole reply text.
							if (200 == obj.getInt("code")) {
								subscriber.onNext(obj.getString("result"));
								subscriber.onCompleted();
							} else {
								subscriber.onError(new RouterException(
										response));
							}
						} catch (JSONException e) {
							subscriber.onError(e);
						}
					}

					@Override
					public void onFailure(Throwable error) {

						subscriber.onError(error);
						// The hex dump of the data is added to the failure log only when the Log
						// is enabled.
						Log.AppLog.error(
								"RouterManagerImpl",
								"doMQTTRequest"
										+ ", request=" + request
										+ (Log.enabled ? (", data=" + HexUtil
												.toHex(data)) : ""), error);
					}
				};
				BtCommandTask task = new BtCommandTask(device,
						"send_bt_command", data, l);
				// Nothing is sent until this enqueue, which happens on each subscription.
				BtManager.getInstance().enqueue(task);
			}
		});
	}

	/**
	 * 通过路由器转发应用请求或JS请求
	 */
	protected Observable<String> dispatchRequest(final RouterTypes.RequestType type,
			RouterDevice device, String request, Map<String, String> params) {

		// A failure while building the body is returned as an error Observable before any network
		// call.
		String requestBody = null;
		try {
			requestBody = buildRequestBody(type, request, params);
		} catch (JSONException | RouterException e) {
			return Observable.error(e);
		}
		Map<String, String> requestParams = new HashMap<String, String>();
		// The whole tunnel body travels as one JSON string in the single "request" form field.
		requestParams.put("request", requestBody);

		String url = "/cpi/router_request";
		// Uses the same token-or-login path and re-login on LanUnreachableException as the API1
		// branch. The reply is then unwrapped by request type.
		return doRequestWithFallback(device, url, requestParams).concatMap(
				new Func1<String, Observable<String>>() {

					@Override
					public Observable<String> call(String response) {
						Observable<String> observable = null;
						// APP replies are unwrapped by parseAppResponse. For JS, the reply's
						// "message" is posted as an IRScenePrepareCtrlEvent, and a fixed success
						// envelope is emitted whatever that message says. A reply without
						// "message" errors out before any event is posted.
						switch (type) {
						case APP:
							observable = parseAppResponse(response);
							break;
						case JS:
						    {
	                            try {
	                                JSONObject object = new JSONObject(response);
	                                String message = object
	                                        .getString("message");
	                                EventBus.post(new IRScenePrepareCtrlEvent(message));
	                            } catch (JSONException e) {
	                                return Observable.error(e);
	                            }
	                            // This is the fixed envelope handed to callers of a JS request.
	                            String s = "{\"result\":{\"result\":\"true\"},\"code\":200}";
	                            observable = Observable.just(s);
						    }
							break;
						default:
							observable = Observable
									.error(new UnsupportedRequestException());
							break;
						}
						return observable;
					}
				});
	}

	/**
	 * 解析成功和失败的应用请求
	 */
	private Observable<String> parseAppResponse(String response) {
		// Logs the raw reply only when the Log is enabled.
		if (Log.enabled) {
			Log.info.log("RouterManagerImpl", "parseAppResponse:" + response);
		}

		Observable<String> observable = null;
		try {
			// The payload is nested three levels deep as JSON strings: reply.message parses to an
			// object whose "value" parses to {code,result}. For example, a value of
			// {"code":200,"result":"ok"} emits "ok".
			JSONObject responseJson = new JSONObject(response);
			String result = responseJson.getString("message");
			JSONObject messageJson = new JSONObject(result);
			String value = messageJson.getString("value");
			JSONObject valueJson = new JSONObject(value);

			int code = valueJson.getInt("code");
			// 30002, 30003, 30007 and 30008 are not listed here, so inside the tunnel they become
			// a plain RouterException. The re-login fallback reacts only to the outer LAN reply,
			// because it is attached before this parsing.
			switch (code) {
			case 200: {
				result = valueJson.getString("result");
				observable = Observable.just(result);
			}
				break;
			case 30004:
				observable = Observable.error(new RouterNotFoundException());
				break;
			case 30005:
				observable = Observable.error(new RouterMqttException());
				break;
			case 30006:
				observable = Observable.error(new RouterForbiddenException());
				break;
			case 30009:
				observable = Observable.error(new OfflineException());
				break;
			case 30010:
				observable = Observable.error(new RouterBindException());
				break;
			case 30012:
				observable = Observable.error(new RouterLockedException());
				break;
			case 30013:
				observable = Observable.error(new RouterConflictException());
				break;
			case 30014:
				observable = Observable.error(new RouterQuotaException());
				break;
			case 30015:
				observable = Observable.error(new RouterBusyException());
				break;
			case 30016:
				observable = Observable.error(new RouterUpgradingException());
				break;
			case 30017:
				observable = Observable.error(new RouterPermissionException());
				break;
			case 30018:
				observable = Observable.error(new RouterOfflineException());
				break;
			default:
				observable = Observable.error(new RouterException());
				break;
			}
		} catch (JSONException e) {
			observable = Observable.error(e);
		}
		return observable;
	}

	/**
	 * Has the same fallback shape as sendLanRequestWithFallback, but the params map is posted
	 * unchanged with no Wi-Fi encoding or decoding.
	 */
	protected Observable<String> doRequestWithFallback(final RouterDevice device,
			final String urlPath, final Map<String, String> params) {

		// First try send request with cached address
		String cachedAddress = device.getCachedAddress();
		// An empty or null token sends the request through login before the LAN post.
		if (TextUtils.isEmpty(cachedAddress)) {
			return doCloudRequest(device, urlPath, params);
		} else {
			return doLanRequest(device, urlPath, cachedAddress,
					device.getLocalName(), params).onErrorResumeNext(
					new Func1<Throwable, Observable<String>>() {

						@Override
						public Observable<String> call(Throwable throwable) {

							Observable<String> observable = null;
							// Every other error, including a PasswordErrorException from the LAN
							// post, propagates unchanged.
							if (throwable instanceof LanUnreachableException) {
								if (Log.enabled) {
									Log.debug.log(
											"RouterManagerImpl",
											"doLanRequest, request="
													+ String.valueOf(params),
											throwable);
								}
								observable = doCloudRequest(device,
										urlPath, params);
							} else {
								observable = Observable.error(throwable);
							}
							return observable;
						}
					});
		}
	}

	/**
	 * 构造隧道请求的消息体
	 */
	private static String buildRequestBody(RouterTypes.RequestType type, String request,
			Map<String, String> params) throws UnsupportedRequestException,
			JSONException {

		// The top level always carries "type" from the enum's value, and "message" is added per
		// type below.
		JSONObject obj = new JSONObject();
		obj.put("type", type.value);
		switch (type) {
		case APP: {
			JSONObject msg = new JSONObject();
			// Every APP message gets a new random id. Params are stored as a JSON string inside a
			// JSON string. For example, request "get_x" with {"a":"1"} gives message
			// {"id":<uuid>,"request":"get_x","params":"{\"a\":\"1\"}"} as a string.
			String id = java.util.UUID.randomUUID().toString();
			msg.put("id", id);
			msg.put("request", request);
			if ((null != params) && !params.isEmpty()) {
				JSONObject requestParams = new JSONObject(params);
				msg.put("params", requestParams.toString());
			}
			obj.put("message", msg.toString());
		}
			break;
		case JS:
			// For JS, the request text is the message verbatim and params is ignored.
			obj.put("message", request);
			break;
		default:
			throw new UnsupportedRequestException();
		}
		return obj.toString();
	}

	private static RouterTypes.ApiVersion resolveApiVersion(RouterDevice device) {

		// Starts at API2, and only the two checks below can lower it to API1.
		RouterTypes.ApiVersion version = RouterTypes.ApiVersion.API2;
		String firmwareVersion = device.getFirmwareVersion();
		// 非R18机型，以及部分固件版本的R18，使用API1
		if (!TextUtils.equals("R18", device.getDeviceModel())
				&& !TextUtils.equals("R18S", device.getDeviceModel())) {
			// Any model other than exactly "R18" or "R18S" uses API1, whatever its firmware.
			version = RouterTypes.ApiVersion.API1;
		} else if (DensityUtil.compareVersion(firmwareVersion, "9.0.16011220") < 0
				&& (DensityUtil.compareVersion(firmwareVersion, "1.0.2") < 0
						|| DensityUtil.compareVersion(firmwareVersion, "9.0.0") >= 0)) {
			// An R18 or R18S uses API1 when, as DensityUtil.compareVersion orders versions, its
			// firmware is below "9.0.16011220" and either below "1.0.2" or at least "9.0.0". A
			// version ordered between "1.0.2" and "9.0.0" keeps API2.
			version = RouterTypes.ApiVersion.API1;
		}
		return version;
	}

	/**
	 * 发送MQTT请求，认证失败时重新获取MQTT账号后重试
	 */
	protected Observable<String> doMqttRequest(final RouterTypes.RequestType type,
			final RouterDevice device, final String request,
			final Map<String, String> params) {

		// Only an AuthException triggers recovery: it fetches fresh credentials, applies them to
		// RouterClient, and resends once. If that resend fails, the error is passed on without
		// further retry.
		return sendMqttRequest(type, device, request, params).onErrorResumeNext(
				new Func1<Throwable, Observable<String>>() {

					@Override
					public Observable<String> call(Throwable throwable) {
						if (throwable instanceof AuthException) {
							return getCredentials().concatMap(
									new Func1<WanEndpoint, Observable<String>>() {

										@Override
										public Observable<String> call(WanEndpoint credentials) {
											RouterClient.getInstance().applyMqttAccount(credentials);
											return sendMqttRequest(type, device, request, params);
										}
									});
						}
						return Observable.error(throwable);
					}
				});
	}

	private Observable<String> sendMqttRequest(final RouterTypes.RequestType type,
			final RouterDevice device, final String request,
			final Map<String, String> params) {

						// Lazy, so each subscription builds and sends a new task. This is why the
						// retry in doMqttRequest resends instead of replaying an old result.
						return Observable.create(new Observable.OnSubscribe<String>() {

							@Override
							public void call(final Subscriber<? super String> subscriber) {

								final long st = System.currentTimeMillis();
								ResponseCallbacks.ResponseListener responseListener = new ResponseCallbacks.ResponseListener() {

									@Override
									public void onSuccess(String response) {

										if (Log.enabled) {
											Log.debug.log(
													"RouterManagerImpl",
													"doMQTTRequest"
															+ ", request=" + request
															+ ", params=" + params
															+ ", response=" + response
															+ ", cost="
															+ (System.currentTimeMillis() - st)
															+ "ms");
										}

										try {
											JSONObject obj = new JSONObject(response);
											int code = obj.getInt("code");

											// Only 200 and 30010 to 30018 are mapped. Every other
											// code, including 30004 to 30009, gives a generic
											// RouterException.
											switch (code) {
											case 200: {
												String result = obj.getString("result");
												subscriber.onNext(result);
												subscriber.onCompleted();
											}
												break;
											case 30010:
												subscriber.onError(new RouterBindException());
												break;
											case 30012:
												subscriber.onError(new RouterLockedException());
												break;
											case 30013:
												subscriber.onError(new RouterConflictException());
												break;
											case 30014:
												subscriber.onError(new RouterQuotaException());
												break;
											case 30015:
												subscriber.onError(new RouterBusyException());
												break;
											case 30016:
												subscriber.onError(new RouterUpgradingException());
												break;
											case 30017:
												subscriber.onError(new RouterPermissionException());
												break;
											case 30018:
												subscriber.onError(new RouterOfflineException());
												break;
											default:
												subscriber.onError(new RouterException());
												break;
											}
										} catch (JSONException e) {
											subscriber.onError(e);
										}
									}

									@Override
									public void onFailure(Throwable error) {

										subscriber.onError(error);

										Log.AppLog.error(
												"RouterManagerImpl",
												"doMQTTRequest"
														+ ", request=" + request
														+ (Log.enabled ? (", params=" + params)
																: ""), error);
									}
								};

								BaseRequest task = null;
								// API1 ignores type and builds a BluetoothCommand or a
								// BaseRequest. API2 delegates to createRequestTask, which branches
								// on type. In both cases the device's subscribe and publish topics
								// are passed in the same order.
								switch (resolveApiVersion(device)) {
								case API1:
									if (TextUtils.equals(
											"send_bt_command", request)) {
										task = new BluetoothCommand(params,
												device.getMqttSubscribeTopic(),
												device.getMqttPublishTopic(), responseListener);
									} else {
										task = new BaseRequest(request, params,
												device.getMqttSubscribeTopic(),
												device.getMqttPublishTopic(), responseListener);
									}
									break;
								case API2:
									try {
										task = createRequestTask(type, device, request, params,
												responseListener);
									} catch (UnsupportedRequestException e) {
										// An unsupported type ends the subscription with an error
										// and returns before anything is sent.
										subscriber.onError(e);
										return;
									}
									break;
								default:
									subscriber.onError(new UnsupportedApiException());
									return;
								}
								// JsCommand tasks are submitted straight to the MQTT client. All
								// other tasks go through the MQTT handler's queue.
								if (task instanceof JsCommand) {
									RouterClient.getInstance().getMqttClient().submit(task);
								} else {
									RouterClient.getInstance().getMqttHandler().enqueue(task);
								}
							}
						});
	}

	/**
	 * APP becomes BluetoothCommand for "send_bt_command" and AppMessage otherwise, and JS becomes
	 * JsCommand with params dropped. Any other type throws, and sendMqttRequest turns that into
	 * onError.
	 */
	private static BaseRequest createRequestTask(RouterTypes.RequestType type,
			RouterDevice device, String request, Map<String, String> params,
			ResponseCallbacks.ResponseListener responseListener)
			throws UnsupportedRequestException {

		BaseRequest task = null;
		switch (type) {
		case APP:
			if (TextUtils.equals("send_bt_command", request)) {
				task = new BluetoothCommand(params,
						device.getMqttSubscribeTopic(),
						device.getMqttPublishTopic(), responseListener);
			} else {
				task = new AppMessage(request, params,
						device.getMqttSubscribeTopic(),
						device.getMqttPublishTopic(), responseListener);
			}
			break;
		case JS:
			task = new JsCommand(request, device.getMqttSubscribeTopic(),
					device.getMqttPublishTopic(), responseListener);
			break;
		default:
			throw new UnsupportedRequestException();
		}
		return task;
	}

	protected Observable<WanEndpoint> getCredentials() {

		// Parses "user" and "passwd" from the getMqttUser reply into a WanEndpoint, with the
		// parsing done on the io scheduler. A missing field gives a JSONException error.
		return cloudClient.getMqttUser().observeOn(Schedulers.io())
				.concatMap(new Func1<String, Observable<WanEndpoint>>() {

					@Override
					public Observable<WanEndpoint> call(String response) {

						Observable<WanEndpoint> result = null;
						try {
							JSONObject obj = new JSONObject(response);
							WanEndpoint wanEndpoint = new WanEndpoint(
									obj.getString("user"),
									obj.getString("passwd"));
							result = Observable.just(wanEndpoint);
						} catch (JSONException e) {
							result = Observable.error(e);
						}
						return result;
					}
				});
	}

	protected Observable<Boolean> logoutRouter(final RouterDevice device) {

		// A true "result" from unbindRouter posts a RouterRequest event and emits true. False
		// emits false without posting, and malformed JSON emits an error.
		return cloudClient.unbindRouter(device).concatMap(
				new Func1<String, Observable<Boolean>>() {

					@Override
					public Observable<Boolean> call(String response) {

						Observable<Boolean> result = null;
						try {
							final boolean isSuccesss = (new JSONObject(
									response)).getBoolean("result");
							if (isSuccesss) {
								EventBus.post(new RouterRequest());
								result = Observable.just(true);
							} else {
								result = Observable.just(false);
							}
						} catch (JSONException e) {
							result = Observable.error(e);
						}
						return result;
					}
				});
	}

	protected Observable<List<RouterDevice>> getRouterList() {

		// Each array element becomes a bound RouterDevice. Its id comes from "device" and is also
		// used as its serial, with topics from "pubTopic" and "subTopic". An empty array yields an
		// empty list, and one bad element fails the whole list.
		return cloudClient.listBindRouter().observeOn(Schedulers.io())
				.concatMap(new Func1<String, Observable<List<RouterDevice>>>() {

					@Override
					public Observable<List<RouterDevice>> call(String response) {

						Observable<List<RouterDevice>> result = null;
						try {
							final List<RouterDevice> devices = new ArrayList<RouterDevice>();
							JSONArray array = new JSONArray(response);
							for (int i = 0; i < array.length(); i++) {
								JSONObject d = array.getJSONObject(i);
								RouterDevice device = new RouterDevice(
										d.getString("device"));
								device.setSn(device.getDeviceId());
								device.setMqttPublishTopic(d
										.getString("pubTopic"));
								device.setMqttSubscribeTopic(d
										.getString("subTopic"));
								// Every listed router gets the same flag value 65536 and is marked
								// as bound.
								device.setHighFlags(65536);
								device.setDeviceBinding(true);
								devices.add(device);
							}
							result = Observable.just(devices);
						} catch (JSONException e) {
							result = Observable.error(e);
						}
						return result;
					}
				});
	}

	protected Observable<WanConfig> getRouterDetails(RouterDevice device) {

		// Builds a WanConfig from the topics, with a remote endpoint from "userInfo" and a local
		// endpoint from "routerInfo". Any missing field fails the whole result.
		return cloudClient.verifyMqtt(device).observeOn(Schedulers.io())
				.concatMap(new Func1<String, Observable<WanConfig>>() {

					@Override
					public Observable<WanConfig> call(String response) {

						Observable<WanConfig> result = null;
						try {
							JSONObject obj = new JSONObject(response);
							String pubTopic = obj.getString("pubTopic");
							String subTopic = obj
									.getString("subTopic");
							JSONObject userInfo = obj
									.getJSONObject("userInfo");
							JSONObject routerInfo = obj
									.getJSONObject("routerInfo");
							WanEndpoint remote = new WanEndpoint(
									userInfo.getString("user"),
									userInfo.getString("passwd"));
							WanEndpoint local = new WanEndpoint(
									routerInfo.getString("user"),
									routerInfo.getString("passwd"));
							WanConfig wanConfig = new WanConfig(pubTopic,
									subTopic, remote, local);
							result = Observable.just(wanConfig);
						} catch (JSONException e) {
							result = Observable.error(e);
						}
						return result;
					}
				});
	}

	protected Observable<String> getRouterInfo(String ip) {
		// A throwaway device with the id "scan_router" only carries the IP. The call sends no
		// token, cookie or params, so it works before login.
		RouterDevice device = new RouterDevice("scan_router");
		device.setIp(ip);
		return doLanRequest(device, "/cgi-bin/luci/bs/get_info", null, null,
				null);
	}

	protected Observable<Boolean> restartRouter(RouterDevice device) {
		// Calls bindRouter on the cloud client. A true "result" posts a RouterRequest event and
		// emits true, false emits false, and malformed JSON emits an error.
		return cloudClient.bindRouter(device).concatMap(
				new Func1<String, Observable<Boolean>>() {

					@Override
					public Observable<Boolean> call(String response) {
						Observable<Boolean> result = null;
						try {
							final boolean reboot = (new JSONObject(response))
									.getBoolean("result");
							if (reboot) {
								EventBus.post(new RouterRequest());
								result = Observable.just(true);
							} else {
								result = Observable.just(false);
							}
						} catch (JSONException e) {
							result = Observable.error(e);
						}
						return result;
					}
				});
	}

	/**
	 * Null until initialize() runs. Every method that calls cloudClient dereferences it when its
	 * Observable chain is built.
	 */
	protected RouterWanProxy cloudClient;

	@Override
	public boolean initialize() {
		// Takes the RouterWanProxy singleton and always reports success.
		cloudClient = RouterWanProxy.getInstance();
		return true;
	}

	@Override
	public void release() {
		// Only delegates to the parent. cloudClient keeps its reference.
		super.release();
	}
}
