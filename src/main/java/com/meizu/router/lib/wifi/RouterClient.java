/*
 * Keeps the app's list of routers, tracks for each one whether it can be reached on the local
 * network or through an MQTT relay, and sends router commands over whichever route is up.
 * Reachability lives in two bits of each RouterDevice's high flags. getRouterMode reads them, with
 * LAN winning, and executeRequest and sendRequest turn each call into a LAN request or an MQTT
 * request through RouterManagerImpl, or an OfflineException when neither bit is set. Routers enter
 * the list from the account's bound list (RouterRequest, then setBindRouterList), from gateway
 * scans and from DeviceRequest events. Between onForeground and onBackground a poll every ten
 * seconds submits one RouterRefreshTask per router, deduplicated by device id, which probes the
 * router and sets or clears its bit. The list is guarded by the instance lock and runningTasks by
 * its own lock, taken in that order; changes are announced with a DeviceListValueEvent carrying
 * copies, and incoming MQTT messages are routed in onMessage.
 */
package com.meizu.router.lib.wifi;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.meizu.router.lib.account.AccountManager;
import com.meizu.router.lib.account.api.AccountApiImpl;
import com.meizu.router.lib.message.ByteMessage;
import com.meizu.router.lib.constant.Toggle;
import com.meizu.router.lib.event.BtCommandModelEvent;
import com.meizu.router.lib.event.DeviceHolderEvent;
import com.meizu.router.lib.event.DeviceListCtrlEvent;
import com.meizu.router.lib.event.DeviceListValueEvent;
import com.meizu.router.lib.event.HomeGetDeviceListCtrlEvent;
import com.meizu.router.lib.event.HomeSaveDeviceRecordEvent;
import com.meizu.router.lib.event.IRScenePrepareCtrlEvent;
import com.meizu.router.lib.event.NetworkTypeCtrlEvent;
import com.meizu.router.lib.exception.OfflineException;
import com.meizu.router.lib.exception.RouterException;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.HomeManager;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.request.BluetoothCommand;
import com.meizu.router.lib.request.JsCommand;
import com.meizu.router.lib.request.MqttRequestExecutor;
import com.meizu.router.lib.mqtt.event.BtCommandResponseEvent;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.HexUtil;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.NetworkUtils;
import com.meizu.router.lib.net.RouterTypes;
import com.meizu.router.lib.websocket.WebSocketRequestQueue;
import com.meizu.router.lib.wifi.model.ConnectedDevice;
import com.meizu.router.lib.wifi.model.MasterRouterInfo;
import com.meizu.router.lib.wifi.model.SmartWifiSchedule;
import com.meizu.router.lib.wifi.model.SpeedInfo;
import com.meizu.router.lib.wifi.model.SsidInfo;
import com.meizu.router.lib.wifi.model.SwitchState;
import com.meizu.router.lib.wifi.model.UpgradeProgress;
import com.meizu.router.lib.wifi.model.WanConfig;
import com.meizu.router.lib.wifi.model.WanEndpoint;
import com.meizu.router.lib.wifi.model.WanTypeConfig;
import com.meizu.router.lib.wifi.model.WifiInfo;
import com.meizu.router.lib.wifi.model.WifiStatus;
import com.meizu.router.lib.wifi.model.WifiSwitchState;
import com.meizu.router.lib.wifi.request.DeviceRequest;
import com.meizu.router.lib.wifi.request.RouterRequest;
import com.meizu.router.lib.wifi.request.WifiRequest;
import com.meizu.router.lib.wifi.wan.WanRequestQueue;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Process-wide singleton reached through getInstance; it also receives raw MQTT messages as the
 * MessageListener passed to its own MqttRequestExecutor.
 */
public class RouterClient extends WifiBaseService implements MqttRequestExecutor.MessageListener {

    /**
     * Milliseconds between poll ticks in startPolling; the first tick fires at once.
     */
    private static final long ROUTER_REFRESH_INTERVAL = 10000;
    /**
     * Set together by applyMqttAccount and cleared together when the account event reports logout.
     */
    private String mqttAccountId;
    private String mqttAccountToken;
    private MqttRequestExecutor mqttClient;
    private WanRequestQueue mqttHandler;

    /**
     * Unit of work keyed by router; equality by device id lets submitTask refuse a second task for
     * a router whose earlier task has not finished.
     */
    private abstract class RouterTask implements Runnable {
        private RouterDevice router;

        public RouterTask(RouterDevice router) {
            this.router = router;
        }

        public RouterDevice getRouter() {
            return router;
        }

        /**
         * Two tasks are equal when they hold the same object, or two non-null routers with equal
         * device ids; two tasks with null routers are also equal because null == null.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof RouterTask)) {
                return false;
            }

            RouterDevice device = ((RouterTask) o).getRouter();

            return (router == device)
                    || ((router != null)
                    && (device != null)
                    && TextUtils.equals(router.getDeviceId(), device.getDeviceId()));
        }

        @Override
        public abstract void run();
    }

    /**
     * Probes one router once and turns the outcome into a set or cleared reachability bit;
     * finishTask frees its slot in runningTasks when the probe ends.
     */
    private class RouterRefreshTask extends RouterTask {
        public RouterRefreshTask(RouterDevice device) {
            super(device);
        }

        /**
         * On success the bit in flag is set and the list event posted only when the bit was clear,
         * so repeated successes post nothing. On failure the bit is cleared only once
         * router.isRetryDue reports true, so a single missed probe leaves the router shown as
         * reachable.
         */
        private void applyRouterFlag(RouterDevice router, boolean isConnected, int flag) {
            if (isConnected) {
                // A mask of 0x60000 tests both reachability bits, so this branch is taken only
                // when the router had neither bit before this success.
                if ((router.getHighFlags() & 0x60000) == 0) {
                    refreshRouterInfo(router);
                }

                if ((router.getHighFlags() & flag) == 0) {
                    router.setHighFlags(router.getHighFlags() | flag);
                    EventBus.post(new DeviceListValueEvent(getRouterList()));
                }
                // Every successful probe calls resetTimers, which feeds the isRetryDue and
                // isRefreshDue checks made later.
                router.resetTimers();
            } else if (router.isRetryDue()) {
                if ((router.getHighFlags() & flag) != 0) {
                    router.setHighFlags(router.getHighFlags() & (~flag));
                    EventBus.post(new DeviceListValueEvent(getRouterList()));
                    // 131072 is 0x20000, the LAN bit; losing LAN reachability also posts a
                    // WifiRequest.
                    if (131072 == flag) {
                        EventBus.post(new WifiRequest());
                    }
                }
            }
        }

        /**
         * Also requires the same task class, so a refresh task never matches some other RouterTask
         * kind for the same router.
         */
        @Override
        public boolean equals(Object obj) {
            return obj instanceof RouterRefreshTask && super.equals(obj);
        }

