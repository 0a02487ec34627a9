package com.meizu.meijia.irc;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.meizu.router.lib.base.AppContext;
import com.meizu.router.lib.constant.Answer;
import com.meizu.router.lib.device.Scene;
import com.meizu.router.lib.event.CodedListEvent;
import com.meizu.router.lib.event.IRSceneSetCtrlEvent;
import com.meizu.router.lib.event.IRSendAckEvent;
import com.meizu.router.lib.event.IRSendCtrlEvent;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.request2.BaseRequest;
import com.tiqiaa.icontrol.util.RemoteUtils;
import com.tiqiaa.remote.entity.AirRemoteState;
import com.tiqiaa.remote.entity.Brand;
import com.tiqiaa.remote.entity.MatchPage;
import com.tiqiaa.remote.entity.Page;
import com.tiqiaa.remote.entity.Remote;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 红外码库服务的客户端，以及发码
 *
 * Every request is a POST of a JSON object to BASE_URL + path; the reply body is JSON. A failed
 * request (no reply, or a status other than 2xx with {"code":n,"msg":"..."}) reaches the callback
 * as an error text that starts with the code, for example "6001 no further match". Callbacks run
 * on the main thread.
 */
public final class IRUtils {
    private static final String TAG = "IRUtils";

    /**
     * The system property "meijia.ir.url" points the client at another server, such as a
     * stand-in on this machine ("http://127.0.0.1:8080/ir/"). It is read on every request.
     */
    public static final String URL_PROPERTY = "meijia.ir.url";
    private static final String BASE_URL = "https://ir.router.example/ir/";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static RequestQueue requestQueue;

    private IRUtils() {
    }

    public interface ResultCallback<T> {
        /**
         * error is null on success.
         */
        void onResult(String error, T result);
    }

