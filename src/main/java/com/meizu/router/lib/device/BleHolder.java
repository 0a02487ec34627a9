/*
 * Manages one Bluetooth LE GATT link to a HomeDevice. connect opens or reuses the link, and the
 * platform reports events to gattCallback. gattCallback forwards characteristic and descriptor
 * events to the current BleCallback and moves the connection state through setState. setState
 * copies each change into the device's high flag bits, starts service discovery once connected,
 * and calls onConnected. After that, findCharacteristic, writeValue and readCharacteristic can be
 * used. isConnected and isReady combine those flag bits, the listener and the state, while
 * renewDeadline and isAvailable share the busyUntil deadline.
 */
package com.meizu.router.lib.device;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.SystemClock;
import android.util.SparseArray;

import com.meizu.router.lib.base.AppContext;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.HexUtil;
import com.meizu.router.lib.net.Log;

import java.util.Iterator;
import java.util.UUID;

@TargetApi(18)
public final class BleHolder {

    /**
     * Standard Client Characteristic Configuration descriptor UUID. A peripheral sends
     * notifications only after this descriptor is written, which setCharacteristicNotification
     * does.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final HomeDevice device;
    /**
     * Consulted instead of the GATT link when the device has flag 0x400000 (isConnected) or either
     * bit of 0x1400000 (isAvailable).
     */
    private RouterDevice listener;
    /**
     * Null until connect creates a client and again after close. readCharacteristic,
     * setCharacteristicNotification and the write methods use it directly, so they expect a prior
     * connect.
     */
    private BluetoothGatt gatt;
    private BleCallback callback;
    private ConnectionState state = ConnectionState.DISCONNECTED;
    /**
     * Set when a new connection is requested. connect reuses a CONNECTING or CONNECTED link only
     * within 8000 ms of this time.
     */
    private long connectStartTime;
    /**
     * Stored as true only while isConnected holds. isReady re-checks isConnected, so a later loss
     * of connection reads as not ready even before the field is cleared.
     */
    private boolean ready;
    /**
     * While true, connect closes any existing link and opens a new one. close resets it.
     */
    private boolean suspended;
    /**
     * elapsedRealtime deadline written by renewDeadline. isAvailable treats a device with flags as
     * free once this time has passed.
     */
    private long busyUntil;
    private final SparseArray<Object> pendingValues = new SparseArray<>(2);

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The field is read once so the null check and the call use the same callback, even if
            // connect replaces it in between. The other forwarding methods do the same.
            BleCallback callback = BleHolder.this.callback;
            if (callback != null) {
                callback.onCharacteristicChanged2(BleHolder.this, characteristic);
            } else {
                Log.AppLog.warn("BLEHolder", "onCharacteristicChanged: callback is null - device=" + gatt.getDevice());
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BleCallback callback = BleHolder.this.callback;
            if (callback != null) {
                callback.onCharacteristicRead2(BleHolder.this, characteristic, status);
            } else {
                Log.AppLog.warn("BLEHolder", "onCharacteristicRead: callback is null - device=" + gatt.getDevice());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BleCallback callback = BleHolder.this.callback;
            if (callback != null) {
                callback.onCharacteristicWrite2(BleHolder.this, characteristic, status);
            } else {
                Log.AppLog.warn("BLEHolder", "onCharacteristicWrite: callback is null - device=" + gatt.getDevice());
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Status 0 is GATT_SUCCESS. On any other status it is logged, and the state changes only
            // when the link is reported as disconnected.
            if (status == 0) {
                // fromCode maps the platform's 0 to 3 connection codes to the matching state and
                // any unknown code to DISCONNECTED.
                BleHolder.this.setState(ConnectionState.fromCode(newState));
            } else {
                Log.AppLog.warn("BLEHolder", "onConnectionStateChange: newState=" + newState + " status=" + status);
                if (newState == ConnectionState.DISCONNECTED.code) {
                    BleHolder.this.setState(ConnectionState.DISCONNECTED);
                }
            }

        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BleCallback callback = BleHolder.this.callback;
            if (callback != null) {
                callback.onDescriptorRead2(BleHolder.this,descriptor, status);
            } else {
                Log.AppLog.warn("BLEHolder", "onDescriptorRead: callback is null - device=" + gatt.getDevice());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BleCallback callback = BleHolder.this.callback;
            if (callback != null) {
                callback.onDescriptorWrite2(BleHolder.this,descriptor, status);
            } else {
                Log.AppLog.warn("BLEHolder", "onDescriptorWrite: callback is null - device=" + gatt.getDevice());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On success the state becomes SERVICES_DISCOVERED, which passes 0x80000 to the device
            // and fires onConnected. A failed discovery leaves the state unchanged.
            if (status == 0) {
                BleHolder.this.setState(ConnectionState.SERVICES_DISCOVERED);
            } else {
                Log.AppLog.warn("BLEHolder", "onServicesDiscovered: status=" + status + " device=" + gatt.getDevice());
            }

        }
    };

    /**
     * Only a real change has side effects. Example: CONNECTED to SERVICES_DISCOVERED clears ready
     * (unless flag 0x400000 is set), passes 0x80000 to setHighFlags and calls onConnected.
     */
    private void setState(ConnectionState newState) {
        ConnectionState oldState = this.state;
        this.state = newState;
        if(oldState != newState) {
            // Without flag 0x400000, every state change invalidates readiness, so it has to be
            // renewed with updateReady(true).
            if((this.device.getHighFlags() & 4194304) == 0) {
                this.updateReady(false);
            }

            // 0x80000: BLE services ready, 0x200000: BLE seen but not connected
            if(newState == ConnectionState.SERVICES_DISCOVERED) {
                this.device.setHighFlags(524288);
            } else if(newState == ConnectionState.CONNECTED) {
                this.device.setHighFlags(2097152);
                // Discovery finishes in onServicesDiscovered, which moves the state on to
                // SERVICES_DISCOVERED.
                this.gatt.discoverServices();
            } else {
                // & binds before |, so this passes the current flags with 0x80000 cleared and
                // 0x200000 set. For example, 0x80000 becomes 0x200000.
                this.device.setHighFlags(this.device.getHighFlags() & -524289 | 2097152);
            }

            BleCallback callback = this.callback;
            // onConnected fires both when the link becomes usable and when it stops being so, so
            // the callback has to check isConnected to tell which.
            if(callback != null && (oldState == ConnectionState.SERVICES_DISCOVERED || newState == ConnectionState.SERVICES_DISCOVERED)) {
                callback.onConnected(this);
            }
        }

    }

    public void setListener(RouterDevice listener) {
        this.listener = listener;
        if(listener == null) {
            // The mask 0xfebfffff clears flags 0x400000 and 0x1000000, so isConnected falls back
            // to the GATT checks.
            this.device.setHighFlags(this.device.getHighFlags() & 0xfebfffff);
        }

    }

    /**
     * Unchecked cast: asking for the wrong HomeDevice subtype fails with ClassCastException at the
     * caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public <T extends HomeDevice> T getDevice() {
        return (T) this.device;
    }

    public RouterDevice getListener() {
        return this.listener;
    }

    /**
     * Returns the first match in the order getServices lists services, so if two services share
     * the UUID the earlier one wins. Returns null with no link or no match.
     */
    public BluetoothGattCharacteristic findCharacteristic(UUID uuid) {
        if(this.gatt != null) {
            Iterator<BluetoothGattService> iterator = this.gatt.getServices().iterator();

            while(iterator.hasNext()) {
                BluetoothGattService service = iterator.next();
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
                if(characteristic != null) {
                    return characteristic;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Null when there is no link, the service is absent, or the service lacks the characteristic.
     */
    public BluetoothGattCharacteristic findCharacteristicInService(UUID uuidService, UUID uuidChar) {
        BluetoothGattCharacteristic characteristic = null;
        if(this.gatt != null) {
            BluetoothGattService service = this.gatt.getService(uuidService);
            if(service != null) {
                characteristic = service.getCharacteristic(uuidChar);
            }
        }
        return characteristic;
    }

    public String getAddress() {
        return this.device.getDeviceId();
    }

    /**
     * Flag 0x400000, then 0x80000, each yield a single label. Otherwise the labels for 0x1000000
     * and 0x200000 are joined with '&', and a negative getIrRssi value is appended. Example: flags
     * 0x1200000 with rssi -60 give "R13&BLE -60".
     */
    public String getStatusText() {
        StringBuilder sb = new StringBuilder();
        int flags = this.device.getHighFlags();
        if((flags & 4194304) != 0) {
            sb.append("R13已连接");
        } else if((flags & 524288) != 0) {
            sb.append("BLE已连接");
        } else {
            if((flags & 16777216) != 0) {
                sb.append("R13");
            }

            if((flags & 2097152) != 0) {
                if(sb.length() > 0) {
                    sb.append('&');
                }

                sb.append("BLE");
            }

            int rssi = this.device.getIrRssi();
            if(rssi < 0) {
                sb.append(' ');
                sb.append(rssi);
            }
        }

        return sb.toString();
    }

    /**
     * A true request made before the link is connected is stored as false.
     */
    public void updateReady(boolean ready) {
        this.ready = ready && this.isConnected();
    }

    public boolean isConnected() {
        int flags = this.device.getHighFlags();
        // With flag 0x400000, connectivity comes from the listener having non-zero flags.
        // Otherwise it needs flag 0x80000, a live gatt and the SERVICES_DISCOVERED state together.
        if((flags & 4194304) != 0) {
            return this.listener != null && this.listener.getHighFlags() != 0;
        } else {
            return (flags & 524288) != 0 && this.gatt != null && this.state == ConnectionState.SERVICES_DISCOVERED;
        }
    }

    public boolean isReady() {
        return this.ready && this.isConnected();
    }

    /**
     * The value arrives later through onCharacteristicRead2. The boolean says only whether the
     * request was started.
     */
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return this.gatt.readCharacteristic(characteristic);
    }

    /**
     * Reports whether the old deadline had passed, then always moves it to 45 s from now. Example:
     * busyUntil 100000 and now 120000 give true and busyUntil 165000. A second call at 130000
     * gives false.
     */
    public boolean renewDeadline() {
        long now = SystemClock.elapsedRealtime();
        boolean available = this.busyUntil < now;
        this.busyUntil = now + 45000L;
        return available;
    }

    public boolean isAvailable() {
        int flags = this.device.getHighFlags();
        // Flags 0x400000 or 0x1000000 are cleared when no listener with non-zero flags backs them.
        // The flags are then re-read so the final check uses what the device holds.
        if ((flags & 0x1400000) != 0 && (this.listener == null || this.listener.getHighFlags() == 0)) {
            this.device.setHighFlags(flags & 0xfebfffff);
            flags = this.device.getHighFlags();
        }
        // Free when the device has no flags left or the renewDeadline deadline has passed.
        return flags == 0 || this.busyUntil < SystemClock.elapsedRealtime();
    }

    /**
     * Returns true once local notification is switched on, even when the descriptor is missing or
     * its write is refused. The descriptor write's result comes through onDescriptorWrite2.
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        boolean result = false;
        if(characteristic == null) {
            Log.LOGGER.warn("BLEHolder", "setCharacteristicNotificationLocked: Fail to find characteristic");
        } else if(!this.gatt.setCharacteristicNotification(characteristic, enable)) {
            Log.LOGGER.warn("BLEHolder", "setCharacteristicNotificationLocked: Fail to set notification to " + enable);
        } else {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
            if(descriptor != null) {
                descriptor.setValue(enable?BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                if(!this.gatt.writeDescriptor(descriptor)) {
                    Log.AppLog.warn("BLEHolder", "setNotification: Unable to write clientConfig descriptor.");
                }
            } else {
                Log.AppLog.warn("BLEHolder", "setNotification: Unable to find clientConfig descriptor.");
            }

            result = true;
        }

        return result;
    }

    @Override
    public String toString() {
        return "BLEHolder{'" + this.device.getDeviceId() + "' " + (this.isConnected()?"connected":"disconnected") + '}';
    }

    /**
     * type is an Android write type, and it selects the property the characteristic must have: 1
     * (no response) needs 4, 4 (signed) needs 64, and anything else needs 8. Example: type 2 on
     * properties 0x0A passes, since 8 & 0x0A is non-zero.
     */
    public boolean writeValue(UUID uuidService, UUID uuidChar, byte[] values, int type) {
        int propertyBit = 4;
        if(Log.DEBUG) {
            Log.LOGGER.debug("BLEHolder", "writeValue: " + this.device.getDeviceId() + " " + HexUtil.toHexString(values));
        }

        if(type == 4) {
            propertyBit = 64;
        } else if(type != 1) {
            propertyBit = 8;
        }

        BluetoothGattCharacteristic characteristic = this.findCharacteristicInService(uuidService, uuidChar);
        boolean result = true;
        if(characteristic != null && (propertyBit & characteristic.getProperties()) != 0) {
            characteristic.setValue(values);
            characteristic.setWriteType(type);
            if(!this.writeCharacteristicWithRetry(characteristic)) {
                Log.LOGGER.warn(
                        "BLEHolder",
                        "writeValue: Fail uuidService=" + uuidService + " uuidChar=" + uuidChar
                                + " values=" + HexUtil.toHexString(values));
                result = false;
            }
        } else {
            // A missing characteristic or an unsupported write type fails without logging.
            result = false;
        }

        return result;
    }

    /**
     * writeCharacteristic returns false when the request cannot be queued, for example while
     * another GATT operation is outstanding. Up to 10 attempts are made 20 ms apart, which can
     * block the caller for about 200 ms. The write's outcome comes through onCharacteristicWrite2.
     */
    public boolean writeCharacteristicWithRetry(BluetoothGattCharacteristic characteristic) {
        boolean success = false;

        for(int i = 0; i < 10; ++i) {
            if(!this.gatt.writeCharacteristic(characteristic)) {
                SystemClock.sleep(20L);
            } else {
                if(Log.DEBUG && i > 0) {
                    Log.LOGGER.debug("BLEHolder", "writeValueLocked: retryCount=" + i);
                }

                success = true;
                break;
            }
        }

        return success;
    }

    public void setSuspended(boolean suspended) {
        // Passes only the 0x200000 bit of the current flags. While suspended is set, connect
        // rebuilds the link.
        this.device.setHighFlags(this.device.getHighFlags() & 2097152);
        this.suspended = suspended;
    }

    /**
     * A link is reused only with the same callback, no suspension and an existing gatt.
     * SERVICES_DISCOVERED always qualifies, and CONNECTING or CONNECTED qualify only within 8000
     * ms of the last attempt. Example: started at 10000, a call at 15000 returns true and one at
     * 19000 reconnects.
     */
    public boolean connect(BleCallback connectCallback) {
        boolean result = true;
        if(Log.DEBUG) {
            Log.LOGGER.debug("BLEHolder", "connect: " + this.device.getDeviceId());
        }

        BleCallback oldCallback = this.callback;
        long now = SystemClock.elapsedRealtime();
        // The callback is replaced before any check, so events from an existing link also go to
        // the new one.
        this.callback = connectCallback;
        if(!this.suspended && this.gatt != null) {
            if(oldCallback == connectCallback) {
                switch(this.state) {
                    case CONNECTED:
                    case CONNECTING:
                        if(now < this.connectStartTime + 8000L) {
                            return true;
                        }
                        break;
                    case SERVICES_DISCOVERED:
                        return true;
                       default:
                        close();
                        break;
                }
            }
            // drop the stale connection and open a new one
            close();
            // close has set gatt to null and suspended to false, so this call takes the
            // new-connection branch and recursion goes one level deep.
            result = this.connect(connectCallback);
        } else {
            AppContext context = AppContext.getInstance();
            BluetoothAdapter bleAdapter = DensityUtil.getBluetoothAdapter(context);
            // With no enabled adapter, only the stored callback changes, and false is returned.
            if(bleAdapter != null && bleAdapter.isEnabled()) {
                close();
                BluetoothDevice device = bleAdapter.getRemoteDevice(this.device.getDeviceId());
                if(Log.DEBUG) {
                    Log.LOGGER.debug("BLEHolder", "connect: Trying to create a new connection.");
                }

                // autoConnect false requests a direct connection. Progress arrives through
                // onConnectionStateChange.
                this.gatt = device.connectGatt(context, false, this.gattCallback);
                if(this.gatt == null) {
                    this.setState(ConnectionState.DISCONNECTED);
                    result = false;
                } else {
                    // Starts the 8000 ms window in which a repeated connect reuses this attempt.
                    this.connectStartTime = now;
                    this.setState(ConnectionState.CONNECTING);
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns false only when there is no link. The state becomes DISCONNECTED at once and gatt is
     * kept, so a later connect closes it and starts again.
     */
    public boolean disconnect() {
        boolean result = true;
        if(this.gatt == null) {
            return false;
        } else {
            if(Log.DEBUG) {
                Log.LOGGER.debug("BLEHolder", "disconnect: " + this.device.getDeviceId());
            }

            if(this.state != ConnectionState.DISCONNECTED) {
                this.gatt.disconnect();
                this.setState(ConnectionState.DISCONNECTED);
            }

            return result;
        }
    }

    /**
     * Releases the platform GATT client and resets suspension. Returns false when there was
     * nothing to close.
     */
    public boolean close() {
        boolean result = false;
        if(this.gatt != null) {
            if(Log.DEBUG) {
                Log.LOGGER.debug("BLEHolder", "close: " + this.device.getDeviceId());
            }

            this.gatt.close();
            this.gatt = null;
            this.suspended = false;
            this.setState(ConnectionState.DISCONNECTED);
            result = true;
        }

        return result;
    }

    /**
     * The first four codes are the platform's connection state values. 2016 lies outside that
     * range, so only onServicesDiscovered reaches SERVICES_DISCOVERED.
     */
    private enum ConnectionState {
        DISCONNECTED(0),
        DISCONNECTING(3),
        CONNECTING(1),
        CONNECTED(2),
        SERVICES_DISCOVERED(2016);

        final int code;

        private ConnectionState(int code) {
            this.code = code;
        }

        /**
         * Linear search over values(). A code with no match becomes DISCONNECTED.
         */
        static ConnectionState fromCode(int code) {
            ConnectionState[] states = values();
            int length = states.length;
            for(int index = 0; index < length; ++index) {
                ConnectionState state = states[index];
                if(state.code == code) {
                    return state;
                }
            }

            return DISCONNECTED;
        }
    }

    /**
     * Registers the device id as one of the device's addresses. getAddress returns that same id.
     */
    public BleHolder(HomeDevice device) {
        this.device = device;
        this.device.addAddress(device.getDeviceId());
    }

    public interface BleCallback {
        void onConnected(BleHolder ble);

        void onCharacteristicChanged2(BleHolder ble, BluetoothGattCharacteristic characteristic);

        void onCharacteristicRead2(BleHolder ble, BluetoothGattCharacteristic characteristic, int status);

        void onDescriptorRead2(BleHolder ble, BluetoothGattDescriptor descriptor, int status);

        void onCharacteristicWrite2(BleHolder ble, BluetoothGattCharacteristic characteristic, int status);

        void onDescriptorWrite2(BleHolder ble, BluetoothGattDescriptor descriptor, int status);
    }
}
