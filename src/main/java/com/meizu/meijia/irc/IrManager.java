/*
 * Tracks infrared remote hubs and door sensors, and drives the hub's framed command protocol over
 * one of two paths: direct BLE GATT writes to one data characteristic, or frames relayed through
 * routers by CommandTransport. GATT callbacks become private events posted on the EventBus, and
 * the onEventAsync methods handle them under lock; while an OTA session reports isStatusOk, those
 * events go to the session instead. Outgoing hub frames (85, length minus 1, packet id, type,
 * payload) wait in packetQueue, and only the head is written. dispatchCharacteristic removes an
 * answered id's frames and writes the next head. Router traffic uses 15-byte 0xA0 request frames
 * or 0xC0 data frames and comes back through receiveData, while a main-looper Handler ends
 * learning, sending and scene setting after 15 s without an answer.
 */
package com.meizu.meijia.irc;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.etek.ircore.LearnDecode;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.primitives.UnsignedBytes;
import com.meizu.router.lib.base.AppContext;
import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.base.BaseManager;
import com.meizu.router.lib.constant.Answer;
import com.meizu.router.lib.constant.Choice;
import com.meizu.router.lib.constant.Confirmation;
import com.meizu.router.lib.device.DeviceConnection;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.HomeManager;
import com.meizu.router.lib.device.RemoteInfo;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.device.Scene;
import com.meizu.router.lib.device.SensorDevice;
import com.meizu.router.lib.event.BleScanCtrlEvent;
import com.meizu.router.lib.event.BleScanModelEvent;
import com.meizu.router.lib.event.BtCommandModelEvent;
import com.meizu.router.lib.event.CodedListEvent;
import com.meizu.router.lib.event.DeviceListFlagsEvent;
import com.meizu.router.lib.event.DeviceListStateEvent;
import com.meizu.router.lib.event.DeviceListValueEvent;
import com.meizu.router.lib.event.DeviceNoticeEvent;
import com.meizu.router.lib.event.EmptyModelEvent;
import com.meizu.router.lib.event.EmptyNoticeEvent;
import com.meizu.router.lib.event.HomeAddDeviceActionCtrlEvent;
import com.meizu.router.lib.event.HomeGetDeviceListCtrlEvent;
import com.meizu.router.lib.event.HomeSceneCtrlEvent;
import com.meizu.router.lib.event.TripleTextCtrlEvent;
import com.meizu.router.lib.event.HomeStringPairCtrlEvent;
import com.meizu.router.lib.event.IRDisconnectWithBleCtrlEvent;
import com.meizu.router.lib.event.IRLearnCodeModelEvent;
import com.meizu.router.lib.event.IRLearnStartCtrlEvent;
import com.meizu.router.lib.event.IRLearnStopCtrlEvent;
import com.meizu.router.lib.event.IRReadInfoCtrlEvent;
import com.meizu.router.lib.event.IRSceneAddCtrlEvent;
import com.meizu.router.lib.event.IRSceneReadCtrlEvent;
import com.meizu.router.lib.event.IRSceneSetCtrlEvent;
import com.meizu.router.lib.event.IRSceneSetSyncCtrlEvent;
import com.meizu.router.lib.event.IRSendAckEvent;
import com.meizu.router.lib.event.IRSendCtrlEvent;
import com.meizu.router.lib.event.IRSyncDataCtrlEvent;
import com.meizu.router.lib.event.OtaStartCtrlEvent;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.HexUtil;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.transport.CommandTransport;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import rx.functions.Action1;

/**
 * 管理红外遥控器的连接与控制
 */