        @Override
        public void run() {
            final RouterDevice router = getRouter();
            // Probes over LAN when the router already has the LAN bit or is not bound; only bound
            // routers without the LAN bit are probed through MQTT.
            final boolean isLan = (router.getHighFlags() & 0x20000) != 0 || !router.isDeviceBinding();
            // 131072 is 0x20000 and 262144 is 0x40000, so the bit set or cleared matches the route
            // that was probed.
            final int routerFlag = isLan ? 131072 : 262144;
            checkRouterOnline(getRouter(), isLan)
                    .subscribeOn(Schedulers.io())
                    .doOnTerminate(new Action0() {
                        @Override
                        public void call() {
                            finishTask(RouterRefreshTask.this);
                        }
                    })
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean success) {
                            applyRouterFlag(router, success, routerFlag);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            applyRouterFlag(router, false, routerFlag);
                        }
                    });
        }
    }

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile RouterClient instance;
    /**
     * Built from the inherited context at construction and exposed through getRequestQueue.
     */
    private RequestQueue requestQueue = Volley.newRequestQueue(context);
    private RouterManagerImpl routerApi = new RouterManagerImpl();
    /**
     * Master router records; read and changed only while holding this, and handed out only as
     * copies through getRouterList, getRouter and copyRouter.
     */
    private final List<RouterDevice> routers = new ArrayList<>();
    /**
     * Guarded by its own monitor, separate from this; code that holds this may take it
     * (startPolling, setBindRouterList), which fixes the lock order.
     */
    private final List<RouterTask> runningTasks = new LinkedList<>();
    private WebSocketRequestQueue helper = new WebSocketRequestQueue();
    /**
     * Consulted under the instance lock by the IRScenePrepareCtrlEvent handler; while it is null
     * that event is only logged.
     */
    private JsInterface routerStatusListener;

    /**
     * True between onForeground and onBackground; startPolling checks it before starting the
     * timer.
     */
    private boolean started;
    private Subscription pollSubscription;
    /**
     * Last seen network type, compared with each NetworkTypeCtrlEvent to detect transitions;
     * seeded from the current state here so the first event is measured against reality.
     */
    private NetworkTypeCtrlEvent.NetworkType networkState;

    private RouterClient() {
        AccountManager.getInstance();
        EventBus.register(BroadcastScanManager.getInstance());

        networkState = NetworkTypeCtrlEvent.typeOf(context);
        // The client id joins the phone's device id with a random UUID, so each instance connects
        // with a distinct MQTT client id.
        // The relay; the system property meijia.mqtt.url points it at another broker.
        mqttClient = new MqttRequestExecutor(System.getProperty("meijia.mqtt.url", "ssl://mq.router.example:8883"), "phone_client/" + DensityUtil.getDeviceId(context) + "/" + UUID.randomUUID().toString(), this);
        // The WAN request queue wraps the same MQTT client, and onMessage hands replies to it.
        mqttHandler = new WanRequestQueue(mqttClient);
    }

    /**
     * Takes the instance lock so the lookup never sees the list while another thread is changing
     * it.
     */
    private RouterDevice findRouter(String deviceId) {
        synchronized (this) {
            return findRouterInList(routers, deviceId);
        }
    }

    /**
     * Returns null, not an empty list, for an empty response or an empty array; a missing key in
     * any entry throws, so one bad entry fails the whole parse.
     */
    private List<SmartWifiSchedule> parseSmartWifiList(String response) throws JSONException {
        List<SmartWifiSchedule> result = null;
        if (!TextUtils.isEmpty(response)) {
            JSONArray array = new JSONArray(response);
            if (array.length() >= 1) {
                result = new ArrayList<>();
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // For example
                    // {"open_hour":7,"open_min":30,"close_hour":23,"close_min":0,"repeat":"...","switch":1}
                    // becomes a 07:30 to 23:00 schedule with enabled true; any nonzero switch
                    // counts as enabled.
                    SmartWifiSchedule schedule = new SmartWifiSchedule(
                            jsonObject.getInt("open_hour"),
                            jsonObject.getInt("open_min"),
                            jsonObject.getInt("close_hour"),
                            jsonObject.getInt("close_min"),
                            jsonObject.getString("repeat"),
                            jsonObject.getInt("switch") != 0);
                    result.add(schedule);
                }
            }
        }
        return result;
    }

    /**
     * Returns null for an empty response or the text "{}"; otherwise each array element must be an
     * object with every key read here, or a JSONException ends the parse.
     */
    private List<ConnectedDevice> parseConnectedDeviceList(String response) throws JSONException {
        List<ConnectedDevice> result = null;
        if (!TextUtils.isEmpty(response) && !"{}".equals(response)) {
            JSONArray array = new JSONArray(response);
            result = new ArrayList<>();
            for (int i = 0; i < array.length(); ++i) {
                JSONObject jsonDevice = (JSONObject)array.get(i);
                ConnectedDevice device = new ConnectedDevice(jsonDevice.getString("mac"));
                device.setName(jsonDevice.getString("devicename"));
                device.setIp(jsonDevice.getString("ip"));
                device.setFirstFlag(jsonDevice.getBoolean("enable"));
                // The band label is mapped to an enum by RouterTypes.WifiBand.fromLabel.
                device.setConnectionType(RouterTypes.WifiBand.fromLabel(jsonDevice.getString("type")));
                device.setThirdFlag(jsonDevice.getBoolean("online"));
                result.add(device);
            }
        }
        return result;
    }

    /**
     * Parses one device detail object; mac, devicename, ip, type, enable, time, online, speed and
     * download are required and throw when absent.
     */
    private ConnectedDevice parseConnectedDevice(String response) throws JSONException {
        JSONObject jsonDevice = new JSONObject(response);
        ConnectedDevice device = new ConnectedDevice(jsonDevice.getString("mac"));
        device.setName(jsonDevice.getString("devicename"));
        device.setIp(jsonDevice.getString("ip"));
        device.setConnectionType(RouterTypes.WifiBand.fromLabel(jsonDevice.getString("type")));
        device.setFirstFlag(jsonDevice.getBoolean("enable"));
        // diskaccess is optional and reads as false when missing.
        device.setSecondFlag(jsonDevice.optBoolean("diskaccess"));
        device.setConnectTime(jsonDevice.getLong("time"));
        device.setThirdFlag(jsonDevice.getBoolean("online"));
        device.setOnlineSecond(jsonDevice.getLong("speed"));
        device.setSpeedDownload(jsonDevice.getLong("download"));
        // When the limit keys are missing the traffic fields get -1 instead of throwing.
        device.setTrafficDownload(jsonDevice.optLong("rxlimit", -1));
        device.setTrafficUpload(jsonDevice.optLong("txlimit", -1));
        return device;
    }

    /**
     * Returns the first entry whose id equals deviceId, or null for a null list, an empty id or no
     * match; it takes no lock, so callers pass a list they guard themselves.
     */
    public static RouterDevice findRouterInList(List<RouterDevice> list, String deviceId) {
        if (list != null && !TextUtils.isEmpty(deviceId)) {
            for (RouterDevice device : list) {
                if (deviceId.equals(device.getDeviceId())) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Sends set_property with the key as k and the value as v, and emits the response's result
     * flag; a reply without it ends in a JSONException error.
     */
    private Observable<Boolean> setRouterProperty(final RouterDevice router, String k, String v) {
        Map<String, String> params = new HashMap<>();
        params.put("k", k);
        params.put("v", v);

        return executeRequest(router.getDeviceId(), "set_property", params)
                .concatMap(new Func1<String, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            return Observable.just(jsonObject.getBoolean("result"));
                        } catch (JSONException e1) {
                            return Observable.error(e1);
                        }
                    }
                });
    }

    /**
     * Chooses the route from the stored router's flags when called: LAN bit gives a LAN request,
     * WAN bit an MQTT request, neither or an unknown id an OfflineException without sending
     * anything. The lock covers only choosing the route and building the Observable.
     */
    private Observable<String> executeRequest(String deviceId, String path, Map<String, String> params) {
        synchronized (this) {
            RouterDevice device = findRouter(deviceId);
            if (Log.enabled) {
                Log.verboseLog.error("RouterManager", "executeRequest:" + getRouterMode(device));
            }
            // With both bits set the LAN case is taken, because getRouterMode tests the LAN bit
            // first.
            switch (getRouterMode(device)) {
                case LAN:
                    return sendRequest(true, device, path, params);
                case WAN:
                    return sendRequest(false, device, path, params);
                case OFFLINE:
                default:
                    return Observable.error(new OfflineException());
            }
        }
    }

    /**
     * Sends over the route the caller names without checking flags, so callers that call it
     * directly must check reachability themselves; WAN requests are tagged with the APP request
     * type.
     */
    private Observable<String> sendRequest(boolean lan, RouterDevice device, String path, Map<String, String> params) {
        synchronized (this) {
            if (lan) {
                return routerApi.sendRequest(device, path, params);
            } else {
                return routerApi.doMqttRequest(RouterTypes.RequestType.APP, device, path, params);
            }
        }
    }

    /**
     * Clears the given bits on every stored router, then posts one list event after the lock is
     * released.
     */
    private void clearRouterFlags(int flag) {
        synchronized (this) {
            for (RouterDevice device : routers) {
                device.setHighFlags(device.getHighFlags() & (~flag));
            }
        }
        EventBus.post(new DeviceListValueEvent(getRouterList()));
    }

    /**
     * Merges a router into the list by device id, or appends it when new; a null router is
     * ignored. postDraw chooses whether a list event follows, so batch callers can post once at
     * the end.
     */
    private void addOrMergeRouter(RouterDevice router, boolean postDraw) {
        synchronized (this) {
            if (router == null) {
                return;
            }

            boolean isFound = false;
            for (RouterDevice device : routers) {
                if (TextUtils.equals(router.getDeviceId(), device.getDeviceId())) {
                    isFound = true;

                    // The flags are ORed and written back after applyFrom, so a merge can add
                    // reachability bits but never removes bits the stored record already had.
                    int routerFlag = router.getHighFlags() | device.getHighFlags();
                    device.applyFrom(router);
                    device.setHighFlags(routerFlag);

                    // A merged router that now has either reachability bit gets its timers reset,
                    // as a successful probe would.
                    if (isConnectedRouter(device)) {
                        device.resetTimers();
                    }
                    break;
                }
            }

            if (!isFound) {
                // A new router takes the password saved on the matching home device record, if
                // there is one, before it joins the list.
                HomeDevice homeDevice = HomeManager.getInstance().findDevice(router.getDeviceId(), new int[0]);
                if (homeDevice != null) {
                    router.setPassword(homeDevice.getAttr("password"));
                }
                routers.add(router);
            }
        }
        if (postDraw) {
            EventBus.post(new DeviceListValueEvent(getRouterList()));
        }
    }

    /**
     * Clears bits on one router and posts both a list event and a WifiRequest; an unknown id
     * returns early and posts nothing.
     */
    private void clearRouterFlag(String deviceId, int routerFlag) {
        synchronized (this) {
            RouterDevice router = findRouter(deviceId);
            if (router == null) {
                return;
            }
            router.setHighFlags(router.getHighFlags() & (~routerFlag));
        }
        EventBus.post(new DeviceListValueEvent(getRouterList()));
        EventBus.post(new WifiRequest());
    }

    /**
     * Adds the task unless an equal one, meaning same class and device id, is already running,
     * then runs it outside the lock. run only starts an asynchronous probe, so this returns
     * quickly. Returns whether the task was accepted.
     */
    private boolean submitTask(RouterTask task) {
        boolean added;
        synchronized (runningTasks) {
            if (runningTasks.contains(task)) {
                added = false;
            } else {
                runningTasks.add(task);
                added = true;
            }
        }
        if (added) {
            task.run();
        }
        return added;
    }

    /**
     * List.remove uses equals, so this removes the first task for the same router, the one
     * submitTask let in.
     */
    private void finishTask(RouterTask task) {
        synchronized (runningTasks) {
            runningTasks.remove(task);
        }
    }

    /**
     * Builds the JSON array sent as the data parameter of set_wifi_settings, one object per
     * WifiInfo, in list order.
     */
    private String encodeWifiSettings(List<WifiInfo> infoList) throws JSONException {
        JSONArray array = new JSONArray();
        for (WifiInfo info : infoList) {
            // Encryption type 0 is sent as psk2 and any other value as none; parseWifiList maps
            // them back, none to 1 and psk2 to 0.
            String enc = info.getEncryptionType() == 0 ? "psk2" : "none";
            JSONObject object = new JSONObject();
            object.put("ssid", info.getSsid());
            object.put("pwd", info.getPassword());
            object.put("encryption", enc);
            object.put("on", String.valueOf(info.isWifiSwitch()));
            object.put("name", info.getName());
            array.put(object);
        }
        return array.toString();
    }

    /**
     * Emits whether the router answered its status request over the chosen route; a null router
     * gives false without a request.
     */
    private Observable<Boolean> checkRouterOnline(final RouterDevice router, final boolean isLan) {
        if (router == null) {
            return Observable.just(false);
        }

        Map<String, String> params = new HashMap<>();
        params.put("device_id", router.getDeviceId());

        // The LAN probe goes to the router's web endpoint; the WAN probe goes through MQTT. Both
        // carry device_id.
        Observable<String> response = isLan ?
                routerApi.doLanRequest(router, "/cgi-bin/luci/bs/router_status", null, null, params)
                : routerApi.doMqttRequest(RouterTypes.RequestType.APP, router, "router_status", params);

        // A router that already has a reachability bit needs only the result flag from the status
        // reply.
        if (isConnectedRouter(router)) {
            return response.concatMap(new Func1<String, Observable<? extends Boolean>>() {
                @Override
                public Observable<? extends Boolean> call(String s) {
                    return parseResultBoolean(s);
                }
            });
        } else {
            // For a router with no bit yet, the status reply's content is ignored; its arrival
            // triggers a full info fetch over the same route, which is merged into the stored
            // record, and true is emitted.
            return response.concatMap(new Func1<String, Observable<RouterDevice>>() {
                @Override
                public Observable<RouterDevice> call(String s) {
                    return isLan ? fetchLanRouterInfo(router) : fetchWanRouterInfo(router);
                }
            }).concatMap(new Func1<RouterDevice, Observable<? extends Boolean>>() {
                @Override
                public Observable<? extends Boolean> call(RouterDevice remote) {
                    if (remote != null) {
                        // The local flags are copied onto the fetched object first, so whatever
                        // applyFrom takes from it carries the local bits rather than the fetched
                        // object's.
                        remote.setHighFlags(router.getHighFlags());
                        if (router.applyFrom(remote)) {
                            EventBus.post(new DeviceHolderEvent(HomeDevice.copyOf(router)));
                        }
                        return Observable.just(true);
                    } else {
                        return Observable.just(false);
                    }
                }
            });
        }
    }

    /**
     * Fetches info over the router's current route and merges it, posting a DeviceHolderEvent only
     * when applyFrom reports a change; errors, including offline ones, are dropped.
     */
    private void refreshRouterInfo(final RouterDevice router) {
        fetchRouterInfo(router).subscribe(new Action1<RouterDevice>() {
            @Override
            public void call(RouterDevice newRouter) {
                // The stored flags are copied onto the fetched record before merging, as in
                // checkRouterOnline.
                newRouter.setHighFlags(router.getHighFlags());
                if (router.applyFrom(newRouter)) {
                    EventBus.post(new DeviceHolderEvent(HomeDevice.copyOf(router)));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    /**
     * True when any element has the given device id; false for a null list or an empty id.
     */
    private static boolean containsRouter(List<? extends HomeDevice> list, String deviceId) {
        if (list != null && !TextUtils.isEmpty(deviceId)) {
            for (HomeDevice device : list) {
                if (TextUtils.equals(device.getDeviceId(), deviceId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Merges fields into the stored router with the same id while keeping its flags; unknown ids
     * and null are ignored.
     */
    private void updateRouter(RouterDevice router) {
        if (router == null) {
            return;
        }

        synchronized (this) {
            RouterDevice device = findRouter(router.getDeviceId());
            if (device != null) {
                int routerFlag = device.getHighFlags();
                device.applyFrom(router);
                device.setHighFlags(routerFlag);
            }
        }
    }

    // Flag 0x20000 marks a router reachable over LAN, 0x40000 one reachable over WAN.
    private boolean isConnectedRouter(RouterDevice router) {
        // Either bit of mask 0x60000 counts as connected.
        synchronized (this) {
            return router != null && (0x60000 & router.getHighFlags()) != 0;
        }
    }

    private boolean isLanRouter(RouterDevice router) {
        synchronized (this) {
            return router != null && (0x20000 & router.getHighFlags()) != 0;
        }
    }

    /**
     * Maps flags to a route: null device or no bit means OFFLINE, and the LAN bit is tested before
     * the WAN bit.
     */
    private RouterDevice.NetworkType getRouterMode(RouterDevice device) {
        synchronized (this) {
            if (device == null) {
                return RouterDevice.NetworkType.OFFLINE;
            }

            if ((0x20000 & device.getHighFlags()) != 0) {
                return RouterDevice.NetworkType.LAN;
            }

            if ((0x40000 & device.getHighFlags()) != 0) {
                return RouterDevice.NetworkType.WAN;
            }

            return RouterDevice.NetworkType.OFFLINE;
        }
    }

    /**
     * Fetches router info over the current route; a router without either bit, or null, gives an
     * OfflineException error.
     */
    private Observable<RouterDevice> fetchRouterInfo(RouterDevice router) {
        switch (getRouterMode(router)) {
            case LAN:
                return fetchLanRouterInfo(router);
            case WAN:
                return fetchWanRouterInfo(router);
            case OFFLINE:
            default:
                return Observable.error(new OfflineException());
        }
    }

    /**
     * Over MQTT the info comes from get_sysinfo; the reply is parsed by parseRouterInfo into a new
     * RouterDevice that is not stored.
     */
    private Observable<RouterDevice> fetchWanRouterInfo(final RouterDevice router) {
        return routerApi.doMqttRequest(RouterTypes.RequestType.APP, router, "get_sysinfo", null)
                .concatMap(new Func1<String, Observable<RouterDevice>>() {
                    @Override
                    public Observable<RouterDevice> call(String s) {
                        try {
                            return Observable.just(parseRouterInfo(s));
                        } catch (JSONException e1) {
                            return Observable.error(e1);
                        }
                    }
                });
    }

    /**
     * Over LAN the info comes from the router's get_info web endpoint, in the same JSON shape as
     * the MQTT reply.
     */
    private Observable<RouterDevice> fetchLanRouterInfo(final RouterDevice router) {
        return routerApi.doLanRequest(router, "/cgi-bin/luci/bs/get_info", null, null, null)
                .concatMap(new Func1<String, Observable<RouterDevice>>() {
                    @Override
                    public Observable<RouterDevice> call(String s) {
                        try {
                            return Observable.just(parseRouterInfo(s));
                        } catch (JSONException e1) {
                            return Observable.error(e1);
                        }
                    }
                });
    }

    /**
     * Double-checked locking on the class object; the volatile field makes the unlocked first
     * check valid.
     */
    public static RouterClient getInstance() {
        if (instance == null) {
            synchronized (RouterClient.class) {
                if (instance == null) {
                    instance = new RouterClient();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when the scanned router is already stored with the LAN bit, after
     * resetting its timers; callers add the router themselves when this returns false.
     */
    private boolean refreshScan(RouterDevice scan) {
        synchronized (this) {
            RouterDevice router = findRouter(scan.getDeviceId());
            if (router == null || (router.getHighFlags() & 0x20000) == 0) {
                return false;
            }
            if (Log.enabled) {
                Log.debugLog.log("RouterManager",
                        "updateScan, " + "router=" + scan);
            }
            router.resetTimers();
            return true;
        }
    }

    /**
     * Restarts the poll timer so only one subscription exists at a time; every tick probes each
     * router or drops stale unbound ones.
     */
    private void startPolling() {
        synchronized (this) {
            // Polling starts only between onForeground and onBackground. Network events that call
            // this while stopped do nothing.
            if (!started) {
                return;
            }
            stopPolling();
            // interval(0, ...) fires the first tick immediately, then every
            // ROUTER_REFRESH_INTERVAL milliseconds; ticks are handled on the io scheduler.
            pollSubscription = Observable
                    .interval(0, ROUTER_REFRESH_INTERVAL, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            boolean notify = false;
                            synchronized (RouterClient.this) {
                                Iterator<RouterDevice> iterator = routers.iterator();
                                while (iterator.hasNext()) {
                                    RouterDevice device = iterator.next();
                                    // Bound routers are always kept. Unbound ones, found by scan
                                    // or gateway lookup, are removed once isRefreshDue reports true.
                                    if (device.isDeviceBinding() || !device.isRefreshDue()) {
                                        // Called while holding this; submitTask then takes
                                        // runningTasks, which matches the lock order used
                                        // elsewhere. A router whose previous probe is still
                                        // running is skipped for this tick.
                                        submitTask(new RouterRefreshTask(device));
                                    } else {
                                        iterator.remove();
                                        notify = notify || true;
                                        if (Log.enabled) {
                                            Log.debugLog.log("RouterManager",
                                                    "removeRouter, router= " + device
                                                            + ", last routers="
                                                            + routers);
                                        }
                                    }
                                }
                            }
                            // The list event is posted after the lock is released, and only when
                            // at least one router was removed on this tick.
                            if (notify) {
                                EventBus.post(new DeviceListValueEvent(getRouterList()));
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });
        }
    }

    /**
     * Safe to call when not polling; it only unsubscribes an existing subscription.
     */
    private void stopPolling() {
        synchronized (this) {
            if (pollSubscription != null) {
                pollSubscription.unsubscribe();
                pollSubscription = null;
            }
        }
    }

    /**
     * Builds an unsaved RouterDevice from router info JSON; the SN value fills both leading id
     * arguments, and defaults cover absent fields instead of errors.
     */
    public static RouterDevice parseRouterInfo(String response) throws JSONException {
        JSONObject jsonResult = new JSONObject(response);
        // A missing SN is only logged; the router is still built with an empty id, which
        // findRouterInList will never match.
        String deviceId = jsonResult.optString("SN");
        if (TextUtils.isEmpty(deviceId)) {
            Log.appLog.error("RouterManager", "getRouterInfo: sn is empty");
        }
        String accountId = jsonResult.optString("user");
        String accountToken = jsonResult.optString("btKey");
        String name = jsonResult.optString("routername", "");
        String version = jsonResult.optString("romversion");
        // JSON key ssid1 fills the local ssid2 and key ssid2 fills ssid5, in that argument order.
        String ssid2 = jsonResult.optString("ssid1");
        String ssid5 = jsonResult.optString("ssid2");
        String model = jsonResult.optString("deviceModel", "R13");

        String mac = jsonResult.optString("brlanmac", "00:00:00:00:00:00");
        String mac2 = jsonResult.optString("brlanmac2", "00:00:00:00:00:00");
        String mac5 = jsonResult.optString("brlanmac5", "00:00:00:00:00:00");
        String ip = jsonResult.optString("brlanip", "0.0.0.0");

        String wanType = jsonResult.optString("wanType", "dhcp");

        RouterDevice router = new RouterDevice(
                deviceId, deviceId, name, ssid2, ssid5, version,
                model, ip, wanType, mac2, mac5, mac, accountId, accountToken);
        return router;
    }

    /**
     * Turns a reply into its result flag, or into an error Observable for invalid JSON or a
     * missing result, so callers can return it straight from concatMap.
     */
    public static Observable<Boolean> parseResultBoolean(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean result = jsonObject.getBoolean("result");
            return Observable.just(result);
        } catch (JSONException e1) {
            return Observable.error(e1);
        }
    }

    /**
     * Returns a copy of the stored router with the argument's id, not of the argument, or null for
     * a null argument or an unknown id.
     */
    public RouterDevice copyRouter(RouterDevice device) {
        RouterDevice copy = null;
        if (device != null) {
            RouterDevice router = findRouter(device.getDeviceId());
            if (router != null) {
                copy = (RouterDevice) HomeDevice.copyOf(router);
            }
        }
        return copy;
    }

    /**
     * A null state emits false without contacting the router.
     */
    public Observable<Boolean> setCloneMode(String routerId, SwitchState state) {
        if (state == null) {
            return Observable.just(false);
        }

        Map<String, String> params = new HashMap<>();
        // Enabled sends clone_type router_mac only; disabled sends clone_type clone_mac and the
        // MAC from state.name. For example enabled false with name 11:22:33:44:55:66 adds
        // clone_mac=11:22:33:44:55:66.
        params.put("clone_type", state.enabled ? "router_mac" : "clone_mac");
        if (!state.enabled) {
            params.put("clone_mac", state.name);
        }

        return executeRequest(routerId, "set_clone_mac", params)
                .concatMap(new Func1<String, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(String s) {
                        return parseResultBoolean(s);
                    }
                });
    }

    /**
     * Builds a JSON object for the chosen WAN type, URL-encodes it into data, and emits the
     * router's result with the ssid and mac it reports; a success also starts refreshRouter.
     */
    public Observable<WifiSwitchState> setWanType(final String routerId, WanTypeConfig config) {
        Map<String, String> params = new HashMap<>();
        try {
            JSONObject object = new JSONObject();
            object.put("type", config.type);
            // pppoe adds credentials, apclient adds the upstream router's radio settings, static
            // adds addresses; any other type sends only the type key.
            switch (config.type) {
                case "pppoe":
                    {
                        object.put("pppoeName", config.pppoeName);
                        object.put("pppoePwd", config.pppoePwd);
                    }
                    break;
                case "apclient":
                    {
                        // apclient needs master router details; without them an error is emitted
                        // before any request.
                        if (config.masterRouter == null) {
                            return Observable.error(new IllegalArgumentException("Master router info is null."));
                        }
                        object.put("channel", config.masterRouter.getChannel());
                        object.put("mac", config.masterRouter.getMac());
                        object.put("ssid", config.masterRouter.getSsid());
                        object.put("aptype", config.masterRouter.getType());
                        object.put("sec", config.masterRouter.getEncryptionType());
                        object.put("extch", config.masterRouter.getExtChannel());
                        object.put("key", config.masterRouter.getPassword());
                    }
                    break;
                case "static":
                    {
                        object.put("ipaddr", config.ipaddr);
                        object.put("netmask", config.netmask);
                        object.put("gateway", config.gateway);
                        object.put("dns1", config.dns1);
                        object.put("dns2", config.dns2);
                    }
                    break;
                default:
                    break;
            }
            // The JSON text is URL-encoded as UTF-8; getWanType decodes replies the same way
            // before parsing.
            params.put("data", URLEncoder.encode(object.toString(), "UTF-8"));
        } catch (JSONException|UnsupportedEncodingException e) {
            return Observable.error(e);
        }

        return executeRequest(routerId, "set_wan_type", params)
                .concatMap(new Func1<String, Observable<? extends WifiSwitchState>>() {
                    @Override
                    public Observable<? extends WifiSwitchState> call(String s) {
                        try {
                            JSONObject object = new JSONObject(s);
                            boolean result = object.getBoolean("result");
                            if (result) {
                                // Refreshes the stored info in the background after a successful
                                // change; the emitted state does not wait for it.
                                refreshRouter(routerId);
                            }
                            // ssid and mac are optional in the reply and become empty strings when
                            // absent.
                            return Observable.just(new WifiSwitchState(result, object.optString("ssid"), object.optString("mac")));
                        } catch (JSONException e1) {
                            return Observable.error(e1);
                        }
                    }
                });
    }

    /**
     * A null schedule emits false without a request.
     */
    public Observable<Boolean> setSmartWifiSchedule(String routerId, SmartWifiSchedule schedule) {
        if (schedule == null) {
            return Observable.just(false);
        }

        Map<String, String> params = new HashMap<>();
        params.put("wnet", "mt7628");
        params.put("open_hour", String.valueOf(schedule.openHour));
        params.put("open_min", String.valueOf(schedule.openMinute));
        params.put("close_hour", String.valueOf(schedule.closeHour));
        params.put("close_min", String.valueOf(schedule.closeMinute));
        params.put("repeat_var", schedule.repeat);
        params.put("func", schedule.enabled ? "on" : "off");
        // The enabled flag is sent twice, as func on or off and as switch 1 or 0.
        params.put("switch", schedule.enabled ? "1" : "0");
        params.put("flag", "timer0");

        return executeRequest(routerId, "set_smart_wifi_info", params)
                .concatMap(new Func1<String, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(String s) {
                        return parseResultBoolean(s);
                    }
                });
    }

    /**
     * Asks the router to scan for nearby routers matching the keyword and emits their details.
     */
    public Observable<List<MasterRouterInfo>> searchRouters(String routerId, String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("type", keyword);

        return executeRequest(routerId, "search_router", params)
                .concatMap(new Func1<String, Observable<? extends List<MasterRouterInfo>>>() {
                    @Override
                    public Observable<? extends List<MasterRouterInfo>> call(String s) {
                        try {
                            // An empty reply or "{}" emits null rather than an empty list.
                            if (!TextUtils.isEmpty(s) && !"{}".equals(s)) {
                                JSONArray jsonArray = new JSONArray(s);
                                List<MasterRouterInfo> result = new ArrayList<>();

                                // All results of one reply share a single timestamp taken before
                                // the loop.
                                long now = SystemClock.elapsedRealtime();
                                for (int i = 0; i < jsonArray.length(); ++i) {
                                    JSONObject jsonDevice = (JSONObject)jsonArray.get(i);
                                    String mac = jsonDevice.getString("mac");
                                    // Entries with an empty mac are skipped; a missing mac, ssid
                                    // or sec key throws and fails the whole reply.
                                    if (TextUtils.isEmpty(mac)) {
                                        continue;
                                    }
                                    result.add(new MasterRouterInfo(
                                            jsonDevice.optString("channel"),
                                            mac,
                                            jsonDevice.getString("ssid"),
                                            jsonDevice.optString("type"),
                                            jsonDevice.optInt("rss"),
                                            jsonDevice.getString("sec"),
                                            jsonDevice.optString("extch"),
                                            null,
                                            now));
                                }
                                return Observable.just(result);
                            }
                            return Observable.just(null);
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }
                    }
                });
    }

    /**
     * The channel number is sent as a decimal string for the given band type.
     */
    public Observable<Boolean> setWirelessChannel(String routerId, String type, int channel) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("channel", String.valueOf(channel));

        return executeRequest(routerId, "set_wireless_channel", params)
                .concatMap(new Func1<String, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            return Observable.just(jsonObject.getBoolean("result"));
                        } catch (JSONException e1) {
                            return Observable.error(e1);
                        }
                    }
                });
    }

    /**
     * Limits are sent as decimal strings of rx and tx.
     */
    public Observable<Boolean> setDeviceSpeedLimit(String routerId, String mac, long rx, long tx) {
        Map<String, String> params = new HashMap<>();
        params.put("mac", mac);
        params.put("rx", String.valueOf(rx));
        params.put("tx", String.valueOf(tx));

        return executeRequest(routerId, "set_device_speed_limit", params)
                .concatMap(new Func1<String, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(String s) {
                        return parseResultBoolean(s);
                    }
                });
    }

    /**
     * Changes the router's admin password; on success the stored record gets the new password and
     * list and save-record events follow.
     */
    public Observable<Boolean> setSysPassword(String routerId, String oldPassword, final String newPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("pwd1", oldPassword);
        params.put("pwd2", newPassword);

        // A bare RouterDevice holding only the id and new password, merged by updateRouter, which
        // keeps the stored flags.
        final RouterDevice router = new RouterDevice(routerId);
        router.setPassword(newPassword);

        return executeRequest(routerId, "set_sys_password", params)
                .concatMap(new Func1<String, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getBoolean("result")) {
                                // updateRouter changes only a stored router with this id; an
                                // unknown id leaves the list unchanged, but the events are still
                                // posted.
                                updateRouter(router);
                                EventBus.post(new DeviceListValueEvent(getRouterList()));
                                EventBus.post(HomeSaveDeviceRecordEvent.INSTANCE);
                            }
                            return Observable.just(jsonObject.getBoolean("result"));
                        } catch (JSONException e1) {
                            return Observable.error(e1);
                        }
                    }
                });
    }

    /**
     * Sends mode 0 and enable 1 or 0 for the device MAC.
     */
    public Observable<Boolean> setDeviceWanAccess(String routerId, String mac, boolean access) {
        Map<String, String> params = new HashMap<>();
        params.put("mac", mac);
        params.put("mode", "0");
        params.put("enable", access ? "1" : "0");

        return executeRequest(routerId, "set_device_wan_access", params)
                .concatMap(new Func1<String, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(String s) {
                        return parseResultBoolean(s);
                    }
                });
    }

    /**
     * Requires a reachability bit and chooses the route itself from the LAN bit; without a bit it
     * emits OfflineException, and an encoding failure emits the JSONException.
     */
    public Observable<Boolean> setWifiSettings(String routerId, List<WifiInfo> list) {
        synchronized (this) {
            final RouterDevice router = findRouter(routerId);
            if (isConnectedRouter(router)) {
                final boolean isLan = isLanRouter(router);
                Map<String, String> params = new HashMap<>();
                try {
                    params.put("data", encodeWifiSettings(list));
                } catch (JSONException e2) {
                    return Observable.error(e2);
                }
                return sendRequest(isLan, router, "set_wifi_settings", params)
                        .concatMap(new Func1<String, Observable<? extends Boolean>>() {
                            @Override
                            public Observable<? extends Boolean> call(String s) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    boolean result = jsonObject.getBoolean("result");
                                    // After a successful change over MQTT only, stored info is
                                    // refreshed in the background.
                                    if (result && !isLan) {
                                        refreshRouterInfo(router);
                                    }
                                    return Observable.just(result);
                                } catch (JSONException e1) {
                                    return Observable.error(e1);
                                }
                            }
                        });
            } else {
                return Observable.error(new OfflineException());
            }
        }
    }

    /**
     * Sends status on or off.
     */
    public Observable<Boolean> setLedStatus(String routerId, boolean on) {
        Map<String, String> params = new HashMap<>();
        params.put("status", on ? "on" : "off");

        return executeRequest(routerId, "set_led_status", params)
                .concatMap(new Func1<String, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            return Observable.just(jsonObject.getBoolean("result"));
                        } catch (JSONException e1) {
                            return Observable.error(e1);
                        }
                    }
                });
    }

    /**
     * Sends a raw Bluetooth command; a null or empty payload fails with RouterException before any
     * lookup.
     */
    public Observable<Boolean> sendBtCommand(String deviceId, byte[] payload) {
        if (payload == null || payload.length < 1) {
            return Observable.error(new RouterException("The command is null"));
        }

        RouterDevice device = findRouter(deviceId);
        switch (getRouterMode(device)) {
            case LAN:
            {
                if (Log.enabled) {
                    Log.appLog.log("RouterManager", "sendBTCommand: LAN " + HexUtil.toHex(payload) + " to " + deviceId);
                }
                // Over LAN the bytes are passed as they are to sendBtRequest.
                return routerApi.sendBtRequest(device, "send_bt_command", payload)
                        .concatMap(new Func1<String, Observable<? extends Boolean>>() {
                            @Override
                            public Observable<? extends Boolean> call(String s) {
                                return parseResultBoolean(s);
                            }
                        });
            }
            case WAN:
            {
                if (Log.enabled) {
                    Log.appLog.log("RouterManager", "sendBTCommand: WAN " + HexUtil.toHex(payload) + " to " + deviceId);
                }
                Map<String, String> params = new HashMap<>();
                // Over MQTT the bytes travel Base64-encoded without line breaks in the command
                // parameter; BtCommandResponseEvent replies are decoded the same way.
                params.put("command", Base64.encodeToString(payload, Base64.NO_WRAP));
                return sendRequest(false, device, "send_bt_command", params)
                        .concatMap(new Func1<String, Observable<? extends Boolean>>() {
                            @Override
                            public Observable<? extends Boolean> call(String s) {
                                return parseResultBoolean(s);
                            }
                        });
            }
            case OFFLINE:
            default:
                return Observable.error(new OfflineException());
        }
    }

    /**
     * Takes the endpoint's ip as the MQTT account id and its mask as the token, stores both, and
     * passes them to the MQTT client.
     */
    protected void applyMqttAccount(WanEndpoint primary) {
        mqttAccountId = primary.ip;
        mqttAccountToken = primary.mask;
        mqttClient.setCredentials(mqttAccountId, mqttAccountToken);
    }

    /**
     * Routes each incoming MQTT message: Bluetooth commands to BluetoothCommand, JS messages to
     * JsCommand, everything else to the WAN request queue; malformed JSON is logged and dropped.
     */
    @Override
    public void onMessage(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            // A request field of send_bt_command wins over any type field.
            if (TextUtils.equals("send_bt_command", jsonObject.optString("request"))) {
                BluetoothCommand.send(jsonObject.getString("value"));
                return;
            }

            if (jsonObject.has("type")) {
                if (TextUtils.equals(RouterTypes.RequestType.JS.value, jsonObject.optString("type"))) {
                    JsCommand.send(jsonObject.getString("message"));
                    return;
                }
                if (TextUtils.equals(RouterTypes.RequestType.APP.value, jsonObject.optString("type"))) {
                    // APP messages carry their real payload as JSON text in message, which is
                    // unwrapped before hand-off.
                    jsonObject = new JSONObject(jsonObject.getString("message"));
                }
            }
            // The JSON text, unwrapped when it was an APP message, goes to mqttHandler.cancel, the
            // WAN queue built in the constructor.
            mqttHandler.cancel(jsonObject.toString());
        } catch (JSONException e) {
            Log.appLog.error("RouterManager", "onMQTTResponse", e);
        }
    }

    /**
     * Replaces the set of bound routers with data: stored routers missing from it lose the WAN bit
     * and are either removed or kept as unbound; every router in data is merged and probed at
     * once; one list event is posted at the end. A null data treats every stored router as
     * missing.
     */
    protected void setBindRouterList(List<RouterDevice> data) {
        synchronized (this) {
            Iterator<RouterDevice> iterator = routers.iterator();
            while (iterator.hasNext()) {
                RouterDevice router = iterator.next();
                if (!containsRouter(data, router.getDeviceId())) {
                    int routerFlag = router.getHighFlags();
                    routerFlag &= ~0x40000;
                    // A bound router not in the new list and not on LAN is removed; one on LAN
                    // stays but becomes unbound. For example bound A with only the WAN bit is
                    // dropped, bound B with the LAN bit stays with only the LAN bit.
                    if ((routerFlag & 0x20000) == 0 && router.isDeviceBinding()) {
                        iterator.remove();
                    } else {
                        if (router.isDeviceBinding()) {
                            router.setDeviceBinding(false);
                        }
                        router.setHighFlags(routerFlag);
                    }
                }
            }
            // Merging passes false so only the single event after the lock is posted.
            if (data != null) {
                for (RouterDevice item : data) {
                    addOrMergeRouter(item, false);
                    // Each bound router, as merged into the list, is probed right away rather than
                    // waiting for the next poll tick.
                    submitTask(new RouterRefreshTask(findRouter(item.getDeviceId())));
                }
            }
        }

        // Posted outside the lock, after all merges.
        EventBus.post(new DeviceListValueEvent(getRouterList()));
        if (Log.enabled) {
            Log.debugLog.log("RouterManager", "setBindRouterList, list:" + data);
        }
    }

    /**
     * Requires a reachability bit; on a true result the stored name is updated and a
     * DeviceHolderEvent carries a copy; a false result leaves the record unchanged.
     */
    public Observable<Boolean> setRouterName(String routerId, final String name) {
        synchronized (this) {
            final RouterDevice router = findRouter(routerId);
            if (isConnectedRouter(router)) {
                return setRouterProperty(router, "routername", name)
                        .concatMap(new Func1<Boolean, Observable<? extends Boolean>>() {
                            @Override
                            public Observable<? extends Boolean> call(Boolean result) {
                                if (result) {
                                    router.setName(name);
                                    EventBus.post(new DeviceHolderEvent(HomeDevice.copyOf(router)));
                                    return Observable.just(true);
                                } else {
                                    return Observable.just(false);
                                }
                            }
                        });
            } else {
                return Observable.error(new OfflineException());
            }
        }
    }

    /**
     * The bandwidth travels under the parameter name bandwith.
     */
    public Observable<Boolean> setWirelessBandwidth(String routerId, String type, int bandwidth) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("bandwith", String.valueOf(bandwidth));

        return executeRequest(routerId, "set_wireless_bandwidth", params)
                .concatMap(new Func1<String, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            return Observable.just(jsonObject.getBoolean("result"));
                        } catch (JSONException e1) {
                            return Observable.error(e1);
                        }
                    }
                });
    }

    /**
     * Renames a connected device identified by MAC.
     */
    public Observable<Boolean> setConnectedDeviceName(String routerId, String mac, String name) {
        Map<String, String> params = new HashMap<>();
        params.put("mac", mac);
        params.put("devicename", name);

        return executeRequest(routerId, "set_connected_device_name", params)
                .concatMap(new Func1<String, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(String s) {
                        return parseResultBoolean(s);
                    }
                });
    }

    /**
     * 393216 is 0x60000, so both reachability bits are cleared for this router.
     */
    public void disconnectRouter(String routerId) {
        clearRouterFlag(routerId, 393216);
    }

    /**
     * Emits the channel as the reply's channel string.
     */
    public Observable<String> getWirelessChannel(String routerId, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);

        return executeRequest(routerId, "get_wireless_channel", params)
                .concatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            return Observable.just(jsonObject.getString("channel"));
                        } catch (JSONException e1) {
                            return Observable.error(e1);
                        }
                    }
                });
    }

    /**
     * Marks the client started, polls only when the last known network is not offline, then asks
     * for the bound list and Wi-Fi state through events.
     */
    public void onForeground() {
        if (Log.enabled) {
            Log.debugLog.log("RouterManager", "onForeground");
        }

        synchronized (this) {
            started = true;
            // When offline, polling waits for the NetworkTypeCtrlEvent handler, which calls
            // startPolling once a network returns.
            if (NetworkTypeCtrlEvent.NetworkType.OFFLINE != networkState) {
                startPolling();
            }
        }

        // RouterRequest is handled by onEventAsync(RouterRequest), which reloads the bound list.
        EventBus.post(new RouterRequest());
        EventBus.post(new WifiRequest());
    }

    /**
     * 131072 is 0x20000, so only the LAN bit is cleared.
     */
    public void clearScanFlag(String routerId) {
        clearRouterFlag(routerId, 131072);
    }

    /**
     * The reply's bandwidth key must hold an integer, or the Observable errors.
     */
    public Observable<Integer> getWirelessBandwidth(String routerId, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);

        return executeRequest(routerId, "get_wireless_bandwidth", params)
                .concatMap(new Func1<String, Observable<? extends Integer>>() {
                    @Override
                    public Observable<? extends Integer> call(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            return Observable.just(jsonObject.getInt("bandwidth"));
                        } catch (JSONException e1) {
                            return Observable.error(e1);
                        }
                    }
                });
    }

    /**
     * Stops polling and clears both reachability bits, so every router shows offline until probed
     * again after onForeground.
     */
    public void onBackground() {
        if (Log.enabled) {
            Log.debugLog.log("RouterManager", "onBackground");
        }

        synchronized (this) {
            started = false;
            stopPolling();
            clearRouterFlags(393216);
        }
    }

    /**
     * Reports the stored router's binding state; an unknown id gives false.
     */
    public boolean isRouterOnline(String routerId) {
        synchronized (this) {
            RouterDevice device = findRouter(routerId);
            return device != null ? device.isDeviceBinding() : false;
        }
    }

    protected RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Only for routers with the LAN bit: logs in with the password and, on success, stores it and
     * posts a copy.
     */
    public Observable<Boolean> setRouterPassword(String routerId, final String password) {
        synchronized (this) {
            final RouterDevice router = findRouter(routerId);
            if (!isLanRouter(router)) {
                return Observable.error(new OfflineException());
            }
            return routerApi.login(router, password)
                    .concatMap(new Func1<Boolean, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(Boolean result) {
                            if (result) {
                                router.setPassword(password);
                                EventBus.post(new DeviceHolderEvent(HomeDevice.copyOf(router)));
                            }
                            return Observable.just(result);
                        }
                    });
        }
    }

    /**
     * An unknown id reaches fetchRouterInfo as null, which errors as offline, and
     * refreshRouterInfo drops that error, so nothing changes.
     */
    public void refreshRouter(String routerId) {
        synchronized (this) {
            refreshRouterInfo(findRouter(routerId));
        }
    }

    /**
     * Registers this object for its onEventAsync handlers, then initializes the request API; it
     * always reports true.
     */
    @Override
    public boolean initialize() {
        EventBus.register(this);

        routerApi.initialize();

        return true;
    }

    /**
     * Returns a copy so callers cannot change the stored record; null for an unknown id.
     */
    public RouterDevice getRouter(String deviceId) {
        RouterDevice router = findRouter(deviceId);
        return (router != null) ? (RouterDevice) HomeDevice.copyOf(router) : null;
    }

    protected WanRequestQueue getMqttHandler() {
        return mqttHandler;
    }

    /**
     * Emits the full detail record for one MAC, parsed by parseConnectedDevice.
     */
    public Observable<ConnectedDevice> getConnectedDeviceDetails(String routerId, String mac) {
        Map<String, String> params = new HashMap<>();
        params.put("mac", mac);

        return executeRequest(routerId, "get_connected_device_details", params)
                .concatMap(new Func1<String, Observable<? extends ConnectedDevice>>() {
                    @Override
                    public Observable<? extends ConnectedDevice> call(String s) {
                        try {
                            ConnectedDevice device = parseConnectedDevice(s);
                            return Observable.just(device);
                        } catch (JSONException e1) {
                            return Observable.error(e1);
                        }
                    }
                });
    }

    /**
     * Releases the API and stops event delivery; polling state is left as it is.
     */
    @Override
    public void release() {
        routerApi.release();
        EventBus.unregister(this);
    }

    protected MqttRequestExecutor getMqttClient() {
        return mqttClient;
    }

    /**
     * Sends a JS request over the current route; an empty id or request fails with
     * RouterException, an unreachable router with OfflineException.
     */
    public Observable<String> executeJsRequest(String deviceId, String request) {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(request)) {
            return Observable.error(new RouterException("The routerId or request is empty"));
        }

        synchronized (this) {
            RouterDevice device = findRouter(deviceId);
            // LAN uses dispatchRequest and WAN uses an MQTT request, both tagged with the JS
            // request type.
            switch (getRouterMode(device)) {
                case LAN:
                    return routerApi.dispatchRequest(RouterTypes.RequestType.JS, device, request, null);
                case WAN:
                    return routerApi.doMqttRequest(RouterTypes.RequestType.JS, device, request, null);
                case OFFLINE:
                default:
                    return Observable.error(new OfflineException());
            }
        }
    }

    public boolean isLanRouterById(String deviceId) {
        synchronized (this) {
            return isLanRouter(findRouter(deviceId));
        }
    }

    /**
     * Copies every stored router under the lock, so events and callers get snapshots that later
     * changes do not touch.
     */
    protected List<HomeDevice> getRouterList() {
        synchronized (this) {
            List<HomeDevice> list = new ArrayList<>();
            for (RouterDevice device : routers) {
                list.add(HomeDevice.copyOf(device));
            }
            return list;
        }
    }

    /**
     * rx and tx are required numbers narrowed to float; city and isp fall back to empty strings.
     */
    public Observable<SpeedInfo> getRouterSpeed(String routerId) {
        return executeRequest(routerId, "get_router_speed", null)
                .concatMap(new Func1<String, Observable<? extends SpeedInfo>>() {
                    @Override
                    public Observable<? extends SpeedInfo> call(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            return Observable.just(new SpeedInfo(
                                    (float) jsonObject.getDouble("rx"),
                                    (float) jsonObject.getDouble("tx"),
                                    jsonObject.optString("city"),
                                    jsonObject.optString("isp")));
                        } catch (JSONException e1) {
                            return Observable.error(e1);
                        }
                    }
                });
    }

    /**
     * Requires a reachability bit and uses the LAN route when the LAN bit is set; otherwise
     * OfflineException.
     */
    public Observable<List<WifiInfo>> getWifiSettings(String routerId) {
        synchronized (this) {
            final RouterDevice router = findRouter(routerId);
            if (isConnectedRouter(router)) {
                return sendRequest(isLanRouter(router), router, "get_wifi_settings", null)
                        .concatMap(new Func1<String, Observable<? extends List<WifiInfo>>>() {
                            @Override
                            public Observable<? extends List<WifiInfo>> call(String s) {
                                try {
                                    return Observable.just(parseWifiList(s));
                                } catch (JSONException e1) {
                                    return Observable.error(e1);
                                }
                            }
                        });
            } else {
                return Observable.error(new OfflineException());
            }
        }
    }

    /**
     * Looks up router info at the current gateway address and adds or refreshes that router; with
     * no gateway address nothing happens.
     */
    protected void scanRouterByGateway() {
        String gateway = NetworkUtils.getGatewayAddress(context);
        if (TextUtils.isEmpty(gateway)) {
            return;
        }

        if (Log.enabled) {
            Log.debugLog.log("RouterManager", "scanRouterByGateway, " + "ip=" + gateway);
        }

        routerApi.getRouterInfo(gateway)
                .concatMap(new Func1<String, Observable<RouterDevice>>() {
                    @Override
                    public Observable<RouterDevice> call(String s) {
                        try {
                            return Observable.just(parseRouterInfo(s));
                        } catch (JSONException e1) {
                            return Observable.error(e1);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<RouterDevice>() {
            @Override
            public void call(RouterDevice newRouter) {
                // A router already stored with the LAN bit only has its timers reset; otherwise
                // the parsed router is stored.
                if (!refreshScan(newRouter)) {
                    // 196608 is 0x30000: it includes the LAN bit 0x20000 and not the WAN bit
                    // 0x40000.
                    newRouter.setHighFlags(196608);
                    newRouter.resetTimers();
                    addOrMergeRouter(newRouter, true);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * Parses the Wi-Fi list; every key read here is required in every element.
     */
    protected List<WifiInfo> parseWifiList(String response) throws JSONException {
        JSONArray jsonArray = new JSONArray(response);
        ArrayList<WifiInfo> result = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonWifi = (JSONObject)jsonArray.get(i);
            String strEnc = jsonWifi.getString("encryption");
            // none maps to 1 and every other value, psk2 included, to 0; for example wpa gives 0.
            int encryption = strEnc.equals("none") ? 1 : strEnc.equals("psk2") ? 0 : 0;
            result.add(new WifiInfo(
                    jsonWifi.getString("name"),
                    jsonWifi.getString("ssid"),
                    jsonWifi.getString("password"),
                    encryption,
                    jsonWifi.getBoolean("status")));
        }
        return result;
    }

    /**
     * Emits the router's result flag for the reboot request.
     */
    public Observable<Boolean> rebootRouter(String routerId) {
        return executeRequest(routerId, "reboot_router", null)
                .concatMap(new Func1<String, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            return Observable.just(jsonObject.getBoolean("result"));
                        } catch (JSONException e1) {
                            return Observable.error(e1);
                        }
                    }
                });
    }

    /**
     * Only for routers with the LAN bit, and always sent over LAN; on success the stored password
     * is set to the empty string and a copy is posted.
     */
    public Observable<Boolean> factoryReset(String routerId) {
        synchronized (this) {
            final RouterDevice router = findRouter(routerId);
            if (!isLanRouter(router)) {
                return Observable.error(new OfflineException());
            }

            return sendRequest(true, router, "factory_reset", null)
                    .concatMap(new Func1<String, Observable<? extends Boolean>>() {
                        @Override
                        public Observable<? extends Boolean> call(String s) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                boolean result = jsonObject.getBoolean("result");
                                if (result) {
                                    router.setPassword("");
                                    EventBus.post(new DeviceHolderEvent(HomeDevice.copyOf(router)));
                                }
                                return Observable.just(result);
                            } catch (JSONException e1) {
                                return Observable.error(e1);
                            }
                        }
                    });
        }
    }

    /**
     * An unknown id or a router with no bit emits OfflineException from fetchRouterInfo; the
     * result is not merged into the list.
     */
    public Observable<RouterDevice> getRouterInfo(String deviceId) {
        synchronized (this) {
            return fetchRouterInfo(findRouter(deviceId));
        }
    }

    /**
     * Reads the WAN config; only type is required, and the master router details stay null.
     */
    public Observable<WanTypeConfig> getWanType(String routerId) {
        return executeRequest(routerId, "get_wan_type", null)
                .concatMap(new Func1<String, Observable<? extends WanTypeConfig>>() {
                    @Override
                    public Observable<? extends WanTypeConfig> call(String s) {
                        try {
                            // The reply is URL-decoded as UTF-8 before parsing, matching the
                            // encoding setWanType applies to what it sends.
                            JSONObject jsonObject = new JSONObject(URLDecoder.decode(s, "UTF-8"));
                            String type = jsonObject.getString("type");
                            return Observable.just(new WanTypeConfig(type,
                                    jsonObject.optString("pppoeName"),
                                    jsonObject.optString("pppoePwd"),
                                    jsonObject.optString("ssid"),
                                    null,
                                    jsonObject.optString("ipaddr"),
                                    jsonObject.optString("netmask"),
                                    jsonObject.optString("gateway"),
                                    jsonObject.optString("dns1"),
                                    jsonObject.optString("dns2")));
                        } catch (JSONException|UnsupportedEncodingException e1) {
                            return Observable.error(e1);
                        }
                    }
                });
    }

    /**
     * Reacts to account state: on YES it fetches MQTT credentials in the background and reloads
     * the bound list; otherwise it clears the account fields and treats the bound list as empty.
     */
    public void onEventAsync(AccountApiImpl event) {
        synchronized (this) {
            if (event.config == Toggle.YES) {
                routerApi.getCredentials().subscribe(new Action1<WanEndpoint>() {
                    @Override
                    public void call(WanEndpoint primary) {
                        applyMqttAccount(primary);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (Log.enabled) {
                            Log.debugLog.log("RouterManager", "AccountStateChangedEvent -> getPhoneMQTTAccount:", throwable);
                        }
                    }
                });
                // Posted right away, without waiting for the credentials above.
                EventBus.post(new RouterRequest());
            } else {
                mqttAccountId = null;
                mqttAccountToken = null;
                // With null data, setBindRouterList drops bound routers without the LAN bit and
                // keeps LAN ones as unbound.
                getInstance().setBindRouterList(null);
            }
        }
    }

    /**
     * Answers a device list request with a snapshot of the stored routers.
     */
    public void onEventAsync(HomeGetDeviceListCtrlEvent event) {
        EventBus.post(new DeviceListCtrlEvent(getRouterList()));
    }

    /**
     * Forwards the event's address to routerStatusListener when one is set.
     */
    public void onEventAsync(IRScenePrepareCtrlEvent event) {
        if (Log.enabled) {
            Log.debugLog.log("RouterManager", event.address);
        }
        synchronized (this) {
            if (routerStatusListener != null) {
                routerStatusListener.dispatchResponse(event.address);
            }
        }
    }

    /**
     * Handles network changes: coming online reloads and starts polling, going offline stops
     * polling and clears both bits, and joining or leaving Wi-Fi manages the LAN bit and gateway
     * scan.
     */
    public void onEventAsync(NetworkTypeCtrlEvent event) {
        if (Log.enabled) {
            Log.debugLog.log("RouterManager", "NetworkStatusChangedEvent, " + event.getType());
        }

        synchronized (this) {
            // Offline to online: startPolling still does nothing unless onForeground set started.
            if (NetworkTypeCtrlEvent.NetworkType.OFFLINE != event.getType()
                    && NetworkTypeCtrlEvent.NetworkType.OFFLINE == networkState) {
                EventBus.post(new RouterRequest());
                startPolling();
            } else if (NetworkTypeCtrlEvent.NetworkType.OFFLINE == event.getType()
                    && NetworkTypeCtrlEvent.NetworkType.OFFLINE != networkState) {
                // Online to offline: stop polling, then clear both bits on every router.
                stopPolling();
                clearRouterFlags(393216);
            }

            // Entering Wi-Fi from any other state records it, asks for Wi-Fi state, and scans the
            // gateway three seconds later on the io scheduler. For example offline to Wi-Fi
            // reloads, starts polling and then scans.
            if (NetworkTypeCtrlEvent.NetworkType.WIFI == event.getType()) {
                if (networkState != NetworkTypeCtrlEvent.NetworkType.WIFI) {
                    networkState = NetworkTypeCtrlEvent.NetworkType.WIFI;
                    EventBus.post(new WifiRequest());
                    Observable.timer(3000, TimeUnit.MILLISECONDS, Schedulers.io()).subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            scanRouterByGateway();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
                }
            } else {
                // Leaving Wi-Fi for another network clears only the LAN bit, since the WAN route
                // may still work.
                if (NetworkTypeCtrlEvent.NetworkType.WIFI == networkState) {
                    clearRouterFlags(131072);
                }
                if (networkState != event.getType()) {
                    networkState = event.getType();
                }
            }
        }
    }

    /**
     * Unwraps a Bluetooth reply: only code 200 is used, then the nested result object's Base64
     * payload is decoded and posted with its device id; other codes are ignored and bad JSON is
     * logged.
     */
    public void onEventAsync(BtCommandResponseEvent event) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(event.payload);
            if (200 == jsonObject.getInt("code")) {
                jsonObject = jsonObject.getJSONObject("result");
                if (jsonObject != null) {
                    String payload = jsonObject.getString("result");
                    String deviceId = jsonObject.getString("device_id");
                    if (!TextUtils.isEmpty(payload) && !TextUtils.isEmpty(deviceId)) {
                        EventBus.post(new BtCommandModelEvent(deviceId, Base64.decode(payload, Base64.NO_WRAP)));
                    }
                }
            }
        } catch (JSONException e1) {
            Log.debugLog.error("RouterManager", "BTCommandResponseEvent", e1);
        }
    }

    /**
     * Forwards the message name and bytes as a BtCommandModelEvent.
     */
    public void onEventAsync(ByteMessage event) {
        EventBus.post(new BtCommandModelEvent(event.name, event.data));
    }

    /**
     * Reloads the bound router list from the account service and applies it with
     * setBindRouterList.
     */
    public void onEventAsync(RouterRequest ignored) {
        if (Log.enabled) {
            Log.appLog.log("RouterManager", "onEvent: " + ignored);
        }
        routerApi.getRouterList().subscribe(new Action1<List<RouterDevice>>() {
            @Override
            public void call(List<RouterDevice> routerDevices) {
                setBindRouterList(routerDevices);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failed load is applied as a null list, with the same removals as a logout.
                setBindRouterList(null);
            }
        });
    }

    /**
     * Adds a router reported on the local network unless it is null or already stored with the LAN
     * bit, in which case refreshScan has reset its timers.
     */
    public void onEventAsync(DeviceRequest event) {
        if (event.device == null || refreshScan(event.device)) {
            return;
        }
        if (Log.enabled) {
            Log.debugLog.log("RouterManager",
                    "onEventAsync, get router info, " + "router=" + event.device);
        }
        fetchLanRouterInfo(event.device)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<RouterDevice>() {
            @Override
            public void call(RouterDevice newRouter) {
                // 196608 includes the LAN bit 0x20000 and not the WAN bit.
                newRouter.setHighFlags(196608);
                newRouter.resetTimers();
                addOrMergeRouter(newRouter, true);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    /**
     * True only when status equals on; any other status value gives false.
     */
    public Observable<Boolean> getLedStatus(String routerId) {
        return executeRequest(routerId, "get_led_status", null)
                .concatMap(new Func1<String, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            return Observable.just(TextUtils.equals("on", jsonObject.getString("status")));
                        } catch (JSONException e1) {
                            return Observable.error(e1);
                        }
                    }
                });
    }

    /**
     * May emit null when the router reports no schedules.
     */
    public Observable<List<SmartWifiSchedule>> getSmartWifiSchedules(String routerId) {
        return executeRequest(routerId, "get_smart_wifi_info", null)
                .concatMap(new Func1<String, Observable<? extends List<SmartWifiSchedule>>>() {
                    @Override
                    public Observable<? extends List<SmartWifiSchedule>> call(String s) {
                        try {
                            return Observable.just(parseSmartWifiList(s));
                        } catch (JSONException e1) {
                            return Observable.error(e1);
                        }
                    }
                });
    }

    /**
     * router_mac is required; clone_mac and current_mac may be empty strings.
     */
    public Observable<SsidInfo> getCloneMac(String routerId) {
        return executeRequest(routerId, "get_clone_mac", null)
                .concatMap(new Func1<String, Observable<? extends SsidInfo>>() {
                    @Override
                    public Observable<? extends SsidInfo> call(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            return Observable.just(new SsidInfo(jsonObject.getString("router_mac"),
                                    jsonObject.optString("clone_mac"), jsonObject.optString("current_mac")));
                        } catch (JSONException e1) {
                            return Observable.error(e1);
                        }
                    }
                });
    }

    /**
     * Any nonzero clear value becomes true; size, description and version are optional.
     */
    public Observable<WifiStatus> checkOtaUpgrade(String routerId) {
        return executeRequest(routerId, "check_ota_upgrade", null)
                .concatMap(new Func1<String, Observable<? extends WifiStatus>>() {
                    @Override
                    public Observable<? extends WifiStatus> call(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            return Observable.just(new WifiStatus(jsonObject.getBoolean("result"),
                                    jsonObject.optInt("clear") != 0, jsonObject.optLong("size"),
                                    jsonObject.optString("description"), jsonObject.optString("version")));
                        } catch (JSONException e1) {
                            return Observable.error(e1);
                        }
                    }
                });
    }

    /**
     * Emits the result flag of the upgrade start request.
     */
    public Observable<Boolean> startOtaUpgrade(String routerId) {
        return executeRequest(routerId, "ota_upgrade", null)
                .concatMap(new Func1<String, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(String s) {
                        return parseResultBoolean(s);
                    }
                });
    }

    /**
     * Reports upgrade progress from the status value, falling back to code when status is absent.
     */
    public Observable<UpgradeProgress> checkUpgradeStatus(String routerId) {
        return executeRequest(routerId, "check_upgrade_status", null)
                .concatMap(new Func1<String, Observable<? extends UpgradeProgress>>() {
                    @Override
                    public Observable<? extends UpgradeProgress> call(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int status = 0;
                            // For example {"code":3,"time":10} gives status 3; a reply with
                            // neither key errors.
                            if (jsonObject.has("status")) {
                                status = jsonObject.getInt("status");
                            } else {
                                status = jsonObject.getInt("code");
                            }
                            return Observable.just(new UpgradeProgress(status,
                                    jsonObject.optLong("time"), jsonObject.optLong("download_size"),
                                    jsonObject.optLong("total_size")));
                        } catch (JSONException e1) {
                            return Observable.error(e1);
                        }
                    }
                });
    }

    /**
     * Only for routers with the LAN bit; the reachability check itself is done by routerApi.
     */
    public Observable<Boolean> pingRouter(String routerId) {
        synchronized (this) {
            RouterDevice router = findRouter(routerId);
            if (isLanRouter(router)) {
                return routerApi.isRouterReachable(router);
            } else {
                return Observable.error(new OfflineException());
            }
        }
    }

    /**
     * Only for routers with the LAN bit: fetches router details, binds MQTT with them on a copy,
     * then restarts the router; the stored record is not changed.
     */
    public Observable<Boolean> updateRouterCredentials(String routerId) {
        synchronized (this) {
            final RouterDevice router = findRouter(routerId);
            if (isLanRouter(router)) {
                return routerApi.getRouterDetails(router).concatMap(new Func1<WanConfig, Observable<? extends RouterDevice>>() {
                    @Override
                    public Observable<? extends RouterDevice> call(WanConfig info) {
                        // Works on a copy; the topics are taken from the details' ssid and
                        // password fields as they stand.
                        final RouterDevice newRouter = (RouterDevice) HomeDevice.copyOf(router);
                        newRouter.setMqttPublishTopic(info.ssid);
                        newRouter.setMqttSubscribeTopic(info.password);
                        // Binds with the secondary endpoint's ip and mask.
                        return routerApi.bindMqtt(newRouter, info.secondaryEndpoint.ip, info.secondaryEndpoint.mask);
                    }
                }).concatMap(new Func1<RouterDevice, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(RouterDevice state) {
                        // The emitted value is the restart result.
                        return routerApi.restartRouter(state);
                    }
                });
            } else {
                return Observable.error(new OfflineException());
            }
        }
    }

    /**
     * Any stored router, reachable or not, is passed to logoutRouter; only an unknown id gives
     * OfflineException.
     */
    public Observable<Boolean> verifyRouter(String routerId) {
        synchronized (this) {
            RouterDevice router = findRouter(routerId);
            if (router == null) {
                return Observable.error(new OfflineException());
            } else {
                return routerApi.logoutRouter(router);
            }
        }
    }

    /**
     * May emit null when the router reports no devices as an empty reply or "{}".
     */
    public Observable<List<ConnectedDevice>> getConnectedDevices(String routerId) {
        return executeRequest(routerId, "get_connected_devices", null)
                .concatMap(new Func1<String, Observable<? extends List<ConnectedDevice>>>() {
                    @Override
                    public Observable<? extends List<ConnectedDevice>> call(String s) {
                        try {
                            return Observable.just(parseConnectedDeviceList(s));
                        } catch (JSONException e1) {
                            return Observable.error(e1);
                        }
                    }
                });
    }
}
