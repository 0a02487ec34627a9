/*
 * Runs the phone side of a Bluetooth LE mesh: one connected node carries framed commands for every
 * node, each node addressed by a one-byte mesh id. Scan adverts and UI requests arrive as
 * event-bus events. Handlers take lock, look devices up in devicesByAddress, and queue writes in
 * pendingWrites; each write starts only after the previous write's CharacteristicWriteEvent. Node
 * replies arrive as notifications that onMeshCharacteristicChanged parses into cached device state
 * and result events. Timeouts are Handler messages re-posted to the bus and handled under the same
 * lock. Key setup can only start once services are discovered and notifications are on.
 */
package com.meizu.router.lib.wifi.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.primitives.UnsignedBytes;
import com.meizu.router.lib.ble.BleMeshDevice;
import com.meizu.router.lib.ble.BleOperation;
import com.meizu.router.lib.constant.Confirmation;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.HomeManager;
import com.meizu.router.lib.device.HomeTimer;
import com.meizu.router.lib.device.PlugData;
import com.meizu.router.lib.device.Scene;
import com.meizu.router.lib.event.AddressNoticeEvent;
import com.meizu.router.lib.event.BleScanCtrlEvent;
import com.meizu.router.lib.event.BleScanModelEvent;
import com.meizu.router.lib.event.CodedListEvent;
import com.meizu.router.lib.event.CodedValueEvent;
import com.meizu.router.lib.event.DeviceInfoNoticeEvent;
import com.meizu.router.lib.event.DeviceInvalidEvent;
import com.meizu.router.lib.event.DeviceListFlagsEvent;
import com.meizu.router.lib.event.DeviceListStateEvent;
import com.meizu.router.lib.event.DeviceNoticeEvent;
import com.meizu.router.lib.event.EmptyModelEvent;
import com.meizu.router.lib.event.EmptyScanEvent;
import com.meizu.router.lib.event.FlaggedNoticeEvent;
import com.meizu.router.lib.event.HomeAddDeviceActionCtrlEvent;
import com.meizu.router.lib.event.HomeGetDelayTimerModelEvent;
import com.meizu.router.lib.event.HomeGetMacModelEvent;
import com.meizu.router.lib.event.HomeSceneCtrlEvent;
import com.meizu.router.lib.event.HomeSetCurrentTimerCtrlEvent;
import com.meizu.router.lib.event.KeyCtrlEvent;
import com.meizu.router.lib.event.LabelNoticeEvent;
import com.meizu.router.lib.event.ModelNoticeEvent;
import com.meizu.router.lib.event.NameNoticeEvent;
import com.meizu.router.lib.event.PasswordChangedEvent;
import com.meizu.router.lib.event.PasswordNoticeEvent;
import com.meizu.router.lib.event.RecordListChangedEvent;
import com.meizu.router.lib.event.SettingNoticeEvent;
import com.meizu.router.lib.event.HomeGetVersionModelEvent;
import com.meizu.router.lib.event.TextCtrlEvent;
import com.meizu.router.lib.event.TimerAddressEvent;
import com.meizu.router.lib.event.TimerNoticeEvent;
import com.meizu.router.lib.event.ValueNoticeEvent;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.HexUtil;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.Preferences;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * There is one shared instance, made by getInstance. onStart registers it with the EventBus, and
 * onStop unregisters it and closes the link, so events only reach it between the two. The event
 * handlers read and change devicesByAddress, connectDevice and the timeouts inside
 * synchronized(lock).
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleMeshManager extends BleOperation {
    /**
     * Handler message codes are HEAD | MSG_*. onStop clears them by looping from HEAD up to HEAD |
     * MSG_REQUEST_KEY.
     */
    private static final int HEAD = 352592384;
    /**
     * Release timeout. controlDeviceRelease arms it for 2 s with arg2 0, and the type 32 reply
     * re-arms it for 3 s with the node id in arg2.
     */
    private static final int MSG_RELEASE = 1;
    /**
     * Timeout of 12 s for the key check or key config. Reply types 2 and 5 cancel it.
     */
    private static final int MSG_ADD = 3;
    /**
     * Wait of 12 s, after service discovery, for the node to ask for a key. Reply types 0 and 3
     * cancel it; if it expires, the manager starts the key step itself.
     */
    private static final int MSG_REQUEST_KEY = 4;

    /**
     * Set once by getInstance. The adapter from the first call is kept and the arguments of later
     * calls are ignored.
     */
    private static BleMeshManager instance;

    /**
     * Client configuration descriptor. setNotification writes it to turn notifications on for
     * NOTIFY_CHAR_UUID.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Every frame goes to this service. The key config frame uses CONFIG_CHAR_UUID and every other
     * command uses DATA_CHAR_UUID; replies are read only from NOTIFY_CHAR_UUID.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("36C42049-20B5-4E0C-9BF8-944B9AD15227");
    private static final UUID CONFIG_CHAR_UUID = UUID.fromString("CC2E83E8-8C13-4DEB-81C0-D3754F5D1996");
    private static final UUID DATA_CHAR_UUID = UUID.fromString("CE3253F3-9397-4D02-8EEB-13A64A80D0E6");
    private static final UUID NOTIFY_CHAR_UUID = UUID.fromString("8AC32D3F-5CB9-4D44-BEC2-EE689169F626");

    /**
     * Maps BluetoothProfile connection states to the device's own states. The ConnectionStateEvent
     * handler falls back to DISCONNECTED for a state that is not in the map.
     */
    private static final SparseArray<BleMeshDevice.ConnectState> STATE_MAP;           //连接状态

    static {
        STATE_MAP = new SparseArray<>();
        STATE_MAP.put(BluetoothProfile.STATE_CONNECTED, BleMeshDevice.ConnectState.CONNECTED);
        STATE_MAP.put(BluetoothProfile.STATE_CONNECTING, BleMeshDevice.ConnectState.CONNECTING);
        STATE_MAP.put(BluetoothProfile.STATE_DISCONNECTED, BleMeshDevice.ConnectState.DISCONNECTED);
        STATE_MAP.put(BluetoothProfile.STATE_DISCONNECTING, BleMeshDevice.ConnectState.DISCONNECTING);
    }

    private static final DeviceFilter meshFilter = new DeviceFilter() {
        @Override
        public boolean matches(BleMeshDevice device) {
            return device != null && device.isAvailable() && device.isMesh();
        }
    };

    /**
     * A node counts as online when it is mesh, available and has a mesh id above 0.
     * disconnectLocked zeroes every id, so no node is online again until replies restore the ids.
     */
    private static final DeviceFilter onlineFilter = new DeviceFilter() {
        @Override
        public boolean matches(BleMeshDevice device) {
            return device != null && device.isMesh() && device.getMeshId() > 0 && device.isAvailable();
        }
    };
    /**
     * Scanned devices that are not mesh members yet. These are the candidates that EmptyModelEvent
     * lists for adding.
     */
    private static final DeviceFilter directFilter = new DeviceFilter() {
        @Override
        public boolean matches(BleMeshDevice device) {
            return device != null && device.isAvailable() && !device.isMesh();
        }
    };

    private final Object lock = new Object();
    /**
     * Passed to BleMeshDevice.connect for every connection attempt.
     */
    private final BluetoothAdapter adapter;

    /**
     * Read from Preferences at start, then set by PasswordChangedEvent. getPasswordBytes throws
     * while it is null or empty.
     */
    private volatile String password;
    /**
     * Addresses from the last RecordListChangedEvent. The set is replaced as a whole immutable
     * set, so a reader sees either the old set or the new one. It raises a device's score and
     * decides which scanned devices are acted on.
     */
    private volatile Set<String> allowedAddresses = ImmutableSet.of();
    /**
     * Devices keyed by a string: the scan address, the device id (through cacheDevice), or the
     * decimal mesh id for nodes learned from the online table. One device can be stored under more
     * than one key.
     */
    private final Map<String, BleMeshDevice> devicesByAddress = new HashMap<>(32);
    /**
     * Writes waiting for the link. The head is the write in flight or the next one to start.
     * writeNextCharacteristic runs again on each CharacteristicWriteEvent, because BluetoothGatt
     * accepts one outstanding write at a time.
     */
    private final Queue<PendingWrite> pendingWrites = new LinkedBlockingDeque<>();
    /**
     * Turns each timeout message into a HandleMessageEvent. The timeout is then handled off the
     * Handler's thread, under lock, in step with the other events.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            EventBus.post(new HandleMessageEvent(msg));
            return true;
        }
    });

    /**
     * The node whose gatt carries all mesh traffic. Each command handler writes through
     * connectDevice.getGatt(), and does nothing or posts a failure code while it is null.
     */
    private BleMeshDevice connectDevice;    //连接设备
    /**
     * The device whose release write was last started; its mesh id is already 0.
     */
    private BleMeshDevice releasingDevice;
    /**
     * Target of the type 200 sensor log. While it is null, those frames are parsed and then
     * discarded.
     */
    private BufferedWriter logWriter;

    /**
     * pickBestDevice prefers the higher score. The RSSI is the base, but a non-negative reading
     * counts as -200, the same as a null device. An allowed address adds 36 and the current
     * connection loses 18, so a clearly stronger node wins over the current one. Example: an
     * allowed node at -70 scores -34 and the allowed current node at -60 scores -42, so the other
     * node is picked.
     */
    private int scoreOf(BleMeshDevice device) {
        int score = -200;
        if (device != null) {
            score = device.getRssi();
            if (score >= 0) {
                score = -200;
            }
            if (allowedAddresses.contains(device.getFirstAddress())) {
                score += 36;
            }
            if (connectDevice == device) {
                score -= 18;
            }
        }
        return score;
    }

    /**
     * Returns null when gatt is null, or when the gatt has no such service or characteristic,
     * which includes before services are discovered. writeNextCharacteristic drops a write in that
     * case.
     */
    private BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, UUID uuidService, UUID uuidChar) {
        BluetoothGattCharacteristic result = null;
        if (gatt != null) {
            BluetoothGattService service = gatt.getService(uuidService);
            if (service != null) {
                result = service.getCharacteristic(uuidChar);
            }
        }
        return result;
    }

    /**
     * Searches online devices only, so an id of 0 never matches. If two devices share an id, the
     * first in HashMap order wins. The search walks the whole map each call.
     */
    private BleMeshDevice findByMeshId(int id) {
        for (BleMeshDevice device : devicesByAddress.values()) {
            if (onlineFilter.matches(device) && device.getMeshId() == id) {
                return device;
            }
        }
        Log.AppLog.e("BleMeshManager", "getDeviceByMeshIdLocked: Fail to find the device id=" + id);
        return null;
    }

    /**
     * Creates and stores an entry for any unknown key. As a result, the command handlers make a
     * record for whatever address they are given.
     */
    private BleMeshDevice getOrCreateByAddress(String address) {
        BleMeshDevice result = devicesByAddress.get(address);
        if (result == null) {
            if (Log.enabled) {
                Log.Info.d("BleMeshManager", "getDeviceByAddressLocked: " + address);
            }
            result = BleMeshDevice.forAddress(address);
            devicesByAddress.put(address, result);
        }
        return result;
    }

    // 按 [长度][类型][内容] 逐段解析广播数据
    private static ScanInfo parseAdvertisement(byte[] value) {
        // A device counts only when a type 3 segment holds 0x17, or a type 5 segment holds one
        // particular fixed value. Other type 5 values set only the mesh flag or the level type.
        boolean found = false;
        int type = -1;
        boolean mesh = false;
        if (value == null) {
            return null;
        }
        for (int i = 0; i < value.length; ) {
            int contentLength = UnsignedBytes.toInt(value[i]);
            // Stops at a zero length, or at a segment that would reach past the last index.
            // Example: length 3 at i=10 in a 14-byte array reads up to index 13 and passes; in a
            // 13-byte array 10+3 >= 13, so parsing stops.
            if (contentLength <= 0 || i + contentLength >= value.length) {
                break;
            }
            int k = i + 1;
            int segmentType = UnsignedBytes.toInt(value[k]);
            // A type 1 segment must be exactly two bytes with content 0x05; anything else ends the
            // parse, and segments after it are ignored.
            if (segmentType == 0x01) {
                if (contentLength != 0x02 || value[k + 1] != 0x05) {
                    break;
                }
            } else if (segmentType == 0x03) {
                if (contentLength != 0x03) {
                    break;
                }
                if (UnsignedBytes.toInt(value[k + 1]) == 0x17) {
                    type = PlugData.getLevelValue(3);
                    found = true;
                }
            } else if (segmentType == 0x05) {
                if (contentLength != 0x05) {
                    break;
                }
                // The four content bytes are read as one int and compared with fixed values. A
                // later segment can overwrite the type set by an earlier one.
                final int magic = readIntLE(value, k + 1, 4);
                if (-1928119664 == magic) {
                    found = true;
                } else if (-640516184 == magic) {
                    mesh = true;
                } else if (1021641446 == magic) {
                    type = PlugData.getLevelValue(0);
                } else if (1292603896 == magic) {
                    type = PlugData.getLevelValue(1);
                }
            }
            // Skips the length byte plus the content. Example: length 3 at i=0 moves to i=4.
            i += contentLength + 1;
        }
        // Returns null unless one of the two found cases matched; the mesh flag or the type alone
        // is not enough.
        return found ? new ScanInfo(null, mesh, type) : null;
    }

    public static BleMeshManager getInstance(BluetoothAdapter adapter) {
        if (instance == null) {
            synchronized (BleMeshManager.class) {
                if (instance == null) {
                    instance = new BleMeshManager(adapter);
                }
            }
        }
        return instance;
    }

    private BleMeshManager(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Never returns null. When nothing matches, the result comes from ImmutableList.of() instead
     * of a new list.
     */
    private List<BleMeshDevice> filterDevices(DeviceFilter filter) {
        List<BleMeshDevice> result = null;
        if (!devicesByAddress.isEmpty()) {
            for (BleMeshDevice device : devicesByAddress.values()) {
                if (filter.matches(device)) {
                    if (result == null) {
                        // The list is sized to the whole map, so it never grows while matches are
                        // added.
                        result = new ArrayList<>(devicesByAddress.size());
                    }
                    result.add(device);
                }
            }
        }
        return result != null ? result : ImmutableList.<BleMeshDevice>of();
    }

    /**
     * Turns notifications on locally first, then writes the client configuration descriptor. The
     * descriptor write goes straight to the gatt and not through pendingWrites. A missing
     * characteristic does nothing, and a failed local enable is logged and skips the descriptor.
     */
    private void setNotification(BluetoothGatt gatt, UUID uuidService, UUID uuidChar, boolean enabled) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(gatt, uuidService, uuidChar);
        if (characteristic == null) {
            return;
        }
        if (!gatt.setCharacteristicNotification(characteristic, enabled)) {
            Log.Info.w("BleMeshManager", "setCharacteristicNotificationLocked: fail enabled=" + enabled);
        } else {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
            if (descriptor != null) {
                descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }
    }

    //配置key
    private boolean configConnectDevice(BluetoothGatt gatt) {
        // Sends [85][1][new id][password bytes][0] on the config characteristic. The 12 s MSG_ADD
        // timeout is armed only when the write was not dropped. The node answers with type 2 from
        // the new id. getPasswordBytes throws while no password is set.
        boolean write = true;
        //设备id
        int id = calcNewIdLocked();
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "configConnectDevice: id=" + id);
        }
        // Clears any earlier timeout, so at most one MSG_ADD is pending.
        handler.removeMessages(HEAD | MSG_ADD);
        if (!writeGattValues(gatt, SERVICE_UUID, CONFIG_CHAR_UUID, frame3(85, 1, id, getPasswordBytes()))) {
            write = false;
        } else {
            //超时检测
            handler.sendEmptyMessageDelayed(HEAD | MSG_ADD, 12000L);
        }
        return write;
    }

    //释放设备
    private boolean controlDeviceRelease(BluetoothGatt gatt, int id) {
        // The 2 s timeout is armed before the write, with arg2 0. A node that never answers
        // therefore ends in the arg2 == 0 branch of the timeout handler, and a type 32 reply
        // replaces the message. While it is pending, connectLocked refuses to change the
        // connection.
        handler.removeMessages(HEAD | MSG_RELEASE);
        handler.sendEmptyMessageDelayed(HEAD | MSG_RELEASE, 2000L);
        // The frame is [id][31][0][0].
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, paddedFrame(id, 31, EMPTY_BYTES));
    }

    //删除定时
    private boolean controlDeviceDelTimer(BluetoothGatt gatt, int id, int mCurrentTimerId) {
        // Sends the two-byte timer id in a six-byte type 41 frame. The type 42 reply posts the
        // result.
        int i = 0;
        byte[] value = new byte[2];
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "controlDeviceDelTimer: id=" + id);
        }
        i = i + writeIntLE(mCurrentTimerId, value, i, 2);
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, paddedFrame(id, 41, value));
    }

    //设置延时插座
    private boolean controlDeviceDelay(BluetoothGatt gatt, int id, int mode, int id_st, int id_stw, boolean enable) {
        // The 10-byte payload is mode (1), id_st (4), id_stw (4) and enable (1), so the type 47
        // frame is 14 bytes. TimerNoticeEvent passes delayMinute as id_st and remainderMinute as
        // id_stw. The type 48 reply confirms it.
        int i = 0;
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "controlDeviceDelay: id=" + id);
        }
        byte[] value = new byte[10];
        i = i + writeIntLE(mode, value, i, 1);
        i = i + writeIntLE(id_st, value, i, 4);
        i = i + writeIntLE(id_stw, value, i, 4);
        i = i + writeIntLE(enable ? 1 : 0, value, i, 1);
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, paddedFrame(id, 47, value));
    }

    /**
     * Values are scaled up before sending: times 100 in mode 3 or 4, times 10 in mode 2, unscaled
     * in other modes. Example: saturation 45 in mode 3 goes out as 4500. The type 50 reply divides
     * the same way when read back.
     */
    private boolean controlDeviceSceneSet(BluetoothGatt gatt, int id, Scene scene) {
        int i = 0;
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "controlDeviceSceneSet: id=" + id);
        }
        int mId = scene.getSaturation();
        int mTemperature = scene.getBrightness();
        //获取场景
        final int mode = scene.getMode();
        //根据场景来修改发送的数据，65535 表示未设置
        if (mode == 4 || mode == 3) {
            if (mId != 65535) {
                mId *= 100;
            }
            if (mTemperature != 65535) {
                mTemperature *= 100;
            }
        } else if (mode == 2) {
            if (mId != 65535) {
                mId = mId * 10;
            }
            if (mTemperature != 65535) {
                mTemperature = mTemperature * 10;
            }
        }
        // Eight bytes: mode (1), saturation (2), lower flag (1), brightness (2), higher flag (1),
        // enabled (1). frame2 makes an 11-byte type 51 frame, which the node answers with type 52.
        byte[] value = new byte[8];
        //设置当前场景
        i = i + writeIntLE(mode, value, i, 1);
        i = i + writeIntLE(mId, value, i, 2);
        i = i + writeIntLE(scene.isLowerOpen() ? 1 : 0, value, i, 1);
        //色温
        i = i + writeIntLE(mTemperature, value, i, 2);
        i = i + writeIntLE(scene.isHigherOpen() ? 1 : 0, value, i, 1);
        i = i + writeIntLE(scene.isEnabled() ? 1 : 0, value, i, 1);
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, frame2(id, 51, value));
    }

    //设置定时
    private boolean controlDeviceSetTimer(BluetoothGatt gatt, int id, HomeTimer mTimer) {
        // Seven bytes: timer id, then 1 for enabled or 2 for disabled, start hour and minute, end
        // hour and minute, and action flags. A start or end time of 255 is sent as two 255 bytes.
        // Times are read in the default time zone, so 07:30 local time goes out as 7 and 30. The
        // node replies with type 44.
        int i = 0;
        if (Log.enabled) {
            Log.Debug.d("BleMeshManager", "controlDeviceSetTimer");
        }
        Calendar calendarStart = Calendar.getInstance();
        Calendar calendarEnd = Calendar.getInstance();

        long startTime = mTimer.getStartTime();
        long endTime = mTimer.getEndTime();

        byte[] value = new byte[7];
        i = i + writeIntLE(mTimer.getId(), value, i, 1);
        //开启关闭
        i = i + writeIntLE(mTimer.isEnabled() ? 1 : 2, value, i, 1);   //是否开启
        if (startTime != 255) {
            calendarStart.setTimeInMillis(startTime);
            i = i + writeIntLE(calendarStart.get(Calendar.HOUR_OF_DAY), value, i, 1);
            i = i + writeIntLE(calendarStart.get(Calendar.MINUTE), value, i, 1);
        } else {
            i = i + writeIntLE(255, value, i, 1);
            i = i + writeIntLE(255, value, i, 1);
        }

        if (endTime != 255) {
            calendarEnd.setTimeInMillis(endTime);
            i = i + writeIntLE(calendarEnd.get(Calendar.HOUR_OF_DAY), value, i, 1);
            i = i + writeIntLE(calendarEnd.get(Calendar.MINUTE), value, i, 1);
        } else {
            i = i + writeIntLE(255, value, i, 1);
            i = i + writeIntLE(255, value, i, 1);
        }

        i = i + writeIntLE(mTimer.getFlags(), value, i, 1);        //执行动作
        if (Log.enabled) {
            Log.Debug.d("BleMeshManager", "controlDeviceSetTimer data" + HexUtil.toHexString(value));
        }
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, frame2(id, 43, value));
    }

    /**
     * The name is copied into a fixed 9-byte field, and bytes past its end stay zero. The frame
     * [id][27][9 bytes][0][0] is answered by type 28, which carries the name the node stored.
     */
    private boolean controlDeviceName(BluetoothGatt gatt, int id, String name) {
        byte[] value = new byte[9];
        byte[] temp = HexUtil.toBytes(name, 9);
        System.arraycopy(temp, 0, value, 0, temp.length);
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, paddedFrame(id, 27, value));
    }

    /**
     * The state is one byte inside frame3: [id][21][1 or 0][0]. The type 22 reply reports the
     * resulting relay state.
     */
    private boolean controlDeviceSwitch(BluetoothGatt gatt, int id, boolean on) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "controlDeviceSwitch: id=" + id + (on ? " on" : " off"));
        }
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, frame3(id, 21, on ? 0x01 : 0x00, EMPTY_BYTES));
    }

    /**
     * On is packed into bit 7 over the brightness: brightness 50 with on gives 178, with off gives
     * 50. The second value byte stays 0, so the frame is [id][23][b][0][0], and type 24 replies.
     */
    private boolean controlDeviceBrightness(BluetoothGatt gatt, int id, boolean on, int brightness) {
        int i = 0;
        byte[] value = new byte[2];
        //最高位表示开关
        i = i + writeIntLE(on ? (brightness | 0x80) : brightness, value, i, 1);
        Log.Info.d("BleMeshManager", "controlDeviceBrightness: id=" + id + " on=" + on + " brightness=" + brightness);
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, frame2(id, 23, value));
    }

    /**
     * Always queues the write, then tries the head of the queue. The result is false only when
     * this write was dropped; a write that started or still waits in the queue returns true.
     */
    private boolean writeGattValues(BluetoothGatt gatt, UUID uuidService, UUID uuidChar, byte[] value) {
        if (Log.enabled) {
            Log.Debug.d("BleMeshManager", "values" + HexUtil.toHexString(value));  //发送的内容
        }
        PendingWrite write = new PendingWrite(gatt, uuidService, uuidChar, value);
        // The write joins the queue before the send attempt. A write behind one in flight
        // therefore waits and returns true, and goes out on a later CharacteristicWriteEvent.
        pendingWrites.add(write);
        writeNextCharacteristic();
        return !write.dropped;
    }

    /**
     * Parses one notification [id][type][payload]. id is the mesh id of the node the frame
     * concerns (for type 2, the newly given id), and type selects the case. The replies handled
     * here carry their request's type plus one; for example, 37 asks for all timers and 38
     * answers. Returns false for short frames, unknown types and most replies whose node is not
     * online.
     */
    private boolean onMeshCharacteristicChanged(BleMeshDevice device, byte[] value) {
        // The connected node is stored under its device id before any check, so it stays cached
        // even when the frame is bad.
        cacheDevice(device);
        if (value == null || value.length < 2) {
            Log.AppLog.e("BleMeshManager", "onMeshCharacteristicChangedLocked: invalid frame " + device);
            return false;
        }
        if (Log.enabled) {
            Log.Debug.d("BleMeshManager", "MString.toHexString(data)" + HexUtil.toHexString(value));  //返回的内容
        }
        int id = readIntLE(value, 0, 1);    //设备id
        final int type = readIntLE(value, 1, 1);   //请求类型
        if (Log.enabled) {
            Log.Debug.d("BleMeshManager", "type:" + type);
        }
        // Per-type minimum length, so every fixed offset read in the cases below lies inside the
        // frame.
        if (value.length < minFrameLength(type)) {
            Log.AppLog.e("BleMeshManager", "onMeshCharacteristicChangedLocked: short frame type=" + type + " length=" + value.length);
            return false;
        }
        switch (type) {
            // The node asks for a key. Cancelling MSG_REQUEST_KEY means key config now starts only
            // from the CONFIRM action. A node that is not being added is marked non-mesh and cut
            // off.
            case 0: {
                handler.removeMessages(HEAD | MSG_REQUEST_KEY);
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "REQUERT_KEY_ID:" + HexUtil.toHexString(value));  //返回的内容
                }
                if (device.isAdding()) {
                    EventBus.post(CodedListEvent.getCached(352658689));
                    break;
                }
                Log.AppLog.w("BleMeshManager", "onMeshCharacteristicChangedLocked: Disconnect the device that not adding.");
                device.setMesh(false);
                disconnectLocked();
                break;
            }
            // Reply to the config frame; byte 2 is 1 on success. Success makes the device a mesh
            // member under the replying id and asks that id for the online table (type 6, answered
            // by type 7). A failure while adding disconnects and posts 352658690; any other
            // failure makes the device unavailable and disconnects.
            case 2: {
                handler.removeMessages(HEAD | MSG_ADD);
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "ALLOT_KEY_ID_ACK:" + HexUtil.toHexString(value));  //返回的内容
                }
                int ack = readIntLE(value, 2, 1);
                Log.Debug.d("BleMeshManager", "ALLOT_KEY_ID_ACK ack:" + ack);
                if (ack == 1) {
                    // The reply comes from the new id, which the device keeps from now on.
                    device.setMeshId(id);
                    device.setMesh(true);
                    device.setAdding(false);
                    device.setAvailable(true);
                    refreshDevice(device);
                    getOnliveTable(connectDevice.getGatt(), id);
                    EventBus.post(CodedListEvent.withList(352658688, ImmutableList.of(device)));
                } else if (device.isAdding()) {
                    Log.AppLog.e("BleMeshManager", "onMeshCharacteristicChangedLocked: Fail to add device=" + device);
                    device.setAdding(false);
                    disconnectLocked();         //失败断开设备
                    EventBus.post(CodedListEvent.getCached(352658690));
                } else {
                    device.setAvailable(false);
                    disconnectLocked();
                }
                if (Log.enabled) {
                    Log.Info.d("BleMeshManager", "onMeshCharacteristicChangedLocked: TYPE_NOTIFY_ACK_CONFIG_KEY ack=" + ack);
                }
                break;
            }
            // The node asks to check the key it already holds. controlDeviceCheckKey then arms
            // MSG_ADD while waiting for the type 5 answer.
            case 3: {
                handler.removeMessages(HEAD | MSG_REQUEST_KEY);
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "REQUERT_CHECK_KEY:" + HexUtil.toHexString(value));  //返回的内容
                }
                controlDeviceCheckKey(connectDevice.getGatt());
                break;
            }
            // Byte 2 is the node's current mesh id, and byte 3 is 1 when the key matched. A match
            // restores the id and asks for the online table; a mismatch makes the node unavailable
            // and disconnects.
            case 5: {
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "CHECK_KEY_ACK:" + HexUtil.toHexString(value));  //返回的内容
                }
                handler.removeMessages(HEAD | MSG_ADD);
                int currentKeyId = readIntLE(value, 2, 1);
                if (readIntLE(value, 3, 1) == 1) {
                    device.setMeshId(currentKeyId);
                    device.setAvailable(true);
                    cacheDevice(device);
                    getOnliveTable(connectDevice.getGatt(), currentKeyId);
                    break;
                }
                device.setAvailable(false);
                Log.Debug.d("BleMeshManager", "disconnectLocked()12");
                disconnectLocked();
                break;
            }
            case 7: {
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "SEND_ONLIVE_TABLE:" + HexUtil.toHexString(value));  //返回的内容
                }
                final int ackType = readIntLE(value, 2, 1);
                final int currentIndex = readIntLE(value, 3, 1);
                final int nodeId = readIntLE(value, 4, 1);

                // The connected node moves from its address key to its device id key before the
                // table entry is handled.
                refreshDevice(device);
                // The new node is stored under its decimal node id until a scan gives it an
                // address. It is then asked for its name (11) and for its type and state (13),
                // which are answered by types 12 and 14.
                // The table lists the connected node too, and nodes known from an earlier link:
                // these keep the entry that already holds their id.
                BleMeshDevice destDevice = findByMeshId(nodeId);
                if (destDevice == null) destDevice = getOrCreateByAddress(String.valueOf(nodeId));
                if (destDevice == null) {
                    return false;
                }
                destDevice.setMesh(true);
                destDevice.setMeshId(nodeId);
                destDevice.setAdding(false);
                destDevice.setAvailable(true);
                cacheDevice(destDevice);

                sendCode11(connectDevice.getGatt(), nodeId);
                sendCode13(connectDevice.getGatt(), nodeId);
                break;
            }
            case 9: {
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "MODIFY_ONLIVE_TABLE:" + HexUtil.toHexString(value));  //返回的内容
                }
                int mAck = readIntLE(value, 2, 1);
                int mNodeId = readIntLE(value, 3, 1);

                // Byte 2 is 1 when a node joined, and any other value otherwise; byte 3 is the
                // node's id. A joining node is stored under its decimal id and queried like a
                // table entry. A leaving node is marked unavailable, and run() republishes the
                // online list. Both cases end with a type 10 frame to that id, unless the lookup
                // failed first.
                if (mAck == 1) {
                    BleMeshDevice bleDevice = getOrCreateByAddress(String.valueOf(mNodeId));
                    if (bleDevice == null) {
                        break;
                    }
                    bleDevice.setMesh(true);
                    bleDevice.setMeshId(mNodeId);
                    bleDevice.setAdding(false);
                    bleDevice.setAvailable(true);
                    cacheDevice(bleDevice);

                    refreshDevice(connectDevice);
                    sendCode11(connectDevice.getGatt(), mNodeId);
                    sendCode13(connectDevice.getGatt(), mNodeId);
                } else {
                    BleMeshDevice bleDevice = findByMeshId(mNodeId);
                    if (bleDevice == null) {
                        break;
                    }
                    bleDevice.setAvailable(false);
                    cacheDevice(bleDevice);
                    run();
                }
                sendCode10(connectDevice.getGatt(), mNodeId);
                break;
            }
            case 12: {
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "GET_NODE_NAME_ACK:" + HexUtil.toHexString(value));  //返回的内容
                }
                // When bytes 2-4 read as 0, bytes 5-10 are read as a MAC string. That string
                // becomes both the name and an extra address, so later lookups by MAC find the
                // node. Otherwise bytes 2-10 are the name. A result event goes out only when the
                // last command event was a DeviceInfoNoticeEvent.
                BleMeshDevice bleDevice = findByMeshId(id);
                if (bleDevice == null) {
                    if (event instanceof DeviceInfoNoticeEvent) {
                        EventBus.post(CodedListEvent.withText(352658701, "name"));
                    }
                    return false;
                }
                cacheDevice(bleDevice);
                if (readIntLE(value, 2, 3) == 0) {
                    String mName = HexUtil.toMacString(value, 5, 6);
                    bleDevice.setName(mName);
                    bleDevice.addAddress(mName);
                } else {
                    bleDevice.setName(HexUtil.decodeString(value, 2, 9));
                }
                if (event instanceof DeviceInfoNoticeEvent) {
                    EventBus.post(CodedListEvent.withText(352658700, "name"));
                }
                break;
            }
            case 14:
            case 98: {
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "GET_NODE_TYPE_STATE_ACK:" + HexUtil.toHexString(value));  //返回的内容
                }
                // Byte 2 is the node type, mapped through PlugData.getLevelValue. Byte 3 is the
                // state, which counts as on when it is 1 or has bit 7 set. For type 768 the low
                // seven bits are the brightness, since ~(~s | 0x80) equals s & 0x7F: 0xB2 gives on
                // with brightness 50. run() then republishes the online list.
                int nodeType = readIntLE(value, 2, 1);
                int state = readIntLE(value, 3, 1);
                BleMeshDevice bleDevice = findByMeshId(id);
                if (bleDevice == null) {
                    return false;
                }
                bleDevice.setType(PlugData.getLevelValue(nodeType));
                bleDevice.setSwitchOn(state == 1 || (state & 0x80) != 0);
                if (768 == bleDevice.getType()) {
                    bleDevice.setBrightness(~(~state | 0x80));     //亮度值
                }
                cacheDevice(bleDevice);
                run();
                break;
            }
            case 16: {
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "GET_LED_DATA_ACK:" + HexUtil.toHexString(value));  //返回的内容
                }
                BleMeshDevice bleDevice = findByMeshId(id);
                if (bleDevice == null) {
                    return false;
                }
                cacheDevice(bleDevice);
                // Same bit layout as the brightness command. Example: 0x32 reads as off with
                // brightness 50.
                final int mControlType = readIntLE(value, 2, 1);
                //最高位为开关，其余为亮度
                bleDevice.setSwitchOn((mControlType & 0x80) != 0);
                bleDevice.setBrightness(~(~mControlType | 0x80));           //亮度值
                break;
            }
            case 18: {
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "SOCKET_TH_ACK:" + HexUtil.toHexString(value));  //返回的内容
                }
                BleMeshDevice bleDevice = findByMeshId(id);
                if (bleDevice == null) {
                    return false;
                }
                // Byte 2 is the relay state, followed by three 2-byte readings at offsets 3, 5 and
                // 7. The electrical readings are requested next with type 19, which type 20
                // answers.
                bleDevice.setSwitchOn(readIntLE(value, 2, 1) == 1);
                bleDevice.setTemperature(readIntLE(value, 3, 2));
                bleDevice.setHumidity(readIntLE(value, 5, 2));
                bleDevice.setLight(readIntLE(value, 7, 2));
                cacheDevice(bleDevice);
                getSocketDetailExtra(connectDevice.getGatt(), id);
                break;
            }
            case 20: {
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "SOCKET_ELE_ACK:" + HexUtil.toHexString(value));  //返回的内容
                }
                BleMeshDevice bleDevice = findByMeshId(id);
                if (bleDevice == null) {
                    return false;
                }
                // Two-byte voltage at 2 and current at 4, one-byte power at 6, and four-byte
                // energy at 7. minFrameLength 11 covers the last byte, at index 10.
                bleDevice.setVoltage(readIntLE(value, 2, 2));
                bleDevice.setCurrent(readIntLE(value, 4, 2));
                bleDevice.setPower(readIntLE(value, 6, 1));
                bleDevice.setEnergy(readIntLE(value, 7, 4));
                cacheDevice(bleDevice);
                break;
            }
            case 22: {
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "SET_SOCKET_RELAY_ACK:" + HexUtil.toHexString(value));  //返回的内容
                }
                // The result event carries the key "switch", the same key that
                // DeviceInfoNoticeEvent uses when it reports a failure.
                BleMeshDevice bleDevice = findByMeshId(id);
                if (bleDevice == null) {
                    EventBus.post(CodedListEvent.withText(352658701, "switch"));
                    return false;
                }
                cacheDevice(bleDevice);
                bleDevice.setSwitchOn(readIntLE(value, 2, 1) == 1);
                EventBus.post(CodedListEvent.withText(352658700, "switch"));
                break;
            }
            case 24: {
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "SET_LED_ACK:" + HexUtil.toHexString(value));  //返回的内容
                }
                BleMeshDevice bleDevice = findByMeshId(id);
                if (bleDevice == null) {
                    EventBus.post(CodedListEvent.withText(352658701, "brightness"));
                    return false;
                }
                cacheDevice(bleDevice);
                int brightness = readIntLE(value, 2, 1);
                bleDevice.setSwitchOn((brightness & 0x80) != 0);
                // The result of setBrightness picks the key: when it returns false, the reply is
                // reported under "switch" instead of "brightness".
                if (!bleDevice.setBrightness(~(~brightness | 0x80))) {     //亮度值
                    EventBus.post(CodedListEvent.withText(352658700, "switch"));
                    break;
                }
                EventBus.post(CodedListEvent.withText(352658700, "brightness"));
                break;
            }
            case 26:
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "CLEAN_SOCKET_ENERGY_ACK:" + HexUtil.toHexString(value));  //返回的内容
                }
                break;
            case 28: {
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "SET_NODE_NAME_ACK:" + HexUtil.toHexString(value));  //返回的内容
                }
                BleMeshDevice bleDevice = findByMeshId(id);
                if (bleDevice == null) {
                    EventBus.post(CodedListEvent.withText(352658701, "name"));
                    return false;
                }
                bleDevice.setName(HexUtil.decodeString(value, 2, 9));
                cacheDevice(bleDevice);
                EventBus.post(CodedListEvent.withText(352658700, "name"));
                break;
            }
            case 30: {
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "REBOOT_NODE_ACK:" + HexUtil.toHexString(value));  //返回的内容
                }
                int mStatus = readIntLE(value, 2, 1);
                break;
            }
            case 32: {
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "RELEASE_NODE_ID_ACK:" + HexUtil.toHexString(value));  //返回的内容
                }
                // Byte 2 is the released node's id and goes into arg2; a nonzero arg2 makes the
                // timeout handler treat the release as done. The frame id goes into arg1, where
                // 255 releases every online node. The final step runs after 3 s.
                int mNodeId = readIntLE(value, 2, 1);
                int mResponse = readIntLE(value, 3, 1);
                handler.removeMessages(HEAD | MSG_RELEASE);
                handler.sendMessageDelayed(
                        Message.obtain(handler, HEAD | MSG_RELEASE, id, mNodeId), 3000L);
                break;
            }
            case 36:
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "TIME_SET_ACK:" + HexUtil.toHexString(value));  //返回的内容
                }
                break;
            case 38: {
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "TIMING_READ_ALL_ACK:" + HexUtil.toHexString(value));  //返回的内容
                }
                // The 2-byte tag has one bit per timer slot, for slots 0-14. Example: 0x0005 asks
                // for slots 0 and 2 with type 39 frames and drops the cached timers in every other
                // slot. A tag of 0 clears all timers, posts EmptyScanEvent and returns false.
                int mTimerTag = readIntLE(value, 2, 2);
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "TIMING_READ_ALL_ACK timer" + mTimerTag);
                }

                BleMeshDevice bleDevice = findByMeshId(id);
                if (bleDevice == null) {
                    return false;
                }
                if (mTimerTag == 0) {
                    bleDevice.clearTimers();
                    EventBus.post(new EmptyScanEvent());
                    return false;
                }
                //每一位表示一个定时器是否存在
                for (int slot = 0; slot < 15; slot++) {
                    if (((1 << slot) & mTimerTag) != 0) {
                        if (Log.enabled) {
                            Log.Debug.d("BleMeshManager", "TIMING_READ_ALL_ACK n" + (((1 << slot) & mTimerTag) != 0));
                        }
                        getDeviceTimer(connectDevice.getGatt(), id, slot);
                    } else {
                        List<HomeTimer> timers = bleDevice.getTimers();
                        HomeTimer homeTimer = bleDevice.findTimer(timers, slot);
                        if (homeTimer != null) {
                            timers.remove(homeTimer);
                        }
                    }
                }
                break;
            }
            case 40: {
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "TIMING_READ_SINGLE_ACK:" + HexUtil.toHexString(value));  //返回的内容
                }
                // The frame holds the timer id, on flag, start hour and minute, end hour and
                // minute, and action. An hour of 255 stores 255 as the time, as
                // controlDeviceSetTimer sends it. Any other time becomes today's date at that hour
                // and minute, in the default time zone.
                final int mTimerId = readIntLE(value, 2, 1);
                int isOn = readIntLE(value, 3, 1);
                int startHour = readIntLE(value, 4, 1);
                int startMinute = readIntLE(value, 5, 1);
                int endHour = readIntLE(value, 6, 1);
                int endMinute = readIntLE(value, 7, 1);
                int executeAction = readIntLE(value, 8, 1);
                BleMeshDevice bleMeshDevice = findByMeshId(id);
                if (bleMeshDevice == null) {
                    return false;
                }

                Calendar mStartCalendar = Calendar.getInstance();
                mStartCalendar.set(Calendar.HOUR_OF_DAY, startHour);
                mStartCalendar.set(Calendar.MINUTE, startMinute);

                Calendar mEndCalendar = Calendar.getInstance();
                mEndCalendar.set(Calendar.HOUR_OF_DAY, endHour);
                mEndCalendar.set(Calendar.MINUTE, endMinute);

                HomeTimer timer = bleMeshDevice.getOrCreateTimer(mTimerId);
                // getOrCreateTimer may return null. A fresh timer is used in that case, and
                // setTimer stores it.
                if (timer == null) {
                    timer = new HomeTimer(mTimerId);
                }
                timer.setEnabled(isOn == 1);

                if (startHour == 255) {
                    timer.setStartTime(255L);
                } else {
                    timer.setStartTime(mStartCalendar.getTimeInMillis());
                }
                if (endHour == 255) {
                    timer.setEndTime(255L);
                } else {
                    timer.setEndTime(mEndCalendar.getTimeInMillis());
                }
                timer.setFlags(executeAction);
                bleMeshDevice.setTimer(timer);
                cacheDevice(bleMeshDevice);
                EventBus.post(new EmptyScanEvent());
                break;
            }
            case 42:
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "TIMING_DELETE_ACK:" + HexUtil.toHexString(value));  //返回的内容
                }
                EventBus.post(CodedListEvent.getCached(352658725));
                break;
            case 44:
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "TIMING_SET_ACK:" + HexUtil.toHexString(value));  //返回的内容
                }
                EventBus.post(CodedListEvent.getCached(352658702));
                break;
            case 46: {
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "DELAY_READ_ACK:" + HexUtil.toHexString(value));  //返回的内容
                }
                // The fields match the delay command: mode, two 4-byte values and an enable flag.
                // The result goes straight to HomeGetDelayTimerModelEvent and is not cached.
                int mode = readIntLE(value, 2, 1);
                int startDurationTime = readIntLE(value, 3, 4);
                int waitingAllTime = readIntLE(value, 7, 4);
                int enable = readIntLE(value, 11, 1);
                EventBus.post(new HomeGetDelayTimerModelEvent(id, mode, startDurationTime, waitingAllTime, enable == 1));
                break;
            }
            case 48:
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "DELAY_SET_ACK:" + HexUtil.toHexString(value));  //返回的内容
                }
                EventBus.post(CodedListEvent.getCached(352658721));
                break;
            case 50: {
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "SCENCE_SOCKET_SENSOR_READ_ACK:" + HexUtil.toHexString(value));
                }
                final int currentTheme = readIntLE(value, 2, 1);
                // A theme byte of 255 posts a fresh Scene(0) and returns before the longer length
                // check below.
                if (currentTheme == 255) {
                    EventBus.post(new HomeSceneCtrlEvent(
                            new Scene(0)
                    ));
                    return false;
                }
                // Full scene frames read up to index 9, while minFrameLength only ensured the
                // theme byte.
                if (value.length < 10) {
                    Log.AppLog.e("BleMeshManager", "onMeshCharacteristicChangedLocked: short frame type=" + type + " length=" + value.length);
                    return false;
                }
                BleMeshDevice mDevice = findByMeshId(id);
                if (mDevice == null) {
                    return false;
                }
                int mId = readIntLE(value, 3, 2);              //场景值
                int mValueFlag = readIntLE(value, 5, 1);
                int mTemperature = readIntLE(value, 6, 2);     //色温
                int mTemperatureFlag = readIntLE(value, 8, 1);
                int mEnabled = readIntLE(value, 9, 1);

                Scene mScene = mDevice.getOrCreateScene(0);
                if (mScene == null) {
                    mScene = new Scene(0);
                }
                // Divides by 10 in mode 2 and by 100 in modes 3 and 4, and reads other modes
                // unscaled, as controlDeviceSceneSet sends them. A field of 65535 leaves
                // the cached value unchanged. Example: 4500 in mode 3 becomes 45.
                if (currentTheme == 2) {
                    //场景值
                    if (mId != 65535) {
                        mScene.setSaturation(mId / 10);
                    }
                    //色温
                    if (mTemperature != 65535) {
                        mScene.setBrightness(mTemperature / 10);
                    }
                } else if (currentTheme == 4 || currentTheme == 3) {
                    if (mId != 65535) {
                        mScene.setSaturation(mId / 100);
                    }
                    if (mTemperature != 65535) {
                        mScene.setBrightness(mTemperature / 100);
                    }
                } else {
                    if (mId != 65535) {
                        mScene.setSaturation(mId);
                    }
                    if (mTemperature != 65535) {
                        mScene.setBrightness(mTemperature);
                    }
                }
                mScene.setLowerOpen(mValueFlag == 1);
                mScene.setHigherOpen(mTemperatureFlag == 1);
                mScene.setEnabled(mEnabled == 1);
                //场景
                mScene.setMode(currentTheme);

                mDevice.setScene(mScene);

                cacheDevice(mDevice);

                EventBus.post(new HomeSceneCtrlEvent(mScene));
                break;
            }
            case 52:
                // A byte 2 of 1 posts 352658704. Any other value posts 352658705, the code
                // SettingNoticeEvent also posts when it cannot send.
                if (readIntLE(value, 2, 1) == 1) {
                    EventBus.post(CodedListEvent.getCached(352658704));
                    break;
                }
                EventBus.post(CodedListEvent.getCached(352658705));
                break;
            case 54: {
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "GET_SOFWARE_VERSION_ACK:" + HexUtil.toHexString(value));  //返回的内容
                }
                // Software version from bytes 2-5 and hardware version from bytes 6-9.
                String mVersion = HexUtil.decodeString(value, 2, 4);
                String mVersion_hardware = HexUtil.decodeString(value, 6, 4);
                EventBus.post(new HomeGetVersionModelEvent(mVersion, mVersion_hardware));
                break;
            }
            case 56:
                Log.Debug.d("BleMeshManager", "CHART_TEMP_MAX_READ_ACK:" + HexUtil.toHexString(value));
                // Replies 56-66 are the min and max chart reads that FlaggedNoticeEvent requests
                // in pairs. Each passes the chart type it was requested under (4, 3 or 2), and
                // true for the max read.
                postByteValues(value, 7, 2, id, 4, true);
                break;
            case 58:
                Log.Debug.d("BleMeshManager", "CHART_TEMP_MIN_READ_ACK:" + HexUtil.toHexString(value));
                postByteValues(value, 7, 2, id, 4, false);
                break;
            case 60:
                Log.Debug.d("BleMeshManager", "CHART_RH_MAX_READ_ACK:" + HexUtil.toHexString(value));
                postByteValues(value, 7, 2, id, 3, true);
                break;
            case 62:
                Log.Debug.d("BleMeshManager", "CHART_RH_MIN_READ_ACK:" + HexUtil.toHexString(value));
                postByteValues(value, 7, 2, id, 3, false);
                break;
            case 64:
                Log.Debug.d("BleMeshManager", "CHART_LIGHT_MAX_READ_ACK:" + HexUtil.toHexString(value));
                postByteValues(value, 7, 2, id, 2, true);
                break;
            case 66:
                Log.Debug.d("BleMeshManager", "CHART_LIGHT_MIN_READ_ACK:" + HexUtil.toHexString(value));
                postByteValues(value, 7, 2, id, 2, false);
                break;
            case 68:
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "CHART_ELE_DAY6_3_READ_ACK:" + HexUtil.toHexString(value));
                }
                // Replies 68, 70 and 72 answer chart type 5. The second argument is 4 for types 68
                // and 72 but 3 for type 70.
                postShortValues(value, 4, 2, id, 5, false);
                break;
            case 70:
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "CHART_ELE_DAY2_0_READ_ACK:" + HexUtil.toHexString(value));
                }
                postShortValues(value, 3, 2, id, 5, false);
                break;
            case 72:
                if (Log.enabled) {
                    Log.Debug.d("BleMeshManager", "CHART_ELE_WEEK_READ_ACK:" + HexUtil.toHexString(value));
                }
                postShortValues(value, 4, 2, id, 5, false);
                break;
            case 104: {
                // Bytes 2-7 as a MAC string. It becomes an extra address of the node, so lookups
                // by that MAC find it.
                String mac = HexUtil.toMacString(value, 2, 6);
                BleMeshDevice mDevice = findByMeshId(id);
                if (mDevice == null) {
                    return false;
                }
                mDevice.addAddress(mac);
                EventBus.post(new HomeGetMacModelEvent(mac));
                break;
            }
            case 200: {
                // Six 2-byte readings are written as text to logWriter when one is set. Nothing is
                // cached or posted.
                int time = readIntLE(value, 2, 2);
                int temperatureA = readIntLE(value, 4, 2);
                int humidityA = readIntLE(value, 6, 2);
                int pressureA = readIntLE(value, 8, 2);
                int temperatureB = readIntLE(value, 10, 2);
                int humidityB = readIntLE(value, 12, 2);
                if (logWriter != null) {
                    try {
                        logWriter.append("Time:").append(Integer.toString(time)).append(" A--T:").append(Integer.toString(temperatureA))
                                .append(" H:").append(Integer.toString(humidityA)).append(" P:")
                                .append(Integer.toString(pressureA)).append('\n').append(" B--T:")
                                .append(Integer.toString(temperatureB)).append(" H:").append(Integer.toString(humidityB))
                                .append('\n');
                    } catch (IOException e) {
                        Log.AppLog.e("BleMeshManager", "onMeshCharacteristicChangedLocked: Fail to write log " + e);
                    }
                }
                break;
            }
            default: {
                Log.AppLog.e("BleMeshManager", "onMeshCharacteristicChangedLocked: unknown type=" + type + " " + device);
                return false;
            }
        }
        return true;
    }

    // 各类型通知数据的最小长度
    private static int minFrameLength(int type) {
        // Each value is one past the last byte offset its case reads; for example, type 46 reads
        // byte 11, so it needs 12. Types not listed need only the id and type, which is 2 bytes.
        switch (type) {
            case 2:
            case 16:
            case 22:
            case 24:
            case 30:
            case 50:
            case 52:
                return 3;
            case 5:
            case 9:
            case 14:
            case 98:
            case 32:
            case 38:
                return 4;
            case 7:
                return 5;
            case 104:
                return 8;
            case 18:
            case 40:
                return 9;
            case 54:
                return 10;
            case 12:
            case 20:
            case 28:
                return 11;
            case 46:
                return 12;
            case 200:
                return 14;
            default:
                return 2;
        }
    }

    // [i1][i2][i3][values][0]
    private static byte[] frame3(int i1, int i2, int i3, byte[] values) {
        // The array is one byte longer than the header plus the payload, so the trailing zero
        // needs no write. Example: an empty payload gives four bytes.
        int i4 = 0;
        byte[] result = new byte[4 + values.length];
        i4 += writeIntLE(i1, result, i4, 1);
        i4 += writeIntLE(i2, result, i4, 1);
        i4 += writeIntLE(i3, result, i4, 1);
        System.arraycopy(values, 0, result, i4, values.length);
        return result;
    }

    // [i1][i2][values][0]
    private static byte[] frame2(int i1, int i2, byte[] values) {
        // Same idea with a two-byte header. Example: an empty payload gives [id][type][0].
        int i = 0;
        byte[] buffer = new byte[3 + values.length];
        i += writeIntLE(i1, buffer, i, 1);
        i += writeIntLE(i2, buffer, i, 1);
        System.arraycopy(values, 0, buffer, i, values.length);
        return buffer;
    }

    //秘钥验证
    private boolean controlDeviceCheckKey(BluetoothGatt gatt) {
        // Sends [85][4][password bytes][0] on the data characteristic, unlike key config, which
        // uses the config characteristic. It re-arms the 12 s MSG_ADD timeout for the type 5
        // answer; the timeout is armed before the frame is built.
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "controlDeviceCheckKey:" + getPasswordBytes());
        }
        handler.removeMessages(HEAD | MSG_ADD);
        handler.sendEmptyMessageDelayed(HEAD | MSG_ADD, 12000L);
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, frame2(85, 4, getPasswordBytes()));
    }

    /**
     * Sends a type 29 frame. PasswordNoticeEvent reports success once the write is queued, because
     * the type 30 reply is only logged.
     */
    private boolean controlDeviceReboot(BluetoothGatt gatt, int id) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "controlDeviceReboot: id=" + id);
        }
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, paddedFrame(id, 29, EMPTY_BYTES));
    }

    //获取统计数据
    private boolean getSocketTempMax(BluetoothGatt gatt, int id, int type) {
        // Despite the name, this sends an empty frame of whatever type it is given.
        // FlaggedNoticeEvent uses it for every chart read, types 55 to 71.
        if (Log.enabled) {
            Log.Debug.d("BleMeshManager", "getSocketTempMax: id=" + id);
        }

        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, paddedFrame(id, type, EMPTY_BYTES));
    }

    /**
     * Keeps a single connection. A pending release blocks any change. Reconnecting the same
     * DISCONNECTED device reuses its gatt while retryCount is 0 or 1. After that, or when reuse
     * fails, the old device is closed and a new connection starts with retryCount 0. Returns true
     * when a connect call succeeded, which leaves the device CONNECTING.
     */
    private boolean connectLocked(BleMeshDevice device) {
        boolean success = false;
        if (device == null) {
            if (Log.enabled) {
                Log.Info.w("BleMeshManager", "connectLocked: null");
            }
        } else if (handler.hasMessages(HEAD | MSG_RELEASE)) {
            if (Log.enabled) {
                Log.Info.d("BleMeshManager", "connectLocked: Removing device, do not change connection!");
            }
        } else {
            if (Log.enabled) {
                Log.Info.d("BleMeshManager", "connectLocked: " + device);
            }
            // Key timeouts belong to the previous link, so they are cleared before connecting.
            handler.removeMessages(HEAD | MSG_REQUEST_KEY);
            handler.removeMessages(HEAD | MSG_ADD);
            if (connectDevice == device
                    && device.getRetryCount() < 2
                    && device.getConnectState() == BleMeshDevice.ConnectState.DISCONNECTED) {
                if (Log.enabled) {
                    Log.Info.w("BleMeshManager", "connectLocked: Trying to use an existing gatt for connection.");
                }
                if (connectDevice.connect(adapter)) {
                    device.setRetryCount(device.getRetryCount() + 1);
                    device.setConnectState(BleMeshDevice.ConnectState.CONNECTING);
                    return true;
                }
            }

            // This is also reached when reuse failed; the same device is then closed and connected
            // again from scratch.
            if (connectDevice != null) {
                if (Log.enabled) {
                    Log.Info.d("BleMeshManager", "connectLocked:mConnectDevice");
                }
                connectDevice.close();
                connectDevice = null;
            }

            if (Log.enabled) {
                Log.Info.d("BleMeshManager", "connectLocked: Trying to create a new connection.");
            }
            connectDevice = device;

            if (connectDevice.connect(adapter)) {
                device.setRetryCount(0);
                device.setConnectState(BleMeshDevice.ConnectState.CONNECTING);
                success = true;
            }
        }
        return success;
    }

    // [id][type][values][0][0]
    private static byte[] paddedFrame(int id, int type, byte[] values) {
        // Two zero bytes follow the payload, because the array is four bytes longer than the
        // payload and only id and type are written. pad is 0, so writing starts at index 0.
        final int pad = 0;
        byte[] result = new byte[4 + values.length];
        int i = pad;
        i += writeIntLE(id, result, i, 1);
        i += writeIntLE(type, result, i, 1);
        System.arraycopy(values, 0, result, i, values.length);
        return result;
    }

    private void cacheDevice(BleMeshDevice device) {
        // Keyed by device id, which can differ from the scan address or mesh-id string the device
        // was created under. One device can therefore sit under two keys.
        devicesByAddress.put(device.getDeviceId(), device);
    }

    private boolean controlDeviceResetAde(BluetoothGatt gatt, int id) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "controlDeviceResetAde: id=" + id);
        }
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, paddedFrame(id, 25, EMPTY_BYTES));
    }

    //获取单个定时器
    private boolean getDeviceTimer(BluetoothGatt gatt, int id, int number) {
        // Sends a type 39 frame with the slot number, once for each set bit of a type 38 reply.
        // Type 40 answers it.
        if (Log.enabled) {
            Log.Debug.d("BleMeshManager", "getDeviceTimer no:" + number);
        }
        int i = 0;
        byte[] value = new byte[1];
        i = i + writeIntLE(number, value, i, 1);
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, frame2(id, 39, value));
    }

    /**
     * Moves a device stored under its first address to its device id. The getOrCreateByAddress
     * call may make a placeholder under the id, which cacheDevice then overwrites with the device
     * itself.
     */
    private void refreshDevice(BleMeshDevice device) {
        final String address = device.getFirstAddress();
        if (devicesByAddress.containsKey(address)) {
            devicesByAddress.remove(address);
            getOrCreateByAddress(device.getDeviceId());
        }
        cacheDevice(device);
    }

    //时间设置
    private boolean controlDeviceCurrentTime(BluetoothGatt gatt, int id) {
        // Sends the hour, minute, second and weekday. Calendar counts Sunday as 1, so subtracting
        // 1 sends 0-6 with Sunday as 0; a Wednesday goes out as 3. The type 36 reply is only
        // logged.
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "controlDeviceCurrentTime: id=" + id);
        }
        int i = 0;
        Calendar calendar = Calendar.getInstance();
        byte[] value = new byte[4];
        i = i + writeIntLE(calendar.get(Calendar.HOUR_OF_DAY), value, i, 1);
        i = i + writeIntLE(calendar.get(Calendar.MINUTE), value, i, 1);
        i = i + writeIntLE(calendar.get(Calendar.SECOND), value, i, 1);
        i = i + writeIntLE(calendar.get(Calendar.DAY_OF_WEEK) - 1, value, i, 1);
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, frame2(id, 35, value));
    }

    /**
     * Picks the mesh, available device with the highest scoreOf. The starting null scores -200 and
     * only a strictly higher score replaces it, so a device scoring -200 or lower is never chosen.
     * On a tie, the first device in HashMap order stays.
     */
    private BleMeshDevice pickBestDevice() {
        BleMeshDevice device = null;
        for (BleMeshDevice currentDevice : devicesByAddress.values()) {
            if (currentDevice.isMesh() && currentDevice.isAvailable()
                    && scoreOf(device) < scoreOf(currentDevice)) {
                device = currentDevice;
            }
        }
        if (device != null) {
            if (Log.enabled) {
                Log.Debug.d("BleMeshManager", "device.getAddress()" + device.getFirstAddress());
            }
        }
        return device;
    }

    private boolean getSocketDetailDate(BluetoothGatt gatt, int id) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "getSocketDetailDate: id=" + id);
        }
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, paddedFrame(id, 17, EMPTY_BYTES));
    }

    /**
     * With no candidate, posts BleScanCtrlEvent(NO) and returns false. Otherwise returns the
     * result of connectLocked.
     */
    private boolean connectBestMesh() {
        BleMeshDevice device = pickBestDevice();
        if (Log.enabled && device != null) {
            Log.Info.d("BleMeshManager", "connectBestMeshLocked: device=" + device);
        }
        boolean result;
        if (device == null) {
            EventBus.post(new BleScanCtrlEvent(Confirmation.NO));
            result = false;
        } else {
            if (Log.enabled) {
                Log.Debug.d("BleMeshManager", "device.getDeviceId()" + device.getDeviceId());
            }
            result = connectLocked(device);
        }
        return result;
    }

    /**
     * Sends a type 19 frame after each type 18 reply. Type 20 answers it.
     */
    private boolean getSocketDetailExtra(BluetoothGatt gatt, int id) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "getSocketDetailDate: id=" + id);
        }
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, paddedFrame(id, 19, EMPTY_BYTES));
    }

    /**
     * Marks the link DISCONNECTING before the state event arrives, so the disconnect branch of the
     * ConnectionStateEvent handler does not reconnect on its own. Zeroing every mesh id empties
     * the online list until key checks and table replies set ids again. Returns true in every
     * case.
     */
    private boolean disconnectLocked() {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "disconnectLocked:");
        }
        if (connectDevice != null) {
            connectDevice.disconnect();
            connectDevice.setConnectState(BleMeshDevice.ConnectState.DISCONNECTING);
        }

        for (BleMeshDevice device : devicesByAddress.values()) {
            device.setMeshId(0);
        }
        return true;
    }

    /**
     * Sends a type 15 frame. Type 16 answers it with the on bit and brightness.
     */
    private boolean getLedDetailData(BluetoothGatt gatt, int id) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "getLedDetailDate: id=" + id);
        }
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID,
                paddedFrame(id, 15, EMPTY_BYTES));
    }

    /**
     * Sends a type 6 frame to the node. Each listed node comes back as a type 7 frame.
     */
    private boolean getOnliveTable(BluetoothGatt gatt, int id) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "getOnliveTable: id=" + id);
        }
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, frame2(id, 6, EMPTY_BYTES));
    }

    //获取密码的字节码
    private byte[] getPasswordBytes() {
        // Throws RuntimeException while the password is null or empty. The exception propagates
        // out of configConnectDevice and controlDeviceCheckKey to the event handler that called
        // them.
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "getPasswordByteArrayLocked");
        }
        if (TextUtils.isEmpty(password)) {
            throw new RuntimeException("getPasswordByteArrayLocked: password is empty");
        }
        return HexUtil.toBytes(password, 4);
    }

    //写入队列中的下一个请求
    private boolean writeNextCharacteristic() {
        // Sends the head of the queue. A missing or non-writable characteristic is dropped and
        // false is returned. A write that cannot start stays at the head for the next call while
        // connectDevice's link is up on its gatt; otherwise it is dropped and the next one is
        // tried. An empty queue returns true.
        PendingWrite pendingWrite = pendingWrites.peek();
        boolean success = true;
        if (pendingWrite != null) {
            BluetoothGattCharacteristic characteristic = findCharacteristic(pendingWrite.gatt,
                    pendingWrite.serviceUuid, pendingWrite.characteristicUuid);
            // A characteristic without either write property can never be written, so its write is
            // dropped at once without trying the next one.
            if (characteristic == null
                    || (characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
                pendingWrites.remove();
                pendingWrite.dropped = true;
                success = false;
            } else if (characteristic.setValue(pendingWrite.value)
                    && pendingWrite.gatt.writeCharacteristic(characteristic)) {
                pendingWrites.remove();
            } else {
                success = false;
                Log.Info.w("BleMeshManager", "writeGattCharacteristicValueLocked: fail uuidService=" + pendingWrite.serviceUuid +
                        " uuidChar=" + pendingWrite.characteristicUuid +
                        " values=" + HexUtil.toHexString(pendingWrite.value));
                // A failed start on connectDevice's live gatt, once services are discovered, is
                // retried on the next CharacteristicWriteEvent. Any other failed start is dropped,
                // and the next head is tried at once.
                if (connectDevice == null || connectDevice.getGatt() != pendingWrite.gatt
                        || connectDevice.getConnectState() != BleMeshDevice.ConnectState.SERVICES_DISCOVERED) {
                    pendingWrites.remove();
                    pendingWrite.dropped = true;
                    writeNextCharacteristic();
                }
            }
        }
        return success;
    }

    private boolean getDeviceVersion(BluetoothGatt gatt, int id) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "getDeviceVersion: id=" + id);
        }
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, frame2(id, 53, EMPTY_BYTES));
    }

    //随机获取可用的秘钥id
    private int calcNewIdLocked() {
        // Get all devices on the network.
        final List<BleMeshDevice> devices = filterDevices(onlineFilter);
        // Gather all the used ids.
        final SparseBooleanArray usedIds = new SparseBooleanArray(devices.size());
        for (BleMeshDevice device : devices) {
            usedIds.put(device.getMeshId(), true);
        }
        // Add all the plug ids.
        for (PlugData plugData : WifiBleManager.getInstance().getMeshDevices()) {
            usedIds.put(plugData.getMeshId(), true);
        }
        // Calculate the number of remaining ids.
        final int remaining = 249 - usedIds.size();
        if (remaining > 0) {
            // Generate a pseudo-random ID.
            int validPos = (int) (remaining * Math.random());
            Log.Debug.d("BleMeshManager", "validPos" + validPos);
            int validI = 0;
            // Walks ids 1-249 and returns the validPos-th free one. Example: with ids 1, 2 and 5
            // used, remaining is 246; a validPos of 2 skips free ids 3 and 4 and returns 6.
            // Returns 0 when no id is free.
            for (int i = 1; i < 250; ++i) {
                if (!usedIds.get(i, false)) {
                    if (validPos == validI) {
                        return i;
                    }
                    ++validI;
                }
            }
        }
        Log.AppLog.e("BleMeshManager", "calcNewIdLocked: full!!!");
        return 0;
    }

    /**
     * Empty padded frame [id][11][0][0].
     */
    private boolean sendCode11(BluetoothGatt gatt, int id) {
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, paddedFrame(id, 11, EMPTY_BYTES));
    }

    private boolean sendCode13(BluetoothGatt gatt, int id) {
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, paddedFrame(id, 13, EMPTY_BYTES));
    }

    /**
     * Sent after each type 9 report, with the node id and no payload: [id][10][0].
     */
    private boolean sendCode10(BluetoothGatt gatt, int id) {
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, frame2(id, 10, EMPTY_BYTES));
    }

    /**
     * Sends a type 49 frame. Type 50 carries the scene back and is scaled down there.
     */
    private boolean getSceneCheck(BluetoothGatt gatt, int id) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "getSceneCheck: id=" + id);
        }
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, frame2(id, 49, EMPTY_BYTES));
    }

    /**
     * Sends a type 37 frame. The type 38 slot mask that answers it fans out into one type 39 read
     * per set slot.
     */
    private boolean getDeviceTimerAll(BluetoothGatt gatt, int id) {
        if (Log.enabled) {
            Log.Debug.d("BleMeshManager", "getDeviceTimerAll id:" + id);
        }
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, frame2(id, 37, EMPTY_BYTES));
    }

    /**
     * Sends a type 45 frame. Type 46 answers it, and the result is posted as
     * HomeGetDelayTimerModelEvent.
     */
    private boolean getDeviceDelay(BluetoothGatt gatt, int id) {
        if (Log.enabled) {
            Log.Debug.d("BleMeshManager", "getDeviceDelay id:" + id);
        }
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, frame2(id, 45, EMPTY_BYTES));
    }

    //获取设备的mac地址
    private boolean getDeviceMac(BluetoothGatt gatt, int id) {
        // Sends a type 103 frame. Type 104 answers it.
        return writeGattValues(gatt, SERVICE_UUID, DATA_CHAR_UUID, frame2(id, 103, EMPTY_BYTES));
    }

    /**
     * Posts the online list. The type 9 and 14 replies call it so listeners see node changes. Java
     * monitors are reentrant, so callers that already hold lock do not block here.
     */
    @Override
    protected void run() {
        List<BleMeshDevice> devices;
        synchronized (lock) {
            devices = filterDevices(onlineFilter);
        }
        EventBus.post(new DeviceListFlagsEvent(devices, 1048576));
    }

    public int calcNewId() {
        return calcNewIdLocked();
    }

    /**
     * connectLocked with a null connectDevice only logs, so the first start connects nothing. A
     * later start tries the device kept from before.
     */
    @Override
    public boolean onStart() {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "init:");
        }
        boolean ready = super.onStart();
        synchronized (lock) {
            connectLocked(connectDevice);
            // Read here, since the sticky PasswordChangedEvent may be posted before this
            // registers; later changes still come as events.
            password = Preferences.getInstance().getNetworkPassword();
        }
        EventBus.register(this);
        return ready;
    }

    @Override
    public void onStop() {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "release:");
        }
        synchronized (lock) {
            EventBus.unregister(this);
            // KeyCtrlEvent sends detail requests only while Preferences.isEnabled() is true.
            Preferences.getInstance().setEnabled(false);
            if (connectDevice != null) {
                connectDevice.close();
            }
            // HEAD's low bits are clear, so HEAD | n equals HEAD + n for these n, and this range
            // covers all three message codes.
            for (int i = HEAD; i <= (HEAD | MSG_REQUEST_KEY); ++i) {
                handler.removeMessages(i);
            }
            super.onStop();
        }
    }

    /**
     * A null or empty list clears the set. After that, no scanned device gets the allowed bonus or
     * triggers a connect.
     */
    public void onEvent(RecordListChangedEvent event) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "onEvent: " + event);
        }
        synchronized (lock) {
            if (event.recordList != null && !event.recordList.isEmpty()) {
                allowedAddresses = ImmutableSet.copyOf(event.recordList);
            } else {
                allowedAddresses = ImmutableSet.of();
            }
        }
    }

    /**
     * Timeouts land here one at a time under lock, so they cannot interleave with a notification
     * being parsed.
     */
    public void onEventAsync(HandleMessageEvent event) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "onEvent: " + event);
        }
        synchronized (lock) {
            switch (event.what) {
                case HEAD | MSG_RELEASE:
                    // arg2 holds the node id from a type 32 reply. The first, 2 s message has arg2
                    // 0 and ends in code 352658692.
                    if (event.arg2 != 0) {
                        ArrayList<BleMeshDevice> notifyList = new ArrayList<>();
                        // A frame id of 255 releases every online node at once.
                        if (event.arg1 == 255) {
                            final List<BleMeshDevice> devices = filterDevices(onlineFilter);
                            for (BleMeshDevice device : devices) {
                                device.setMesh(false);
                                notifyList.add(device);
                            }
                        } else {
                            // releasingDevice covers the usual case: its mesh id was zeroed when
                            // the release started, so findByMeshId cannot find it.
                            BleMeshDevice device = findByMeshId(event.arg1);
                            if (device == null) {
                                device = releasingDevice;
                            }
                            if (device != null) {
                                device.setMesh(false);
                                notifyList.add(device);
                            }
                        }
                        disconnectLocked();
                        //设备已移除
                        EventBus.post(CodedListEvent.withList(352658691, notifyList));
                    } else {
                        EventBus.post(CodedListEvent.getCached(352658692));
                    }
                    // Cleared in both branches, so a later release starts fresh.
                    releasingDevice = null;
                    break;
                // No type 2 or type 5 reply arrived in time. An adding device fails as in a failed
                // config, any other device becomes unavailable, and both cases disconnect.
                case HEAD | MSG_ADD: {
                    if (Log.enabled) {
                        Log.Info.w("BleMeshManager", "Check or config key timeout: " + connectDevice);
                    }
                    if (connectDevice != null) {
                        if (connectDevice.isAdding()) {
                            //添加失败
                            connectDevice.setAdding(false);
                            disconnectLocked();
                            EventBus.post(CodedListEvent.getCached(352658690));
                        } else {
                            connectDevice.setAvailable(false);
                            disconnectLocked();
                        }
                    }
                    break;
                }
                // No key request arrived in time. The manager starts config or check itself on the
                // gatt carried in obj, and that step then arms MSG_ADD.
                case HEAD | MSG_REQUEST_KEY: {
                    if (Log.enabled) {
                        Log.Info.w("BleMeshManager", "Wait for check or config request timeout: " + connectDevice);
                    }
                    if (connectDevice != null) {
                        if (connectDevice.isAdding()) {
                            configConnectDevice((BluetoothGatt) event.obj);
                        } else {
                            controlDeviceCheckKey((BluetoothGatt) event.obj);
                        }
                    }
                    break;
                }
                default:
                    if (Log.enabled) {
                        Log.Info.w("BleMeshManager", event.toString() + ": Unknown message " + event.what);
                    }
                    break;
            }
        }
    }

    //接收数据
    public void onEventAsync(BleMeshDevice.CharacteristicChangedEvent event) {
        if (Log.enabled) {
            Log.Debug.d("BleMeshManager", "MStringGattOnCharacteristicChangedEvent" + HexUtil.toHexString(event.value));
        }
        // Only the notify characteristic carries frames; other changed characteristics are
        // ignored.
        if (NOTIFY_CHAR_UUID.equals(event.uuid)) {
            synchronized (lock) {
                BleMeshManager.this.onMeshCharacteristicChanged(event.device, event.value);
            }
        }
    }

    //发送数据结果
    public void onEventAsync(BleMeshDevice.CharacteristicWriteEvent event) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "onEvent: " + event);
        }
        // Each finished write frees the gatt for the next queued one. The write's status is not
        // looked at.
        synchronized (lock) {
            BleMeshManager.this.writeNextCharacteristic();
        }
    }

    public void onEventAsync(BleMeshDevice.ConnectionStateEvent event) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "GattOnConnectionStateChangeEvent: " + event.toString());
        }
        synchronized (lock) {
            // A successful update that is not a disconnect records the state. CONNECTED starts
            // service discovery, and failing to start it tears the link down.
            if (event.status == BluetoothGatt.GATT_SUCCESS && event.newState != BluetoothGatt.STATE_DISCONNECTED) {
                event.device.setConnectState(STATE_MAP.get(event.newState,
                        BleMeshDevice.ConnectState.DISCONNECTED));
                if (event.newState == BluetoothGatt.STATE_CONNECTED) {
                    final BluetoothGatt gatt = event.device.getGatt();
                    if (gatt == null || !gatt.discoverServices()) {
                        disconnectLocked();
                    }
                }
            } else {
                //设备断开连接
                final BleMeshDevice.ConnectState lastState = event.device.getConnectState();
                event.device.setConnectState(BleMeshDevice.ConnectState.DISCONNECTED);
                if (event.device.isAdding()) {
                    event.device.setAdding(false);
                    EventBus.post(CodedListEvent.getCached(352658690));
                }
                // A lastState of DISCONNECTING means disconnectLocked caused the drop, so there is
                // no reconnect. Any other drop tries the best mesh node again.
                if (lastState != BleMeshDevice.ConnectState.DISCONNECTING) {
                    connectBestMesh();
                }
            }
        }
    }

    public void onEventAsync(BleMeshDevice.ServicesDiscoveredEvent event) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "onEvent: " + event);
        }
        synchronized (lock) {
            // Success resets retries, turns notifications on and waits 12 s for the node's type 0
            // or type 3 request.
            if (event.status == BluetoothGatt.GATT_SUCCESS) {
                event.device.setRetryCount(0);
                event.device.setConnectState(BleMeshDevice.ConnectState.SERVICES_DISCOVERED);
                setNotification(event.device.getGatt(), SERVICE_UUID, NOTIFY_CHAR_UUID, true);
                handler.removeMessages(HEAD | MSG_REQUEST_KEY);
                // The gatt goes along, for the handler starts key setup on it.
                handler.sendMessageDelayed(Message.obtain(handler, HEAD | MSG_REQUEST_KEY,
                        event.device.getGatt()), 12000L);
            } else if (event.device.isAdding()) {
                // Failed discovery is reported only for a device being added; other devices are
                // left as they are.
                event.device.setAdding(false);
                // 提示失败信息
                EventBus.post(CodedListEvent.getCached(352658690));
            }
        }
    }

    public void onEventAsync(BleScanModelEvent event) {
        // Unrecognised adverts (null) and an info.type of 0x500 are ignored. A matching advert
        // refreshes the record's mesh flag, type and RSSI.
        final ScanInfo info = parseAdvertisement(event.data);
        if (info != null && info.type != 0x500) {
            if (Log.enabled) {
                Log.Info.d("BleMeshManager", "BleScanModelEvent: " + event + "info.mesh" + info.mesh + "info.type" + info.type);
            }
            synchronized (lock) {
                String address = event.device.getAddress();
                BleMeshDevice bleMeshDevice = getOrCreateByAddress(address);
                // Adverts carry no name (info.name is null): the name from the node stays.
                if (info.name != null) bleMeshDevice.setName(info.name);
                bleMeshDevice.setMesh(info.mesh);
                bleMeshDevice.setType(info.type);
                bleMeshDevice.setRssi(event.rssi);
                cacheDevice(bleMeshDevice);

                // Only allowed addresses act further. A mesh advert reconnects when the last
                // command event was a KeyCtrlEvent and the current link fails KeyCtrlEvent's own
                // test, minus its refresh clause. A non-mesh advert posts DeviceInvalidEvent.
                if (allowedAddresses.contains(address)) {
                    if (info.mesh) {
                        if (this.event instanceof KeyCtrlEvent
                                && (connectDevice == null
                                || !connectDevice.isAvailable()
                                || (!connectDevice.isAdding() && !connectDevice.isMesh())
                                || connectDevice.getConnectState() == BleMeshDevice.ConnectState.DISCONNECTED)) {
                            Log.Debug.d("BleMeshManager", "connectBestMeshLocked()2");
                            connectBestMesh();
                        }
                    } else {
                        EventBus.post(new DeviceInvalidEvent(address));
                    }
                }
            }
        }
    }

    public void onEventAsync(HomeSetCurrentTimerCtrlEvent event) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "onEvent: " + event);
        }
        // The last command event is kept in event. The type 12 reply and the scan handler test its
        // class to decide what to do.
        this.event = event;
        synchronized (lock) {
            BleMeshDevice bleMeshDevice = getOrCreateByAddress(event.address);
            if (connectDevice != null && bleMeshDevice != null) {
                controlDeviceCurrentTime(
                        connectDevice.getGatt(),
                        bleMeshDevice.getMeshId());
            }
        }
    }

    public void onEventAsync(CodedValueEvent event) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "BleHomeDelTimerCtrlEvent: " + event);
        }
        // Deletes one timer. Without a link, posts 352658726 at once; otherwise the type 42 reply
        // posts the result.
        this.event = event;
        synchronized (lock) {
            BleMeshDevice bleMeshDevice = getOrCreateByAddress(event.address);
            if (connectDevice != null && bleMeshDevice != null) {
                controlDeviceDelTimer(
                        connectDevice.getGatt(),
                        bleMeshDevice.getMeshId(),
                        event.timerId);
            } else {
                EventBus.post(CodedListEvent.getCached(352658726));
            }
        }
    }

    public void onEventAsync(TextCtrlEvent event) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "BleHomeSetSceneCtrlEvent: " + event);
        }
        // Despite the event class, this reads the delay settings (type 45).
        this.event = event;
        synchronized (lock) {
            BleMeshDevice bleMeshDevice = getOrCreateByAddress(event.address);
            if (connectDevice != null && bleMeshDevice != null) {
                getDeviceDelay(
                        connectDevice.getGatt(),
                        bleMeshDevice.getMeshId());
            }
        }
    }

    public void onEventAsync(AddressNoticeEvent event) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "onEvent: " + event);
        }
        // Reads the node's versions with type 53; the type 54 reply posts them.
        this.event = event;
        synchronized (lock) {
            BleMeshDevice bleMeshDevice = getOrCreateByAddress(event.address);
            if (connectDevice != null && bleMeshDevice != null) {
                getDeviceVersion(
                        connectDevice.getGatt(),
                        bleMeshDevice.getMeshId());
            }
        }
    }

    //获取MAC地址
    public void onEventAsync(ValueNoticeEvent event) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "RouterHomeGetMacCtrlEvent: " + event);
        }
        // The type 104 reply adds the MAC as an address of the node.
        this.event = event;
        synchronized (lock) {
            BleMeshDevice bleMeshDevice = getOrCreateByAddress(event.address);
            if (connectDevice != null && bleMeshDevice != null) {
                getDeviceMac(connectDevice.getGatt(), bleMeshDevice.getMeshId());
            }
        }
    }

    public void onEventAsync(LabelNoticeEvent event) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "onEvent: " + event);
        }
        // Reads all timers; the type 38 case expands the answer.
        this.event = event;
        synchronized (lock) {
            BleMeshDevice bleMeshDevice = getOrCreateByAddress(event.address);
            if (connectDevice != null && bleMeshDevice != null) {
                getDeviceTimerAll(
                        connectDevice.getGatt(),
                        bleMeshDevice.getMeshId());
            }
        }
    }

    public void onEventAsync(FlaggedNoticeEvent event) {
        if (Log.enabled) {
            Log.Debug.d("BleMeshManager", "BleHomeGetSceneStatisticsCtrlEvent" + event);
        }
        // Each chart type asks for two reads, or one weekly read for type 5. The second write
        // waits in pendingWrites until the first finishes. Unknown chart types send nothing and
        // post nothing.
        this.event = event;
        synchronized (lock) {
            BleMeshDevice bleMeshDevice = getOrCreateByAddress(event.address);
            if (connectDevice != null && bleMeshDevice != null) {
                switch (event.chartType) {
                    case 2:
                        getSocketTempMax(connectDevice.getGatt(), bleMeshDevice.getMeshId(), 63);
                        getSocketTempMax(connectDevice.getGatt(), bleMeshDevice.getMeshId(), 65);
                        break;
                    case 3:
                        getSocketTempMax(connectDevice.getGatt(), bleMeshDevice.getMeshId(), 59);
                        getSocketTempMax(connectDevice.getGatt(), bleMeshDevice.getMeshId(), 61);
                        break;
                    case 4:
                        getSocketTempMax(connectDevice.getGatt(), bleMeshDevice.getMeshId(), 55);
                        getSocketTempMax(connectDevice.getGatt(), bleMeshDevice.getMeshId(), 57);
                        break;
                    case 5:
                        if (event.weekly) {
                            getSocketTempMax(connectDevice.getGatt(), bleMeshDevice.getMeshId(), 71);
                            break;
                        }
                        getSocketTempMax(connectDevice.getGatt(), bleMeshDevice.getMeshId(), 67);
                        getSocketTempMax(connectDevice.getGatt(), bleMeshDevice.getMeshId(), 69);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void onEventAsync(NameNoticeEvent event) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "onEvent: " + event);
        }
        // Reads the current scene with type 49; the type 50 case caches it and posts it.
        this.event = event;
        synchronized (lock) {
            BleMeshDevice bleMeshDevice = getOrCreateByAddress(event.address);
            if (connectDevice != null && bleMeshDevice != null) {
                getSceneCheck(
                        connectDevice.getGatt(),
                        bleMeshDevice.getMeshId());
            }
        }
    }

    public void onEventAsync(PasswordNoticeEvent event) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "onEvent: " + event);
        }
        // Reboots the node. Success is posted once the write is queued, not when the node replies.
        this.event = event;
        synchronized (lock) {
            BleMeshDevice bleMeshDevice = getOrCreateByAddress(event.address);
            if (connectDevice != null && bleMeshDevice != null
                    && controlDeviceReboot(
                    connectDevice.getGatt(),
                    bleMeshDevice.getMeshId())) {
                EventBus.post(CodedListEvent.getCached(352658696));
            } else {
                EventBus.post(CodedListEvent.getCached(352658697));
            }
        }
    }

    public void onEventAsync(DeviceNoticeEvent event) {
        // The infrared hub's unbind sends this too: no mesh record is made for the hub's address.
        if (HomeManager.getInstance().getDeviceType(event.address) == 1024) {
            return;
        }
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "onEvent: " + event);
        }
        // Starts a release. The device's id is zeroed at once and the device is kept in
        // releasingDevice, so it drops out of the online list while the release runs.
        this.event = event;
        synchronized (lock) {
            BleMeshDevice bleMeshDevice = getOrCreateByAddress(event.address);
            if (connectDevice != null && bleMeshDevice != null
                    && controlDeviceRelease(
                    connectDevice.getGatt(),
                    bleMeshDevice.getMeshId())) {
                releasingDevice = bleMeshDevice;
                bleMeshDevice.setMeshId(0);
            } else {
                EventBus.post(CodedListEvent.getCached(352658692));
            }
        }
    }

    public void onEventAsync(ModelNoticeEvent event) {
        if (Log.enabled) {
            Log.Debug.d("BleMeshManager", "BleHomeResetCtrlEvent" + event);
        }
        // Sends the type 25 reset. Success is posted once the write is queued.
        this.event = event;
        synchronized (lock) {
            BleMeshDevice bleMeshDevice = getOrCreateByAddress(event.address);
            if (connectDevice != null && bleMeshDevice != null
                    && controlDeviceResetAde(
                    connectDevice.getGatt(),
                    bleMeshDevice.getMeshId())) {
                EventBus.post(CodedListEvent.getCached(352658698));
            } else {
                EventBus.post(CodedListEvent.getCached(352658699));
            }
        }
    }

    //设置延时功能
    public void onEventAsync(TimerNoticeEvent event) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "BleHomeSetSceneCtrlEvent: " + event);
        }
        // 352658722 covers both a missing link and a dropped write. Success comes from the type 48
        // reply.
        this.event = event;
        synchronized (lock) {
            BleMeshDevice bleMeshDevice = getOrCreateByAddress(event.address);
            if (connectDevice != null && bleMeshDevice != null) {
                if (!controlDeviceDelay(
                        connectDevice.getGatt(),
                        bleMeshDevice.getMeshId(),
                        event.state, event.delayMinute, event.remainderMinute, event.isAction)
                        ) {
                    EventBus.post(CodedListEvent.getCached(352658722));
                }
            } else {
                EventBus.post(CodedListEvent.getCached(352658722));
            }
        }
    }

    //保存场景模式设置
    public void onEventAsync(SettingNoticeEvent event) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "BleHomeSetSceneCtrlEvent: " + event);
        }
        // The scene is cached before the write goes out, so the cache holds it whatever the node
        // answers. The type 52 reply reports the result.
        this.event = event;
        synchronized (lock) {
            BleMeshDevice bleMeshDevice = getOrCreateByAddress(event.address);
            if (connectDevice != null && bleMeshDevice != null) {
                bleMeshDevice.setScene(event.scene);
                controlDeviceSceneSet(
                        connectDevice.getGatt(),
                        bleMeshDevice.getMeshId(),
                        event.scene
                );
            } else {
                EventBus.post(CodedListEvent.getCached(352658705));
            }
        }
    }

    //设置定时功能
    public void onEventAsync(TimerAddressEvent event) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "BleHomeSetTimerCtrlEvent: " + event);
        }
        // Without a link, posts 352658703. A sent timer is confirmed by the type 44 reply.
        this.event = event;
        synchronized (lock) {
            BleMeshDevice bleMeshDevice = getOrCreateByAddress(event.address);
            if (connectDevice != null && bleMeshDevice != null) {
                controlDeviceSetTimer(
                        connectDevice.getGatt(),
                        bleMeshDevice.getMeshId(),
                        event.timer);
            } else {
                EventBus.post(CodedListEvent.getCached(352658703));
            }
        }
    }

    /**
     * A new password drops the link and makes every device unavailable with id 0, so the next key
     * check or config uses the new value. The same password changes nothing.
     */
    public void onEventAsync(PasswordChangedEvent event) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "onEvent: " + event);
        }
        if (Log.enabled) {
            Log.Debug.d("BleMeshManager", "mPassword changed: " + !TextUtils.equals(password, event.password));
        }
        synchronized (lock) {
            if (!TextUtils.equals(password, event.password)) {
                Log.Debug.d("BleMeshManager", "disconnectLocked()1");
                disconnectLocked();
                for (BleMeshDevice device : devicesByAddress.values()) {
                    device.setMeshId(0);
                    device.setAvailable(false);
                }
                password = event.password;
            }
        }
    }

    //获取扫描列表
    public void onEventBackgroundThread(EmptyModelEvent event) {
        // Starts a scan unless an add is in progress, then posts the cached non-mesh devices.
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "BleHomeGetScanListCtrlEvent: " + event);
        }
        this.event = event;
        List<BleMeshDevice> devices;
        synchronized (lock) {
            if (connectDevice == null || !connectDevice.isAdding()) {
                //打开扫描
                EventBus.post(new BleScanCtrlEvent(Confirmation.YES));
            }
            devices = filterDevices(directFilter);
        }
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "devices: " + devices.size());
        }
        EventBus.post(new DeviceListStateEvent(devices, Integer.MIN_VALUE));
    }

    public void onEventBackgroundThread(HomeAddDeviceActionCtrlEvent event) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "onEvent: " + event);
        }
        // Adding runs in steps. ADD connects to the chosen non-mesh device and the node's type 0
        // request is reported. CONFIRM sends the key config, and the type 2 reply finishes the
        // add. CANCEL drops the link while a device is adding.
        this.event = event;
        synchronized (lock) {
            switch (event.action) {
                case ADD: {
                    BleMeshDevice lastDevice = null;
                    // Every adding flag is cleared first, so at most one device is adding. If
                    // several records hold the address, the last one in HashMap order is used.
                    for (final BleMeshDevice currentDevice : devicesByAddress.values()) {
                        currentDevice.setAdding(false);
                        if (currentDevice.hasAddress(event.address)) {
                            lastDevice = currentDevice;
                        }
                    }
                    if (lastDevice != null && !lastDevice.isMesh()) {
                        lastDevice.setAdding(true);
                        // Once a connection starts, the handler returns and the rest follows from
                        // connection events. Otherwise the add fails at once.
                        if (connectLocked(lastDevice)) {
                            return;
                        } else {
                            lastDevice.setAdding(false);
                        }
                    }
                    EventBus.post(CodedListEvent.getCached(352658690));
                }
                break;
                case CONFIRM: {
                    // Needs the connected device to be adding. When it is not, or when the config
                    // write is dropped, adding is cleared and 352658690 is posted.
                    if (connectDevice != null
                            && connectDevice.isAdding()
                            && configConnectDevice(connectDevice.getGatt())) {
                        break;
                    }
                    if (connectDevice != null) {
                        connectDevice.setAdding(false);
                    }
                    EventBus.post(CodedListEvent.getCached(352658690));
                    break;
                }
                case CANCEL: {
                    // Has no effect unless the connected device is adding.
                    if (connectDevice != null && connectDevice.isAdding()) {
                        connectDevice.setAdding(false);
                        Log.Debug.d("BleMeshManager", "disconnectLocked()2");
                        disconnectLocked();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    public void onEventBackgroundThread(KeyCtrlEvent event) {
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "BleHomeGetDeviceListCtrlEvent: " + event);
        }
        // Without an address, the online list is posted, and a reconnect happens when the link is
        // missing, unusable, due for refresh with no node online, or disconnected. With an
        // address, that node is asked for details: type 17 for type 512 devices, type 15 for
        // others.
        this.event = event;
        List<BleMeshDevice> devices;
        synchronized (lock) {
            devices = filterDevices(onlineFilter);
            if (Log.enabled) {
                Log.Debug.d("BleMeshManager", "event.address" + event.address);
            }
            if (TextUtils.isEmpty(event.address)) {
                if (connectDevice == null
                        || !connectDevice.isAvailable()
                        || (!connectDevice.isAdding() && !connectDevice.isMesh())
                        || (connectDevice.isRefreshDue() && devices.isEmpty())
                        || connectDevice.getConnectState() == BleMeshDevice.ConnectState.DISCONNECTED) {
                    connectBestMesh();
                }
            } else {
                final BleMeshDevice bleMeshDevice = devicesByAddress.get(event.address);
                if (Preferences.getInstance().isEnabled()
                        && bleMeshDevice != null
                        && connectDevice != null) {
                    if (bleMeshDevice.getType() == 512) {
                        getSocketDetailDate(
                                connectDevice.getGatt(),
                                bleMeshDevice.getMeshId());
                    } else {
                        getLedDetailData(
                                connectDevice.getGatt(),
                                bleMeshDevice.getMeshId()
                        );
                    }
                }
            }
        }
        // With the adapter off, the list is posted empty and Preferences' enabled flag is cleared.
        BluetoothAdapter adapter = DensityUtil.getBluetoothAdapter(context);
        if (adapter != null && !adapter.isEnabled()) {
            Preferences.getInstance().setEnabled(false);
            devices = ImmutableList.of();
        }
        EventBus.post(new DeviceListFlagsEvent(devices, 1048576));
    }

    public void onEventBackgroundThread(DeviceInfoNoticeEvent event) {
        boolean write = false;
        // Sets one attribute, named by key: "name", "switch" or "brightness". For "switch", type
        // 512 devices get the relay command and other devices get the brightness command with
        // their cached brightness. "brightness" keeps the cached on state. write only tells
        // whether the frame was queued; the node confirms through types 22, 24 and 28.
        if (!HomeDevice.isMeshDevice(HomeManager.getInstance().findDevice(event.address))) {
            // Ignore if the target device is not mesh device.
            return;
        }
        if (Log.enabled) {
            Log.Info.d("BleMeshManager", "onEvent: " + event);
        }
        this.event = event;
        synchronized (lock) {
            BleMeshDevice bleMeshDevice = getOrCreateByAddress(event.address);
            if (connectDevice != null && bleMeshDevice != null) {
                switch (event.key) {
                    case "name":
                        if (Log.enabled) {
                            Log.Debug.d("BleMeshManager", "KEY_ATTR_NAME");
                        }
                        write = controlDeviceName(
                                connectDevice.getGatt(),
                                bleMeshDevice.getMeshId(),
                                event.value
                        );
                        break;
                    case "switch":
                        if (bleMeshDevice.getType() == 512) {
                            if (Log.enabled) {
                                Log.Debug.d("BleMeshManager", "controlDeviceSwitch");
                            }
                            write = controlDeviceSwitch(
                                    connectDevice.getGatt(),
                                    bleMeshDevice.getMeshId(),
                                    Boolean.parseBoolean(event.value));
                        } else {
                            if (Log.enabled) {
                                Log.Debug.d("BleMeshManager", "controlDeviceBrightness");
                            }
                            write = controlDeviceBrightness(
                                    connectDevice.getGatt(),
                                    bleMeshDevice.getMeshId(),
                                    Boolean.parseBoolean(event.value),
                                    bleMeshDevice.getBrightness());
                        }
                        break;
                    case "brightness":
                        write = controlDeviceBrightness(
                                connectDevice.getGatt(),
                                bleMeshDevice.getMeshId(),
                                bleMeshDevice.isSwitchOn(),
                                Integer.valueOf(event.value));
                        break;
                    default:
                        Log.AppLog.e("BleMeshManager", "setAttr: Unable to set key=" + event.key + " value=" + event.value);
                        break;
                }
            } else {
                Log.AppLog.e("BleMeshManager", "setAttr: Device not found device=" + bleMeshDevice);
            }
        }
        // The same failure event is posted for a missing link, an unknown key or a dropped write.
        if (!write) {
            // 设置失败信息提示
            EventBus.post(CodedListEvent.withText(352658701, event.key));
        }
    }

    /**
     * Predicate used by filterDevices. Each static filter returns false for null.
     */
    private interface DeviceFilter {
        boolean matches(BleMeshDevice device);
    }

    /**
     * One queued write. Its target gatt is fixed when it is queued, and writeNextCharacteristic
     * compares it with connectDevice's gatt to decide whether a failed start is retried or
     * dropped.
     */
    private static class PendingWrite {
        final BluetoothGatt gatt;
        final UUID serviceUuid;
        final UUID characteristicUuid;
        final byte[] value;
        /** Set when the write leaves the queue without being sent. */
        boolean dropped;

        PendingWrite(BluetoothGatt gatt,
                     UUID serviceUuid,
                     UUID characteristicUuid,
                     byte[] value) {
            this.gatt = gatt;
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
            this.value = value;
        }
    }

    /**
     * Result of parseAdvertisement: the mesh flag and level type from the advert.
     * parseAdvertisement passes a null name.
     */
    static class ScanInfo {
        final String name;
        final int type;
        final boolean mesh;

        public ScanInfo(String name, boolean mesh, int type) {
            this.name = name;
            this.type = type;
            this.mesh = mesh;
        }
    }
}
