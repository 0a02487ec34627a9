/*
 * Relays mesh commands through the routers and folds their replies back into a cache of mesh nodes
 * and door sensors. Request events handled by the onEventAsync methods look up the cached PlugData
 * or SensorDevice, pack a fixed-size frame with buildFrame3, buildShortFrame, buildFrame4 or
 * buildLongFrame, and hand it to sendToRouter, which picks the router that reported the device.
 * Replies come back as BtCommandModelEvent or from the socket read loop, pass through
 * handleIncoming to handleCommandAck, and update the cache before an event is posted. A router
 * learnt from DeviceListValueEvent first gets a key check (command 4); its ack 5 can ask for the
 * online table, and each node reported there is cached and asked for its type and name. The router
 * list, the node map and the sensor map are guarded by the static lock, and getMeshDevices hands
 * out copies; onStart must run first, since it loads the password every key check needs and
 * registers for events.
 */
package com.meizu.router.lib.wifi.ble;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.ble.BleOperation;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.HomeManager;
import com.meizu.router.lib.device.HomeTimer;
import com.meizu.router.lib.device.PlugData;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.device.Scene;
import com.meizu.router.lib.device.SensorDevice;
import com.meizu.router.lib.event.AddressCtrlEvent;
import com.meizu.router.lib.event.AddressCtrlEvent2;
import com.meizu.router.lib.event.BtCommandModelEvent;
import com.meizu.router.lib.event.CodedListEvent;
import com.meizu.router.lib.event.CodedTextEvent;
import com.meizu.router.lib.event.CommandTextEvent;
import com.meizu.router.lib.event.ConfigCtrlEvent;
import com.meizu.router.lib.event.DefaultEvent;
import com.meizu.router.lib.event.DeviceConfigEvent;
import com.meizu.router.lib.event.DeviceCtrlEvent;
import com.meizu.router.lib.event.DeviceInfoCtrlEvent;
import com.meizu.router.lib.event.DeviceListFlagsEvent;
import com.meizu.router.lib.event.DeviceListValueEvent;
import com.meizu.router.lib.event.EmptyCtrlEvent2;
import com.meizu.router.lib.event.EmptyEvent;
import com.meizu.router.lib.event.FlaggedCtrlEvent;
import com.meizu.router.lib.event.HomeDelSceneDoorSensorCtrlEvent;
import com.meizu.router.lib.event.HomeDeviceCtrlEvent;
import com.meizu.router.lib.event.HomeGetDelayTimerModelEvent;
import com.meizu.router.lib.event.HomeGetMacModelEvent;
import com.meizu.router.lib.event.HomeGetVersionModelEvent;
import com.meizu.router.lib.event.HomeSceneCtrlEvent;
import com.meizu.router.lib.event.HomeStringPairCtrlEvent;
import com.meizu.router.lib.event.LabelCtrlEvent;
import com.meizu.router.lib.event.MessageCtrlEvent;
import com.meizu.router.lib.event.ModelCtrlEvent;
import com.meizu.router.lib.event.NameCtrlEvent;
import com.meizu.router.lib.event.PasswordCtrlEvent;
import com.meizu.router.lib.event.SettingCtrlEvent;
import com.meizu.router.lib.event.EmptyScanEvent;
import com.meizu.router.lib.event.TimerCtrlEvent;
import com.meizu.router.lib.event.TimerSettingCtrlEvent;
import com.meizu.router.lib.event.ValueCarrierEvent;
import com.meizu.router.lib.event.ValueCtrlEvent;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.HexUtil;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.lib.wifi.RouterClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/**
 * Reaches the mesh nodes through the router instead of the phone's own Bluetooth: frames go out
 * with RouterClient.sendBtCommand and the replies come back as BtCommandModelEvent. Door sensors
 * are reached only this way. BleMeshManager is the direct GATT path.
 */
public class WifiBleManager extends BleOperation {
    private static final String TAG = "RouterMeshManager";
    /**
     * Handler message codes. They differ from BleMeshManager's, since both managers receive every
     * HandleMessageEvent on the shared bus.
     */
    private static final int MSG_RELEASE = 352592390;
    /**
     * Posted 12 s after addDevice; onEventAsync(HandleMessageEvent) then posts 352658690, the same
     * code onEventAsync(DefaultEvent) posts when addDevice finds no router to send through.
     */
    private static final int MSG_ADD = 352592389;
    /**
     * Set once by getInstance; the caches it holds are not cleared by onStop, so they outlive a
     * stop and start.
     */
    private static WifiBleManager instance = null;
    /**
     * Routers that may relay frames, rebuilt from each non-empty DeviceListValueEvent;
     * sendToRouter, findRouterById and findBoundRouter search it. Read and written only under
     * lock.
     */
    private final ArrayList<RouterDevice> routers = new ArrayList<>();
    /**
     * Mesh nodes keyed by getDeviceId(). Nodes cached from the online table or the add ack are
     * looked up by their mesh number as text, so node 5 is found under "5". Every access takes
     * lock, and callers outside this class receive copies from getMeshDevices.
     */
    private final Map<String, PlugData> meshDevices = new HashMap<>(32);
    /**
     * Door sensors keyed by the address they were created with, by getOrCreateSensor or
     * onEventAsync(HomeDelSceneDoorSensorCtrlEvent); ack 74 stores updated sensors back under
     * their first address. Public and static, so other classes can read it.
     */
    public static final Map<String, SensorDevice> sensorDevices = new HashMap<>(32);
    /**
     * Monitor for routers, meshDevices and sensorDevices. Java monitors are reentrant, which
     * several paths need: addMeshDevice and findRouterById take it again while their callers
     * already hold it.
     */
    private static final Object lock = new Object();
    /**
     * Mesh password, read from Preferences in onStart and again on each EmptyCtrlEvent2, so a
     * changed password reaches the routers with the next reset. getPasswordBytes packs it into the
     * 4-byte key-check payload and throws while it is empty. Volatile because it is written and
     * read by event handlers.
     */
    private volatile String password;
    /**
     * The last request event handled. Ack 12 reports its name result only when this is a
     * DeviceConfigEvent, so the name reads set off by the online table stay quiet unless a rename
     * came last.
     */
    private volatile Marker lastEvent;
    /**
     * Router socket that onEventAsync(EmptyEvent) reads from; while it is null that handler
     * returns at once. onStop and onEventAsync(EmptyCtrlEvent2) close it.
     */
    private Socket socket;
    /**
     * Gateway address, resolved from DensityUtil.getGatewayHost in onStart and on every
     * EmptyCtrlEvent2.
     */
    private InetAddress address;
    /**
     * Router whose id onEventAsync(EmptyEvent) passes with each frame read from the socket; the
     * read loop returns when it is null.
     */
    private RouterDevice router;
    /**
     * Streams closed and cleared by onStop, input before output, then the socket.
     */
    OutputStream outputStream = null;
    InputStream inputStream = null;
    /**
     * Throttles of the device-list request: last and shortMac for the detail read of one device,
     * ramdom for the key check on an empty list.
     */
    private long last;
    /**
     * Example of the empty-list throttle: with ramdom at 100 000 ms, a list request at 115 000 ms
     * sends nothing (15 000 is not over 20 000), while one at 125 000 ms sends key checks and
     * moves ramdom to 125 000. onStart resets all three throttle fields.
     */
    private long ramdom;
    private String shortMac;

    /**
     * Delayed add and release timeouts come back through this handler and are reposted on the bus
     * as HandleMessageEvent, so onEventAsync(HandleMessageEvent) handles them by message code. A
     * Handler built with only a callback binds to the looper of the thread that constructs it, so
     * getInstance must first be called on a thread that has one.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            EventBus.post(new HandleMessageEvent(msg));
            // Returning true marks the message as handled, so Handler.handleMessage is not called
            // as well.
            return true;
        }
    });

    private WifiBleManager() {
    }

    /**
     * id packs a group in its high nibble and a scene index in its low nibble. With no group (id
     * >> 4 is 0) the scene with that index matches; otherwise the first scene of that group
     * matches and the index is ignored. Example: 0x03 finds index 3, 0x23 finds the first scene of
     * group 2. Returns null when none matches.
     */
    private Scene findSensorScene(SensorDevice meshDevice, int id) {
        if (Log.ENABLED) {
            Log.verbose.print(TAG, "getDoorSensorById id" + id);
        }
        synchronized (lock) {
            List<Scene> scenes = meshDevice.getScenes();
            Scene scene = null;
            for (int i = 0; i < scenes.size(); i++) {
                Scene s = scenes.get(i);
                if (((id >> 4) == 0 && s.getIndex() == (id & 0x0f)) || ((id >> 4) != 0 && s.getGroupId() == (id >> 4))) {
                    scene = s;
                    break;
                }
            }
            return scene;
        }
    }

    /**
     * Linear scan for the first node with this mesh id, in map order and whatever router owns it;
     * null when none. Every ack that names its node by mesh id resolves it here.
     */
    private PlugData findMeshDeviceById(int meshId) {
        if (Log.ENABLED) {
            Log.verbose.print(TAG, "getMeshDeviceByMeshId meshId" + meshId);
        }
        synchronized (lock) {
            PlugData pd = null;
            for (Map.Entry<String, PlugData> e : meshDevices.entrySet()) {
                if (meshId == e.getValue().getMeshId()) {
                    pd = e.getValue();
                    break;
                }
            }
            return pd;
        }
    }