    public static synchronized void init(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    private static synchronized RequestQueue getQueue() {
        if (requestQueue == null) {
            init(AppContext.getContext());
        }
        return requestQueue;
    }

    private static String getBaseUrl() {
        final String url = System.getProperty(URL_PROPERTY);
        return TextUtils.isEmpty(url) ? BASE_URL : (url.endsWith("/") ? url : url + "/");
    }

    // //////////////////////////////////////////////////////
    // Remote ids
    //

    /**
     * Remotes made on the phone (learned ones) have ids from newCustomRemoteId; the code
     * service's remotes have its own ids.
     */
    public static boolean isCustomRemoteId(String id) {
        return id != null && id.startsWith("MZ");
    }

    /**
     * "MZ", the last four hex digits of the hub's MAC and the time in base 36: at most 16
     * characters. Null without a hub id.
     */
    public static String newCustomRemoteId(String hubId, String hubName) {
        if (TextUtils.isEmpty(hubId)) return null;
        final String hex = hubId.replace(":", "").toUpperCase();
        final String tail = hex.length() > 4 ? hex.substring(hex.length() - 4) : hex;
        return "MZ" + tail + Long.toString(System.currentTimeMillis(), 36).toUpperCase();
    }

    /**
     * The hub keeps 16-bit remote ids.
     */
    private static int toRemoteIndex(String remoteId) {
        return remoteId == null ? 0 : remoteId.hashCode() & 0xFFFF;
    }

    // //////////////////////////////////////////////////////
    // Sending through the hub
    //

    public static boolean sendKey(String address, RemoteDevice remote, RemoteKey key, boolean repeat, int value) {
        return sendKey(address, remote, key, repeat, value, -1);
    }

    /**
     * Builds the key's code and posts it to IrManager; the result comes back as IRSendAckEvent.
     * For an air conditioner the key is applied to the remote's state first, here and now, so the
     * screen can show the new state at once and the code carries it. value is the timer minutes
     * of AIR_TIME (or -1). signal 1..4 picks the energy-saving send stage, anything else the
     * normal send. A key without a code fails at once.
     */
    public static boolean sendKey(String address, RemoteDevice remote, RemoteKey key, boolean repeat, int value, int signal) {
        if (Log.enabled) Log.AppLog.d(TAG, "sendKey: " + key + " of " + remote + " to " + address);
        byte[] code = null;
        if (remote != null && key != null) {
            AirRemoteState state = null;
            if (remote.getDeviceType() == DeviceType.AIR) {
                state = AirRemoteStates.getInstance().getState(remote.getId());
                state.applyKey(key.getKey().getType(), value);
            }
            code = RemoteUtils.buildCode(remote.getRemote(), key.getKey(), state);
        }
        if (code == null) {
            Log.AppLog.w(TAG, "sendKey: no code for " + key + " of " + remote);
            EventBus.post(new IRSendAckEvent(Answer.NO, "\u65e0\u6cd5\u751f\u6210\u7ea2\u5916\u7801"));
            return false;
        }
        final boolean staged = signal >= 1 && signal <= 4;
        // The hub caches codes by (remote, key id), so the key id names the code bytes and how
        // they are sent.
        final int keyId = 31 * Arrays.hashCode(code) + (staged ? signal : repeat ? 5 : 0);
        final SparseArray<byte[]> codes = new SparseArray<>(1);
        codes.put(keyId, code);
        EventBus.post(new IRSendCtrlEvent(address, toRemoteIndex(remote.getId()), codes, repeat || staged, signal));
        return true;
    }

    /**
     * Sends one side of an IR scene to the hub: higher for the threshold above (the scene's
     * brightness), otherwise the one below (saturation). The side's remote id is the scene's
     * description (higher) or note (lower), its key index startHour or startMinute. An air
     * conditioner sends its remote's current state. Failure posts the scene failure code.
     */
    public static boolean sendScene(String address, Scene scene, boolean higher) {
        final String remoteId = higher ? scene.getDescription() : scene.getNote();
        final int keyIndex = higher ? scene.getStartHour() : scene.getStartMinute();
        byte[] code = null;
        if (!TextUtils.isEmpty(remoteId)) {
            final RemoteDevice remote = IrDataModel.getInstance().getOrLoadRemote(remoteId);
            if (remote.getDeviceType() == DeviceType.AIR) {
                code = RemoteUtils.buildCode(remote.getRemote(), new RemoteKey(KeyCode.POWER).getKey(),
                        AirRemoteStates.getInstance().getState(remoteId));
            } else if (keyIndex >= 0 && keyIndex < remote.getKeys().length) {
                code = RemoteUtils.buildCode(remote.getRemote(), remote.getKeys()[keyIndex].getKey(), null);
            }
        }
        if (code == null) {
            Log.AppLog.w(TAG, "sendScene: no code for " + remoteId + " key " + keyIndex);
            EventBus.post(CodedListEvent.getCached(352658705));
            return false;
        }
        final SparseArray<byte[]> codes = new SparseArray<>(1);
        codes.put(Arrays.hashCode(code), code);
        EventBus.post(new IRSceneSetCtrlEvent(address, toRemoteIndex(remoteId), codes, scene, higher));
        return true;
    }

    public static boolean sendRemoteScene(String address, Scene scene, boolean higher) {
        return sendScene(address, scene, higher);
    }

    // //////////////////////////////////////////////////////
    // Code service
    //

    /**
     * Reply: [Brand, ...].
     */
    public static void loadBrands(DeviceType type, final ResultCallback<List<BrandItem>> callback) {
        final JSONObject body = new JSONObject();
        body.put("appliance_type", type == null ? DeviceType.OTHER.code : type.code);
        post("brands", body, new ResultCallback<String>() {
            @Override
            public void onResult(String error, String response) {
                List<BrandItem> items = null;
                if (error == null) {
                    try {
                        final List<Brand> brands = JSON.parseArray(response, Brand.class);
                        items = new ArrayList<>(brands.size());
                        for (Brand brand : brands) {
                            items.add(new BrandItem(brand));
                        }
                    } catch (RuntimeException e) {
                        error = "parse: " + e.getMessage();
                    }
                }
                callback.onResult(error, items);
            }
        });
    }

    /**
     * Body: the MatchPage. Reply: {"next_key": key type, "remotes": [Remote, ...]}; next_key is
     * written back into the page, every candidate offers that key first. Code 6001 means the
     * candidates cannot be narrowed further.
     */
    public static void exactMatchRemotes(final MatchPage page, final ResultCallback<List<RemoteDevice>> callback) {
        post("match/exact", (JSONObject) JSON.toJSON(page), new ResultCallback<String>() {
            @Override
            public void onResult(String error, String response) {
                List<RemoteDevice> remotes = null;
                if (error == null) {
                    try {
                        final JSONObject json = JSON.parseObject(response);
                        page.setNext_key(json.getIntValue("next_key"));
                        remotes = toRemoteDevices(json.getString("remotes"));
                    } catch (RuntimeException e) {
                        error = "parse: " + e.getMessage();
                    }
                }
                callback.onResult(error, remotes);
            }
        });
    }

    /**
     * Body: the Page (brand and appliance type). Reply: one page of [Remote, ...].
     */
    public static void autoMatchRemotes2(Page page, ResultCallback<List<RemoteDevice>> callback) {
        postForRemotes("match/auto", page, callback);
    }

    /**
     * Body: the Page (keyword and appliance type). Reply: one page of [Remote, ...].
     */
    public static void searchOfficialRemotes(Page page, ResultCallback<List<RemoteDevice>> callback) {
        postForRemotes("search", page, callback);
    }

    /**
     * Reply: the Remote with its keys and codes.
     */
    public static void loadRemote(String id, final ResultCallback<RemoteDevice> callback) {
        final JSONObject body = new JSONObject();
        body.put("id", id);
        post("remote", body, new ResultCallback<String>() {
            @Override
            public void onResult(String error, String response) {
                RemoteDevice remote = null;
                if (error == null) {
                    try {
                        remote = new RemoteDevice(JSON.parseObject(response, Remote.class));
                    } catch (RuntimeException e) {
                        error = "parse: " + e.getMessage();
                    }
                }
                callback.onResult(error, remote);
            }
        });
    }

    /**
     * Reply: {"value": {"result": bool, "info": {"current", "url", "md5", "size",
     * "description"}}}.
     */
    public static void checkUpgrade(String model, String id, String version, String channel, ResultCallback<String> callback) {
        final JSONObject body = new JSONObject();
        body.put("model", model);
        body.put("id", id);
        body.put("version", version);
        body.put("channel", channel);
        post("firmware/check", body, callback);
    }

    // //////////////////////////////////////////////////////
    // The hub's remote list and scene in the cloud, keyed by the hub's MAC and password
    //

    /**
     * Reply: {"flag": "empty" | "old" | "new", "version", "content"}.
     */
    public static void syncRemote(String mac, String password, int version, ResultCallback<String> callback) {
        final JSONObject body = hubBody(mac, password);
        body.put("version", version);
        post("hub/sync", body, callback);
    }

    /**
     * content is IrDataModel.toContent's JSON array. Reply: {"result": bool, "version"}.
     */
    public static void uploadRemote(String mac, String password, String content, ResultCallback<String> callback) {
        final JSONObject body = hubBody(mac, password);
        body.put("content", content);
        post("hub/upload", body, callback);
    }

    /**
     * Reply: {"result": bool, "version"}.
     */
    public static void deleteRemotes(String mac, String password, List<String> ids, ResultCallback<String> callback) {
        final JSONObject body = hubBody(mac, password);
        body.put("ids", ids);
        post("hub/delete", body, callback);
    }

    /**
     * Stores the scene's IR settings as a JSON text, the one queryRemoteScene gives back.
     */
    public static void syncScene(String mac, Scene scene, ResultCallback<String> callback) {
        final JSONObject content = new JSONObject();
        content.put("sensorType", scene.getMode());
        content.put("state", scene.isEnabled() ? 1 : 0);
        content.put("highValue", scene.getBrightness());
        content.put("lowValue", scene.getSaturation());
        content.put("highRemoteId", scene.getDescription());
        content.put("lowRemoteId", scene.getNote());
        content.put("highKeyId", scene.getStartHour());
        content.put("lowKeyId", scene.getStartMinute());
        content.put("airHigherPower", scene.getReserveV());
        content.put("airHigherTemp", scene.getReserveU());
        content.put("airHigherMode", scene.getExtra());
        content.put("airLowerPower", scene.getWeekMask());
        content.put("airLowerTemp", scene.getEndHour());
        content.put("airLowerMode", scene.getEndMinute());
        final JSONObject body = new JSONObject();
        body.put("mac", mac);
        body.put("content", content.toJSONString());
        post("scene/sync", body, callback);
    }

    /**
     * Reply: {"result": {"mac", "content", "lmodify"}}, content as syncScene stored it.
     */
    public static void queryRemoteScene(String mac, ResultCallback<String> callback) {
        final JSONObject body = new JSONObject();
        body.put("mac", mac);
        post("scene/query", body, callback);
    }

    // //////////////////////////////////////////////////////
    // Requests
    //

    private static JSONObject hubBody(String mac, String password) {
        final JSONObject body = new JSONObject();
        body.put("mac", mac);
        body.put("password", password);
        return body;
    }

    private static List<RemoteDevice> toRemoteDevices(String text) {
        final List<Remote> list = JSON.parseArray(text, Remote.class);
        final List<RemoteDevice> remotes = new ArrayList<>(list == null ? 0 : list.size());
        if (list != null) {
            for (Remote remote : list) {
                remotes.add(new RemoteDevice(remote));
            }
        }
        return remotes;
    }

    private static void postForRemotes(String path, Page page, final ResultCallback<List<RemoteDevice>> callback) {
        post(path, (JSONObject) JSON.toJSON(page), new ResultCallback<String>() {
            @Override
            public void onResult(String error, String response) {
                List<RemoteDevice> remotes = null;
                if (error == null) {
                    try {
                        remotes = toRemoteDevices(response);
                    } catch (RuntimeException e) {
                        error = "parse: " + e.getMessage();
                    }
                }
                callback.onResult(error, remotes);
            }
        });
    }

    /**
     * The error text starts with the service's code, or the HTTP status when the reply has none.
     */
    private static String toErrorText(VolleyError error) {
        if (error.networkResponse != null) {
            final int status = error.networkResponse.statusCode;
            try {
                final JSONObject json = JSON.parseObject(new String(error.networkResponse.data, UTF_8));
                if (json != null && json.containsKey("code")) {
                    return json.getIntValue("code") + " " + json.getString("msg");
                }
            } catch (RuntimeException e) {
                // not a service error, the status tells
            }
            return status + " HTTP error";
        }
        return "network: " + error;
    }

    private static void post(final String path, final JSONObject body, final ResultCallback<String> callback) {
        final String url = getBaseUrl() + path;
        // Written out now: callers may reuse the lists they put in the body once this returns.
        final byte[] content = body.toJSONString().getBytes(UTF_8);
        if (Log.enabled) Log.AppLog.d(TAG, "post: " + url + " " + body);
        final BaseRequest request = new BaseRequest(Request.Method.POST, url, new BaseRequest.Callback() {
            @Override
            public void onSuccess(String response) {
                if (Log.enabled) Log.AppLog.d(TAG, "onSuccess: " + path + " " + response);
                callback.onResult(null, response);
            }

            @Override
            public void onError(VolleyError error) {
                final String text = toErrorText(error);
                Log.AppLog.w(TAG, "onError: " + path + " " + text);
                callback.onResult(text, null);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return content;
            }
        };
        request.setShouldCache(false);
        getQueue().add(request);
    }
}