@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class IrManager extends BaseManager {
    private static final String TAG = "IRManager";

    /**
     * Service and characteristic that carry every hub frame. writeValue writes to DATA_CHAR_UUID,
     * and its notifications and write completions are the only GATT traffic passed to
     * dispatchCharacteristic.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("000016F0-0000-1000-8000-00805F9B34FB");
    private static final UUID DATA_CHAR_UUID = UUID.fromString("000016F2-0000-1000-8000-00805F9B34FB");
    /**
     * Device Information service and characteristic UUIDs in the standard 16-bit Bluetooth base
     * form. Of these, this class reads model number and firmware revision, through
     * DEVICE_INFO_NAMES.
     */
    static final UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    static final UUID MANUFACTURER_NAME_UUID = UUID.fromString("00002A29-0000-1000-8000-00805f9b34fb");
    static final UUID MODEL_NUMBER_UUID = UUID.fromString("00002A24-0000-1000-8000-00805f9b34fb");
    static final UUID SERIAL_NUMBER_UUID = UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb");
    static final UUID HARDWARE_REVISION_UUID = UUID.fromString("00002A27-0000-1000-8000-00805f9b34fb");
    static final UUID FIRMWARE_REVISION_UUID = UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb");
    static final UUID SOFTWARE_REVISION_UUID = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb");
    static final UUID SYSTEM_ID_UUID = UUID.fromString("00002A23-0000-1000-8000-00805f9b34fb");
    static final UUID CERT_LIST_UUID = UUID.fromString("00002A2A-0000-1000-8000-00805f9b34fb");
    static final UUID PNP_ID_UUID = UUID.fromString("00002A50-0000-1000-8000-00805f9b34fb");

    /**
     * Packet types that the tail of dispatchCharacteristic leaves in packetQueue. For these,
     * progress is driven by writePacket chaining and handleSendResult, so a write completion does
     * not drop the whole send group early.
     */
    private static final IrPacketType[] SEND_COMMAND_TYPES = new IrPacketType[]{
            IrPacketType.IR_SEND, IrPacketType.IR_SEND_ACK, IrPacketType.IR_SEND_ID,
            IrPacketType.IR_SEND_ID_ACK, IrPacketType.IR_SEND_MISS
    };

    /**
     * Maps each device information characteristic to the attribute key its ASCII value is stored
     * under. ImmutableMap keeps insertion order, so DEVICE_INFO_UUIDS reads model number first,
     * then firmware revision.
     */
    private static final Map<UUID, String> DEVICE_INFO_NAMES = ImmutableMap.
            <UUID, String>builder()
            .put(MODEL_NUMBER_UUID, "device_model")
            .put(FIRMWARE_REVISION_UUID, "firmware_version")
            .build();

    /**
     * Ordered list that readDeviceInfo walks, starting one read per GATT callback.
     */
    private static final List<UUID> DEVICE_INFO_UUIDS = ImmutableList.copyOf(DEVICE_INFO_NAMES.keySet());

    /**
     * Shared result with a null code, posted for every learn timeout, failed learn write or
     * undecodable learned code.
     */
    private static final IRLearnCodeModelEvent LEARN_TIMEOUT_EVENT = new IRLearnCodeModelEvent(null);

    /**
     * Handler message codes. initDevice and onStop clear them with a loop from MSG_LEARN_TIMEOUT
     * to MSG_SCENE_SETTING_TIMEOUT, so the three must stay consecutive integers.
     */
    private static final int MSG_LEARN_TIMEOUT = 20160223;
    private static final int MSG_SEND_TIMEOUT = 20160224;
    private static final int MSG_SCENE_SETTING_TIMEOUT = 20160225;

    /**
     * Outcome of parseScanRecord. kind chooses the device type given to addDevice, and localName
     * may be null. status is only set from a two-byte 0x03 field whose second byte matched an
     * AdvertStatus code.
     */
    static final class ScanResult {
        final DeviceKind kind;
        final String localName;
        final AdvertStatus status;

        ScanResult(final DeviceKind kind, final String localName, final AdvertStatus addStatus) {
            this.kind = kind;
            this.localName = localName;
            status = addStatus;
        }
    }

    /**
     * Codes matched against the second byte of a two-byte 0x03 advertising field. In the BLE scan
     * handler the two LOW entries set the sensor's battery state and the two CLOSE entries set its
     * door state; router report 108 uses the same numbers 1, 3 and 243.
     */
    enum AdvertStatus {
        IRC_OLD(0xF0),
        DOOR_OPEN_FULL(0xF1),       //door open full
        DOOR_OPEN_LOW(0x01),        //door open low
        DOOR_CLOSE_FULL(0xF3),      //door close full
        DOOR_CLOSE_LOW(0x03);       //door close low

        final int code;

        AdvertStatus(int code) {
            this.code = code;
        }
    }

    /**
     * protocolId is passed as the device type to addDevice. In this class, type 1024 devices are
     * cast to RemoteInfo and type 1280 devices to SensorDevice, so R16 adverts become hubs and R17
     * adverts become sensors.
     */
    enum DeviceKind {
        R16(1024),
        R17(1280);

        final int protocolId;

        DeviceKind(final int protocolId) {
            this.protocolId = protocolId;
        }
    }

    /**
     * Manufacturer-specific advertising payload. parseScanRecord marks an advert as R16 only when
     * the whole 0xFF field equals these eight bytes.
     */
    private static final byte[] SERVICE_UUID_BYTES = new byte[]{
            -112, 58, 19, -115, 114, -115, -86, 106
    };

    /**
     * Throttles: scanRemotes and connectDevice act only when 30 s have passed since the last
     * accepted attempt. DeviceListValueEvent resets both to 0, so the first attempt after a router
     * list change goes out at once.
     */
    private long scanStartMillis;
    private long connectStartMillis;

    /**
     * Guards the packet lists, devices, remoteDevices, activeDevice and session. The async event
     * handlers and the timeout messages take it before touching them.
     */
    private final Object lock = new Object();
    /**
     * Scratch list reused by removePacketsById, so removing a group does not allocate each time.
     */
    private final List<byte[]> removedPackets = new ArrayList<>(15);
    /**
     * Learned-code frames received so far, in order. The list index must equal each frame's offset
     * byte, which onLearnCode checks before appending.
     */
    private final List<byte[]> learnedPackets = new ArrayList<>(15);
    /**
     * Outgoing hub frames, with the head as the frame in flight. Frames sharing byte 2 (the packet
     * id) form one group and are removed together once answered. enqueuePackets trims tail groups
     * when the queue would pass 44 frames.
     */
    private final List<byte[]> packetQueue = new ArrayList<>(59);

    /**
     * Created on the main looper in onStart; timeouts posted through it run messageCallback there.
     */
    private Handler handler;
    /**
     * Last packet id handed out by nextSequence; ids cycle through 1..254.
     */
    private volatile int sequence;
    /**
     * The one hub connection that commands, learning and attribute edits target. In this class
     * only the HomeGetDeviceListCtrlEvent handler sets it to a connection, and onStop clears it.
     */
    private DeviceConnection activeDevice;
    /**
     * OTA session. While session.isStatusOk() holds, GATT events go to it instead of the hub
     * handlers, and writeValue writes nothing.
     */
    private OtaManager session;
    /**
     * Nonzero from the start of an IR send until handleSendResult ends it. Together with a pending
     * MSG_SEND_TIMEOUT, it marks a send as busy.
     */
    private long sendStartMillis;
    /**
     * Time of the last successful write, read or hub reply, and 0 after resetState. The
     * device-list handler treats a non-empty queue idle for over 3 s as stalled.
     */
    private long lastActivityMillis;
    /**
     * Outcome written by the upload callbacks in syncSceneData and uploadRemoteIds, and returned
     * by those methods.
     */
    private boolean lastSendOk;
    /**
     * Latest send request that arrived while a send was busy; a newer request replaces it.
     * handleSendResult replays it once the current send finishes.
     */
    private IRSendCtrlEvent pendingEvent;

    /**
     * Every known hub and sensor connection. addDevice and two event handlers append to it, and
     * nothing in this class removes entries.
     */
    private final ArrayList<DeviceConnection> devices = new ArrayList<>();
    // 连接路由器
    private final ArrayList<RouterDevice> remoteDevices = new ArrayList<>();

    /**
     * Runs on the main looper. Unknown codes return false, so the Handler's own handleMessage
     * still sees them.
     */
    private final Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_LEARN_TIMEOUT:
                    EventBus.post(LEARN_TIMEOUT_EVENT);
                    return true;
                case MSG_SEND_TIMEOUT:
                    synchronized (lock) {
                        // Passes -1 so that handleSendResult takes the packet id from the queue
                        // head. It then drops that group, reports failure and starts the next
                        // queued frame.
                        handleSendResult(Answer.NO, "\u53d1\u7801\u8d85\u65f6", -1);
                    }
                    return true;
                case MSG_SCENE_SETTING_TIMEOUT:
                    synchronized (lock) {
                        // No scene-set answer arrived within 15 s of IRSceneSetCtrlEvent, and this
                        // cached coded event reports it.
                        EventBus.post(CodedListEvent.getCached(352658730));
                    }
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * Turns each GATT callback into a private event posted on the EventBus, so the matching
     * onEventAsync handler processes it under lock rather than in the callback itself.
     */
    private final DeviceConnection.Listener deviceStateListener = new DeviceConnection.Listener() {
        @Override
        public void onStateChanged(final DeviceConnection device) {
            if (Log.enabled) Log.debugLog.d(TAG, "onNewState: " + device);
            // Its handler drops this event unless the connection is still activeDevice.
            EventBus.post(new NewStateEvent(device));
        }

        @Override
        public void onCharacteristicChanged(final DeviceConnection device,
                                            final BluetoothGattCharacteristic characteristic) {
            if (Log.enabled) Log.debugLog.d(TAG, "onCharacteristicChange" +
                    ": values=" + HexUtil.toHex(characteristic.getValue()) +
                    " device=" + device.getAddress());
            EventBus.post(new CharacteristicChangeEvent(characteristic));
        }

        @Override
        public void onCharacteristicRead(final DeviceConnection device,
                                         final BluetoothGattCharacteristic characteristic,
                                         final int status) {
            if (Log.enabled) Log.debugLog.d(TAG, "onCharacteristicRead" +
                    ": values=" + HexUtil.toHex(characteristic.getValue()) +
                    " device=" + device.getAddress());
            EventBus.post(new CharacteristicReadEvent(characteristic, status));
        }

        @Override
        public void onDescriptorRead(final DeviceConnection device,
                                     final BluetoothGattDescriptor descriptor,
                                     final int status) {
            if (Log.enabled) {
                final UUID uuid = descriptor.getCharacteristic().getUuid();
                Log.debugLog.d(TAG, "onDescriptorRead: uuid=" + uuid + " device=" + device.getAddress());
            }
            EventBus.post(new DescriptorReadEvent(descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(final DeviceConnection device,
                                          final BluetoothGattCharacteristic characteristic,
                                          final int status) {
            if (Log.enabled) Log.debugLog.d(TAG, "onCharacteristicWrite: values=" +
                    HexUtil.toHex(characteristic.getValue()) +
                    " device=" + device.getAddress());
            EventBus.post(new CharacteristicWriteEvent(characteristic, status));
        }

        @Override
        public void onDescriptorWrite(final DeviceConnection device,
                                      final BluetoothGattDescriptor descriptor,
                                      final int status) {
            if (Log.enabled) {
                final UUID uuid = descriptor.getCharacteristic().getUuid();
                Log.debugLog.d(TAG, "onDescriptorWrite: uuid=" + uuid + " device=" + device.getAddress());
            }
            EventBus.post(new DescriptorWriteEvent(descriptor, status));
        }
    };

    /**
     * Bound by bindAttrListener to the active hub only. It turns local attribute edits into hub
     * frames (name) or server calls (remote_ids), then republishes the device list.
     */
    private final HomeDevice.AttrListener attrListener = new HomeDevice.AttrListener() {
        @Override
        public void onAttrChanged(final HomeDevice device, final String attr,
                                  final String oldValue, final String newValue) {
            if (Log.enabled) {
                Log.AppLog.d(TAG, "onAttrChange: key=" + attr + " old=" + oldValue +
                        " new=" + newValue + " " + device);
            }
            // Edits can arrive after the active hub has changed, so any device other than the
            // active one is ignored.
            if (activeDevice == null) return;
            if (device != activeDevice.getDevice()) {
                Log.AppLog.w(TAG, "onAttrChange: NOT active=" + activeDevice);
                return;
            }
            switch (attr) {
                case "name":
                    // The hub keeps a 16-byte name. The edited name becomes bytes here and is read
                    // back as ASCII, so a name the hub cannot hold is stored in the form it will
                    // actually have.
                    final byte[] bytes = HexUtil.padToBytes(newValue, 16);
                    // Not all character can convert to ASCII, so need to fix it before sending to device.
                    final String ascii = HexUtil.toAscii(bytes);
                    // Choice.NO stores the corrected text on the device. The hub is only written
                    // below when that text differs from the old value.
                    if (!TextUtils.equals(ascii, newValue)) {
                        device.setAttrWithMode(attr, ascii, Choice.NO);
                    }
                    if (!TextUtils.equals(ascii, oldValue)) {
                        // The payload is forced to exactly 16 bytes, with copyOf padding with
                        // zeros or cutting. This gives a 20-byte IR_SET_NAME frame whose length
                        // byte is 19.
                        final byte[] payload = bytes.length == 16 ? bytes : Arrays.copyOf(bytes, 16);
                        final byte[] packet = buildFrame(nextSequence(), IrPacketType.IR_SET_NAME, payload, 0, payload.length);
                        // enqueuePackets fails only when the queue was empty and the immediate
                        // write failed. The old name is then restored and a failure event with key
                        // "name" is posted; success is reported later by IR_SET_NAME_ACK in
                        // dispatchCharacteristic.
                        if (!enqueuePackets(ImmutableList.of(packet))) {
                            device.setAttrWithMode(attr, oldValue, Choice.NO);
                            EventBus.post(CodedListEvent.withText(352658701, "name"));
                        }
                    }
                    break;
                case "remote_ids":
                    // Takes the set difference in both directions. For example, with old [a, b]
                    // and new [b, c], [a] is deleted on the server, then the list is reused and
                    // [c] is uploaded.
                    final List<String> deleteds = new ArrayList<>();
                    final List<String> oldList = RemoteInfo.fromJson2(oldValue);
                    final List<String> newList = RemoteInfo.fromJson2(newValue);
                    deleteds.addAll(oldList);
                    deleteds.removeAll(newList);
                    if (!deleteds.isEmpty()) deleteRemoteIds(device.getDeviceId(), deleteds);
                    deleteds.clear();
                    deleteds.addAll(newList);
                    deleteds.removeAll(oldList);
                    if (!deleteds.isEmpty()) uploadRemoteIds(device.getDeviceId(), deleteds);
                    // falls through: the change is reported as well
                default:
                    EventBus.post(CodedListEvent.withText(352658700, attr));
                    break;
            }
            // Runs for every handled change of the active hub, after the coded event.
            notifyDevicesChanged();
        }
    };

    /**
     * Writes count bytes of value, lowest byte first, and returns count so callers can advance an
     * index. For example, 0x1234 with count 2 gives 0x34, 0x12. The unsigned shift keeps sign bits
     * out of later bytes, and bytes past the fourth are 0.
     */
    private static int writeLeBytes(int value, final byte[] buffer, final int offset, final int count) {
        for (int i = 0; i < count; i++) {
            buffer[offset + i] = (byte) (value & 0xFF);
            value >>>= 8;
        }
        return count;
    }

    /**
     * Reuses the device HomeManager already holds for this address and type, or creates one. It
     * always appends a new connection, so callers call findDevice first to avoid duplicates.
     */
    private DeviceConnection addDevice(String address, int type) {
        HomeDevice device = HomeManager.getInstance().findDevice(address, type);
        if (device == null) {
            device = HomeDevice.create(address, type);
        }
        DeviceConnection connection = new DeviceConnection(device);
        devices.add(connection);
        return connection;
    }

    /**
     * Splits one IR code into a send group that shares packetId. The group is an IR_SEND_ID frame
     * holding the header without its first byte, an IR_SEND frame at offset 0 holding the full
     * 10-byte header, then IR_SEND frames at offsets 1 and up carrying up to 15 code bytes each.
     * For example, 40 bytes give packetCount 4 and five frames, with data frames carrying bytes
     * 0-14, 15-29 and 30-39; empty data gives only the two header frames.
     */
    private static List<byte[]> buildSendPackets(final int remoteId, final int keyId,
                                                 final byte[] data,
                                                 final boolean repeat,
                                                 final int packetId,
                                                 final int times) {
        if (Log.enabled)
            Log.debugLog.d(TAG, "toSendPacketList: remoteId=" + remoteId + " keyId=" + keyId +
                    " data=" + HexUtil.toHex(data));
        final int remaining = data.length;
        // packetCount counts the IR_SEND frames (header plus data chunks) and is written into
        // header byte 0.
        final int packetCount = (int) Math.ceil(remaining / 15.0) + 1;
        final List<byte[]> packets = new ArrayList<>(packetCount);
        final byte[] info = buildSendHeader(remoteId, keyId, remaining, repeat, packetCount, times);
        // Starting the copy at index 1 leaves the packet count out of the id frame, giving a
        // 9-byte payload.
        byte[] packet = buildFrame(packetId, IrPacketType.IR_SEND_ID, info, 1, info.length);
        packets.add(packet);
        packet = buildPacket(packetId, IrPacketType.IR_SEND, 0, info, 0, info.length);
        packets.add(packet);

        int offset = 0;
        for (int index = 1; index < packetCount; index++) {
            final int start = offset;
            // The last chunk ends at the data length, so it may be shorter than 15 bytes.
            offset = Math.min(offset + 15, remaining);
            packet = buildPacket(packetId, IrPacketType.IR_SEND, index, data, start, offset);
            packets.add(packet);
        }
        return packets;
    }

    /**
     * Ends the current send group; the caller holds lock. A negative id is resolved from the queue
     * head, the group is removed and the next queued frame written, and the send timing is
     * cleared. IRSendAckEvent is then posted, unless a newer request is waiting in pendingEvent,
     * in which case that request is replayed instead of posting the ack.
     */
    private void handleSendResult(final Answer success, String message, int packetId) {
        if (Log.enabled) {
            Log.AppLog.d(TAG, "handleSendResultLocked: success=" + success + " message=" + message);
        }
        // The timeout and not-connected paths pass -1. The id is taken from the head only when the
        // head is an IR_SEND or IR_SEND_ID frame, so a head belonging to another command is left
        // alone.
        if (packetId < 0) {
            if (!packetQueue.isEmpty()) {
                final byte[] packet = packetQueue.get(0);
                final IrPacketType type = IrPacketType.fromCode(packet[3]);
                if (type == IrPacketType.IR_SEND || type == IrPacketType.IR_SEND_ID) {
                    packetId = UnsignedBytes.toInt(packet[2]);
                }
            }
        }
        if (packetId >= 0) {
            removePacketsById(packetId);
            sendFirstPacket();

            // A send is being timed only while sendStartMillis is set or the timeout message is
            // pending. This keeps a late ack after a timeout from posting a second IRSendAckEvent.
            if (sendStartMillis > 0 || handler.hasMessages(MSG_SEND_TIMEOUT)) {
                if (Log.enabled) {
                    final String text = (SystemClock.elapsedRealtime() - sendStartMillis) + "ms";
                    if (TextUtils.isEmpty(message)) {
                        message = text;
                    } else {
                        message = message + " " + text;
                    }
                }
                sendStartMillis = 0;
                handler.removeMessages(MSG_SEND_TIMEOUT);
                // If there is a pending event, delay IRSendAckEvent
                if (pendingEvent == null) {
                    EventBus.post(new IRSendAckEvent(success, message));
                } else {
                    if (Log.enabled) Log.AppLog.d(TAG, "handleSendResultLocked: Sending next event");
                }
            }

            if (pendingEvent != null) {
                // On the main looper (the timeout path), the request is reposted on the bus.
                // Otherwise it is handled directly on this thread, re-entering lock, which Java
                // monitors allow. sendStartMillis is 0 here, so the replay starts a new send
                // instead of being parked again.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    EventBus.post(pendingEvent);
                } else {
                    onEventAsync(pendingEvent);
                }
            }
        } else {
            // There is nothing to end: no id was given and either the head is not a send frame or
            // the queue is empty.
            Log.AppLog.w(TAG, "handleSendResultLocked: NOT SENDING");
        }
    }

    /**
     * Only the active connection keeps a listener, and all others are cleared, so edits on them
     * are not pushed anywhere.
     */
    private void bindAttrListener(final DeviceConnection active,
                                  final HomeDevice.AttrListener listener) {
        for (DeviceConnection connection : devices) {
            final HomeDevice device = connection.getDevice();
            if (connection == active) {
                device.setAttrListener(listener);
            } else {
                device.setAttrListener(null);
            }
        }
    }

    /**
     * Asks a router to drop a sensor by MAC, using a 15-byte request with target 0, command 109
     * and the six MAC bytes as body.
     */
    private void sendRemoveDevice(final String address) {
        synchronized (lock) {
            final byte[] body = new byte[6];
            System.arraycopy(HexUtil.macToBytes(address), 0, body, 0, 6);
            final byte[] packet = buildRequestFrame(0, 109, body);
            // The router that reported the sensor is told to remove it.
            sendCommand(findDevice(address).getRouter(), packet);
        }
    }

    /**
     * Fire and forget: a server error is only logged, and the scene is not rolled back.
     */
    private void syncScene(final String router, final Scene scene) {
        Log.infoLog.d(TAG, "IRSceneSetSyncCtrlEvent" + router);
        IRUtils.syncScene(router, scene, new IRUtils.ResultCallback<String>() {
            @Override
            public void onResult(String error, String response) {
                if (!TextUtils.isEmpty(error)) {
                    Log.AppLog.e(TAG, "IRUtils.syncRemoteScene: " +
                            "error=" + error + " response='" + response + "'");
                }
            }
        });
    }

    /**
     * Runs only when the given id is the active hub's address and its link is active. The hub
     * password authorises the server call, and the reply updates the stored list version.
     */
    private void deleteRemoteIds(final String routerId, final List<String> lists) {
        if (isConnectedTo(routerId)) {
            if (Log.enabled) Log.AppLog.d(TAG, "deleteRemoteList: " + lists + " on " + routerId);
            final RemoteInfo info = (RemoteInfo) activeDevice.getDevice();
            IRUtils.deleteRemotes(routerId, info.getPassword(), lists, new IRUtils.ResultCallback<String>() {
                @Override
                public void onResult(String error, String response) {
                    handleRemoteListChange(info, error, response);
                }
            });
        }
    }

    /**
     * Handles router data from CommandTransport, where byte 0 selects the layout. 0xA0 carries a
     * router message whose id and type start at byte 1. 0xC0 carries an index byte, a
     * little-endian length at bytes 2-3 and a payload from byte 4; index 1 wraps a hub frame and
     * index 2 a router message. For example, C0 01 14 00 followed by 20 bytes hands those 20 bytes
     * to dispatchCharacteristic.
     */
    private void receiveData(final String routerId, final byte[] values) {
        int index, type, length;
        type = readLeValue(values, 0, 1);
        if (type == 0xA0) {
            if (Log.enabled)
                Log.traceLog.d(TAG, "receiveDataR13: " + HexUtil.toHex(values) + " from " + routerId);
            dispatchPacket(routerId, values, 1);
        } else if (type == 0xC0) {
            if (Log.enabled)
                Log.traceLog.d(TAG, "receiveDataR13: " + HexUtil.toHex(values) + " from " + routerId);
            index = readLeValue(values, 1, 1);
            length = readLeValue(values, 2, 2);
            switch (index) {
                case 1:
                    // Hub frames are accepted only from the active hub's router, and only when the
                    // declared length fits in what arrived, so copyOfRange never pads with zeros.
                    if (isCurrentDevice(routerId) && values.length >= 4 + length) {
                        dispatchCharacteristic(Arrays.copyOfRange(values, 4, 4 + length), true);
                    }
                    break;
                case 2:
                    // Same router message layout as 0xA0, but starting after the 4-byte 0xC0
                    // header.
                    dispatchPacket(routerId, values, 4);
                    break;
            }
        }
    }

    /**
     * Reads a one-byte id and a message type, then the body from the next byte. Type 95 attaches
     * the named hub, 100 records a hub, 108 records a sensor with its status, and 110 records only
     * a sensor name; other types are ignored.
     */
    private void dispatchPacket(final String routerId, final byte[] values, int index) {
        final int disId = readLeValue(values, index, 1);
        final int messageType = readLeValue(values, ++index, 1);
        index++;

        if (Log.enabled) {
            Log.traceLog.d(TAG, "dispatchPacketR13: messageType=" + messageType +
                    " disId=0x" + Integer.toHexString(disId));
        }

        switch (messageType) {
            // The router names a device by MAC. Only a match with the active hub is attached
            // through that router and initialised.
            case 95: {
                final String deviceId = HexUtil.readMac(values, index, 6);
                if (activeDevice != null && TextUtils.equals(deviceId, activeDevice.getAddress())) {
                    if (attachDevice(findRemoteByMac(routerId), activeDevice)) {
                        notifyDevicesChanged();
                    }
                } else {
                    Log.AppLog.w(TAG, "dispatchPacketR13: Unexpected connected device=" + deviceId);
                }
                break;
            }

            // Body layout is MAC (6), name (16), type (1), then an RSSI byte. In a 0xA0 frame
            // these sit at bytes 3-8, 9-24, 25 and 26.
            case 100: {
                final String deviceId = HexUtil.readMac(values, index, 6);
                index += 6;
                final String name = HexUtil.readName(values, index, 16);
                index += 16;
                final int deviceType = readLeValue(values, index, 1);
                index++;
                // The RSSI byte is used only when at least one more byte follows it; otherwise 0
                // is stored.
                final byte rssi = index + 1 < values.length ? values[index] : 0;
                DeviceConnection connection = findDevice(deviceId);
                boolean changed = false;
                if (connection == null) {
                    connection = addDevice(deviceId, 1024);
                    changed = true;
                }
                connection.setRouter(findRemoteByMac(routerId));
                final RemoteInfo info = (RemoteInfo) connection.getDevice();
                changed |= info.setIrRssi(rssi);
                // Type 1 attaches the hub through this router and initialises it. Any other type
                // keeps only flag bits 0x280000 and adds 0x1000000, which makes the device-list
                // handler connect it through its router.
                if (deviceType == 1) {
                    changed |= attachDevice(findRemoteByMac(routerId), connection);
                } else {
                    changed |= info.setHighFlags((info.getHighFlags() & 0x280000) | 0x1000000);
                }
                if (name != null) changed |= info.setName(name);
                changed |= connection.flush();
                if (changed) notifyDevicesChanged();
                break;
            }

            // Same MAC and name layout as report 100, followed by one status byte.
            case 108: {
                final String alarmDeviceId = HexUtil.readMac(values, index, 6);
                index += 6;
                final String alarmName = HexUtil.readName(values, index, 16);
                index += 16;
                final int alarmType = readLeValue(values, index, 1);
                DeviceConnection connection = findDevice(alarmDeviceId);
                boolean changed = false;
                if (connection == null) {
                    connection = addDevice(alarmDeviceId, 1280);
                    changed = true;
                }
                connection.setRouter(findRemoteByMac(routerId));

                final SensorDevice sensorDevice = (SensorDevice) connection.getDevice();
                sensorDevice.setMeshRouterId(routerId);
                // Clears bits 0x280000 and sets 0x200000, the same flag change a BLE sighting
                // makes in the scan handler.
                changed |= sensorDevice.setHighFlags((sensorDevice.getHighFlags() & ~0x280000) | 0x200000);

                if (alarmName != null) {
                    changed |= sensorDevice.setName(alarmName);
                }

                // Status 1 or 3 sets the battery flag, and 243 or 3 sets the door flag. These
                // match AdvertStatus DOOR_OPEN_LOW, DOOR_CLOSE_LOW and DOOR_CLOSE_FULL.
                changed |= sensorDevice.setBatteryState(alarmType == 1 || alarmType == 3);

                changed |= sensorDevice.setDoor(alarmType == 243 || alarmType == 3);

                changed |= connection.flush();
                if (changed) notifyDevicesChanged();
                break;
            }

            // Records only the name, leaving router and flags as they were. changed starts true
            // only for a newly added sensor.
            case 110: {
                final String unconnectedDeviceId = HexUtil.readMac(values, index, 6);
                index += 6;
                final String unconnectedName = HexUtil.readName(values, index, 16);
                DeviceConnection connection = findDevice(unconnectedDeviceId);
                boolean changed = true;
                if (connection == null) {
                    connection = addDevice(unconnectedDeviceId, 1280);
                } else {
                    changed = false;
                }
                final SensorDevice unlinksensorDevice = (SensorDevice) connection.getDevice();
                if (unconnectedName != null) {
                    changed |= unlinksensorDevice.setName(unconnectedName);
                }
                if (changed) notifyDevicesChanged();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Reads the device information characteristics one at a time. With a null uuid it starts at
     * the first entry; with a uuid it skips entries up to and including that one and reads the
     * next one present. Each read's callback calls back here with its uuid: null reads the model,
     * the model's callback reads firmware, and the firmware's callback finds nothing left. An
     * entry that is missing, or whose read cannot start, is skipped.
     */
    private void readDeviceInfo(final UUID uuid) {
        boolean bypass = false;
        for (UUID key : DEVICE_INFO_UUIDS) {
            // bypass turns true once the entry just answered has been passed, so only entries
            // after it are tried.
            if (bypass || uuid == null) {
                final BluetoothGattCharacteristic characteristic = activeDevice.getCharacteristic(key);
                if (characteristic != null) {
                    if (activeDevice.readCharacteristic(characteristic)) {
                        lastActivityMillis = SystemClock.elapsedRealtime();
                        return;
                    }
                }
            }
            if (key.equals(uuid)) {
                bypass = true;
            }
        }
        // Reached after the last entry, or when no read could start. The hub is initialised, then
        // a session reporting isStatusOk is prepared; otherwise the hub's firmware is checked.
        initDevice(activeDevice);
        if ((session != null) && session.isStatusOk()) {
            session.prepare();
        } else {
            IrFirmwareUpdateManager.getInstance().checkFirmware(activeDevice);
        }
    }

    /**
     * Notifications from the data characteristic are incoming hub frames, dispatched with success
     * set.
     */
    private boolean handleNotification(final BluetoothGattCharacteristic characteristic) {
        final UUID uuid = characteristic.getUuid();
        if (DATA_CHAR_UUID.equals(uuid)) {
            final byte[] values = characteristic.getValue();
            dispatchCharacteristic(values, true);
            return true;
        }
        return false;
    }

    /**
     * A failed read still advances the chain, so initDevice runs even when an information value
     * could not be read.
     */
    private boolean handleCharacteristicRead(final BluetoothGattCharacteristic characteristic,
                                             final int status) {
        final UUID uuid = characteristic.getUuid();
        final String key = DEVICE_INFO_NAMES.get(uuid);
        if (!TextUtils.isEmpty(key)) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final byte[] values = characteristic.getValue();
                final String value = HexUtil.toAscii(values);
                if (Log.enabled)
                    Log.AppLog.d(TAG, "onCharacteristicRead: " + key + "=" + value);
                activeDevice.getDevice().setAttr(key, value);
            }
            // Starts the next read in the chain, or initDevice when none remain.
            readDeviceInfo(uuid);
            return true;
        }
        return false;
    }

    /**
     * Nothing depends on descriptor reads; returning true only marks the event as handled.
     */
    private boolean handleDescriptorRead(final BluetoothGattDescriptor descriptor,
                                         final int status) {
        if (Log.enabled) {
            final UUID uuid = descriptor.getUuid();
            Log.AppLog.d(TAG, "onDescriptorRead: " + uuid);
        }
        return true;
    }

    /**
     * Runs once a hub link is up, directly or through a router, and clears pending work. With no
     * stored password it queues IR_GET_KEY, whose ack saves the password and syncs the remote
     * list; with a password the list is synced now. Battery and temperature-humidity reads follow
     * in the same queue, and leftover timeouts are cancelled. Returns false and does nothing when
     * the connection is not connected.
     */
    private boolean initDevice(final DeviceConnection activeDevice) {
        if (activeDevice.isConnected()) {
            activeDevice.setConnected(true);
            final RemoteInfo info = (RemoteInfo) activeDevice.getDevice();
            pendingEvent = null;
            packetQueue.clear();
            learnedPackets.clear();
            if (TextUtils.isEmpty(info.getPassword())) {
                enqueuePackets(ImmutableList.of(buildCommand(nextSequence(), IrPacketType.IR_GET_KEY)));
            } else {
                syncRemote(info.getDeviceId());
            }
            // Queued after IR_GET_KEY, so the key exchange goes first; each reply removes its
            // frame and writes the next.
            enqueuePackets(ImmutableList.of(
                    buildCommand(nextSequence(), IrPacketType.IR_BATTERY_DATA),
                    buildCommand(nextSequence(), IrPacketType.IR_TH_DATA)));
            // Drops stale learn, send or scene timeouts from a previous link.
            for (int index = MSG_LEARN_TIMEOUT; index <= MSG_SCENE_SETTING_TIMEOUT; index++) {
                handler.removeMessages(index);
            }
            return true;
        }
        return false;
    }

    /**
     * Handles a server reply to a remote list change. Success needs no error and a JSON object
     * whose "result" is absent or true. A "version" field in such an object is saved whatever the
     * result, and a reply that parses to anything but an object counts as failure.
     */
    private boolean handleRemoteListChange(final RemoteInfo info, final String error, final String response) {
        boolean success = false;
        if (!TextUtils.isEmpty(error)) {
            Log.AppLog.e(TAG, "onRemoteListChangeResponse: error=" + error);
        } else {
            if (Log.enabled) Log.AppLog.d(TAG, "onRemoteListChangeResponse: " + response);
            final Object object = JSON.parse(response);
            if (object instanceof JSONObject) {
                final JSONObject json = (JSONObject) object;
                final Integer ver = json.getInteger("version");
                if (ver != null) info.saveRemoteVersion(ver.intValue(), Choice.YES);
                final Boolean result = json.getBoolean("result");
                success = (result == null || result);
            }
        }
        return success;
    }

    /**
     * Asks a router to connect to the active hub, sending a 7-byte body of its MAC plus one byte 6
     * with target 251 and command 91. activeDevice must be set. A connected hub is asked again
     * only 30 s after the previous request, and true means only that the frame was handed to the
     * transport.
     */
    private boolean connectDevice(final RouterDevice routerDevice) {
        boolean success = false;
        if ((routerDevice != null) &&
                (!activeDevice.isConnected() || connectStartMillis + 30000L < SystemClock.elapsedRealtime())) {
            if (Log.enabled) Log.traceLog.d(TAG, "connectByR13: device=" + activeDevice);
            connectStartMillis = SystemClock.elapsedRealtime();
            final String address = activeDevice.getAddress();
            final byte[] body = new byte[7];
            System.arraycopy(HexUtil.macToBytes(address), 0, body, 0, 6);
            writeLeBytes(6, body, 6, 1);
            activeDevice.setRouter(routerDevice);
            success = sendCommand(routerDevice, buildRequestFrame(251, 91, body));
        }
        return success;
    }

    /**
     * Switches a connection to the router path: the high flags become 0x400000, which writeValue
     * treats as router delivery, any direct link is released, and the hub is initialised. A
     * connection that is already active, or a missing router, leaves it unchanged and returns
     * false.
     */
    private boolean attachDevice(final RouterDevice routerDevice, final DeviceConnection connection) {
        if ((routerDevice != null) && (connection != null) && !connection.isActive()) {
            connection.getDevice().setHighFlags(0x400000);
            connection.setRouter(routerDevice);
            connection.release();
            return initDevice(connection);
        }
        return false;
    }

    /**
     * Sends through CommandTransport to a router whose high flags are nonzero. It returns true as
     * soon as the send is subscribed; the delivery result arrives later and is only logged.
     */
    private boolean sendCommand(final RouterDevice routerDevice, final byte[] packet) {
        if ((routerDevice != null) && (routerDevice.getHighFlags() != 0)) {
            if (Log.enabled)
                Log.traceLog.d(TAG, "sendCommandByR13: " + HexUtil.toHex(packet) + " by " + routerDevice);
            AppContext.getBus().getService(CommandTransport.class)
                    .send(routerDevice.getDeviceId(), packet)
                    .subscribe(
                            new Action1<Boolean>() {
                                @Override
                                public void call(final Boolean sent) {
                                    if (sent) {
                                        if (Log.enabled)
                                            Log.traceLog.d(TAG, "sendCommandByR13: success to send " + routerDevice);
                                    } else {
                                        Log.traceLog.w(TAG, "sendCommandByR13: fail to send " + routerDevice);
                                    }
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(final Throwable throwable) {
                                    Log.traceLog.w(TAG, "sendCommandByR13: " + throwable.getMessage());
                                }
                            }
                    );
            return true;
        }
        return false;
    }

    /**
     * Converts the scene body with its category through IrDataModel and uploads it with the hub
     * password. Runs only for the active hub while its link is active.
     */
    private boolean syncSceneData(final String router, final String body, final int category) {
        if (!isConnectedTo(router)) {
            return false;
        }
        final RemoteInfo info = (RemoteInfo) activeDevice.getDevice();
        final String content = IrDataModel.getInstance().toContentWithSignal(body, category);
        IRUtils.uploadRemote(router, info.getPassword(), content, new IRUtils.ResultCallback<String>() {
            @Override
            public void onResult(String error, String response) {
                lastSendOk = handleRemoteListChange(info, error, response);
            }
        });
        // The callback sets lastSendOk when the server answers, and the value returned is whatever
        // it holds when this line runs.
        return lastSendOk;
    }

    /**
     * Appends frames to packetQueue and writes the head at once when the queue was empty. With
     * frames already queued, the new ones wait for the current group to finish. Returns false only
     * when nothing was added or that first write failed.
     */
    private boolean enqueuePackets(final List<byte[]> packets) {
        final int currentSize = packetQueue.size();
        if (Log.enabled) {
            Log.debugLog.d(TAG, "addToPacketListLocked: old=" + currentSize + " new=" + packets.size());
        }
        // Over the 44-frame cap, whole groups are cut from the tail, but the first two groups (the
        // one in flight and the next) are kept. Example: groups A (5 frames), B (5) and C (30)
        // plus 6 new frames. The scan ends at 10, the cut starts at max(10, 38) = 38 inside C and
        // moves back to 10, so C is dropped, leaving 16 frames. With only one or two groups
        // queued, nothing is cut.
        if (packets.size() + currentSize > 44) {
            int newIndex = 0;
            // find out the end of the second group of packets sharing the same id.
            for (int group = 1; group < 3; group++) {
                int groupId = -1;
                while (newIndex < currentSize) {
                    final byte[] packet = packetQueue.get(newIndex);
                    if (groupId < 0) {
                        groupId = UnsignedBytes.toInt(packet[2]);
                    } else if (groupId != UnsignedBytes.toInt(packet[2])) {
                        break;
                    }
                    newIndex++;
                }
            }
            if (Log.enabled) {
                Log.debugLog.d(TAG, "addToPacketListLocked: expect=" + newIndex);
            }
            if (newIndex > 0 && newIndex < currentSize) {
                // Keeps as many frames as fit alongside the new ones, but never fewer than the
                // first two groups.
                int index = Math.max(newIndex, 44 - packets.size());
                final byte firstId = packetQueue.get(index)[2];
                // Moves the cut to a group boundary so no group is split. It moves forward past
                // the run when the frame there has the head's id, and otherwise back to the start
                // of its run.
                if (firstId == packetQueue.get(0)[2]) {
                    while (index < currentSize) {
                        if (firstId != packetQueue.get(index)[2]) {
                            break;
                        }
                        index++;
                    }
                } else {
                    while (index > 0) {
                        if (firstId != packetQueue.get(index - 1)[2]) {
                            break;
                        }
                        index--;
                    }
                }
                if (Log.enabled)
                    Log.debugLog.d(TAG, "addToPacketListLocked: remove from " + index + " to " + currentSize);
                // Removes from the end down to index, so earlier positions do not shift during the
                // loop.
                for (int i = currentSize; i > index; i--) {
                    packetQueue.remove(i - 1);
                }
            }
        }
        // addAll returns false for an empty list, so nothing is written then.
        return packetQueue.addAll(packets) && (currentSize > 0 || sendFirstPacket());
    }

    /**
     * Writes one hub frame by whichever path the hub's high flags allow, and writes nothing while
     * the OTA session reports isStatusOk. With bit 0x80000 it tries a direct GATT write up to 10
     * times, sleeping 20 ms after each failure (about 200 ms at most). If that fails or the bit is
     * clear, bit 0x400000 sends the frame through the hub's router.
     */
    private boolean writeValue(final byte[] values) {
        boolean sent = false;
        if (Log.enabled) Log.debugLog.d(TAG, "writeValueLocked: " + HexUtil.toHex(values));
        if (isBleReady() && ((session == null) || !session.isStatusOk())) {
            final int flags = activeDevice.getDevice().getHighFlags();
            if ((flags & 0x80000) != 0) {
                for (int retry = 0; retry < 10; retry++) {
                    if (activeDevice.writeCharacteristic(
                            SERVICE_UUID, DATA_CHAR_UUID, values, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)) {
                        if (Log.enabled && retry > 0) {
                            Log.debugLog.d(TAG, "writeValueLocked: retryCount=" + retry);
                        }
                        lastActivityMillis = SystemClock.elapsedRealtime();
                        return true;
                    }
                    SystemClock.sleep(20L);
                }
            }
            if ((flags & 0x400000) != 0) {
                if (sendPacket(activeDevice.getRouter(), values)) {
                    lastActivityMillis = SystemClock.elapsedRealtime();
                    return true;
                }
            }
        }
        Log.AppLog.w(TAG, "writeValueLocked: Fail to write");
        return sent;
    }

    /**
     * Handles one hub frame: either a notification (success true) or the completion of a frame
     * this class wrote (success is the GATT status). Valid frames start with 85 and hold at least
     * the 4-byte header, and the method returns true for a recognised type.
     */
    private boolean dispatchCharacteristic(final byte[] values, final boolean success) {
        boolean ack;
        // Byte 2 is the packet id and byte 3 the type code.
        if (values != null && values.length >= 4 &&
                85 == UnsignedBytes.toInt(values[0])) {
            int packetId;
            IrPacketType type;
            packetId = UnsignedBytes.toInt(values[2]);
            type = IrPacketType.fromCode(values[3]);
            Log.debugLog.d(TAG, "dispatchCharacteristicLocked: " + type +
                    " success=" + success +
                    " values=" + HexUtil.toHex(values));
            ack = true;
            switch (type) {
                case IR_GET_KEY:
                    break;
                case IR_GET_KEY_ACK:
                    handleGetKeyAck(values);
                    break;

                case IR_LEARN_START:
                case IR_LEARN_STOP:
                    // If the start or stop write succeeded, a fresh learn begins with no old
                    // frames. If it failed, the timer is cancelled and failure is reported at
                    // once.
                    if (success) {
                        learnedPackets.clear();
                    } else {
                        handler.removeMessages(MSG_LEARN_TIMEOUT);
                        EventBus.post(LEARN_TIMEOUT_EVENT);
                    }
                    break;
                case IR_LEARN_TIMEOUT:
                    handler.removeMessages(MSG_LEARN_TIMEOUT);
                    EventBus.post(LEARN_TIMEOUT_EVENT);
                    break;
                case IR_LEARN_CODE:
                    // Any learned-code frame cancels the 15 s timer. onLearnCode returns false for
                    // a bad frame, a failed miss request or an undecodable code, which ends the
                    // learn with a failure.
                    handler.removeMessages(MSG_LEARN_TIMEOUT);
                    if (!onLearnCode(values)) {
                        EventBus.post(LEARN_TIMEOUT_EVENT);
                    }
                    break;
                case IR_LEARN_CODE_MISS:
                    if (!success) {
                        handler.removeMessages(MSG_LEARN_TIMEOUT);
                        EventBus.post(LEARN_TIMEOUT_EVENT);
                    }
                    break;
                case IR_LEARN_CODE_ACK:
                case IR_LEARN_ACK:
                    break;

                case IR_SET_NAME:
                    if (!success) {
                        EventBus.post(CodedListEvent.withText(352658701, "name"));
                    }
                    break;
                case IR_SET_NAME_ACK:
                    EventBus.post(CodedListEvent.withText(352658700, "name"));
                    break;

                case IR_SEND:
                    if (success) {
                        // Write completions chain the data frames: when offset n has been written,
                        // offset n+1 of the same group is looked up and written. After the last
                        // offset findPacket returns null, so writing stops and the group waits for
                        // IR_SEND_ACK.
                        writePacket(packetId, IrPacketType.IR_SEND, UnsignedBytes.toInt(values[4]) + 1);
                    } else {
                        handleSendResult(Answer.NO, "\u65e0\u6cd5\u5199\u5165\u6570\u636e IR_SEND", packetId);
                    }
                    break;
                case IR_SEND_MISS:
                    // The hub asks again for the frame at offset byte 4, and that frame's write
                    // completion restarts the chain from there.
                    writePacket(packetId, IrPacketType.IR_SEND, UnsignedBytes.toInt(values[4]));
                    break;
                case IR_SEND_ACK:
                    // The whole code was received, so the group is removed and the next request or
                    // frame goes out.
                    handleSendResult(Answer.YES, "\u672a\u7f13\u5b58", packetId);
                    break;
                case IR_SEND_ID:
                    if (!success) {
                        handleSendResult(Answer.NO, "\u65e0\u6cd5\u5199\u5165\u6570\u636e IR_SEND_ID", packetId);
                    }
                    break;
                case IR_SEND_ID_ACK:
                    // The hub answers the id frame. A 0 starts the data chain at the IR_SEND
                    // header frame (offset 0); any other value ends the send with Answer.YES
                    // without writing data frames.
                    if (values[4] == 0) {
                        writePacket(packetId, IrPacketType.IR_SEND, 0);
                    } else {
                        handleSendResult(Answer.YES, "\u5df2\u7f13\u5b58", packetId);
                    }
                    break;

                case IR_BATTERY_DATA:
                    // The byte is stored as the battery attribute, then divided by 10 and compared
                    // with 2.8, so 27 posts EmptyNoticeEvent and 28 does not.
                    if (values.length > 4) {
                        final String value = String.valueOf(UnsignedBytes.toInt(values[4]));
                        activeDevice.getDevice().setAttr("battery", value);
                        final float voltage = DensityUtil.toFloat(value) / 10F;
                        if (voltage < 2.8F) {
                            EventBus.post(new EmptyNoticeEvent());
                        }
                    }
                    break;
                case IR_TH_DATA:
                    // Temperature comes from bytes 4-5 and humidity from bytes 6-7, little-endian,
                    // stored unscaled.
                    if (values.length >= 8) {
                        int temperature = readLeValue(values, 4, 2);
                        int humidity = readLeValue(values, 6, 2);
                        activeDevice.getDevice().setAttr("temperature", String.valueOf(temperature));
                        activeDevice.getDevice().setAttr("humidity", String.valueOf(humidity));
                    }
                    break;

                // Reads back what buildScenePacket writes: byte 4 is the sensor type, 5 the state,
                // 6 the 1/2 action selector and 7 the value. The header copy follows, and bytes
                // 8-9 (length), 10 (mode) and 11-14 (key id) are read and discarded, while bytes
                // 15-16 give the remote id. readLeValue returns 0 for fields past the end, so a
                // 7-byte reply yields zeros rather than an exception.
                case IR_SCENE_READ_ACK:
                    if (values.length >= 7) {
                        final int sensorType = readLeValue(values, 4, 1);
                        // Sensor type 255 posts an empty scene 0 instead of reading the remaining
                        // fields.
                        if (sensorType == 255) {
                            EventBus.post(new HomeSceneCtrlEvent(new Scene(0)));
                            break;
                        }
                        final int state = readLeValue(values, 5, 1);
                        final int isEnableTwo = readLeValue(values, 6, 1);
                        final int flag = readLeValue(values, 7, 1);
                        readLeValue(values, 8, 2);
                        readLeValue(values, 10, 1);
                        readLeValue(values, 11, 4);
                        final String remoteId = String.valueOf(readLeValue(values, 15, 2));
                        Scene scene = activeDevice.getDevice().getOrCreateScene(0);
                        if (scene == null) scene = new Scene(0);
                        // Reverse of the mapping in the IRSceneSetCtrlEvent handler, where mode 4
                        // is sent as type 1 and mode 3 as type 2.
                        if (sensorType == 1) {
                            scene.setMode(4);
                        } else if (sensorType == 2) {
                            scene.setMode(3);
                        }
                        scene.setEnabled(state == 1);
                        // Selector 1 is what an action command writes. Its value and remote id go
                        // into brightness and description, and the other side's into saturation
                        // and note, the same fields the scene-set handler reads for each side.
                        if (isEnableTwo == 1) {
                            scene.setBrightness(flag);
                            scene.setDescription(remoteId);
                            scene.setStartHour(0);
                        } else {
                            scene.setSaturation(flag);
                            scene.setNote(remoteId);
                            scene.setStartMinute(0);
                        }
                        activeDevice.getDevice().setScene(scene);
                    }
                    break;
                // A failed write reports failure at once, and a successful write reports success
                // here; the later ack may report again.
                case IR_SCENE_SET:
                    handler.removeMessages(MSG_SCENE_SETTING_TIMEOUT);
                    if (success) {
                        EventBus.post(CodedListEvent.getCached(352658704));
                    } else {
                        EventBus.post(CodedListEvent.getCached(352658705));
                    }
                    break;
                case IR_SCENE_SET_ACK:
                    handler.removeMessages(MSG_SCENE_SETTING_TIMEOUT);
                    // Status byte 0 is failure, and anything else is success.
                    if (values[4] == 0) {
                        EventBus.post(CodedListEvent.getCached(352658705));
                    } else {
                        EventBus.post(CodedListEvent.getCached(352658704));
                    }
                    break;

                default:
                    Log.debugLog.w(TAG, "dispatchCharacteristicLocked: Unknown type=" + type);
                    ack = false;
                    break;
            }
            lastActivityMillis = SystemClock.elapsedRealtime();
            // Non-send frames leave the queue as soon as any frame with their id is handled,
            // including the completion of their own write. The next queued command therefore goes
            // out without waiting for the hub's reply.
            if (!DensityUtil.contains(SEND_COMMAND_TYPES, type) && removePacketsById(packetId)) {
                sendFirstPacket();
            }
        } else {
            Log.AppLog.w(TAG, "dispatchCharacteristicLocked: invalid value=" + HexUtil.toHex(values));
            ack = false;
        }
        return ack;
    }

    /**
     * Builds the 10-byte send header: packet count, code length (2 bytes LE), repeat mode, key id
     * (4 bytes LE) and remote id (2 bytes LE). Mode is 0x9C without repeat. With repeat, times 1,
     * 2, 3 and 4 give 0x00, 0x04, 0x08 and 0x10, and any other count gives 0x1C. Only the low 8
     * bits of packetCount fit.
     */
    private static byte[] buildSendHeader(int remoteId, int keyId, int totalLen, boolean repeat, int packetCount, int times) {
        final int value = !repeat ?
                0x9C : (1 == times)
                ? 0x00 : (2 == times)
                ? 0x04 : (3 == times)
                ? 0x08 : (4 == times)
                ? 0x10 : 0x1C;
        return new byte[]{
                (byte) (packetCount & 0xFF),
                (byte) (totalLen & 0xFF), (byte) ((totalLen >>> 8) & 0xFF),
                (byte) (value & 0xFF),
                (byte) (keyId & 0xFF), (byte) ((keyId >>> 8) & 0xFF),
                (byte) ((keyId >>> 16) & 0xFF), (byte) ((keyId >>> 24) & 0xFF),
                (byte) (remoteId & 0xFF), (byte) ((remoteId >>> 8) & 0xFF)
        };
    }

    /**
     * Builds a fixed 15-byte router request: 0xA0, target, command, the body from byte 3, and 10
     * in the last byte. The body must fit in bytes 3-13 (11 bytes), which the 6- and 7-byte bodies
     * used here do; unused body bytes stay 0.
     */
    private static byte[] buildRequestFrame(final int target,
                                            final int command,
                                            final byte[] body) {
        int index = 0;
        byte[] buffer = new byte[15];
        index += writeLeBytes(0xA0, buffer, index, 1);
        index += writeLeBytes(target, buffer, index, 1);
        index += writeLeBytes(command, buffer, index, 1);
        if (body != null) {
            System.arraycopy(body, 0, buffer, index, body.length);
        }
        writeLeBytes(10, buffer, 14, 1);
        return buffer;
    }

    /**
     * Builds one IR_SCENE_SET frame: data type, status, 1 for an action or 2 otherwise, value,
     * then the send header without its packet count. The payload is 4 + 9 = 13 bytes, so the frame
     * is 17 bytes with length byte 16.
     */
    private byte[] buildScenePacket(int remoteId, int keyId, byte[] key, int dataType, int status,
                                    boolean isAction, int value, int packetId, int times) {
        if (Log.enabled)
            Log.debugLog.d(TAG, "toSendScenePacket: remoteId=" + remoteId +
                " keyId=" + keyId + "value" + value + "data=" + HexUtil.toHex(key));
        int remaining = key.length;
        int packetCount = (int) Math.ceil(remaining / 15.0) + 1;
        byte[] info = buildSendHeader(remoteId, keyId, remaining, true, packetCount, times);
        byte[] realData = new byte[info.length - 1 + 4];
        writeLeBytes(dataType, realData, 0, 1);
        writeLeBytes(status, realData, 1, 1);
        writeLeBytes(isAction ? 1 : 2, realData, 2, 1);
        writeLeBytes(value, realData, 3, 1);
        System.arraycopy(info, 1, realData, 4, info.length - 1);
        return buildFrame(packetId, IrPacketType.IR_SCENE_SET, realData, 0, realData.length);
    }

    /**
     * A 4-byte frame with no payload, such as IR_GET_KEY or IR_BATTERY_DATA.
     */
    private static byte[] buildCommand(final int index, final IrPacketType type) {
        return buildFrame(index, type, null, 0, 0);
    }

    /**
     * Returns the first queued frame with this packet id. A null type matches any type, and a
     * negative offset matches any offset byte; offset byte 4 is meaningful only for frames built
     * by buildPacket. sendFirstPacket passes (head id, null, -1), which returns the head itself.
     */
    private byte[] findPacket(final int index, final IrPacketType type, final int offset) {
        final int N = packetQueue.size();
        for (int i = 0; i < N; i++) {
            final byte[] packet = packetQueue.get(i);
            if (index != UnsignedBytes.toInt(packet[2])) {
                continue;
            }
            if ((type != null) && (type.code != UnsignedBytes.toInt(packet[3]))) {
                continue;
            }
            if ((offset >= 0) && (offset != UnsignedBytes.toInt(packet[4]))) {
                continue;
            }
            return packet;
        }
        return null;
    }

    /**
     * Builds a frame with a 5-byte header (85, total length minus 1, packet id, type, offset)
     * followed by data[start, end). For example, 15 data bytes give a 20-byte frame with length
     * byte 19. With start >= end only the header is built, so data may be null.
     */
    private static byte[] buildPacket(final int index, final IrPacketType type, final int offset,
                                      final byte[] data, final int start, final int end) {
        final int length = (end - start) + 5;
        final byte[] buffer = new byte[length];
        buffer[0] = 85;
        buffer[1] = (byte) ((length - 1) & 0xFF);
        buffer[2] = (byte) (index & 0xFF);
        buffer[3] = (byte) (type.code & 0xFF);
        buffer[4] = (byte) (offset & 0xFF);
        if (start < end) System.arraycopy(data, start, buffer, 5, end - start);
        return buffer;
    }

    /**
     * Same as buildPacket without the offset byte. For example, the 10-byte send header copied
     * from index 1 gives 9 bytes and a 13-byte frame with length byte 12.
     */
    private static byte[] buildFrame(final int index, final IrPacketType type,
                                     final byte[] data, final int start, final int end) {
        final int length = (end - start) + 4;
        final byte[] buffer = new byte[length];
        buffer[0] = 85;
        buffer[1] = (byte) ((length - 1) & 0xFF);
        buffer[2] = (byte) (index & 0xFF);
        buffer[3] = (byte) (type.code & 0xFF);
        if (start < end) System.arraycopy(data, start, buffer, 4, end - start);
        return buffer;
    }

    /**
     * Wraps a hub frame for a router as 0xC0, index 1, length (2 bytes LE), the frame, and 12 as
     * the last byte, length + 5 bytes in all. receiveData reads the same layout coming back.
     */
    private static byte[] wrapPacket(final byte[] data, final int start, final int length) {
        int index = 0;
        byte[] buffer = new byte[length + 5];
        index += writeLeBytes(0xC0, buffer, index, 1);
        index += writeLeBytes(1, buffer, index, 1);
        index += writeLeBytes(length, buffer, index, 2);
        System.arraycopy(data, start, buffer, index, length);
        writeLeBytes(12, buffer, index + length, 1);
        return buffer;
    }

    /**
     * Maps 65535, the largest 16-bit value, to -1 and passes every other id through.
     */
    private static int normalizeId(final int id) {
        return (id == 65535) ? -1 : id;
    }

    /**
     * Reads up to length bytes little-endian from offset, clamping at the array end. For {0x34,
     * 0x12} it gives 0x1234 at offset 0 with length 2, 0x12 at offset 1, and 0 at any offset past
     * the end. With four bytes the result can be negative.
     */
    private static int readLeValue(final byte[] values, int offset, int length) {
        if (offset + length > values.length) length = values.length - offset;
        if (length < 0) length = 0;
        int value = 0;
        for (int i = 0; i < length; i++) {
            value |= UnsignedBytes.toInt(values[offset + i]) << (i * 8);
        }
        return value;
    }

    /**
     * Matches router device ids one by one, returning null for an empty id or no match.
     */
    private RouterDevice findRemoteByMac(final String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            for (RouterDevice connection : remoteDevices) {
                if (TextUtils.equals(deviceId, connection.getDeviceId())) {
                    return connection;
                }
            }
        }
        return null;
    }

    /**
     * Writes the queued frame that findPacket matches; false when no such frame is queued or the
     * write fails.
     */
    private boolean writePacket(int packetId, IrPacketType type, int keyId) {
        final byte[] buffer = findPacket(packetId, type, keyId);
        if (Log.enabled) Log.debugLog.d(TAG, "writePacketLocked: " + HexUtil.toHex(buffer));
        return buffer != null && writeValue(buffer);
    }

    /**
     * The value is the frame this class wrote. dispatchCharacteristic uses its id, type and
     * offset, with success set from the GATT status.
     */
    private boolean handleCharacteristicWrite(final BluetoothGattCharacteristic characteristic,
                                              final int value) {
        final UUID uuid = characteristic.getUuid();
        if (DATA_CHAR_UUID.equals(uuid)) {
            dispatchCharacteristic(characteristic.getValue(), value == BluetoothGatt.GATT_SUCCESS);
            return true;
        }
        return false;
    }

    /**
     * Enabling notifications on the data characteristic starts the device information reads. A
     * failed write stops here, so the reads and initDevice are not started from this path.
     */
    private boolean handleDescriptorWrite(final BluetoothGattDescriptor descriptor,
                                          final int status) {
        if (DeviceConnection.CLIENT_CONFIG_UUID.equals(descriptor.getUuid())) {
            if (DATA_CHAR_UUID.equals(descriptor.getCharacteristic().getUuid())) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    readDeviceInfo(null);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the router to drop its hub link, with target 251, command 93 and an empty body.
     */
    private boolean disconnectDevice(final RouterDevice device) {
        if (device == null) return false;
        if (Log.enabled) Log.traceLog.d(TAG, "disconnectByR13: device=" + activeDevice);
        return sendCommand(device, buildRequestFrame(251, 93, null));
    }

    /**
     * Wraps a hub frame with wrapPacket and sends it; false without a router.
     */
    private boolean sendPacket(final RouterDevice routerDevice, final byte[] packet) {
        boolean sent = false;
        if (routerDevice != null) {
            if (Log.enabled)
                Log.traceLog.d(TAG, "sendPacketByR13: device=" + activeDevice);
            sent = sendCommand(routerDevice, wrapPacket(packet, 0, packet.length));
        }
        return sent;
    }

    /**
     * Uploads the hub's remote list with its password when the hub is the active one. The return
     * value follows the same rule as syncSceneData.
     */
    private boolean uploadRemoteIds(final String routerId, final List<String> lists) {
        if (!isConnectedTo(routerId)) {
            return false;
        }
        if (Log.enabled) Log.AppLog.d(TAG, "uploadRemoteList: " + lists + " on " + routerId);
        final RemoteInfo info = (RemoteInfo) activeDevice.getDevice();
        final String content = IrDataModel.getInstance().toContent(lists);
        IRUtils.uploadRemote(routerId, info.getPassword(), content, new IRUtils.ResultCallback<String>() {
            @Override
            public void onResult(String error, String response) {
                lastSendOk = handleRemoteListChange(info, error, response);
            }
        });
        return lastSendOk;
    }

    /**
     * IR_GET_KEY_ACK carries the hub password after the 4-byte header. Byte 1 is the frame length
     * minus 1, so end is the frame length: byte 1 = 11 gives end 12 and an 8-byte password. The
     * password is saved and the remote list synced.
     */
    private boolean handleGetKeyAck(final byte[] values) {
        final RemoteInfo info = (RemoteInfo) activeDevice.getDevice();
        final int end = UnsignedBytes.toInt(values[1]) + 1;
        if (values.length < 4 || end < 4 || end > values.length) {
            Log.AppLog.w(TAG, "handleGetKeyAck: invalid value=" + HexUtil.toHex(values));
            return false;
        }
        final byte[] passwordData = Arrays.copyOfRange(values, 4, end);
        info.savePassword(passwordData);
        syncRemote(info.getDeviceId());
        return true;
    }

    /**
     * Sends the stored list version to the server and acts on the returned flag. No flag or
     * "empty" uploads the local list. "old" adopts the server list and version when there is no
     * local list or the server list is at least as long: 3 local ids and 5 on the server adopts, 5
     * and 3 keeps the local list. Other flags change nothing, and errors are logged.
     */
    private void syncRemote(final String routerId) {
        if (!isConnectedTo(routerId)) {
            return;
        }
        final RemoteInfo info = (RemoteInfo) activeDevice.getDevice();
        IRUtils.syncRemote(routerId, info.getPassword(), info.getRemoteVer(), new IRUtils.ResultCallback<String>() {
            @Override
            public void onResult(String error, String response) {
                String flag = null;
                if (!TextUtils.isEmpty(error)) {
                    Log.AppLog.e(TAG, "IRUtils.syncRemote: error=" + error + " response='" + response + "'");
                } else {
                    final Object object = JSON.parse(response);
                    final JSONObject json;
                    if (object instanceof JSONObject) {
                        json = (JSONObject) object;
                        flag = json.getString("flag");
                    } else {
                        json = null;
                    }
                    if (Log.enabled)
                        Log.debugLog.d(TAG, "syncRemoteList: flag=" + flag + " response='" + response + "'");
                    if (TextUtils.isEmpty(flag) || "empty".equals(flag)) {
                        uploadRemoteIds(info.getDeviceId(), info.getRemoteIds());
                    } else if ("old".equals(flag)) {
                        final int ver = json.getIntValue("version");
                        final String content = json.getString("content");
                        final List<String> lists = IrDataModel.getInstance().fromContent(content);
                        if (lists == null) {
                            Log.AppLog.e(TAG, "syncRemoteList: Fail to parse " + content);
                        } else if (info.getRemoteIds() != null) {
                            final int oldCount = info.getRemoteIds().size();
                            final int newCount = lists.size();
                            if (oldCount <= newCount) {
                                info.saveRemoteVersion(ver, Choice.NO);
                                info.saveRemoteIds(lists, Choice.YES);
                            }
                        } else {
                            info.saveRemoteVersion(ver, Choice.NO);
                            info.saveRemoteIds(lists, Choice.YES);
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes every queued frame with this packet id, the whole group, and returns false when none
     * matched. byte[] uses identity equality, so removeAll drops exactly the collected arrays.
     */
    private boolean removePacketsById(final int id) {
        if (Log.enabled) Log.debugLog.d(TAG, "removePacketByIdLocked: packetId=" + id);
        List<byte[]> results = null;
        for (byte[] packet : packetQueue) {
            if (UnsignedBytes.toInt(packet[2]) == id) {
                if (results == null) {
                    results = removedPackets;
                    results.clear();
                }
                results.add(packet);
            }
        }
        return (results != null) && packetQueue.removeAll(results);
    }

    /**
     * Collects learned-code frames in offset order, all sharing the first frame's packet id. The
     * first frame (offset 0) needs at least 8 bytes: byte 5 is the frame count including itself,
     * and bytes 6-7 are the code length. When the count is reached, the hub gets IR_LEARN_CODE_ACK
     * and frames 1..count-1 are joined and decoded. Returns false on any bad frame, a failed miss
     * request or an undecodable code.
     */
    private boolean onLearnCode(final byte[] values) {
        if (Log.enabled) Log.debugLog.d(TAG, "onLearnCodeLocked: " + HexUtil.toHex(values));
        if (values.length < 5) {
            return false;
        }
        final int packetId = UnsignedBytes.toInt(values[2]);
        // A frame whose id differs from those already held aborts the learn.
        for (byte[] item : learnedPackets) {
            if (packetId != UnsignedBytes.toInt(item[2])) {
                if (Log.enabled) Log.debugLog.d(TAG, "onLearnCodeLocked: Error packedId=" + packetId);
                return false;
            }
        }
        final int offset = UnsignedBytes.toInt(values[4]);
        // A gap or repeat asks the hub for the first missing offset. With offsets 0 and 1 held,
        // receiving 3 (or 1 again) requests offset 2.
        if (offset != learnedPackets.size()) {
            // Not all packet is received, Ask for next un-received one.
            final int miss = learnedPackets.size();
            if (Log.enabled)
                Log.debugLog.w(TAG, "onLearnCodeLocked: miss=" + miss + " but " + offset);
            return writeValue(buildPacket(packetId, IrPacketType.IR_LEARN_CODE_MISS, miss, null, 0, 0));
        } else {
            // A first frame this short has no room for the count and length fields.
            if (offset == 0 && values.length < 8) {
                return false;
            }
            learnedPackets.add(values);
            final byte[] first = learnedPackets.get(0);
            final int count = UnsignedBytes.toInt(first[5]);

            if (learnedPackets.size() == count) {  // 接受完成所有收码数据包
                writeValue(buildCommand(packetId, IrPacketType.IR_LEARN_CODE_ACK));
                final int length = UnsignedBytes.toInt(first[6]) |
                        (UnsignedBytes.toInt(first[7]) << 8);
                final ByteBuffer buffer = ByteBuffer.allocate(length);
                for (int i = 1; i < count; i++) {
                    final byte[] item = learnedPackets.get(i);
                    // Byte 1 is the frame length minus 1, so the payload after the 5-byte header
                    // is byte 1 minus 4; 19 gives 15 bytes. A payload that overruns its frame or
                    // the declared code length fails the learn.
                    final int size = UnsignedBytes.toInt(item[1]) - 4;
                    if (size < 0 || 5 + size > item.length || size > buffer.remaining()) {
                        Log.AppLog.w(TAG, "onLearnCodeLocked: invalid packet " + HexUtil.toHex(item));
                        return false;
                    }
                    buffer.put(item, 5, size);
                }
                final byte[] code = LearnDecode.getET4007LearnCode(buffer.array());
                // A LearnDecode result shorter than 15 bytes is treated as a failed learn.
                if ((code != null) && (code.length >= 0xF)) {
                    if (Log.enabled) {
                        Log.debugLog.d(TAG, "onLearnCodeLocked: Success " + HexUtil.toHex(code));
                    }
                    EventBus.post(new IRLearnCodeModelEvent(code));
                } else {
                    Log.AppLog.w(TAG, "onLearnCodeLocked: Fail invalid code " + HexUtil.toHex(code));
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Walks the advertising data as length/type/data structures, and a zero length ends the walk.
     * Only adverts with flags value 0x06 and a recognised kind yield a result, and a malformed
     * record that throws returns null. For example, 02 01 06 then 03 03 16 F0 gives flags 6, first
     * byte 22 as R16 and 0xF0 as IRC_OLD.
     */
    private static ScanResult parseScanRecord(final byte[] data) {
        if (data == null) return null;
        DeviceKind scanType = null;
        AdvertStatus scanStatus = null;
        int flags = -1;
        try {
            String name = null;
            int length;
            int start;
            // The next structure starts at index + 1 + its length byte, which is start + length.
            for (int index = 0; index < data.length; index = start + length) {
                final int fieldLength = data[index] & 0xFF;
                if (fieldLength == 0) break;
                length = fieldLength - 1;
                start = index + 2;
                switch (data[index + 1] & 0xFF) {
                    case 0x01:  // Flags
                        flags = data[start] & 0xFF;
                        break;
                    case 0x03:  // Complete list of service UUIDs
                        // Only a single two-byte entry is checked: first byte 22 selects R16 and
                        // 23 selects R17. The kind is kept only when the second byte matches an
                        // AdvertStatus code.
                        if (length == 2) {
                            final int value = UnsignedBytes.toInt(data[start]);
                            final DeviceKind kind;
                            if (value == 22) {
                                kind = DeviceKind.R16;
                            } else if (value == 23) {
                                kind = DeviceKind.R17;
                            } else {
                                break;
                            }
                            final int first = UnsignedBytes.toInt(data[start + 1]);
                            for (final AdvertStatus status : AdvertStatus.values()) {
                                if (status.code == first) {
                                    scanStatus = status;
                                    scanType = kind;
                                    break;
                                }
                            }
                        }
                        break;
                    case 0x08:
                    case 0x09:
                        name = HexUtil.readName(data, start, length);
                        if (Log.enabled) {
                            Log.traceLog.d(TAG, "localName = " + name);
                        }
                        break;
                    // The eight-byte match marks R16 without setting a status.
                    case 0xFF:  // Manufacturer Specific Data
                        if ((length == SERVICE_UUID_BYTES.length) &&
                                DensityUtil.regionEquals(SERVICE_UUID_BYTES, 0, data, start, length)) {
                            scanType = DeviceKind.R16;
                            if (Log.enabled) {
                                Log.traceLog.d(TAG, "scanType = " + scanType);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            // Both conditions are needed, so an advert with a name but no recognised kind is
            // ignored.
            if (flags == 0x06 && scanType != null) {
                return new ScanResult(scanType, name, scanStatus);
            }
        } catch (Exception e) {
            Log.AppLog.e(TAG, "parseScanResult: unable to parse scan record " + HexUtil.toHex(data));
        }
        return null;
    }

    /**
     * Drops queued and learned frames and all send timing, but leaves timeout messages and the OTA
     * session alone.
     */
    private void resetState() {
        pendingEvent = null;
        sendStartMillis = 0;
        lastActivityMillis = 0;
        packetQueue.clear();
        learnedPackets.clear();
    }

    /**
     * Loads scene 0 for the active hub from the server. The reply's result holds the hub MAC and a
     * JSON string, content, whose fields fill the scene, with 65535 ids turned into -1 by
     * normalizeId. The scene is then stored and IRSceneAddCtrlEvent posted. Any exception, such as
     * unboxing a missing integer field, is printed, and nothing is posted.
     */
    private void fetchRemoteDetail(final String router) {
        IRUtils.queryRemoteScene(router, new IRUtils.ResultCallback<String>() {
            @Override
            public void onResult(String error, String response) {
                if (TextUtils.isEmpty(error)) {
                    try {
                        Object object = JSON.parse(response);
                        if (object instanceof JSONObject) {
                            JSONObject json = (JSONObject) object;
                            if (json.containsKey("result")) {
                                Scene ir = activeDevice.getDevice().getOrCreateScene(0);
                                if (ir == null) ir = new Scene(0);
                                JSONObject result = json.getJSONObject("result");
                                String remoteId = result.getString("mac");
                                String content = result.getString("content");
                                result.getString("lmodify");
                                object = JSON.parse(content);
                                if (object instanceof JSONObject) {
                                    json = (JSONObject) object;
                                    ir.setDescription(json.getString("highRemoteId"));
                                    ir.setNote(json.getString("lowRemoteId"));
                                    ir.setStartHour(normalizeId(json.getInteger("highKeyId")));
                                    ir.setStartMinute(normalizeId(json.getInteger("lowKeyId")));
                                    ir.setMode(normalizeId(json.getInteger("sensorType")));
                                    ir.setExtra(normalizeId(json.getInteger("airHigherMode")));
                                    ir.setEndMinute(normalizeId(json.getInteger("airLowerMode")));
                                    ir.setWeekMask(normalizeId(json.getInteger("airLowerPower")));
                                    ir.setReserveV(normalizeId(json.getInteger("airHigherPower")));
                                    ir.setReserveU(normalizeId(json.getInteger("airHigherTemp")));
                                    ir.setEndHour(normalizeId(json.getInteger("airLowerTemp")));
                                    ir.setBrightness(json.getInteger("highValue"));
                                    ir.setSaturation(json.getInteger("lowValue"));
                                    ir.setEnabled(json.getInteger("state") == 1);
                                }
                                activeDevice.getDevice().setScene(ir);
                                EventBus.post(new IRSceneAddCtrlEvent(remoteId, ir));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Asks each known router to scan by sending commands 99 and 107 with target 0, at most once
     * per 30 s. Returns whether the requests went out.
     */
    private boolean scanRemotes() {
        if (Log.enabled) Log.traceLog.d(TAG, "scanByR13:");
        if (scanStartMillis + 30000L < SystemClock.elapsedRealtime()) {
            scanStartMillis = SystemClock.elapsedRealtime();
            for (RouterDevice router : remoteDevices) {
                sendCommand(router, buildRequestFrame(0, 99, null));
                sendCommand(router, buildRequestFrame(0, 107, null));
            }
            return true;
        }
        return false;
    }

    /**
     * True only for the active hub while its link is active, matched on address.
     */
    private boolean isConnectedTo(final String deviceId) {
        return isBleReady() && TextUtils.equals(activeDevice.getAddress(), deviceId);
    }

    private DeviceConnection findDevice(final String deviceId) {
        for (DeviceConnection connection : devices) {
            if (TextUtils.equals(connection.getAddress(), deviceId)) {
                return connection;
            }
        }
        return null;
    }

    /**
     * Builds the published device list under lock and posts it after releasing the lock. Transient
     * connections are skipped, and a hub (type 1024) is listed only once it has a stored password,
     * which handleGetKeyAck saves.
     */
    private void notifyDevicesChanged() {
        final ArrayList<HomeDevice> newList;
        synchronized (lock) {
            newList = new ArrayList<>(devices.size());
            for (final DeviceConnection connection : devices) {
                if (connection.isConnected()) {
                    connection.flush();
                }
                if (!connection.isTransient()) {
                    final HomeDevice device = connection.getDevice();
                    if (Log.enabled) {
                        device.setAttr("debug_info", connection.getDebugInfo());
                    }
                    if (device.getType() == 1024) {
                        final RemoteInfo info = (RemoteInfo) device;
                        if (!TextUtils.isEmpty(info.getPassword())) {
                            newList.add(info);
                        }
                    } else {
                        newList.add(device);
                    }
                }
            }
        }
        EventBus.post(new DeviceListFlagsEvent(newList, 23592960));
    }

    /**
     * Writes the head frame. The stall check in the device-list handler also calls it to rewrite a
     * head that got no answer.
     */
    private boolean sendFirstPacket() {
        return !packetQueue.isEmpty() &&
                writePacket(UnsignedBytes.toInt(packetQueue.get(0)[2]), null, -1);
    }

    /**
     * True when the active hub's router has this device id.
     */
    private boolean isCurrentDevice(final String deviceId) {
        if (activeDevice != null) {
            final RouterDevice routerDevice = activeDevice.getRouter();
            return (routerDevice != null) && TextUtils.equals(routerDevice.getDeviceId(), deviceId);
        }
        return false;
    }

    private boolean isBleReady() {
        return (activeDevice != null) && activeDevice.isActive();
    }

    /**
     * Pre-increments and wraps at 255 back to 1, so ids run 1..254 and 0 and 255 are never
     * produced; for example, 254 becomes 255, which resets to 1.
     */
    private int nextSequence() {
        if (++sequence >= 0xFF) sequence = 1;
        return sequence;
    }

    /**
     * Builds one IR_SCENE_SET frame with a fresh id and repeat count 3. The router path sends it
     * straight away, bypassing the queue; otherwise it joins packetQueue and goes out in turn.
     */
    public void sendSceneCommand(int remoteId, int keyId, byte[] values, int action, int sensorType,
                                 boolean isAction, int status, int packetId) {
        final int times = 3;
        byte[] outCode = buildScenePacket(remoteId, keyId, values, action, sensorType, isAction, status, nextSequence(), times);
        int flags = activeDevice.getDevice().getHighFlags();
        if (Log.enabled) Log.infoLog.d(TAG, "outCode" + HexUtil.toHex(outCode));
        if (outCode != null) {
            final RouterDevice router = activeDevice.getRouter();
            if ((router != null) && ((flags & 0x400000) != 0)) {
                sendPacket(router, outCode);
            } else {
                enqueuePackets(ImmutableList.of(outCode));
            }
        }

    }

    // //////////////////////////////////////////////////////
    // Inherited Methods
    //

    @Override
    public boolean onStart() {
        // The handler must exist before EventBus.register, since handled events post timeouts
        // through it.
        if (super.onStart()) {
            handler = new Handler(Looper.getMainLooper(), messageCallback);
            resetState();
            EventBus.register(this);
            return true;
        }
        return false;
    }

    /**
     * Under lock, cancels the timeouts and drops the active link and any OTA session, then
     * unregisters so no further events arrive.
     */
    @Override
    public void onStop() {
        synchronized (lock) {
            for (int i = MSG_LEARN_TIMEOUT; i <= MSG_SCENE_SETTING_TIMEOUT; i++) {
                if (handler != null) handler.removeMessages(i);
            }
            if (activeDevice != null) {
                activeDevice.setRouter(null);
                activeDevice.release();
                activeDevice = null;
            }
            packetQueue.clear();
            if (session != null) {
                session.onStop();
                session = null;
            }
        }
        EventBus.unregister(this);
        super.onStop();
    }

    // //////////////////////////////////////////////////////
    // Event Handlers - RUN IN BACKGROUND THREAD
    //
    public void onEventAsync(final CharacteristicChangeEvent event) {
        // While the OTA session reports isStatusOk it gets the notification; otherwise the
        // notification is treated as a hub frame. The other GATT events below are routed the same
        // way.
        if (Log.enabled) Log.debugLog.d(TAG, "onEvent: " + event);
        synchronized (lock) {
            if ((session != null) && session.isStatusOk()) {
                session.onCharacteristicChanged(event.characteristic);
            } else {
                handleNotification(event.characteristic);
            }
        }
    }

    public void onEventAsync(final CharacteristicReadEvent event) {
        if (Log.enabled) Log.debugLog.d(TAG, "onEvent: " + event);
        synchronized (lock) {
            if ((session != null) && (session.isStatusOk())) {
                session.onCharacteristicRead(event.characteristic, event.status);
            } else {
                handleCharacteristicRead(event.characteristic, event.status);
            }
        }
    }

    public void onEventAsync(final CharacteristicWriteEvent event) {
        if (Log.enabled) Log.debugLog.d(TAG, "onEvent: " + event);
        synchronized (lock) {
            if ((session != null) && (session.isStatusOk())) {
                session.onCharacteristicWrite(event.characteristic, event.status);
            } else {
                handleCharacteristicWrite(event.characteristic, event.status);
            }
        }
    }

    public void onEventAsync(final DescriptorReadEvent event) {
        if (Log.enabled) Log.debugLog.d(TAG, "onEvent: " + event);
        synchronized (lock) {
            if ((session != null) && (session.isStatusOk())) {
                session.onDescriptorRead(event.descriptor, event.status);
            } else {
                handleDescriptorRead(event.descriptor, event.status);
            }
        }
    }

    public void onEventAsync(final DescriptorWriteEvent event) {
        if (Log.enabled) Log.debugLog.d(TAG, "onEvent: " + event);
        synchronized (lock) {
            if ((session != null) && (session.isStatusOk())) {
                session.onDescriptorWrite(event.descriptor, event.status);
            } else {
                handleDescriptorWrite(event.descriptor, event.status);
            }
        }
    }

    /**
     * Only the active connection matters here. When connected, notifications are enabled on the
     * data characteristic, and the descriptor write's callback starts the information reads and
     * initDevice. When disconnected during OTA, the session gets status -9 and is stopped.
     */
    public void onEventAsync(final NewStateEvent event) {
        if (Log.enabled) Log.debugLog.d(TAG, "onEvent: " + event);
        synchronized (lock) {
            if (activeDevice != event.device) return;
            resetState();
            if (activeDevice.isConnected()) {
                final BluetoothGattCharacteristic characteristic = activeDevice.getCharacteristic(
                        SERVICE_UUID, DATA_CHAR_UUID
                );
                if (characteristic == null || !activeDevice.setNotification(characteristic, true)) {
                    Log.AppLog.w(TAG, "OnNewStateEvent: Unable to set notification");
                }
            } else if ((session != null) && session.isStatusOk()) {
                session.setStatus(-9);
                session.onStop();
                session = null;
            }
        }
        // Called outside lock, since notifyDevicesChanged takes it itself.
        notifyDevicesChanged();
    }

    /**
     * Router bytes are parsed under lock because they can update devices and packetQueue.
     */
    public void onEventAsync(final BtCommandModelEvent event) {
        synchronized (lock) {
            receiveData(event.routerId, event.result);
        }
    }

    public void onEventAsync(final BleScanModelEvent event) {
        // Parsing needs no shared state, so it runs before lock is taken; adverts that do not
        // parse are dropped.
        final ScanResult result = parseScanRecord(event.data);
        if (result != null) {
            if (Log.enabled) Log.debugLog.d(TAG, "onEvent: " + event);
            boolean changed;
            synchronized (lock) {
                final String address = event.device.getAddress();
                DeviceConnection connection = findDevice(address);
                changed = false;
                if (connection == null) {
                    connection = addDevice(address, result.kind.protocolId);
                }
                final HomeDevice device = connection.getDevice();
                // Names from R17 adverts are not used; sensor names come from router reports or
                // HomeStringPairCtrlEvent.
                if (result.kind != DeviceKind.R17) {
                    if ((result.localName != null) && device.setName(result.localName)) {
                        changed = true;
                    }
                }
                // A BLE sighting clears bits 0x280000 and sets 0x200000, the bit the device-list
                // handler uses to wait for a direct link.
                changed |= device.setHighFlags((device.getHighFlags() & ~0x280000) | 0x200000);
                changed |= device.setIrRssi(event.rssi);
                if (result.kind == DeviceKind.R17) {
                    final SensorDevice sensor = (SensorDevice) device;
                    changed |= sensor.setBatteryState(result.status == AdvertStatus.DOOR_OPEN_LOW || result.status == AdvertStatus.DOOR_CLOSE_LOW);
                    changed |= sensor.setDoor(result.status == AdvertStatus.DOOR_CLOSE_FULL || result.status == AdvertStatus.DOOR_CLOSE_LOW);
                }
                changed |= connection.flush();
            }
            if (changed) {
                notifyDevicesChanged();
            }
            // Sent after lock is released, since sendRemoveDevice takes it itself.
            if (result.kind == DeviceKind.R17) {
                sendRemoveDevice(event.device.getAddress());
            }
        }
    }

    /**
     * Refreshes or selects a hub. An empty address posts BleScanCtrlEvent with Confirmation.NO and
     * asks the routers to scan. Otherwise the addressed hub becomes active, replacing the previous
     * one, and is connected by the path its high flags allow. Repeated calls for an already
     * connected hub act as a check that restarts a stalled queue.
     */
    public void onEventAsync(final HomeGetDeviceListCtrlEvent event) {
        synchronized (lock) {
            if (TextUtils.isEmpty(event.address)) {
                EventBus.post(new BleScanCtrlEvent(Confirmation.NO));
                scanRemotes();
            } else {
                DeviceConnection connection = findDevice(event.address);
                // Only a hub on Home is connected: one just seen in a scan, or unbound, is not.
                final HomeDevice device = HomeManager.getInstance().findDevice(event.address, 1024);
                if (device == null) return;
                if (connection == null) {
                    connection = new DeviceConnection(device);
                    devices.add(connection);
                }
                if (connection.getDevice().getType() == 1280) return;
                // The previous hub's router link is dropped and its queue discarded before
                // switching.
                if ((activeDevice != null) && !TextUtils.equals(event.address, activeDevice.getAddress())) {
                    disconnectDevice(activeDevice.getRouter());
                    activeDevice.setRouter(null);
                    activeDevice.release();
                    packetQueue.clear();
                }
                bindAttrListener(connection, attrListener);
                final int flags = connection.getDevice().getHighFlags();
                if (activeDevice != connection) {
                    if (Log.enabled)
                        Log.debugLog.d(TAG, "onEvent: " + event + " from " + activeDevice);
                    activeDevice = connection;
                    // Bit 0x1000000, set by router report 100, connects through its router;
                    // otherwise the direct link's state callbacks are awaited.
                    if ((flags & 0x1000000) != 0) {
                        connectDevice(connection.getRouter());
                    } else {
                        connection.setListener(deviceStateListener);
                    }
                } else if (connection.isConnected()) {
                    // During OTA the hub queues are cleared, so no hub frame competes with the
                    // update.
                    if ((session != null) && session.isStatusOk()) {
                        packetQueue.clear();
                        learnedPackets.clear();
                    } else if ((flags & 0x400000) != 0) {
                        connectDevice(connection.getRouter());
                    } else if ((flags & 0x80000) != 0) {
                        // When the head has not moved for more than 3 s it is written again, and
                        // if that write fails the direct link is dropped.
                        if (!packetQueue.isEmpty() &&
                                (lastActivityMillis > 0) &&
                                (lastActivityMillis + 3000L <
                                        SystemClock.elapsedRealtime()) &&
                                !sendFirstPacket()) {
                            Log.AppLog.w(TAG, "BleHomeGetDeviceListCtrlEvent: Sending stopped!!!");
                            activeDevice.disconnect();
                        }
                    }
                } else {  // is not connected.
                    // With neither 0x1000000 nor 0x200000 the path is unknown, so the direct
                    // listener is set and every router is asked to connect.
                    if ((flags & 0x1200000) == 0) {
                        connection.setListener(deviceStateListener);
                        for (RouterDevice routerDevice : remoteDevices) {
                            connectDevice(routerDevice);
                        }
                    } else {
                        if ((flags & 0x200000) != 0) {
                            connection.setListener(deviceStateListener);
                        }
                        if ((flags & 0x1000000) != 0) {
                            connectDevice(connection.getRouter());
                        }
                    }
                }
            }
        }
        notifyDevicesChanged();
    }

    /**
     * first is a sensor address and second its name; an unknown sensor is created.
     */
    public void onEventAsync(final HomeStringPairCtrlEvent event) {
        synchronized (lock) {
            boolean changed = false;
            DeviceConnection connection = findDevice(event.first);
            if (connection == null) {
                connection = addDevice(event.first, 1280);
            }
            final HomeDevice device = connection.getDevice();
            changed |= ((SensorDevice) device).setName(event.second);
            changed |= connection.flush();
            if (changed) notifyDevicesChanged();
        }
    }

    /**
     * Unlike notifyDevicesChanged, this lists every non-transient device, including hubs without a
     * password.
     */
    public void onEventAsync(final EmptyModelEvent event) {
        if (Log.enabled) Log.traceLog.d(TAG, "HomeGetScanListCtrlEvent :" + event);
        final ArrayList<HomeDevice> newList;
        synchronized (lock) {
            newList = new ArrayList<>(devices.size());
            for (final DeviceConnection connection : devices) {
                if (connection.isConnected()) {
                    connection.flush();
                }
                if (!connection.isTransient()) {
                    newList.add(connection.getDevice());
                }
            }
        }
        EventBus.post(new DeviceListStateEvent(newList, Integer.MIN_VALUE));
    }

    /**
     * Edits an attribute of the active hub; for any other hub, a failure event carrying the key is
     * posted.
     */
    public void onEventAsync(final TripleTextCtrlEvent event) {
        //To judge the attrs is IR or not.
        if (HomeManager.getInstance().getDeviceType(event.address) != 1024) {
            return;
        }
        if (Log.enabled) Log.debugLog.d(TAG, "onEvent: " + event);
        synchronized (lock) {
            if (isConnectedTo(event.address)) {
                activeDevice.getDevice().setAttrWithMode(event.key, event.value, Choice.YES);
            } else {
                EventBus.post(CodedListEvent.withText(352658701, event.key));
            }
        }
    }

    public void onEventAsync(final IRSyncDataCtrlEvent event) {
        syncSceneData(event.address, event.content, event.signal);
    }

    /**
     * Drops the link of the addressed device, whether or not it is active.
     */
    public void onEventAsync(final IRDisconnectWithBleCtrlEvent event) {
        if (Log.enabled) Log.traceLog.d(TAG, "IRDisconnectWithBleCtrlEvent: " + event);
        synchronized (lock) {
            final DeviceConnection device = findDevice(event.address);
            if (device != null) device.disconnect();
        }
    }

    /**
     * Starts learning only on the active hub with an empty queue, so learn frames do not
     * interleave with queued commands. The start frame is written directly, not through the queue,
     * and any refusal reports failure at once.
     */
    public void onEventAsync(final IRLearnStartCtrlEvent event) {
        if (Log.enabled) Log.debugLog.d(TAG, "onEvent: " + event);
        synchronized (lock) {
            if (isConnectedTo(event.payload) && packetQueue.isEmpty() &&
                    writeValue(buildCommand(nextSequence(), IrPacketType.IR_LEARN_START))) {
                handler.removeMessages(MSG_LEARN_TIMEOUT);
                // The hub has 15 s to send a learned code before messageCallback reports a
                // timeout.
                handler.sendEmptyMessageDelayed(MSG_LEARN_TIMEOUT, 15000L);
            } else {
                EventBus.post(LEARN_TIMEOUT_EVENT);
            }
        }
    }

    /**
     * The timer is cancelled first, and the queue is cleared only if the stop frame was written.
     */
    public void onEventAsync(final IRLearnStopCtrlEvent event) {
        if (Log.enabled) Log.debugLog.d(TAG, "onEvent: " + event);
        synchronized (lock) {
            handler.removeMessages(MSG_LEARN_TIMEOUT);
            if (isConnectedTo(event.payload) &&
                    writeValue(buildCommand(nextSequence(), IrPacketType.IR_LEARN_STOP))) {
                packetQueue.clear();
            }
        }
    }

    /**
     * Battery and temperature-humidity are read only when no other command is queued.
     */
    public void onEventAsync(final IRReadInfoCtrlEvent event) {
        synchronized (lock) {
            if (isConnectedTo(event.payload) && packetQueue.isEmpty()) {
                enqueuePackets(ImmutableList.of(
                        buildCommand(nextSequence(), IrPacketType.IR_BATTERY_DATA),
                        buildCommand(nextSequence(), IrPacketType.IR_TH_DATA)
                ));
            }
        }
    }

    /**
     * On ADD, a hub known to HomeManager is published and connected when its last RSSI is above
     * -70 after a 500 ms wait; otherwise a cached coded event is posted. A connection created here
     * is not added to devices; the posted HomeGetDeviceListCtrlEvent adds it.
     */
    public void onEventAsync(final HomeAddDeviceActionCtrlEvent event) {
        synchronized (lock) {
            switch (event.action) {
                case ADD:
                    DeviceConnection connection = findDevice(event.address);
                    if (connection == null) {
                        final HomeDevice device = HomeManager.getInstance().findDevice(event.address, 1024);
                        if (device == null) return;
                        connection = new DeviceConnection(device);
                    }
                    final ArrayList<HomeDevice> newList = new ArrayList<>(devices.size());
                    if (connection.isConnected()) {
                        connection.flush();
                    }
                    if (!connection.isTransient()) {
                        final HomeDevice device = connection.getDevice();
                        newList.add(device);

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (device.getIrRssi() > -70 && newList != null && newList.size() > 0) {
                            EventBus.post(new DeviceListFlagsEvent(newList, 23592960));
                            EventBus.post(new HomeGetDeviceListCtrlEvent(event.address));
                        } else {
                            EventBus.post(CodedListEvent.getCached(352658731));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void onEventAsync(final IRSceneReadCtrlEvent event) {
        fetchRemoteDetail(event.payload);
    }

    /**
     * Sends one IR_SCENE_SET per code for the active hub and starts the 15 s scene timeout. Scene
     * mode 4 becomes type 1, mode 3 type 2, and anything else 0xFF. The value comes from
     * brightness for an action and from saturation otherwise. When the other side's field holds
     * 0xFFFF, a second frame with status 0xFF, value 0xFF and the opposite selector is also sent.
     */
    public void onEventAsync(final IRSceneSetCtrlEvent event) {
        synchronized (lock) {
            if (isConnectedTo(event.address)) {
                handler.removeMessages(MSG_SCENE_SETTING_TIMEOUT);
                handler.sendEmptyMessageDelayed(MSG_SCENE_SETTING_TIMEOUT, 15000L);
                int size = event.codes.size();
                boolean sendOtherValue = false;
                int max = 0;
                for (int i = 0; i < size; i++) {
                    Scene scene = event.scene;
                    int type = 0xFF;
                    if (scene.getMode() == 4) {
                        type = 0x01;
                    } else if (scene.getMode() == 3) {
                        type = 0x02;
                    }
                    if (event.isAction) {
                        max = scene.getBrightness();
                        if (scene.getSaturation() == 0xFFFF) sendOtherValue = true;
                    } else {
                        max = scene.getSaturation();
                        if (scene.getBrightness() == 0xFFFF) sendOtherValue = true;
                    }

                    // Visible scenes send state 1 and others 2; the read-back sets enabled from
                    // state 1.
                    final int status = scene.isVisible() ? 1 : 2;
                    sendSceneCommand(event.sceneId,
                            event.codes.keyAt(i),
                            event.codes.valueAt(i),
                            type, status, event.isAction,
                            max,
                            nextSequence());
                    if (sendOtherValue) {
                        sendSceneCommand(event.sceneId,
                                event.codes.keyAt(i),
                                event.codes.valueAt(i),
                                type, 0xFF,
                                !event.isAction, 0xFF,
                                nextSequence());
                    }
                }
            }
        }
    }

    public void onEventAsync(final IRSceneSetSyncCtrlEvent event) {
        Log.infoLog.d(TAG, "IRSceneSetSyncCtrlEvent");
        syncScene(event.address, event.scene);
    }

    /**
     * Starts an IR send unless one is busy. A busy send parks the request in pendingEvent,
     * replacing any earlier one, for handleSendResult to replay. Each code becomes its own send
     * group with a fresh id. Through a router, all frames of a group are joined and sent as one
     * wrapped packet, skipping the queue's per-frame handshake; otherwise the group is queued.
     */
    public void onEventAsync(final IRSendCtrlEvent event) {
        if (Log.enabled) Log.debugLog.d(TAG, "onEvent: " + event);
        synchronized (lock) {
            pendingEvent = event;
            // Busy means frames are still queued for a timed send, or the timeout is still
            // pending.
            if ((sendStartMillis > 0 && packetQueue.size() > 0) ||
                    handler.hasMessages(MSG_SEND_TIMEOUT)) {
                // 遥控器正在发送数据
                return;
            }
            // Cleared again because this request is the one being started.
            pendingEvent = null;
            sendStartMillis = SystemClock.elapsedRealtime();
            handler.sendEmptyMessageDelayed(MSG_SEND_TIMEOUT, 15000L);
            if (isConnectedTo(event.address)) {
                final int size = event.codes.size();
                int flags = activeDevice.getDevice().getHighFlags();
                for (int index = 0; index < size; index++) {
                    List<byte[]> packets = buildSendPackets(event.type, event.codes.keyAt(index),
                            event.codes.valueAt(index),
                            event.repeat,
                            nextSequence(),
                            event.times);
                    if (packets != null && !packets.isEmpty()) {
                        final RouterDevice router = activeDevice.getRouter();
                        if ((router != null) && ((flags & 0x400000) != 0)) {
                            final ByteArrayOutputStream stream = new ByteArrayOutputStream(packets.size() * 15);
                            for (byte[] packet : packets) {
                                stream.write(packet, 0, packet.length);
                            }
                            sendPacket(router, stream.toByteArray());
                        } else {
                            enqueuePackets(packets);
                        }
                    }
                }
            } else {
                // When not connected, the send ends at once with Answer.NO; since timing started
                // above, an IRSendAckEvent is posted.
                handleSendResult(Answer.NO, "\u8bbe\u5907\u672a\u8fde\u63a5 " + event.address, -1);
            }
        }
    }

    /**
     * Replaces any OTA session. Without direct-link bit 0x80000, the router link is dropped, the
     * flags become 0x200000 and the direct listener is set; readDeviceInfo then prepares the
     * session once the direct link is up and the session reports isStatusOk. With the bit set, the
     * session is prepared now.
     */
    public void onEventAsync(final OtaStartCtrlEvent event) {
        if (Log.enabled) Log.debugLog.d(TAG, "onEvent: " + event);
        synchronized (lock) {
            if (session != null) {
                session.onStop();
                session = null;
            }
            session = new OtaManager(activeDevice, event.firmwarePath);
            if ((activeDevice.getDevice().getHighFlags() & 0x80000) == 0) {
                disconnectDevice(activeDevice.getRouter());
                activeDevice.getDevice().setHighFlags(0x200000);
                activeDevice.setListener(deviceStateListener);
            } else {
                session.prepare();
            }
        }
    }

    /**
     * Syncs remoteDevices with type-256 devices carrying flag bits 0x60000. Routers no longer
     * listed are removed, new ones are added as copies, and known ones are updated with applyFrom.
     * Both throttles are reset, so the next scan or connect goes out at once.
     */
    public void onEventAsync(final DeviceListValueEvent event) {
        if ((event.devices == null) || (event.devices.isEmpty())) return;
        final ArrayList<RouterDevice> foundList = new ArrayList<>();
        for (HomeDevice device : event.devices) {
            if ((256 == device.getType()) &&
                    ((device.getHighFlags() & 0x60000) != 0)) {
                foundList.add((RouterDevice) HomeDevice.copyOf(device));
            }
        }
        synchronized (lock) {
            connectStartMillis = 0;
            scanStartMillis = 0;
            Iterator<RouterDevice> iterator = remoteDevices.iterator();
            while (iterator.hasNext()) {
                RouterDevice connection = iterator.next();
                if (!foundList.contains(connection)) {
                    iterator.remove();
                }
            }
            for (RouterDevice connection : foundList) {
                RouterDevice savedRouter = findRemoteByMac(connection.getDeviceId());
                if (savedRouter == null) {
                    remoteDevices.add(connection);
                } else {
                    savedRouter.applyFrom(connection);
                }
            }
        }
        notifyDevicesChanged();
    }

    /**
     * Forgets a hub by releasing its link and clearing the stored password. It then drops out of
     * the published list, and the next initDevice asks for the key again.
     */
    public void onEventAsync(final DeviceNoticeEvent event) {
        synchronized (lock) {
            final DeviceConnection connection = findDevice(event.address);
            if (connection != null) {
                connection.release();
                ((RemoteInfo) connection.getDevice()).savePassword((byte[]) null);
                notifyDevicesChanged();
            }
        }
    }

    /**
     * These event classes carry GATT callback arguments from deviceStateListener to the
     * onEventAsync handlers, which use toString only when logging.
     */
    private static final class CharacteristicWriteEvent implements Marker {
        final BluetoothGattCharacteristic characteristic;
        final int status;

        public CharacteristicWriteEvent(final BluetoothGattCharacteristic characteristic, final int status) {
            this.characteristic = characteristic;
            this.status = status;
        }

        @Override
        public String toString() {
            return "OnCharacteristicWriteEvent{" +
                    " uuid=" + characteristic.getUuid() +
                    " value=" + HexUtil.toHex(characteristic.getValue()) +
                    " status=" + status +
                    "}";
        }
    }

    private static final class CharacteristicReadEvent implements Marker {
        final BluetoothGattCharacteristic characteristic;
        final int status;

        public CharacteristicReadEvent(final BluetoothGattCharacteristic characteristic, final int status) {
            this.characteristic = characteristic;
            this.status = status;
        }

        @Override
        public String toString() {
            return "OnCharacteristicReadEvent{" +
                    " uuid=" + characteristic.getUuid() +
                    " value=" + HexUtil.toHex(characteristic.getValue()) +
                    " status=" + status +
                    "}";
        }
    }

    private static final class CharacteristicChangeEvent implements Marker {
        final BluetoothGattCharacteristic characteristic;

        public CharacteristicChangeEvent(final BluetoothGattCharacteristic characteristic) {
            this.characteristic = characteristic;
        }

        @Override
        public String toString() {
            return "OnCharacteristicChangeEvent{" +
                    " uuid=" + characteristic.getUuid() +
                    " value=" + HexUtil.toHex(characteristic.getValue()) +
                    "}";
        }
    }

    private static final class DescriptorWriteEvent implements Marker {
        final BluetoothGattDescriptor descriptor;
        final int status;

        public DescriptorWriteEvent(final BluetoothGattDescriptor descriptor, final int status) {
            this.descriptor = descriptor;
            this.status = status;
        }

        @Override
        public String toString() {
            return "OnDescriptorWriteEvent{" +
                    descriptor.getUuid() +
                    "}";
        }
    }

    private static final class DescriptorReadEvent implements Marker {
        final BluetoothGattDescriptor descriptor;
        final int status;

        public DescriptorReadEvent(final BluetoothGattDescriptor descriptor, final int status) {
            this.descriptor = descriptor;
            this.status = status;
        }

        @Override
        public String toString() {
            return "OnDescriptorReadEvent{" +
                    descriptor.getUuid() +
                    "}";
        }
    }

    /**
     * Carries the connection whose state changed; its handler compares it with activeDevice by
     * identity.
     */
    private static final class NewStateEvent implements Marker {
        final DeviceConnection device;

        public NewStateEvent(final DeviceConnection device) {
            this.device = device;
        }

        @Override
        public String toString() {
            return "OnNewStateEvent{" +
                    device +
                    "}";
        }
    }
}