    /**
     * Removes the node only when both the mesh id and the owning router match, so the same mesh id
     * under another router stays. The list is reposted only when something was removed, and only
     * after the lock is released.
     */
    private PlugData removeMeshDevice(String routerId, int meshId) {
        PlugData removedDevice = null;
        synchronized (lock) {
            Iterator<Map.Entry<String, PlugData>> iterator = meshDevices.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, PlugData> tmp = iterator.next();
                PlugData pd = tmp.getValue();
                if (meshId == pd.getMeshId() && TextUtils.equals(routerId, pd.getMeshRouterId())) {
                    removedDevice = pd;
                    iterator.remove();
                    break;
                }
            }
        }
        if (removedDevice != null) {
            EventBus.post(new DeviceListFlagsEvent(getMeshDevices(), 8388608));
        }
        return removedDevice;
    }

    /**
     * Returns null for an empty router id or address. A node not yet cached is seeded from the
     * HomeManager record with the same address, if one exists, flagged, and stored through
     * addMeshDevice, which also posts the list. A cached node only takes the new router id, so a
     * node reported by a second router moves to it.
     */
    private PlugData getOrCreateMeshDevice(String routerId, String address) {
        if (TextUtils.isEmpty(routerId) || TextUtils.isEmpty(address)) {
            return null;
        }
        PlugData plugData;
        synchronized (lock) {
            plugData = findMeshDevice(address);
            if (plugData == null) {
                plugData = new PlugData(address);
                HomeDevice device = HomeManager.getInstance().findDevice(address);
                if (device != null) {
                    if (Log.ENABLED) {
                        Log.debug.print(TAG, "getDeviceByAddressLocked:  record" + address);
                    }
                    plugData.applyFrom(device);
                }
                plugData.setHighFlags(8388608);
                plugData.setMeshRouterId(routerId);
                addMeshDevice(plugData);
            } else {
                plugData.setMeshRouterId(routerId);
            }
        }
        return plugData;
    }

    /**
     * A node already cached under the same id is updated from the argument and keeps the union of
     * both flag sets, e.g. 0x1 and 0x4 give 0x5; otherwise the argument itself is stored. The list
     * is posted after every call, even when nothing changed, so the ack handlers that call it
     * again on a cached node repost the list.
     */
    private void addMeshDevice(PlugData device) {
        if (null != device) {
            synchronized (lock) {
                PlugData plugData = meshDevices.get(device.getDeviceId());
                if (plugData != null) {
                    int flag = device.getHighFlags() | plugData.getHighFlags();
                    plugData.applyFrom(device);  // update plugData by args device
                    plugData.setHighFlags(flag);
                } else {
                    meshDevices.put(device.getDeviceId(), device);
                }
            }
            EventBus.post(new DeviceListFlagsEvent(getMeshDevices(), 8388608));
        }
    }

    // 向路由器发送密钥校验命令
    private void sendRouterKey(RouterDevice router) {
        // Key check: mesh id field 85, command 4, the 4 password bytes as payload. The router
        // answers with command 5, handled in handleCommandAck. Throws from getPasswordBytes when
        // the password is empty.
        byte[] command = buildFrame3(85, 4, getPasswordBytes());
        sendBtCommand(router.getDeviceId(), command);
    }

    /**
     * When the phone has no connection, the remote-mode setting is turned on and the node cache
     * cleared, but the frame is still handed to RouterClient. sendToRouter turns remote mode off
     * just before calling here, so this check decides the final value. The send result only
     * reaches the log, and callers never learn whether the router accepted the frame.
     */
    private void sendBtCommand(String routerId, byte[] command) {
        if (!DensityUtil.isConnected(context)) {
            Preferences.getInstance().setRemoteMode(true);
            clearMeshDevices();
        }
        if (Log.ENABLED) {
            Log.verbose.print(TAG, "sendBtCommand, routerId=" + routerId + ", command=" + HexUtil.toHex(command));
        }
        // The error action is needed: in RxJava 1, a subscribe without one throws
        // OnErrorNotImplementedException when the request fails.
        RouterClient.getInstance().sendBtCommand(routerId, command).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isSucc) {
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "sendBtCommand, result=" + isSucc);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "sendBtCommand", e);
                }
            }
        });
    }

    /**
     * Makes sure a sensor record exists for the address and records its name and router, so
     * sendToRouter can route by it through findRouterByMac. The first 6 bytes decoded from the
     * address form the payload; the address must decode to at least 6 bytes, or arraycopy throws.
     * readTaskId fills the mesh id field (DeviceInfoCtrlEvent passes 0), and replies arrive as
     * command 74.
     */
    private boolean readDoorSensor(int readTaskId, String address, String name, String routerId) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "getDoorSensorRead: " + "id=" + readTaskId + "address=" + address + "routerId" + routerId);
        }
        byte[] addressByte = new byte[6];
        SensorDevice meshSensor;
        meshSensor = getOrCreateSensor(address);
        meshSensor.setName(name);
        meshSensor.setMeshRouterId(routerId);
        System.arraycopy(HexUtil.fromHex(address), 0, addressByte, 0, 6);
        byte[] command = buildFrame3(readTaskId, 73, addressByte);
        return sendToRouter(meshSensor, command);
    }

    /**
     * Long frame with mesh id 0, command 105, the sensor id as parameter, and the name fitted to
     * 16 bytes, exactly the payload a long frame holds. The sensor answers with command 106.
     */
    private boolean setDoorSensorName(SensorDevice meshSensor, String name) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "controlDoorSensorSetName: " + "name=" + name);
        }
        int route = meshSensor.getId();
        byte[] data = HexUtil.toFixedBytes(name, 16);
        byte[] command = buildLongFrame(0, 105, route, data);
        return sendToRouter(meshSensor, command);
    }

    /**
     * Short frame, command 41, with the value as a 2-byte little-endian payload, so 5 is sent as
     * 05 00. Ack 42 posts 352658725.
     */
    private boolean deleteDeviceTimer(PlugData meshDevice, int value) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "controlDeviceDelTimer: " + "id=" + meshDevice.getMeshId());
        }
        byte[] data = new byte[2];
        int offset = 0;
        offset += BleOperation.writeIntLE(value, data, offset, 2);
        byte[] command = buildShortFrame(meshDevice.getMeshId(), 41, data);
        return sendToRouter(meshDevice, command);
    }

    /**
     * The four fields take 1 + 4 + 4 + 1 bytes and fill the 10-byte payload.
     * onEventAsync(TimerCtrlEvent) passes delayMinute as hour and remainderMinute as minute.
     * Command 47; ack 48 posts 352658721, and requestDeviceDelay's ack 46 reads the same layout
     * back.
     */
    private boolean setDeviceDelay(PlugData meshDevice, int state, int hour, int minute, boolean action) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "controlDeviceDelay");
        }
        byte[] data = new byte[10];
        int offset = 0;
        offset += BleOperation.writeIntLE(state, data, offset, 1);
        offset += BleOperation.writeIntLE(hour, data, offset, 4);
        offset += BleOperation.writeIntLE(minute, data, offset, 4);
        offset += BleOperation.writeIntLE(action ? 1 : 0, data, offset, 1);
        byte[] command = buildShortFrame(meshDevice.getMeshId(), 47, data);
        return sendToRouter(meshDevice, command);
    }

    /**
     * Programs one target node of a door-sensor scene. The route comes from the scene's intMap
     * entry for the node, which ack 74 fills; without one, or when adding, the lowest free bit
     * among the 15 in the sensor's route mask is claimed. sceneId arrives already shifted left by
     * 4, so group 2 with route 3 sends 0x23, which findSensorScene splits back. The frame carries
     * mesh id 0 and command 75 but is routed by the target node's router; ack 76 reports the
     * result.
     */
    private boolean setupDoorSensor(PlugData meshDevice, SensorDevice meshSensor, Scene scene, int sceneId, boolean isAdd) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "controlDoorSensorSetup: doorSensor.getAddress()=" + meshSensor.getFirstAddress());
        }
        int value = 0;
        int route = -1;
        byte data[] = new byte[12];
        HashMap<String, Integer> map = scene.getIntMap();
        String key = meshDevice.getDeviceId();
        if (map.containsKey(key)) {
            route = map.get(key);
        }
        int sensors = meshSensor.getTaskId();
        // Example: route mask 0b0111 gives route 3, and the mask becomes 0b1111. When all 15 bits
        // are taken, the route stays 0 and the mask is unchanged.
        if (route < 0 || isAdd) {
            // 分配一个空闲的路由位，没有空闲时用 0
            route = 0;
            for (int i = 0; i < 15; i++) {
                int route2 = 1 << i;
                if ((route2 & sensors) == 0) {
                    route = i;
                    sensors = sensors | route2;
                    meshSensor.setTaskId(sensors);
                    break;
                }
            }
        }
        HashMap<String, Boolean> switches = scene.getBoolMap();
        int offset = 0;
        offset += BleOperation.writeIntLE(meshSensor.getId(), data, offset, 1);
        offset += BleOperation.writeIntLE(sceneId | route, data, offset, 1);
        offset += BleOperation.writeIntLE(meshDevice.getMeshId(), data, offset, 1);
        // Unboxing: the scene's boolMap must hold an entry for this node, as it does when
        // onEventAsync(ConfigCtrlEvent) iterates over its keys; a missing entry throws
        // NullPointerException.
        boolean on = switches.get(meshDevice.getDeviceId());
        switch (meshDevice.getType()) {
            case 512://开关
                offset += BleOperation.writeIntLE(on ? 1 : 0, data, offset, 1);
                break;
            case 768://灯
                // A light sends its scene brightness with bit 7 set when on, so 40 becomes 168,
                // and 0 when off.
                value = (on ? scene.getBrightness() | 1 << 7 : 0);
                offset += BleOperation.writeIntLE(value, data, offset, 1);
                break;
        }
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        HomeTimer scheduler = scene.getTimer();
        // A scene without a timer gets one with both times at 255, the value that means no time,
        // and keeps it for later calls.
        if (scheduler == null) {
            scheduler = new HomeTimer(0);
            scheduler.setStartTime(255L);
            scheduler.setEndTime(255L);
            scene.setTimer(scheduler);
        }
        long startTime = scheduler.getStartTime();
        long endTime = scheduler.getEndTime();
        // Only the hour and minute of the stored millisecond times are sent, in local time; a time
        // of 255 goes out as 255, 255.
        if (startTime != 255L) {
            startCalendar.setTimeInMillis(startTime);
            offset += BleOperation.writeIntLE(startCalendar.get(Calendar.HOUR_OF_DAY), data, offset, 1);
            offset += BleOperation.writeIntLE(startCalendar.get(Calendar.MINUTE), data, offset, 1);
        } else {
            offset += BleOperation.writeIntLE(255, data, offset, 1);
            offset += BleOperation.writeIntLE(255, data, offset, 1);
        }
        if (endTime != 255L) {
            endCalendar.setTimeInMillis(endTime);
            offset += BleOperation.writeIntLE(endCalendar.get(Calendar.HOUR_OF_DAY), data, offset, 1);
            offset += BleOperation.writeIntLE(endCalendar.get(Calendar.MINUTE), data, offset, 1);
        } else {
            offset += BleOperation.writeIntLE(255, data, offset, 1);
            offset += BleOperation.writeIntLE(255, data, offset, 1);
        }
        offset += BleOperation.writeIntLE(scheduler.getFlags(), data, offset, 1);
        // Flags byte: bit 1 set when any schedule time is given, bit 2 when the door's opening
        // triggers the scene (clear: its closing), bits 3-4 hold 1 when active or 2 when
        // inactive, bit 0 is the alert flag. Example: scheduled, active, alerting gives 2|8|1 =
        // 11. Ack 74 reads the same layout back: alert from bit 0, trigger from bit 2, active from
        // bit 3.
        offset += BleOperation.writeIntLE(((startTime == 255L && endTime == 255L) ? 0 : 2) | (scene.isOpen() ? 1 : 0) << 2 | (scene.isActive() ? 1 : 2) << 3 | (scene.isAlert() ? 1 : 0), data, offset, 1);
        byte buffer[] = buildFrame3(0, 75, data);
        return sendToRouter(meshDevice, buffer);
    }

    /**
     * 发送场景设置命令
     */
    private boolean setDeviceScene(PlugData meshDevice, Scene scene) {
        // Modes 2, 3 and 4 scale both thresholds before sending: ×10 for mode 2, ×100 for 3 and 4,
        // and other modes send them as they are. 65535 marks an unset threshold and passes through
        // unscaled. Example: mode 3 with saturation 25 sends 2500, bytes C4 09. Ack 50 divides the
        // same way when reading the scene back.
        if (Log.ENABLED) {
            Log.debug.print(TAG, "controlDeviceSceneSet: id=" + meshDevice.getMeshId());
        }
        int v1, v2, trim;
        trim = scene.getMode();
        v1 = scene.getSaturation();
        v2 = scene.getBrightness();
        switch (trim) {
            case 2:
                if (v1 != 65535) {
                    v1 *= 10;
                }
                if (v2 != 65535) {
                    v2 *= 10;
                }
                break;
            case 3:
            case 4:
                if (v1 != 65535) {
                    v1 *= 100;
                }
                if (v2 != 65535) {
                    v2 *= 100;
                }
                break;
        }
        // The fields take 1 + 2 + 1 + 2 + 1 + 1 = 8 bytes. After scaling, a value must stay below
        // 65535 to fit its 2-byte field and not read back as unset.
        byte[] data = new byte[8];
        int offset = 0;
        offset += BleOperation.writeIntLE(trim, data, offset, 1);
        offset += BleOperation.writeIntLE(v1, data, offset, 2);
        offset += BleOperation.writeIntLE(scene.isLowerOpen() ? 1 : 0, data, offset, 1);
        offset += BleOperation.writeIntLE(v2, data, offset, 2);
        offset += BleOperation.writeIntLE(scene.isHigherOpen() ? 1 : 0, data, offset, 1);
        offset += BleOperation.writeIntLE(scene.isEnabled() ? 1 : 0, data, offset, 1);
        // Command 51; ack 52 posts 352658704 for status 1 and 352658705 otherwise, the code
        // onEventAsync(SettingCtrlEvent) also posts for an unknown device.
        byte buffer[] = buildFrame3(meshDevice.getMeshId(), 51, data);
        return sendToRouter(meshDevice, buffer);
    }

    /**
     * Seven bytes: timer id, 1 when enabled or 2 when disabled, start hour and minute, end hour
     * and minute, and flags. A time of 255 is sent as 255, 255; other times as hour and minute in
     * local time. Command 43; ack 44 posts 352658702. Ack 40 reads the same layout back and treats
     * any enable value other than 1 as disabled.
     */
    private boolean setDeviceTimer(PlugData meshDevice, HomeTimer timer) {
        if (Log.ENABLED) {
            Log.verbose.print(TAG, "controlDeviceSetTimer");
        }
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        long startTime = timer.getStartTime();
        long endTime = timer.getEndTime();
        byte[] data = new byte[7];
        int offset = 0;
        offset += BleOperation.writeIntLE(timer.getId(), data, offset, 1);
        offset += BleOperation.writeIntLE(timer.isEnabled() ? 1 : 2, data, offset, 1);
        if (startTime != 255) {
            startCalendar.setTimeInMillis(startTime);
            offset += BleOperation.writeIntLE(startCalendar.get(Calendar.HOUR_OF_DAY), data, offset, 1);
            offset += BleOperation.writeIntLE(startCalendar.get(Calendar.MINUTE), data, offset, 1);
        } else {
            offset += BleOperation.writeIntLE(255, data, offset, 1);
            offset += BleOperation.writeIntLE(255, data, offset, 1);
        }
        if (endTime != 255) {
            endCalendar.setTimeInMillis(endTime);
            offset += BleOperation.writeIntLE(endCalendar.get(Calendar.HOUR_OF_DAY), data, offset, 1);
            offset += BleOperation.writeIntLE(endCalendar.get(Calendar.MINUTE), data, offset, 1);
        } else {
            offset += BleOperation.writeIntLE(255, data, offset, 1);
            offset += BleOperation.writeIntLE(255, data, offset, 1);
        }
        offset += BleOperation.writeIntLE(timer.getFlags(), data, offset, 1);
        if (Log.ENABLED) {
            Log.verbose.print(TAG, "controlDeviceSetTimer data" + HexUtil.toHex(data));
        }
        byte buffer[] = buildFrame3(meshDevice.getMeshId(), 43, data);
        return sendToRouter(meshDevice, buffer);
    }

    private boolean setDeviceName(PlugData meshDevice, String name) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "controlDeviceSetName: " + "id=" + meshDevice.getMeshId() + " name=" + name);
        }
        // The name is fitted to 9 bytes, the width that acks 12 and 28 read names back with. Short
        // frame, command 27; ack 28 stores the returned name.
        final int PADDING_DIMMER_NAME_LENGTH = 9;
        int route = meshDevice.getMeshId();
        byte[] data = HexUtil.toFixedBytes(name, PADDING_DIMMER_NAME_LENGTH);
        byte buffer[] = buildShortFrame(route, 27, data);
        return sendToRouter(meshDevice, buffer);
    }

    /**
     * Frame with a parameter byte: command 21 with 1 or 0 as parameter and no payload. Ack 22
     * stores the switch state the node returns.
     */
    private boolean setDeviceSwitch(PlugData meshDevice, boolean on) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "controlDeviceSwitch: " + "id=" + meshDevice.getMeshId() + (on ? " on" : " off"));
        }
        byte buffer[] = buildFrame4(meshDevice.getMeshId(), 21, on ? 1 : 0, EMPTY_BYTES);
        return sendToRouter(meshDevice, buffer);
    }

    /**
     * One state byte: brightness, with bit 7 set when on, so 50 on is 178 and 50 off is 50; a
     * brightness of 128 or more spills into bit 7. Command 23; ack 24 reads the byte back the same
     * way.
     */
    private boolean setDeviceBrightness(PlugData meshDevice, boolean on, int value) {
        byte data[] = new byte[2];
        int offset = 0;
        offset += BleOperation.writeIntLE(on ? value | 1 << 7 : value, data, offset, 1);
        Log.debug.print(TAG, "controlDeviceBrightness: " + "id=" + meshDevice.getMeshId() + " on=" + on + " brightness=" + value);
        byte buffer[] = buildFrame3(meshDevice.getMeshId(), 23, data);
        return sendToRouter(meshDevice, buffer);
    }

    /**
     * Always 15 bytes: header 160, mesh id, command, parameter, payload from byte 4, and trailer
     * 10 in the last byte. A shorter payload leaves zero padding; the payload must not exceed 10
     * bytes, or it reaches the trailer.
     */
    private static byte[] buildFrame4(int meshId, int cmdID, int param, byte[] data) {
        /*
         * <帧头 1个字节>
         * <meshID 1个字节>
         * <cmdID 1个字节>
         * <参数 1个字节>
         * <负载 最多10个字节>
         * <帧尾 1个字节>
         */
        byte buffer[] = new byte[15];
        int len = 0;
        len += BleOperation.writeIntLE(160, buffer, len, 1);
        len += BleOperation.writeIntLE(meshId, buffer, len, 1);
        len += BleOperation.writeIntLE(cmdID, buffer, len, 1);
        len += BleOperation.writeIntLE(param, buffer, len, 1);
        System.arraycopy(data, 0, buffer, len, data.length);
        len += data.length;
        // The trailer sits at byte 14 rather than after the payload, so every frame has the same
        // length whatever it carries.
        len = 14;
        len += BleOperation.writeIntLE(10, buffer, len, 1);
        return buffer;
    }

    /**
     * The same 15-byte frame without a parameter byte: header 160, mesh id, command, payload from
     * byte 3 of up to 11 bytes, trailer 10 at byte 14. buildShortFrame builds exactly the same
     * bytes.
     */
    private static byte[] buildFrame3(int meshId, int cmdID, byte[] data) {
        /*
         * <帧头 1个字节>
         * <meshID 1个字节>
         * <cmdID 1个字节>
         * <负载 最多11个字节>
         * <帧尾 1个字节>
         */
        byte buffer[] = new byte[15];
        int len = 0;
        len += BleOperation.writeIntLE(160, buffer, len, 1);
        len += BleOperation.writeIntLE(meshId, buffer, len, 1);
        len += BleOperation.writeIntLE(cmdID, buffer, len, 1);
        System.arraycopy(data, 0, buffer, len, data.length);
        len += data.length;
        len = 14;
        len += BleOperation.writeIntLE(10, buffer, len, 1);
        return buffer;
    }

    /**
     * First sensor whose id equals the argument; the id comes from the sensor record of ack 74.
     * Scene records name their sensor in the mesh id field and are matched here.
     */
    private SensorDevice findSensorById(int id) {
        if (Log.ENABLED) {
            Log.verbose.print(TAG, "getDoorSensorById id" + id);
        }
        synchronized (lock) {
            SensorDevice meshSensor = null;
            for (Map.Entry<String, SensorDevice> e : sensorDevices.entrySet()) {
                if (id == e.getValue().getId()) {
                    meshSensor = e.getValue();
                    break;
                }
            }
            return meshSensor;
        }
    }

    /**
     * Drops the router's mesh nodes; its door sensors stay in sensorDevices.
     */
    private void removeRouter(RouterDevice from) {
        removeRouterDevices(from.getDeviceId());
    }

    /**
     * A frame starting with 160 is a short frame whose mesh id sits at byte 1. A frame starting
     * with 192 is a long frame: byte 1 (read as dataLen) must be 2, the value buildLongFrame
     * writes in its type byte, and the ack starts at byte 4, after the two length bytes. A frame
     * with any other first byte is dropped.
     */
    private void handleIncoming(String routerId, byte[] data) {
        int offset = 0;
        int meshId = BleOperation.readIntLE(data, offset, 1);
        offset += 1;
        switch (meshId) {
            case 160:
                handleCommandAck(routerId, data, offset);
                break;
            case 192:
                int dataLen = BleOperation.readIntLE(data, 1, 1);
                offset += 1;
                int crc = BleOperation.readIntLE(data, 2, 2);
                offset += 2;
                if (dataLen == 2) {
                    handleCommandAck(routerId, data, offset);
                }
                break;
        }
    }

    /**
     * Three bytes: the sensor id and a 2-byte mask of scene indexes, so several ungrouped scenes
     * go in one frame; indexes 1 and 4 give mask 18. Mesh id 0, command 79; ack 80 posts
     * 352658723.
     */
    private boolean deleteDoorSensor(SensorDevice meshSensor, int value) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "getDelDoorSensor taskId" + value);
        }
        byte[] data = new byte[3];
        int offset = 0;
        offset += BleOperation.writeIntLE(meshSensor.getId(), data, offset, 1);
        offset += BleOperation.writeIntLE(value, data, offset, 2);
        byte buffer[] = buildFrame3(0, 79, data);
        return sendToRouter(meshSensor, buffer);
    }

    /**
     * Arms a 12 s release timeout whose empty message has arg2 0, so
     * onEventAsync(HandleMessageEvent) posts 352658692 unless ack 32 replaces it first. Short
     * frame, command 31, no payload.
     */
    private boolean unbindDevice(PlugData meshDevice) {
        Log.verbose.print(TAG, "controlDeviceUnbind" + " id=" + meshDevice.getMeshId());
        handler.removeMessages(MSG_RELEASE);
        handler.sendEmptyMessageDelayed(MSG_RELEASE, 12000L);
        byte buffer[] = buildShortFrame(meshDevice.getMeshId(), 31, EMPTY_BYTES);
        return sendToRouter(meshDevice, buffer);
    }

    /**
     * Command 39 with the timer number as payload; ack 40 carries that timer.
     */
    private boolean requestDeviceTimer(PlugData meshDevice, int value) {
        if (Log.ENABLED) {
            Log.verbose.print(TAG, "getDeviceTimer no:" + value);
        }
        byte[] data = new byte[1];
        int offset = 0;
        offset += BleOperation.writeIntLE(value, data, offset, 1);
        byte buffer[] = buildFrame3(meshDevice.getMeshId(), 39, data);
        return sendToRouter(meshDevice, buffer);
    }

    /**
     * Sends straight through sendBtCommand, since the router id is already known, without
     * sendToRouter's device lookup; false when the router is not in the list. Command 6; each node
     * comes back as its own ack 7.
     */
    private boolean requestOnlineTable(String routerId, int meshId) {
        if (Log.ENABLED) {
            Log.verbose.print(TAG, "getOnLiveTable: id=" + meshId);
        }
        if (findRouterById(routerId) != null) {
            byte buffer[] = buildFrame3(meshId, 6, EMPTY_BYTES);
            sendBtCommand(routerId, buffer);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 24 bytes: header 0xc0, type 2, a 2-byte length, mesh id, command, parameter, up to 16
     * payload bytes, and trailer 12 in the last byte. The length 19 counts what lies between the
     * length field and the trailer: 24 − 1 − 1 − 2 − 1. handleIncoming parses this layout for
     * replies.
     */
    private static byte[] buildLongFrame(int meshId, int cmdID, int param, byte[] data) {
        /*
         * <帧头 1个字节>
         * <类型 1个字节>
         * <长度 2个字节>
         * <meshID 1个字节>
         * <cmdID 1个字节>
         * <参数 1个字节>
         * <负载 最多16个字节>
         * <帧尾 1个字节>
         */
        byte[] buffer = new byte[24];
        int len = 0;
        len += BleOperation.writeIntLE(0xc0, buffer, len, 1);
        len += BleOperation.writeIntLE(2, buffer, len, 1);
        len += BleOperation.writeIntLE(19, buffer, len, 2);
        len += BleOperation.writeIntLE(meshId, buffer, len, 1);
        len += BleOperation.writeIntLE(cmdID, buffer, len, 1);
        len += BleOperation.writeIntLE(param, buffer, len, 1);
        System.arraycopy(data, 0, buffer, len, data.length);
        len += data.length;
        // Trailer always in the last byte, whatever the payload length.
        len = buffer.length - 1;
        len += BleOperation.writeIntLE(12, buffer, len, 1);

        return buffer;
    }

    private static byte[] buildShortFrame(int meshId, int cmdID, byte[] data) {
        /*
         * <帧头 1个字节>
         * <meshID 1个字节>
         * <cmdID 1个字节>
         * <负载 最多11个字节>
         * <帧尾 1个字节>
         */
        byte buffer[] = new byte[15];
        int len = 0;
        len += BleOperation.writeIntLE(160, buffer, len, 1);
        len += BleOperation.writeIntLE(meshId, buffer, len, 1);
        len += BleOperation.writeIntLE(cmdID, buffer, len, 1);
        System.arraycopy(data, 0, buffer, len, data.length);
        len += data.length;
        len = 14;
        len += BleOperation.writeIntLE(10, buffer, len, 1);
        return buffer;
    }

    /**
     * Exact id match; null for an empty id or an unknown router.
     * onEventAsync(DeviceListValueEvent) calls it while already holding the lock, which the
     * reentrant monitor allows.
     */
    private RouterDevice findRouterById(String routerId) {
        RouterDevice router = null;
        if (!TextUtils.isEmpty(routerId)) {
            synchronized (lock) {
                for (Iterator<RouterDevice> iterator = routers.iterator(); iterator.hasNext(); ) {
                    RouterDevice tmp = iterator.next();
                    if (TextUtils.equals(routerId, tmp.getDeviceId())) {
                        router = tmp;
                        return router;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes a whole scene group of the sensor: sensor id and group id, mesh id 0, command 77.
     * Ack 78 posts 352658723.
     */
    private boolean deleteSensorGroup(SensorDevice meshSensor, int groupId) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "getDelDoorSensor Group groupId" + groupId);
        }
        byte[] data = new byte[2];
        int offset = 0;
        offset += BleOperation.writeIntLE(meshSensor.getId(), data, offset, 1);
        offset += BleOperation.writeIntLE(groupId, data, offset, 1);
        byte buffer[] = buildFrame3(0, 77, data);
        return sendToRouter(meshSensor, buffer);
    }

    /**
     * Short frame, command 29; ack 30 is only logged, so the outcome of a reboot is not reported
     * back.
     */
    private boolean rebootDevice(PlugData meshDevice) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "controlDeviceReboot: id=" + meshDevice.getMeshId());
        }
        byte buffer[] = buildShortFrame(meshDevice.getMeshId(), 29, EMPTY_BYTES);
        return sendToRouter(meshDevice, buffer);
    }

    /**
     * CMD is the chart read command; the reply comes back as CMD + 1 and is parsed by cases 56 to
     * 72 of handleCommandAck.
     */
    private boolean requestSceneStatistics(PlugData meshDevice, int CMD) {
        if (Log.ENABLED) {
            Log.verbose.print(TAG, "getSocketSceneStatistics: id=" + meshDevice.getMeshId());
        }
        byte buffer[] = buildShortFrame(meshDevice.getMeshId(), CMD, EMPTY_BYTES);
        return sendToRouter(meshDevice, buffer);
    }

    /**
     * Looks the device up among the mesh nodes first, then among the door sensors, by address key,
     * and returns the router whose id the device records. Null when the device is unknown or its
     * router has left the list; sendToRouter then reports failure.
     */
    private RouterDevice findRouterByMac(String address) {
        RouterDevice router = null;
        synchronized (lock) {
            if (Log.ENABLED) {
                Log.verbose.print(TAG, "mac" + address);
            }
            HomeDevice device = meshDevices.get(address);
            if (device == null) {
                device = sensorDevices.get(address);
            }
            if (device != null) {
                String routerId = device.getMeshRouterId();
                for (Iterator<RouterDevice> iterator = routers.iterator(); iterator.hasNext(); ) {
                    RouterDevice tmp = iterator.next();
                    if (TextUtils.equals(routerId, tmp.getDeviceId())) {
                        router = tmp;
                        return router;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Double-checked creation; the first caller also creates the handler, so it needs a looper.
     */
    public static WifiBleManager getInstance() {
        if (null == instance) {
            synchronized (WifiBleManager.class) {
                if (null == instance) {
                    instance = new WifiBleManager();
                }
            }
        }

        return instance;
    }

    /**
     * Short frame, command 25; ack 26 is only logged.
     */
    private boolean resetDevice(PlugData meshDevice) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "controlDeviceResetAde: id=" + meshDevice.getMeshId());
        }
        byte buffer[] = buildShortFrame(meshDevice.getMeshId(), 25, EMPTY_BYTES);
        return sendToRouter(meshDevice, buffer);
    }

    /**
     * Substring match on the first address, since ack 74 carries only 3 MAC bytes; the first
     * sensor whose address contains them wins.
     */
    private SensorDevice findSensorByShortMac(String shortAddress) {
        if (Log.ENABLED) {
            Log.verbose.print(TAG, "getDoorSensorByShortMac mac" + shortAddress);
        }
        synchronized (lock) {
            SensorDevice meshSensor = null;
            for (Map.Entry<String, SensorDevice> e : sensorDevices.entrySet()) {
                if (e.getValue().getFirstAddress().contains(shortAddress)) {
                    meshSensor = e.getValue();
                    break;
                }
            }
            return meshSensor;
        }
    }

    /**
     * Payload: hour, minute, second and weekday, with Sunday as 0 and Saturday as 6, since
     * Calendar numbers Sunday as 1. With no device, the frame carries mesh id 0 and goes through
     * the bound router. Command 35; ack 36 is only logged.
     */
    private boolean syncCurrentTime(PlugData meshDevice) {
        if (Log.ENABLED) {
            Log.verbose.print(TAG, "controlDeviceCurrentTime");
        }
        Calendar c = Calendar.getInstance();
        byte buffer[] = new byte[4];
        int offset = 0;
        offset += BleOperation.writeIntLE(c.get(Calendar.HOUR_OF_DAY), buffer, offset, 1);
        offset += BleOperation.writeIntLE(c.get(Calendar.MINUTE), buffer, offset, 1);
        offset += BleOperation.writeIntLE(c.get(Calendar.SECOND), buffer, offset, 1);
        offset += BleOperation.writeIntLE(c.get(Calendar.DAY_OF_WEEK) - 1, buffer, offset, 1);
        if (meshDevice == null) {
            if (Log.ENABLED) {
                Log.verbose.print(TAG, "controlDeviceCurrentTime ROUTER_ID");
            }
            return sendToRouter((HomeDevice) null, buildFrame3(0, 35, buffer));
        } else {
            if (Log.ENABLED) {
                Log.verbose.print(TAG, "controlDeviceCurrentTime meshDevice getMeshId");
            }
            return sendToRouter(meshDevice, buildFrame3(meshDevice.getMeshId(), 35, buffer));
        }
    }

    /**
     * First router carrying flag 0x20000; frames not tied to a known device (the add, and a time
     * sync without a device) go through it. Null when no router carries the flag.
     */
    private RouterDevice findBoundRouter() {
        synchronized (lock) {
            for (Iterator<RouterDevice> iterator = routers.iterator(); iterator.hasNext(); ) {
                RouterDevice tmp = iterator.next();
                if ((tmp.getHighFlags() & 0x20000) != 0) {
                    return tmp;
                }
            }
        }
        return null;
    }

    /**
     * Nothing happens for an empty router id. Otherwise, one list post follows after all of the
     * router's nodes are gone, and only if at least one was removed.
     */
    private void removeRouterDevices(String routerId) {
        boolean postAsync = false;
        if (!TextUtils.isEmpty(routerId)) {
            synchronized (lock) {
                for (Iterator<Map.Entry<String, PlugData>> iterator = meshDevices.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry<String, PlugData> e = iterator.next();
                    PlugData d = e.getValue();
                    if (TextUtils.equals(routerId, d.getMeshRouterId())) {
                        iterator.remove();
                        if (!postAsync) {
                            postAsync = true;
                        }
                    }
                }
            }
            if (postAsync) {
                EventBus.post(new DeviceListFlagsEvent(getMeshDevices(), 8388608));
            }
        }
    }

    /**
     * Short frame, command 17; ack 18 stores switch, temperature, humidity and light, and then
     * chains requestSocketEnergy.
     */
    private boolean requestSocketDetail(PlugData meshDevice) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "getSocketDetailDate: id=" + meshDevice.getMeshId());
        }
        byte buffer[] = buildShortFrame(meshDevice.getMeshId(), 17, EMPTY_BYTES);
        return sendToRouter(meshDevice, buffer);
    }

    /**
     * Posts the now empty list, so listeners clear too.
     */
    private void clearMeshDevices() {
        synchronized (lock) {
            meshDevices.clear();
        }
        EventBus.post(new DeviceListFlagsEvent(getMeshDevices(), 8388608));
    }

    /**
     * Command 19; ack 20 stores voltage, current, power and energy.
     */
    private boolean requestSocketEnergy(PlugData meshDevice) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "getSocketDetailDate: id=" + meshDevice.getMeshId());
        }
        byte buffer[] = buildShortFrame(meshDevice.getMeshId(), 19, EMPTY_BYTES);
        return sendToRouter(meshDevice, buffer);
    }

    /**
     * Arms the 12 s add timeout, then sends mesh id 255, command 101 and seven bytes: the first 6
     * bytes of the MAC and the route byte from MeshInfo. The MAC must decode to at least 6 bytes.
     * The frame goes through the bound router; the result is false when there is none. Ack 102
     * carries the new node's mesh id.
     */
    private boolean addDevice(String mac) {
        if (Log.ENABLED) {
            Log.verbose.print(TAG, "controlDeviceAdd");
        }
        handler.removeMessages(MSG_ADD);
        handler.sendEmptyMessageDelayed(MSG_ADD, 12000L);
        byte buffer[] = new byte[7];
        int route = MeshInfo.parse(DensityUtil.getNetworkInfo(context)).getRoute();
        System.arraycopy(HexUtil.fromHex(mac), 0, buffer, 0, (buffer.length - 1));
        BleOperation.writeIntLE(route, buffer, (buffer.length - 1), 1);
        return sendToRouter((HomeDevice) null, buildFrame3(255, 101, buffer));
    }

    /**
     * Sends the key check to every known router while holding the lock; with no routers, nothing
     * is sent. Always returns true. Throws when the password is empty, already in the log line
     * when logging is on.
     */
    private boolean checkAllKeys() {
        boolean success = true;
        if (Log.ENABLED) {
            Log.debug.print(TAG, "router controlDeviceCheckKey:" + getPasswordBytes());
        }
        synchronized (lock) {
            for (Iterator<RouterDevice> iterator = routers.iterator(); iterator.hasNext(); ) {
                RouterDevice router = iterator.next();
                byte buffer[] = buildFrame3(85, 4, getPasswordBytes());
                sendBtCommand(router.getDeviceId(), buffer);
            }
        }
        return success;
    }

    /**
     * 获取插座名称
     */
    private boolean requestNodeName(PlugData meshDevice) {
        // Short frame, command 11; ack 12 carries either a 9-byte name or, after three zero bytes,
        // a MAC.
        if (Log.ENABLED) {
            Log.debug.print(TAG, "getNodeName: id=" + meshDevice.getMeshId());
        }
        byte buffer[] = buildShortFrame(meshDevice.getMeshId(), 11, EMPTY_BYTES);
        return sendToRouter(meshDevice, buffer);
    }

    /**
     * 获取插座类型和状态
     */
    private boolean requestNodeTypeState(PlugData meshDevice) {
        // Command 13; ack 14 carries the node type and its state byte.
        if (Log.ENABLED) {
            Log.debug.print(TAG, "getNodeTypeState: id=" + meshDevice.getMeshId());
        }
        byte buffer[] = buildShortFrame(meshDevice.getMeshId(), 13, EMPTY_BYTES);
        return sendToRouter(meshDevice, buffer);
    }

    /**
     * Throws RuntimeException on an empty password, so every key-check path needs onStart or
     * EmptyCtrlEvent2 to have loaded one first. The result is fitted to 4 bytes.
     */
    private byte[] getPasswordBytes() {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "getPasswordByteArrayLocked");
        }
        if (TextUtils.isEmpty(password)) {
            throw new RuntimeException("getPasswordByteArrayLocked: password is empty");
        }
        return HexUtil.toFixedBytes(password, 4);
    }

    /**
     * Command 10 with no payload; ack 9 sends it for each node that comes online.
     */
    private boolean requestDeviceState(PlugData meshDevice) {
        byte buffer[] = buildFrame3(meshDevice.getMeshId(), 10, EMPTY_BYTES);
        return sendToRouter(meshDevice, buffer);
    }

    /**
     * Command 49; ack 50 carries the node's sensor scene.
     */
    private boolean requestSceneCheck(PlugData meshDevice) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "getSceneCheck: id=" + meshDevice.getMeshId());
        }
        byte buffer[] = buildFrame3(meshDevice.getMeshId(), 49, EMPTY_BYTES);
        return sendToRouter(meshDevice, buffer);
    }

    /**
     * Command 37; ack 38 returns a mask of the timer slots in use, which then leads to one read
     * per slot.
     */
    private boolean requestAllTimers(PlugData meshDevice) {
        if (Log.ENABLED) {
            Log.verbose.print(TAG, "getDeviceTimerAll" + " id:" + meshDevice.getMeshId());
        }
        byte buffer[] = buildFrame3(meshDevice.getMeshId(), 37, EMPTY_BYTES);
        return sendToRouter(meshDevice, buffer);
    }

    /**
     * Command 15; ack 16 carries the light's state byte.
     */
    private boolean requestLedDetail(PlugData meshDevice) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "getLedDetailDate: id=" + meshDevice.getMeshId());
        }
        byte buffer[] = buildShortFrame(meshDevice.getMeshId(), 15, EMPTY_BYTES);
        return sendToRouter(meshDevice, buffer);
    }

    /**
     * Command 53; ack 54 carries two 4-byte version strings.
     */
    private boolean requestDeviceVersion(PlugData meshDevice) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "getDeviceVersion");
        }
        byte buffer[] = buildFrame3(meshDevice.getMeshId(), 53, EMPTY_BYTES);
        return sendToRouter(meshDevice, buffer);
    }

    /**
     * Command 45; ack 46 carries the delay in setDeviceDelay's layout.
     */
    private boolean requestDeviceDelay(PlugData meshDevice) {
        if (Log.ENABLED) {
            Log.verbose.print(TAG, "getDeviceDelay");
        }
        byte buffer[] = buildFrame3(meshDevice.getMeshId(), 45, EMPTY_BYTES);
        return sendToRouter(meshDevice, buffer);
    }

    /**
     * Command 103; ack 104 adds the returned MAC to the node.
     */
    private boolean requestMacAddress(PlugData meshDevice) {
        byte buffer[] = buildFrame3(meshDevice.getMeshId(), 103, EMPTY_BYTES);
        return sendToRouter(meshDevice, buffer);
    }

    /**
     * 得到一个新的或者已存在的门感器设备
     */
    public SensorDevice getOrCreateSensor(String address) {
        // Null for an empty address; otherwise the cached sensor, created and stored on first use.
        // Lookup and creation happen under one hold of the lock, so two callers cannot create two
        // records for one address.
        if (TextUtils.isEmpty(address)) {
            return null;
        }

        SensorDevice s;
        synchronized (lock) {
            s = sensorDevices.get(address);
            if (s == null) {
                s = new SensorDevice(address);
                sensorDevices.put(address, s);
            }
        }
        return s;
    }

    // 解析路由器转发的 mesh 应答
    public void handleCommandAck(String routerId, byte[] data, int offset) {
        // offset points at the mesh id byte; the command byte follows, and the rest is parsed per
        // command. Most acks find their node with findMeshDeviceById and, when it is missing,
        // either post 352658701 or do nothing. Commands not listed fall to the default case and
        // are ignored.
        if (Log.ENABLED) {
            Log.verbose.print(TAG, "sendBtCommand, routerId=" + routerId + ", receiveData=" + HexUtil.toHex(data));
        }
        int meshID = BleOperation.readIntLE(data, offset, 1);
        offset += 1;
        int cmdID = BleOperation.readIntLE(data, offset, 1);
        offset += 1;
        if (Log.ENABLED) {
            Log.verbose.print(TAG, "type:" + cmdID);
        }
        switch (cmdID) {
            // Key-check ack: the vendor byte is skipped. Router type 1 asks for the online table
            // starting at mesh id 0; any other type ends the exchange here.
            case 5: {
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "router CHECK_KEY_ACK:" + HexUtil.toHex(data));
                }
                int vendorID = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                int routerType = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                if (routerType == 1) {
                    requestOnlineTable(routerId, 0);
                }
                break;
            }
            // Each frame carries one node, and only the mesh number (the third byte) is used. The
            // node is cached under that number as text and asked for its type and state, then its
            // name.
            case 7: {
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "SEND_ONLINE_TABLE:" + HexUtil.toHex(data));
                }
                int routerBoot = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                int totalDevice = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                int meshNo = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                PlugData meshDevice = getOrCreateMeshDevice(routerId, String.valueOf(meshNo));
                if (meshDevice != null) {
                    meshDevice.setMeshId(meshNo);
                    addMeshDevice(meshDevice);
                    requestNodeTypeState(meshDevice);
                    requestNodeName(meshDevice);
                }
                break;
            }
            // Status 1 means the node came online: it is handled like an online-table entry, plus
            // a state request. Any other status removes the node for this router and reposts the
            // list.
            case 9: {
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "MODIFY_ONLINE_TABLE:" + HexUtil.toHex(data));
                }
                int status = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                PlugData onlineDevice = null;
                int meshNo1 = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                if (status == 1) {
                    onlineDevice = getOrCreateMeshDevice(routerId, String.valueOf(meshNo1));
                    if (onlineDevice != null) {
                        onlineDevice.setMeshId(meshNo1);
                        addMeshDevice(onlineDevice);
                        requestNodeTypeState(onlineDevice);
                        requestNodeName(onlineDevice);
                    }
                } else {
                    removeMeshDevice(routerId, meshNo1);
                    run();
                }

                if (onlineDevice != null) {
                    requestDeviceState(onlineDevice);
                }
                break;
            }
            case 12: {
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "GET_NODE_NAME_ACK:" + HexUtil.toHex(data));
                }
                PlugData meshDevice = findMeshDeviceById(meshID);

                if (null != meshDevice) {
                    int shortName = BleOperation.readIntLE(data, offset, 3);
                    String name;
                    // Three zero bytes mean the node sent its 6-byte MAC instead of a name. The
                    // MAC becomes both the name and an extra address, so setNodeAttr can find the
                    // node by MAC; otherwise 9 name bytes follow.
                    if (shortName == 0) {
                        offset += 3;
                        name = HexUtil.readMac(data, offset, 6);
                        offset += 6;

                        meshDevice.setName(name);
                        meshDevice.addAddress(name);
                    } else {
                        name = HexUtil.readString(data, offset, 9);
                        offset += 9;

                        meshDevice.setName(name);
                    }

                    // Only a pending rename is told about this answer; see lastEvent.
                    if (lastEvent instanceof DeviceConfigEvent) {
                        EventBus.post(CodedListEvent.withText(352658700, "name"));
                    }
                } else {
                    if (lastEvent instanceof DeviceConfigEvent) {
                        EventBus.post(CodedListEvent.withText(352658701, "name"));
                    }
                }
                break;
            }
            // 14 answers requestNodeTypeState; 98 is read with the same layout.
            case 14:
            case 98: {
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "GET_NODE_TYPE_STATE_ACK:" + HexUtil.toHex(data));
                }
                int nodeType = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                int switchStatus = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                PlugData meshDevice = findMeshDeviceById(meshID);
                if (meshDevice != null) {
                    meshDevice.setType(PlugData.getLevelValue(nodeType));
                    // On when the byte is exactly 1 or bit 7 is set; for a light the low 7 bits
                    // hold the brightness, so 0xB2 is on at 50.
                    meshDevice.setSwitchOn(switchStatus == 1 || (switchStatus & 1 << 7) != 0);

                    // brightness status
                    if (768 == meshDevice.getType()) {
                        meshDevice.setBrightness(switchStatus & ~(1 << 7));
                    }
                    // A door sensor's state is its status code: bit 1 a closed door, the high
                    // nibble a full battery (0xf3 closed and full, 0x01 open and low).
                    if (1280 == meshDevice.getType()) {
                        meshDevice.setAttr("door", (switchStatus & 1 << 1) != 0 ? "closed" : "open");
                        meshDevice.setAttr("battery", String.valueOf((switchStatus & 0xf0) != 0 ? 100 : 0));
                    }

                    run();
                }
                break;
            }
            // Light detail: bit 7 gives on, the low 7 bits the brightness, and the list is then
            // reposted.
            case 16: {
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "GET_LED_DATA_ACK:" + HexUtil.toHex(data));
                }
                PlugData meshDevice = findMeshDeviceById(meshID);
                if (meshDevice != null) {
                    int status = BleOperation.readIntLE(data, offset, 1);
                    meshDevice.setSwitchOn((status & 1 << 7) != 0);
                    meshDevice.setBrightness(status & ~(1 << 7));
                    offset += 1;
                    run();
                }
                break;
            }
            // Socket detail: a status byte, then temperature, humidity and light as 2-byte
            // little-endian values. Energy is requested next, so one detail request yields two
            // replies.
            case 18: {
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "SOCKET_TH_ACK:" + HexUtil.toHex(data));
                }
                PlugData meshDevice = findMeshDeviceById(meshID);
                if (meshDevice != null) {
                    int status = BleOperation.readIntLE(data, offset, 1);
                    offset += 1;
                    meshDevice.setSwitchOn(status == 1);
                    int t = BleOperation.readIntLE(data, offset, 2);
                    offset += 2;
                    meshDevice.setTemperature(t);
                    int h = BleOperation.readIntLE(data, offset, 2);
                    offset += 2;
                    meshDevice.setHumidity(h);
                    int l = BleOperation.readIntLE(data, offset, 2);
                    offset += 2;
                    meshDevice.setLight(l);

                    requestSocketEnergy(meshDevice);
                }
                break;
            }
            // The fields take 2 + 2 + 1 + 4 = 9 bytes from byte 3, ending at byte 11 of the
            // 15-byte frame.
            case 20: {
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "SOCKET_ELE_ACK:" + HexUtil.toHex(data));
                }
                PlugData meshDevice = findMeshDeviceById(meshID);
                if (meshDevice != null) {
                    int meshElectricity;
                    meshElectricity = BleOperation.readIntLE(data, offset, 2);
                    offset += 2;
                    meshDevice.setVoltage(meshElectricity);
                    meshElectricity = BleOperation.readIntLE(data, offset, 2);
                    offset += 2;
                    meshDevice.setCurrent(meshElectricity);
                    meshElectricity = BleOperation.readIntLE(data, offset, 1);
                    offset += 1;
                    meshDevice.setPower(meshElectricity);
                    meshElectricity = BleOperation.readIntLE(data, offset, 4);
                    offset += 4;
                    meshDevice.setEnergy(meshElectricity);

                    run();
                }
                break;
            }
            // A missing node posts 352658701 for "switch", the code
            // onEventAsync(DeviceConfigEvent) posts when no frame was sent; otherwise the returned
            // state is stored and 352658700 is posted.
            case 22: {
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "SET_SOCKET_RELAY_ACK:" + HexUtil.toHex(data));
                }
                PlugData meshDevice = findMeshDeviceById(meshID);
                if (meshDevice == null) {
                    EventBus.post(CodedListEvent.withText(352658701, "switch"));
                    break;
                }
                boolean isSetStatus = BleOperation.readIntLE(data, offset, 1) == 1;
                meshDevice.setSwitchOn(isSetStatus);
                offset += 1;
                EventBus.post(CodedListEvent.withText(352658700, "switch"));
                break;
            }
            case 24: {
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "SET_LED_ACK:" + HexUtil.toHex(data));
                }
                PlugData meshDevice = findMeshDeviceById(meshID);
                if (meshDevice == null) {
                    EventBus.post(CodedListEvent.withText(352658701, "brightness"));
                    break;
                }
                int status = BleOperation.readIntLE(data, offset, 1);
                meshDevice.setSwitchOn((status & 1 << 7) != 0);
                // Which key the result names depends on setBrightness's return value: false
                // reports "switch", true reports "brightness".
                boolean isSetStatus = meshDevice.setBrightness(status & ~(1 << 7));
                offset += 1;
                if (!isSetStatus) {
                    EventBus.post(CodedListEvent.withText(352658700, "switch"));
                } else {
                    EventBus.post(CodedListEvent.withText(352658700, "brightness"));
                }
                break;
            }
            case 26:
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "CLEAN_SOCKET_ENERGY_ACK:" + HexUtil.toHex(data));
                }
                break;
            case 28: {
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "SET_NODE_NAME_ACK:" + HexUtil.toHex(data));
                }
                PlugData meshDevice = findMeshDeviceById(meshID);
                if (meshDevice == null) {
                    EventBus.post(CodedListEvent.withText(352658701, "name"));
                    break;
                }
                meshDevice.setName(HexUtil.readString(data, offset, 9));
                offset += 9;
                EventBus.post(CodedListEvent.withText(352658700, "name"));
                break;
            }
            case 30: {
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "REBOOT_NODE_ACK:" + HexUtil.toHex(data));
                }
                int rebootStatus = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                break;
            }
            // Replaces the 12 s release timeout with a message 3 s later, carrying the frame's
            // mesh id as arg1 and the result byte as arg2. A result of 0 is then reported like a
            // timeout.
            case 32: {
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "RELEASE_NODE_ID_ACK:" + HexUtil.toHex(data));
                }
                int result = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                int releaseMeshId = BleOperation.readIntLE(data, offset, 1);
                offset += 1;

                handler.removeMessages(MSG_RELEASE);
                handler.sendMessageDelayed(Message.obtain(handler, MSG_RELEASE, meshID, result), 3000L);
                break;
            }
            case 36:
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "TIME_SET_ACK:" + HexUtil.toHex(data));
                }
                break;
            // The reply is a mask of 15 timer slots, 0 to 14. Each set bit asks for that timer and
            // each clear bit drops a cached one, so 0b101 requests timers 0 and 2 and drops 1 and
            // 3 to 14. A mask of 0 clears all timers and posts EmptyScanEvent.
            case 38: {
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "TIMING_READ_ALL_ACK:" + HexUtil.toHex(data));
                }
                int timingAll = BleOperation.readIntLE(data, offset, 2);
                offset += 2;
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "TIMING_READ_ALL_ACK timer" + timingAll);
                }
                PlugData meshDevice = findMeshDeviceById(meshID);
                if (meshDevice != null) {
                    if (timingAll == 0) {
                        meshDevice.clearTimers();
                        EventBus.post(new EmptyScanEvent());
                    } else {
                        for (int n = 0; n < 0xf; n++) {
                            if ((1 << n & timingAll) != 0) {
                                if (Log.ENABLED) {
                                    Log.verbose.print(TAG, "TIMING_READ_ALL_ACK n" + ((1 << n & timingAll) != 0));
                                }
                                requestDeviceTimer(meshDevice, n);
                            } else {
                                List<HomeTimer> timers = meshDevice.getTimers();
                                HomeTimer timer = meshDevice.findTimer(timers, n);
                                if (timer != null) {
                                    timers.remove(timer);
                                }
                            }
                        }
                    }
                }
                break;
            }
            // Seven bytes in setDeviceTimer's layout. Hours and minutes are set on today's date
            // with the current seconds; an hour of 255 stores 255L, the no-time value
            // setDeviceTimer checks for. Only the hour byte is checked for 255.
            case 40: {
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "TIMING_READ_SINGLE_ACK:" + HexUtil.toHex(data));
                }
                int execId = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                int enable = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                int startHour = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                int startMinute = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                int endHour = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                int endMinute = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                int execMask = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                PlugData meshDevice = findMeshDeviceById(meshID);
                if (meshDevice != null) {
                    Calendar beginCalendar = Calendar.getInstance();
                    beginCalendar.set(Calendar.HOUR_OF_DAY, startHour);
                    beginCalendar.set(Calendar.MINUTE, startMinute);
                    Calendar endCalendar = Calendar.getInstance();
                    endCalendar.set(Calendar.HOUR_OF_DAY, endHour);
                    endCalendar.set(Calendar.MINUTE, endMinute);

                    // getOrCreateTimer may return null; the fresh timer is then stored through
                    // setTimer.
                    HomeTimer timer = meshDevice.getOrCreateTimer(execId);
                    if (timer == null) {
                        timer = new HomeTimer(execId);
                    }
                    timer.setEnabled(enable == 1);
                    if (startHour == 255) {
                        timer.setStartTime(255L);
                    } else {
                        timer.setStartTime(beginCalendar.getTimeInMillis());
                    }
                    if (endHour == 255) {
                        timer.setEndTime(255L);
                    } else {
                        timer.setEndTime(endCalendar.getTimeInMillis());
                    }
                    timer.setFlags(execMask);

                    meshDevice.setTimer(timer);
                    EventBus.post(new EmptyScanEvent());
                }

                break;
            }
            case 42:
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "TIMING_DELETE_ACK:" + HexUtil.toHex(data));
                }
                EventBus.post(CodedListEvent.getCached(352658725));
                break;
            case 44:
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "TIMING_SET_ACK:" + HexUtil.toHex(data));
                }
                EventBus.post(CodedListEvent.getCached(352658702));
                break;
            // Delay reply in setDeviceDelay's layout (1, 4, 4 and 1 bytes), posted with the
            // frame's mesh id.
            case 46: {
                int delayType = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                int execHour = BleOperation.readIntLE(data, offset, 4);
                offset += 4;
                int execMinute = BleOperation.readIntLE(data, offset, 4);
                offset += 4;
                int isExec = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                EventBus.post(new HomeGetDelayTimerModelEvent(meshID, delayType, execHour, execMinute, isExec == 1));
                break;
            }
            case 48:
                EventBus.post(CodedListEvent.getCached(352658721));
                break;
            case 50: {
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "SCENE_SOCKET_SENSOR_READ_ACK:" + HexUtil.toHex(data));
                }
                int sn1 = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                // 255 in the mode byte means no scene, and an empty scene 0 is posted.
                if (sn1 == 255) {
                    EventBus.post(new HomeSceneCtrlEvent(new Scene(0)));
                    break;
                }
                PlugData meshDevice1 = findMeshDeviceById(meshID);
                if (meshDevice1 != null) {
                    int low = BleOperation.readIntLE(data, offset, 2);
                    offset += 2;
                    int lowEnabled = BleOperation.readIntLE(data, offset, 1);
                    offset += 1;
                    int high = BleOperation.readIntLE(data, offset, 2);
                    offset += 2;
                    int highEnabled = BleOperation.readIntLE(data, offset, 1);
                    offset += 1;
                    int active = BleOperation.readIntLE(data, offset, 1);
                    offset += 1;
                    Scene scene1 = meshDevice1.getOrCreateScene(0);
                    if (scene1 == null) {
                        scene1 = new Scene(0);
                    }
                    // Reverses setDeviceScene's scaling: mode 2 divides by 10 and every other mode
                    // by 100, so 2500 in mode 3 becomes 25. A value of 65535 leaves the stored one
                    // alone.
                    if (sn1 == 2) {
                        if (low != 65535) {
                            scene1.setSaturation(low / 10);
                        }
                        if (high != 65535) {
                            scene1.setBrightness(high / 10);
                        }
                    } else {
                        if (low != 65535) {
                            scene1.setSaturation(low / 100);
                        }
                        if (high != 65535) {
                            scene1.setBrightness(high / 100);
                        }
                    }
                    scene1.setLowerOpen(lowEnabled == 1);
                    scene1.setHigherOpen(highEnabled == 1);
                    scene1.setEnabled(active == 1);
                    scene1.setMode(sn1);
                    meshDevice1.setScene(scene1);
                    EventBus.post(new HomeSceneCtrlEvent(scene1));
                }
                break;
            }
            case 52: {
                int status = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                if (status == 1) {
                    EventBus.post(CodedListEvent.getCached(352658704));
                } else {
                    EventBus.post(CodedListEvent.getCached(352658705));
                }
                break;
            }
            case 54: {
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "GET_SOFWARE_VERSION_ACK:" + HexUtil.toHex(data));
                }
                String app = HexUtil.readString(data, offset, 4);
                offset += 4;
                String systemVersion = HexUtil.readString(data, offset, 4);
                offset += 4;
                EventBus.post(new HomeGetVersionModelEvent(app, systemVersion));
                break;
            }
            // Chart replies to requestSceneStatistics: 56 and 58 answer temperature reads 55 and
            // 57, 60 and 62 answer humidity reads 59 and 61, 64 and 66 answer light reads 63 and
            // 65, and 68, 70 and 72 answer socket-energy reads 67, 69 and 71. The true argument
            // marks the max read of each pair.
            case 56:
                Log.verbose.print(TAG, "CHART_TEMP_MAX_READ_ACK:" + HexUtil.toHex(data));
                postByteValues(data, 7, offset, meshID, 4, true);
                break;
            case 58:
                Log.verbose.print(TAG, "CHART_TEMP_MIN_READ_ACK:" + HexUtil.toHex(data));
                postByteValues(data, 7, offset, meshID, 4, false);
                break;
            case 60:
                Log.verbose.print(TAG, "CHART_RH_MAX_READ_ACK:" + HexUtil.toHex(data));
                postByteValues(data, 7, offset, meshID, 3, true);
                break;
            case 62:
                Log.verbose.print(TAG, "CHART_RH_MIN_READ_ACK:" + HexUtil.toHex(data));
                postByteValues(data, 7, offset, meshID, 3, false);
                break;
            case 64:
                Log.verbose.print(TAG, "CHART_LIGHT_MAX_READ_ACK:" + HexUtil.toHex(data));
                postByteValues(data, 7, offset, meshID, 2, true);
                break;
            case 66:
                Log.verbose.print(TAG, "CHART_LIGHT_MIN_READ_ACK:" + HexUtil.toHex(data));
                postByteValues(data, 7, offset, meshID, 2, false);
                break;
            case 68:
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "CHART_ELE_DAY6_3_READ_ACK:" + HexUtil.toHex(data));
                }
                postShortValues(data, 4, offset, meshID, 5, false);
                break;
            case 70:
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "CHART_ELE_DAY2_0_READ_ACK:" + HexUtil.toHex(data));
                }
                postShortValues(data, 3, offset, meshID, 5, false);
                break;
            case 72:
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "CHART_ELE_WEEK_READ_ACK:" + HexUtil.toHex(data));
                }
                postShortValues(data, 4, offset, meshID, 5, false);
                break;
            // Two kinds of record share this command. A first byte of 0 is the sensor's own
            // record: its 3-byte short MAC, sensor id, mesh id, group mask and route mask. Any
            // other value starts one scene record of the sensor whose id is the frame's mesh id.
            case 74: {
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "R17_MESH_READ_ACK:" + HexUtil.toHex(data));
                }
                int sn = BleOperation.readIntLE(data, offset, 1);
                offset += 1;

                if (sn == 0) {
                    String shortAddress = HexUtil.readMac(data, offset, 3);
                    offset += 3;
                    int idNo = BleOperation.readIntLE(data, offset, 1);
                    offset += 1;
                    int meshId = BleOperation.readIntLE(data, offset, 1);
                    offset += 1;
                    int groupMask = BleOperation.readIntLE(data, offset, 2);
                    offset += 2;
                    int routeMask = BleOperation.readIntLE(data, offset, 2);
                    offset += 2;

                    SensorDevice doorSensor = findSensorByShortMac(shortAddress);
                    if (doorSensor != null) {
                        // The route mask, stored as task id, is what setupDoorSensor picks free
                        // routes from; the group mask is what onEventAsync(ConfigCtrlEvent) picks
                        // free groups from.
                        doorSensor.setId(idNo);
                        doorSensor.setTaskId(routeMask);
                        doorSensor.setGroupId(groupMask);
                        doorSensor.setMeshId(meshId);
                        synchronized (lock) {
                            sensorDevices.put(doorSensor.getFirstAddress(), doorSensor);
                        }
                        EventBus.post(new HomeDeviceCtrlEvent(doorSensor));
                    }
                    break;
                }
                SensorDevice doorSensor = findSensorById(meshID);
                if (doorSensor != null) {
                    int id = BleOperation.readIntLE(data, offset, 1);
                    offset += 1;

                    int mid = BleOperation.readIntLE(data, offset, 1);
                    offset += 1;

                    int rstate = BleOperation.readIntLE(data, offset, 1);
                    offset += 1;

                    int timeHour = BleOperation.readIntLE(data, offset, 1);
                    offset += 1;

                    int timeMinute = BleOperation.readIntLE(data, offset, 1);
                    offset += 1;

                    int execHour = BleOperation.readIntLE(data, offset, 1);
                    offset += 1;

                    int execMinute = BleOperation.readIntLE(data, offset, 1);
                    offset += 1;

                    int repeat = BleOperation.readIntLE(data, offset, 1);
                    offset += 1;

                    int flags = BleOperation.readIntLE(data, offset, 1);
                    offset += 1;

                    // The low nibble is the route setupDoorSensor chose for this target, kept as
                    // the scene index; the high nibble is the group.
                    int index = id & 0x0f;

                    Scene scene = findSensorScene(doorSensor, id);
                    if (scene == null) {
                        // A new scene takes the next id, the number of scenes the sensor holds.
                        scene = new Scene(doorSensor.getSceneCount());
                        doorSensor.setScene(scene);
                    }
                    scene.setIndex(index);
                    scene.setGroupId(id >> 4);

                    Calendar beginCalendar = Calendar.getInstance();
                    beginCalendar.set(Calendar.HOUR_OF_DAY, timeHour);
                    beginCalendar.set(Calendar.MINUTE, timeMinute);
                    Calendar endCalendar = Calendar.getInstance();
                    endCalendar.set(Calendar.HOUR_OF_DAY, execHour);
                    endCalendar.set(Calendar.MINUTE, execMinute);

                    HomeTimer schedule = scene.getTimer();
                    if (schedule == null) {
                        schedule = new HomeTimer(0);
                        schedule.setStartTime(255L);
                        schedule.setEndTime(255L);
                        scene.setTimer(schedule);
                    }
                    // An hour of 255 means no time, matching setupDoorSensor's encoding.
                    if (timeHour == 255) {
                        schedule.setStartTime(255L);
                    } else {
                        schedule.setStartTime(beginCalendar.getTimeInMillis());
                    }
                    if (execHour == 255) {
                        schedule.setEndTime(255L);
                    } else {
                        schedule.setEndTime(endCalendar.getTimeInMillis());
                    }
                    schedule.setFlags(repeat);
                    scene.setTimer(schedule);

                    // State byte: on when exactly 1 or when bit 7 is set. The low 7 bits are a
                    // bulb's brightness. Flags bit 2: the scene runs when the door opens, else when it
                    // closes. 1280 marks the scene as a sensor scene.
                    scene.setOn(rstate == 1 || (rstate & 1 << 7) != 0);
                    scene.setAlert((flags & 1) != 0);
                    scene.setActive((flags & 8) != 0);
                    scene.setColor((flags & 1 << 2) != 0 ? 1 : 0);
                    scene.setMode(1280);

                    // The scene is stored back and posted only when its target node is cached; a
                    // new scene was already added to the sensor above either way.
                    PlugData meshDevice = findMeshDeviceById(mid);
                    if (meshDevice != null) {
                        // Only a bulb's state carries a brightness.
                        if (768 == meshDevice.getType()) {
                            scene.setBrightness(rstate & ~(1 << 7));
                        }
                        scene.setTargetAddress(meshDevice.getFirstAddress());
                        String redirect = meshDevice.getDeviceId();
                        HashMap<String, Integer> map = scene.getIntMap();
                        // Recording the route under the target's id lets setupDoorSensor reuse it
                        // instead of claiming a new bit.
                        map.put(redirect, index);
                        scene.setIntMap(map);
                        HashMap<String, Boolean> map1 = scene.getBoolMap();
                        if (map1 == null) {
                            map1 = new HashMap<>();
                        }
                        map1.put(redirect, (rstate == 1 || (rstate & 1 << 7) != 0));
                        scene.setBoolMap(map1);
                        doorSensor.setScene(scene);
                        synchronized (lock) {
                            sensorDevices.put(doorSensor.getFirstAddress(), doorSensor);
                        }
                        EventBus.post(new HomeDeviceCtrlEvent(doorSensor));
                    }
                }
                break;
            }
            // Setup result: statuses 0 to 3 map to four codes, and any other status posts nothing.
            case 76: {
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "R17_MESH_SETUP_ACK:" + HexUtil.toHex(data));
                }
                int sx = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                if (sx == 0) {
                    EventBus.post(CodedListEvent.getCached(352658713));
                } else if (sx == 1) {
                    EventBus.post(CodedListEvent.getCached(352658727));
                } else if (sx == 2) {
                    EventBus.post(CodedListEvent.getCached(352658728));
                } else if (sx == 3) {
                    EventBus.post(CodedListEvent.getCached(352658729));
                }
                break;
            }
            // The acks to deleteSensorGroup (78) and deleteDoorSensor (80) post the same code.
            case 78:
                EventBus.post(CodedListEvent.getCached(352658723));
                break;
            case 80:
                EventBus.post(CodedListEvent.getCached(352658723));
                break;
            // Door event: a 6-byte MAC and a type byte. Types 1 and 3 mean open and all others
            // closed; 1 also raises the alarm, 243 and 3 the warning. Example: 243 is closed with
            // a warning, 3 is open with a warning.
            case 87: {
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "R17_STATE_UPDATE:" + HexUtil.toHex(data));
                }
                String address = HexUtil.readMac(data, offset, 6);
                offset += 6;

                int type1 = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                boolean closed = !(type1 == 3 || type1 == 1);

                SensorDevice sensorDevice;
                synchronized (lock) {
                    sensorDevice = sensorDevices.get(address);
                }
                if (sensorDevice != null) {
                    sensorDevice.setAlarm(type1 == 1);
                    sensorDevice.setDoor(closed);
                    sensorDevice.setWarning(type1 == 243 || type1 == 3);
                }
                // The Home list shows the sensor's mesh node, which carries its MAC: it takes the
                // door's state too.
                setNodeAttr(address, "door", closed ? "closed" : "open");
                break;
            }
            // Add ack: the 6-byte MAC is skipped, and the node is cached under its new mesh id as
            // text, asked for its type and state, and 352658688 is posted.
            case 102: {
                HexUtil.readHex(data, offset, 6);
                offset += 6;

                int mesh_id = BleOperation.readIntLE(data, offset, 1);
                offset += 1;
                PlugData meshDevice = getOrCreateMeshDevice(routerId, String.valueOf(mesh_id));
                if (meshDevice != null) {
                    meshDevice.setMeshId(mesh_id);
                    addMeshDevice(meshDevice);
                    requestNodeTypeState(meshDevice);
                    EventBus.post(CodedListEvent.getCached(352658688));
                }
                break;
            }
            // The returned MAC is added to the node's addresses, which lets setNodeAttr match the
            // node by MAC, and is then posted.
            case 104: {
                String ret = HexUtil.readMac(data, offset, 6);
                offset += 6;
                PlugData meshDevice = findMeshDeviceById(meshID);
                if (meshDevice != null) {
                    meshDevice.addAddress(ret);
                    EventBus.post(new HomeGetMacModelEvent(ret));
                }
                break;
            }
            // Answer to setDoorSensorName; no sensor or node state is changed here.
            case 106:
                EventBus.post(CodedListEvent.withText(352658700, "name"));
                break;
            default:
                break;
        }
    }

    /**
     * A null device goes through the bound router, any other device through the router its record
     * names. Remote mode is turned off whenever a router is found. True only means the frame was
     * handed to RouterClient; false means no router was found, which callers turn into failure
     * events.
     */
    protected boolean sendToRouter(HomeDevice device, byte[] command) {
        boolean result = true;
        RouterDevice router = null;
        if (device == null) {
            router = findBoundRouter();
        } else {
            router = findRouterByMac(device.getDeviceId());
        }
        if (router != null) {
            Preferences.getInstance().setRemoteMode(false);
            sendBtCommand(router.getDeviceId(), command);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Exact key lookup under the lock; null for an empty or unknown address. It returns the cached
     * object, not a copy from getMeshDevices, so handlers that change it change the cache.
     */
    public PlugData findMeshDevice(String address) {
        PlugData pd;

        if (TextUtils.isEmpty(address)) {
            return null;
        }

        synchronized (lock) {
            pd = meshDevices.get(address);
        }

        return pd;
    }

    /**
     * Reposts a copied node list; the ack handlers call it after changing a node.
     */
    @Override
    protected void run() {
        List<PlugData> all = getMeshDevices();
        if (Log.ENABLED) {
            Log.verbose.print(TAG, "DeviceCache.devices;" + all.size());
        }
        EventBus.post(new DeviceListFlagsEvent(all, 8388608));
    }

    /**
     * Each entry is a new PlugData filled by applyFrom, so list receivers hold objects other than
     * the cached ones. The order follows the HashMap, not any device order.
     */
    public List<PlugData> getMeshDevices() {
        synchronized (lock) {
            List<PlugData> r = new ArrayList<>();
            for (Map.Entry<String, PlugData> e : meshDevices.entrySet()) {
                PlugData merge = e.getValue();
                PlugData clone = new PlugData(merge.getDeviceId());
                clone.applyFrom(merge);
                r.add(clone);
            }
            return r;
        }
    }

    /**
     * Resolves the gateway (a failure is only logged and leaves address as it was), resets the
     * detail and key-check throttles, and loads the password, then registers and posts
     * EmptyCtrlEvent2. Registering before the post lets this manager receive that event and run
     * its reset and key checks.
     */
    @Override
    public boolean onStart() {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "init:");
        }
        boolean r = super.onStart();
        try {
            address = InetAddress.getByName(DensityUtil.getGatewayHost(context));
        } catch (IOException e) {
            e.printStackTrace();
        }
        last = 0L;
        ramdom = 0L;
        shortMac = "";
        password = Preferences.getInstance().getPassword();
        EventBus.register(this);
        EventBus.post(new EmptyCtrlEvent2());
        return r;
    }

    /**
     * Closes input, output and socket, then unregisters before BleOperation's own stop. The node
     * and sensor caches are kept.
     */
    @Override
    public void onStop() {
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }

            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }

            if (socket != null) {
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "release");
                }
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        EventBus.unregister(this);
        super.onStop();
    }

    /**
     * MSG_ADD is the add timeout. MSG_RELEASE arrives either as the 12 s timeout or from ack 32:
     * arg2 0 posts 352658692; otherwise the node with mesh id arg1 is removed (255 clears all
     * nodes) and the remaining list is posted with 352658691, as it also is when the node is
     * already gone. Any other code, including another manager's, is only logged.
     */
    public void onEventAsync(HandleMessageEvent event) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "BleOnHandleMessageEvent: " + event);
        }

        switch (event.what) {
            // 添加设备超时
            case MSG_ADD:
                EventBus.post(CodedListEvent.getCached(352658690));
                break;
            // 删除设备结果
            case MSG_RELEASE:
                if (event.arg2 == 0) {
                    EventBus.post(CodedListEvent.getCached(352658692));
                } else {
                    PlugData meshDevice = findMeshDeviceById(event.arg1);
                    if (meshDevice == null) {
                        EventBus.post(CodedListEvent.withList(352658691, getMeshDevices()));
                        break;
                    } else {
                        if (event.arg1 == 255) {
                            clearMeshDevices();
                        } else {
                            removeMeshDevice(meshDevice.getMeshRouterId(), event.arg1);
                        }
                        EventBus.post(CodedListEvent.withList(352658691, getMeshDevices()));
                        break;
                    }
                }
                break;
            default:
                if (Log.ENABLED) {
                    Log.debug.error(TAG, event.toString() + ": Unknown message " + event.what);
                }
        }
    }

    /**
     * Router-relayed replies enter here; handleIncoming drops any frame that does not start with
     * 160 or 192.
     */
    public void onEventAsync(BtCommandModelEvent event) {
        if (Log.ENABLED) {
            Log.verbose.print(TAG, "BTCommandModelEvent, " + event);
        }
        handleIncoming(event.routerId, event.result);
    }

    /**
     * Scenes with a group are deleted with one frame per group; scenes without one are collected
     * into one index mask and deleted in a single frame. Example: a group-2 scene plus ungrouped
     * indexes 1 and 4 send deleteSensorGroup with 2 and deleteDoorSensor with mask 18. A missing
     * sensor record is created first, so the frames have a target.
     */
    public void onEventAsync(HomeDelSceneDoorSensorCtrlEvent event) {
        lastEvent = event;
        SensorDevice doorSensor;
        synchronized (lock) {
            doorSensor = sensorDevices.get(event.address);
            if (doorSensor == null) {
                doorSensor = new SensorDevice(event.address);
                sensorDevices.put(event.address, doorSensor);
            }
        }

        List<Scene> removeScenes = event.sensors;
        int flag = 0;
        for (int i = 0; i < removeScenes.size(); i++) {
            Scene schedule = removeScenes.get(i);
            int groupId = schedule.getGroupId();
            if (groupId > 0) {
                deleteSensorGroup(doorSensor, groupId);
            } else {
                flag |= 1 << schedule.getIndex();
            }
        }
        if (flag > 0) {
            deleteDoorSensor(doorSensor, flag);
        }
    }

    /**
     * A door sensor's new name, posted once the sensor took it (ack 106): the Home list shows the
     * sensor's mesh node, which takes the name too (as the door's state in ack 87).
     */
    public void onEventAsync(HomeStringPairCtrlEvent event) {
        setNodeAttr(event.first, "name", event.second);
    }

    /** Sets the attribute of each mesh node that carries the MAC, and posts the list again. */
    private void setNodeAttr(String address, String name, String value) {
        synchronized (lock) {
            for (PlugData node : meshDevices.values()) {
                if (node.hasAddress(address)) {
                    node.setAttr(name, value);
                }
            }
        }
        run();
    }

    /**
     * Only records the event as lastEvent.
     */
    public void onEventAsync(AddressCtrlEvent event) {
        lastEvent = event;
        SensorDevice sensorDevice = sensorDevices.get(event.address);
    }

    /**
     * ADD first posts 352658689 and then falls through to CONFIRM, which sends the add; both post
     * 352658690 when no router could take it. Other actions are ignored. The add is sent while the
     * lock is held.
     */
    public void onEventAsync(DefaultEvent event) {
        if (Log.ENABLED) {
            Log.verbose.print(TAG, "onEvent: " + event);
        }
        lastEvent = event;
        synchronized (lock) {
            switch (event.action) {
                case ADD:
                    EventBus.post(CodedListEvent.getCached(352658689));
                    // 继续执行添加
                case CONFIRM:
                    if (!addDevice(event.address)) {
                        EventBus.post(CodedListEvent.getCached(352658690));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Deletes the given timer on the node; 352658726 is posted when the device is unknown.
     */
    public void onEventAsync(CodedTextEvent p) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "BleHomeSetTimerCtrlEvent: " + p);
        }
        lastEvent = p;
        PlugData device = findMeshDevice(p.address);
        if (device != null) {
            deleteDeviceTimer(device, p.timerId);
        } else {
            EventBus.post(CodedListEvent.getCached(352658726));
        }
    }

    /**
     * Asks the node for its delay timer; nothing is posted for an unknown device.
     */
    public void onEventAsync(CommandTextEvent p) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "BleHomeSetSceneCtrlEvent: " + p);
        }
        lastEvent = p;
        PlugData meshDevice = findMeshDevice(p.address);
        if (meshDevice != null) {
            requestDeviceDelay(meshDevice);
        }
    }

    /**
     * 设置界面获取插座界面数据
     */
    public void onEventAsync(ValueCarrierEvent p) {
        // An empty value is a list request: with no nodes cached, key checks go out at most once
        // per 20 s to rebuild the list. A device address asks for its detail, throttled: with
        // refresh enabled, a request goes out when the device differs from the last one or when 12
        // s have passed. Example: plug A at 0 s sends, A again at 5 s does not, B at 6 s sends. A
        // plug (512) gets the socket detail and any other device the light detail.
        if (Log.ENABLED) {
            Log.debug.print(TAG, "HomeGetDeviceListCtrlEvent: " + p);
        }

        if (!DensityUtil.isConnected(context)) {
            Preferences.getInstance().setRemoteMode(true);
            clearMeshDevices();
        }
        lastEvent = p;
        List<PlugData> all = getMeshDevices();
        if (TextUtils.isEmpty(p.value)) {
            if (all.size() == 0 && SystemClock.elapsedRealtime() - ramdom > 20 * 1000) {
                checkAllKeys();
                ramdom = SystemClock.elapsedRealtime();
            }
        } else {
            // 获取插座详细数据

            PlugData select = findMeshDevice(p.value);
            if (select == null) {
                // An unknown address ends the request without posting the list.
                return;
            }

            // 启动界面打开插座详情页面 获取一次详情数据或者 插座连续或者间隔12s 打开插座就获取详情
            if (Preferences.getInstance().isDetailRefreshEnabled() && (null != select && !TextUtils.equals(shortMac, select.getFirstAddress()) || SystemClock.elapsedRealtime() - last > 12 * 1000) && (null != select)) {
                shortMac = select.getFirstAddress();
                last = SystemClock.elapsedRealtime();

                if (select.getType() == 512) {
                    requestSocketDetail(select);
                } else {
                    requestLedDetail(select);
                }
            }
        }

        if (Log.ENABLED) {
            Log.verbose.print(TAG, "BleHomeGetDeviceListModelEvent" + "devices" + all.size());
        }
        // The list is posted for every request that gets this far, changed or not.
        EventBus.post(new DeviceListFlagsEvent(all, 8388608));
    }

    /**
     * 获取MESH设备版本
     */
    public void onEventAsync(AddressCtrlEvent2 p) {
        // Asks the node for its firmware versions; ack 54 posts them.
        lastEvent = p;
        PlugData meshDevice = findMeshDevice(p.address);
        if (meshDevice != null) {
            requestDeviceVersion(meshDevice);
        }
    }

    /**
     * 请求读取门感器信息
     */
    public void onEventAsync(DeviceInfoCtrlEvent event) {
        // Reads the sensor's records with task id 0; the replies arrive as ack 74.
        if (Log.ENABLED) {
            Log.verbose.print(TAG, "RouterHomeGetDoorSensorCtrlEvent: " + event);
        }

        lastEvent = event;
        readDoorSensor(0, event.address, event.name, event.routerId);
    }

    /**
     * 从路由器 socket 持续读取数据
     */
    public void onEventAsync(EmptyEvent event) {
        // Blocks reading the router socket until an IOException ends the loop, passing each
        // 15-byte read to handleIncoming. The socket and router are captured under the lock and
        // read outside it, so other handlers are not held up while the loop waits.
        InputStream in = null;
        String routerId;
        try {
            synchronized (lock) {
                if (socket == null) {
                    return;
                }

                if (router == null) {
                    return;
                }
                in = socket.getInputStream();
                routerId = router.getDeviceId();
            }

            while (true) {
                byte[] readData = new byte[15];
                in.read(readData);
                if (Log.ENABLED) {
                    Log.verbose.print(TAG, "connectServerWithTCPSocket   in.read(readData)" + HexUtil.toHex(readData));
                }
                handleIncoming(routerId, readData);
            }
        } catch (IOException e) {
            e.printStackTrace();
            sendRouterKey(null);
        } finally {
            // The stream is closed on every exit from the loop.
            if (in != null) {
                try {
                    in.close();
                    in = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requests the node's MAC; ack 104 answers.
     */
    public void onEventAsync(ValueCtrlEvent p) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "RouterHomeGetMacCtrlEvent: " + p);
        }
        lastEvent = p;
        PlugData meshDevice = findMeshDevice(p.address);
        if (meshDevice != null) {
            requestMacAddress(meshDevice);
        }
    }

    /**
     * Requests the node's sensor scene; ack 50 answers.
     */
    public void onEventAsync(NameCtrlEvent p) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "RouterHomeGetSceneCheckCtrlEvent: " + p);
        }
        lastEvent = p;
        PlugData meshDevice = findMeshDevice(p.address);
        if (meshDevice != null) {
            requestSceneCheck(meshDevice);
        }
    }

    /**
     * Each chart reads a max and a min record, two requests; socket energy is read as one weekly
     * request or as two daily ones. Unknown chart types and unknown devices send nothing.
     */
    public void onEventAsync(FlaggedCtrlEvent p) {
        if (Log.ENABLED) {
            Log.verbose.print(TAG, "RouterHomeGetSceneStatisticsCtrlEvent" + p);
        }
        lastEvent = p;
        PlugData meshDevice = findMeshDevice(p.address);
        if (meshDevice != null) {
            switch (p.chartType) {
                case 2://光照
                    requestSceneStatistics(meshDevice, 63);
                    requestSceneStatistics(meshDevice, 65);
                    break;
                case 3://湿度
                    requestSceneStatistics(meshDevice, 59);
                    requestSceneStatistics(meshDevice, 61);
                    break;
                case 4://温度
                    requestSceneStatistics(meshDevice, 55);
                    requestSceneStatistics(meshDevice, 57);
                    break;
                case 5://插座电量
                    if (p.weekly) {
                        requestSceneStatistics(meshDevice, 71);
                    } else {
                        requestSceneStatistics(meshDevice, 67);
                        requestSceneStatistics(meshDevice, 69);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Requests the timer mask; ack 38 then reads each timer in it.
     */
    public void onEventAsync(LabelCtrlEvent p) {
        lastEvent = p;
        PlugData meshDevice = findMeshDevice(p.address);
        if (meshDevice != null) {
            requestAllTimers(meshDevice);
        }
    }

    /**
     * Routers are copies of the type-256 devices carrying any of the flags 0x60000. A null or
     * empty list leaves the router list as it was. Otherwise, routers missing from the new list
     * are dropped with their nodes, known routers are updated in place, and new ones are added and
     * sent a key check, which can start their online-table exchange.
     */
    public void onEventAsync(DeviceListValueEvent event) {
        List<RouterDevice> mRouters = null;
        if (event.devices != null && !event.devices.isEmpty()) {
            mRouters = new ArrayList<RouterDevice>();
            for (Iterator<HomeDevice> iterator = event.devices.iterator(); iterator.hasNext(); ) {
                HomeDevice device = iterator.next();
                if (256 == device.getType() && (device.getHighFlags() & 0x60000) != 0) {
                    mRouters.add((RouterDevice) HomeDevice.copyOf(device));
                }
            }
        }
        if (mRouters != null) {
            synchronized (lock) {
                RouterDevice router;
                for (Iterator<RouterDevice> iterator = routers.iterator(); iterator.hasNext(); ) {
                    router = iterator.next();
                    // contains uses RouterDevice.equals, so whether an old router counts as still
                    // present depends on that method.
                    if (!mRouters.contains(router)) {
                        iterator.remove();
                        removeRouter(router);
                    }
                }
                for (Iterator<RouterDevice> iterator = mRouters.iterator(); iterator.hasNext(); ) {
                    router = iterator.next();
                    RouterDevice existing = findRouterById(router.getDeviceId());
                    if (existing != null) {
                        existing.applyFrom(router);
                    } else {
                        routers.add(router);
                        sendRouterKey(router);
                    }
                }
            }
        }
    }

    /**
     * Reboots the node and posts 352658696 once a frame was attempted, even if no router took it;
     * 352658697 is posted for an unknown device.
     */
    public void onEventAsync(PasswordCtrlEvent p) {
        lastEvent = p;
        PlugData meshDevice = findMeshDevice(p.address);
        if (meshDevice != null) {
            rebootDevice(meshDevice);
            EventBus.post(CodedListEvent.getCached(352658696));
        } else {
            EventBus.post(CodedListEvent.getCached(352658697));
        }
    }

    /**
     * Full reset: clears the node cache and posts an empty list, resolves the gateway again,
     * closes the socket with a 500 ms pause, reloads the password, and sends key checks to every
     * router, so the cache is rebuilt from fresh online tables. An IOException or interrupt only
     * skips the rest of the socket step; the password and key checks still follow.
     */
    public void onEventAsync(EmptyCtrlEvent2 event) {
        try {
            clearMeshDevices();
            EventBus.post(new DeviceListFlagsEvent(new ArrayList<PlugData>(), 8388608));
            address = InetAddress.getByName(DensityUtil.getGatewayHost(context));
            if (socket != null) {
                socket.close();
                socket = null;
                Thread.sleep(500L);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        password = Preferences.getInstance().getPassword();
        checkAllKeys();
    }

    /**
     * Unbinds the node; for an unknown device it posts 352658692, the same code a release timeout
     * posts.
     */
    public void onEventAsync(DeviceCtrlEvent p) {
        lastEvent = p;
        PlugData meshDevice = findMeshDevice(p.address);
        if (meshDevice != null) {
            unbindDevice(meshDevice);
        } else {
            EventBus.post(CodedListEvent.getCached(352658692));
        }
    }

    /**
     * Resets the node and posts 352658698 whether or not a router took the frame; 352658699 is
     * posted for an unknown device.
     */
    public void onEventAsync(ModelCtrlEvent p) {
        if (Log.ENABLED) {
            Log.verbose.print(TAG, "BleHomeResetCtrlEvent" + p);
        }
        lastEvent = p;
        PlugData meshDevice = findMeshDevice(p.address);
        if (meshDevice != null) {
            resetDevice(meshDevice);
            EventBus.post(CodedListEvent.getCached(352658698));
        } else {
            EventBus.post(CodedListEvent.getCached(352658699));
        }
    }

    /**
     * For a mesh node, "switch" on a plug (512) sends the relay command, while on any other node
     * it goes through the brightness command and keeps the current brightness; "brightness" keeps
     * the current on state. A non-numeric brightness value makes Integer.valueOf throw
     * NumberFormatException.
     */
    public void onEventAsync(DeviceConfigEvent p) {
        boolean ret = false;
        int type = HomeManager.getInstance().getDeviceType(p.address);
        if (Log.ENABLED) {
            Log.debug.print(TAG, "RouterHomeSetAttributeCtrlEvent: " + p);
        }

        lastEvent = p;

        // 1280 and the sensors read by address take the sensor path, where only "name" is
        // supported. ret only tells whether a frame was sent; the device's answer arrives later as
        // an ack.
        SensorDevice meshSensor;
        synchronized (lock) {
            meshSensor = sensorDevices.get(p.address);
        }
        if (type == 1280 || meshSensor != null) {
            if (meshSensor != null) {
                switch (p.key) {
                    case "name":
                        ret = setDoorSensorName(meshSensor, p.value);
                        break;
                    default:
                        ret = false;
                        break;
                }
            } else {
                ret = false;
            }
        } else {
            PlugData meshDevice = findMeshDevice(p.address);
            if (meshDevice != null) {
                switch (p.key) {
                    case "name":
                        if (Log.ENABLED) {
                            Log.verbose.print(TAG, "KEY_ATTR_NAME");
                        }
                        ret = setDeviceName(meshDevice, p.value);
                        break;
                    case "switch":
                        if (meshDevice.getType() == 512) {
                            if (Log.ENABLED) {
                                Log.verbose.print(TAG, "controlDeviceSwitch");
                            }
                            ret = setDeviceSwitch(meshDevice, Boolean.parseBoolean(p.value));
                        } else {
                            if (Log.ENABLED) {
                                Log.verbose.print(TAG, "controlDeviceBrightness");
                            }
                            ret = setDeviceBrightness(meshDevice, Boolean.parseBoolean(p.value), meshDevice.getBrightness());
                        }
                        break;
                    case "brightness":
                        ret = setDeviceBrightness(meshDevice, meshDevice.isSwitchOn(), Integer.valueOf(p.value));
                        break;
                    default:
                        Log.debug.warn(TAG, "setAttr: Unable to set key=" + p.key + " value=" + p.value);
                        break;
                }
            } else {
                Log.AppLog.warn(TAG, "setAttr: Device not found device " + p.address);
            }
        }
        if (!ret) {
            EventBus.post(CodedListEvent.withText(352658701, p.key));
        }
    }

    /**
     * Syncs the clock of the node or, for an unknown or empty address, the bound router, with mesh
     * id 0.
     */
    public void onEventAsync(MessageCtrlEvent p) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "RouterHomeSetCurrentTimerCtrlEvent: " + p);
        }
        lastEvent = p;
        PlugData meshDevice = findMeshDevice(p.address);
        syncCurrentTime(meshDevice);
    }

    /**
     * Sends the delay; 352658722 is posted both when the device is unknown and when no router took
     * the frame.
     */
    public void onEventAsync(TimerCtrlEvent p) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "BleHomeSetSceneCtrlEvent: " + p);
        }
        lastEvent = p;
        PlugData device = findMeshDevice(p.address);
        if (device != null) {
            if (!setDeviceDelay(device, p.state, p.delayMinute, p.remainderMinute, p.isAction)) {
                EventBus.post(CodedListEvent.getCached(352658722));
            }
        } else {
            EventBus.post(CodedListEvent.getCached(352658722));
        }
    }

    /**
     * 为门感器在关联的各个插座上设置场景
     */
    public void onEventAsync(ConfigCtrlEvent p) {
        // Picks the scene's group before programming its targets. A new scene (id below 0), an
        // add, or an ungrouped scene now driving several nodes is regrouped: several targets take
        // the lowest free group from 1 to 14 in the sensor's group mask, and a single target takes
        // 0. Example: mask 0b0110 gives group 3, and the mask becomes 0b1110. Every target node is
        // then programmed with the group in the high nibble; an unknown node stops the loop and
        // leaves earlier targets programmed.
        if (Log.ENABLED) {
            Log.verbose.print(TAG, "RouterHomeSetDoorSensorCtrlEvent: " + p);
        }
        lastEvent = p;
        SensorDevice doorSensor;
        synchronized (lock) {
            doorSensor = sensorDevices.get(p.address);
        }
        if (doorSensor != null) {
            Scene scene = p.scene;
            if (scene != null) {
                PlugData meshDevice;

                HashMap<String, Boolean> switches = scene.getBoolMap();
                int id = scene.getGroupId();
                int sensors = doorSensor.getGroupId();

                if (id < 0 || p.enabled || (id == 0 && switches.size() > 1)) {
                    if (switches.size() > 1) {
                        // 分配一个空闲的分组
                        for (int n = 1; n < 0xf; n++) {
                            if ((1 << n & sensors) == 0) {
                                id = n;
                                sensors = sensors | 1 << n;
                                doorSensor.setGroupId(sensors);
                                break;
                            }
                        }
                    } else {
                        id = 0;
                    }
                }
                // An ungrouped scene that now drives more devices moves to its new group: its one
                // record leaves the sensor, and the kept scene takes the group, so the records
                // read back update it instead of listing it twice.
                if (!p.enabled && scene.getGroupId() == 0 && id > 0) {
                    Scene held = findSensorScene(doorSensor, scene.getIndex());
                    if (held != null) {
                        held.setGroupId(id);
                    }
                    deleteDoorSensor(doorSensor, 1 << scene.getIndex());
                }
                id = id << 4;
                for (Map.Entry<String, Boolean> s : switches.entrySet()) {
                    meshDevice = findMeshDevice(s.getKey());
                    if (meshDevice != null) {
                        setupDoorSensor(meshDevice, doorSensor, scene, id, p.enabled);
                    } else {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Stores the scene on the cached node before sending, so the cache holds it before ack 52
     * answers; 352658705 is posted for an unknown device.
     */
    public void onEventAsync(SettingCtrlEvent p) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "BleHomeSetSceneCtrlEvent: " + p);
        }

        lastEvent = p;
        PlugData meshDevice = findMeshDevice(p.address);
        if (meshDevice != null) {
            meshDevice.setScene(p.scene);
            setDeviceScene(meshDevice, p.scene);
        } else {
            EventBus.post(CodedListEvent.getCached(352658705));
        }
    }

    /**
     * Sends the timer to the node; 352658703 is posted for an unknown device, and ack 44 answers a
     * sent timer.
     */
    public void onEventAsync(TimerSettingCtrlEvent p) {
        if (Log.ENABLED) {
            Log.debug.print(TAG, "BleHomeSetTimerCtrlEvent: " + p);
        }
        lastEvent = p;
        PlugData meshDevice = findMeshDevice(p.address);

        if (meshDevice != null) {
            setDeviceTimer(meshDevice, p.timer);
        } else {
            EventBus.post(CodedListEvent.getCached(352658703));
        }
    }

}
