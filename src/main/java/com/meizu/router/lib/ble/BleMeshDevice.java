/*
 * Models one Bluetooth LE mesh plug device and its GATT connection, with one shared object per
 * address kept in a static list built by forAddress. connect opens or reopens a BluetoothGatt
 * whose callbacks GattCallbackAdapter reposts as events on EventBus, so other code drives the link
 * by reacting to them and recording progress through setConnectState. Three timestamps from
 * elapsedRealtime bound how long states count: a connection state expires 16 s after it was set,
 * an unavailable mark counts for 144 s, and a refresh falls due 48 s after touch. disconnect keeps
 * the gatt for reuse, while close releases it so the next connect opens a fresh one.
 */
package com.meizu.router.lib.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.SystemClock;

import com.meizu.router.lib.base.AppContext;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.HomeManager;
import com.meizu.router.lib.device.PlugData;
import com.meizu.router.lib.event.DeviceInvalidEvent;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.HexUtil;
import com.meizu.router.lib.net.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * The GATT classes used here need API level 18.
 */
@TargetApi(18)
public class BleMeshDevice extends PlugData {

    /**
     * Kept in the flags set; each value is toggled by its own setter.
     */
    private static enum DeviceFlag {
        MESH, ADDING, INVALID;
    }

    /**
     * Only setConnectState changes the stored state; getConnectState may report an expired state
     * as DISCONNECTED.
     */
    public static enum ConnectState {
        DISCONNECTED, DISCONNECTING, CONNECTING, CONNECTED, SERVICES_DISCOVERED;

        private ConnectState() {
        }

    }

    /**
     * Posted from onCharacteristicRead with a copy of the value, so listeners see the bytes of
     * that read even if the characteristic's value changes later.
     */
    static class CharacteristicReadEvent implements com.meizu.router.lib.base.Marker {
        final BleMeshDevice device;
        final int status;
        final UUID uuid;
        final byte[] value;
        @TargetApi(18)
        CharacteristicReadEvent(BleMeshDevice device, BluetoothGattCharacteristic
                characteristic, int status) {
            this.device = device;
            this.uuid = characteristic.getUuid();
            byte[] bytes = characteristic.getValue();
            // A null value becomes an empty array, so listeners never get null here.
            this.value = bytes == null ? new byte[0] : Arrays.copyOf(bytes, bytes.length);
            this.status = status;
        }
    }

    public static class CharacteristicWriteEvent implements com.meizu.router.lib.base.Marker {
        final BleMeshDevice device;
        final int status;
        final UUID uuid;
        final byte[] value;
        @TargetApi(18)
        CharacteristicWriteEvent(BleMeshDevice device, BluetoothGattCharacteristic
                characteristic, int status) {
            this.device = device;
            this.uuid = characteristic.getUuid();
            byte[] bytes = characteristic.getValue();
            this.value = Arrays.copyOf(bytes, bytes.length);
            this.status = status;
        }
    }

    public static class CharacteristicChangedEvent implements com.meizu.router.lib.base.Marker {
        public final BleMeshDevice device;
        public final UUID uuid;
        public final byte[] value;
        @TargetApi(18)
        public CharacteristicChangedEvent(BleMeshDevice device,
                BluetoothGattCharacteristic characteristic) {
            this.device = device;
            this.uuid = characteristic.getUuid();
            byte[] bytes = characteristic.getValue();
            this.value = Arrays.copyOf(bytes, bytes.length);
        }
    }

    public static class ServicesDiscoveredEvent implements com.meizu.router.lib.base.Marker {
        public final BleMeshDevice device;
        public final int status;
        public ServicesDiscoveredEvent(BleMeshDevice device, int status) {
            this.device = device;
            this.status = status;
        }
    }

    public static class ConnectionStateEvent implements com.meizu.router.lib.base.Marker {
        public final BleMeshDevice device;
        public final int newState;
        public final int status;
        public ConnectionStateEvent(BleMeshDevice device, int status, int
                newState) {
            this.device = device;
            this.status = status;
            this.newState = newState;
        }
    }

    // Forwards every GATT callback to the event bus.
    static class GattCallbackAdapter extends BluetoothGattCallback {
        /**
         * Every event built here carries this device, so listeners can tell which device raised
         * it.
         */
        private final BleMeshDevice device;
        public GattCallbackAdapter(BleMeshDevice device) {
            this.device = device;
        }
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            if (Log.enabled){
                Log.verboseLog.print("BleMeshDevice", "onCharacteristicChanged characteristic:" + characteristic);
            }
            // Posted from whatever thread the Bluetooth stack runs the callback on.
            EventBus.post(new CharacteristicChangedEvent(this.device,
                    characteristic));
        }
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            if (Log.enabled){
                Log.verboseLog.print("BleMeshDevice", "onCharacteristicRead characteristic" + characteristic + "status:" + status);
            }
            EventBus.post(new CharacteristicReadEvent(this.device,
                    characteristic, status));
        }
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            if (Log.enabled){
                Log.verboseLog.print("BleMeshDevice", "onCharacteristicWrite characteristic:" + characteristic +"status:" + status);
            }

            EventBus.post(new CharacteristicWriteEvent(this.device,
                    characteristic, status));
        }
        public void onConnectionStateChange(BluetoothGatt gatt, int
                status, int newState) {
            if (Log.enabled){
                Log.verboseLog.print("BleMeshDevice", "onConnectionStateChange status:" + status+ "newState:" + newState);
            }

            EventBus.post(new ConnectionStateEvent(this.device, status, newState));
        }
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            if (Log.enabled){
                Log.verboseLog.print("BleMeshDevice", "onServicesDiscovered status:" + status);
            }
            EventBus.post(new ServicesDiscoveredEvent(this.device, status));
        }
    }

    /**
     * Registry of all instances, locked by synchronizing on the list itself. Nothing in this class
     * removes entries, so an address keeps the same object for the life of the process.
     */
    private static final ArrayList<BleMeshDevice> devices = new ArrayList(16);
    /**
     * Null until connect succeeds in creating one, and again after close.
     */
    private BluetoothGatt gatt;
    /**
     * Set by setAvailable; the INVALID flag only counts until this moment.
     */
    private long invalidUntil;
    /**
     * 0 until setMtu is called.
     */
    private int mtu = 0;
    /**
     * Set by touch; isRefreshDue compares against it.
     */
    private long refreshTime;
    /**
     * Set by setConnectState; both getConnectState and isExpired compare against it.
     */
    private long expireTime;
    /**
     * Signal of the last scan result; 0 until the device is seen.
     */
    private int rssi;
    /**
     * Reconnects on the existing gatt since the last fresh connection.
     */
    private int retryCount;
    private ConnectState state = ConnectState.DISCONNECTED;
    /**
     * A plain HashSet, so changes from several threads need outside locking.
     */
    private final Set<DeviceFlag> flags = new HashSet();
    /**
     * One callback per device, so each GATT event is tied to this object.
     */
    private final BluetoothGattCallback gattCallback = new GattCallbackAdapter(this);

    private BleMeshDevice(String address) {
        super(address);
        // ORs bit 0x100000 (1048576) into the high flags.
        setHighFlags(getHighFlags() | 1048576);
        // Only a string that checkBluetoothAddress accepts, uppercase and colon-separated, is
        // added as an address.
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            addAddress(address);
        }

        // Starts the 48 s refresh window at creation.
        touch();
    }

    /**
     * Scans the registry for a device whose id equals macAddress by textEquals. If none is found
     * it builds one, copies fields from the matching HomeManager device when one exists, and
     * stores it. Holding the lock across the whole scan-and-add means two callers with the same
     * address get the same object.
     */
    public static BleMeshDevice forAddress(String macAddress) {
        synchronized (devices) {
            Iterator iterator = devices.iterator();
            BleMeshDevice device;
            do {
                if (!iterator.hasNext()) {
                    device = new BleMeshDevice(macAddress);
                    HomeDevice dev = HomeManager.getInstance().findDevice(macAddress, new int[0]);
                    if (dev != null) {
                        device.applyFrom(dev);
                    }
                    // Set again after applyFrom, so the bit holds whatever high flags that call
                    // leaves.
                    device.setHighFlags(device.getHighFlags() | 1048576);
                    devices.add(device);
                    return device;
                }
                device = (BleMeshDevice) iterator.next();
            }
            while (!HexUtil.textEquals(macAddress, device.getDeviceId()));
            return device;
        }
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }
    /**
     * Every call restarts the 16 s window; for example, a call at 50000 ms sets expireTime to
     * 66000.
     */
    public void setConnectState(ConnectState state) {
        this.state = state;
        this.expireTime = (16000L + SystemClock.elapsedRealtime());
    }

    /**
     * Clearing the flag also resets the mesh id to 0; setting it leaves the id as it is.
     */
    public void setMesh(boolean mesh) {
        if (mesh) {
            this.flags.add(DeviceFlag.MESH);
        } else {
            this.flags.remove(DeviceFlag.MESH);
            setMeshId(0);
        }
    }

    /**
     * On the first call it creates the gatt with autoConnect false, so Android makes one direct
     * attempt. It returns true once a gatt object exists, not once the link is up; the outcome
     * arrives later as a ConnectionStateEvent. Later calls reuse the same gatt through
     * gatt.connect().
     */
    public boolean connect(BluetoothAdapter adapter) {
        boolean connected = false;
        if (Log.enabled) {
            Log.infoLog.print("BleMeshDevice", "connect: Trying to connect to "+ getDeviceId());
        }
        if (gatt == null) {
            // getRemoteDevice throws IllegalArgumentException if the first address is not a valid
            // Bluetooth address.
            gatt = (adapter.getRemoteDevice(getFirstAddress()).connectGatt(
                    AppContext.getContext(), false, this.gattCallback));
            if (gatt != null) {
                connected = true;
            }
            return connected;
        }
        return gatt.connect();
    }

    // A connection stuck in an intermediate state past its expire time counts as disconnected.
    public ConnectState getConnectState() {
        ConnectState connectState = getState();
        if (Log.enabled) {
            Log.infoLog.print("BleMeshDevice", "getConnectState state" + connectState);
        }
        // SERVICES_DISCOVERED and DISCONNECTED never expire. Only the returned value changes; the
        // stored state stays. E.g. setConnectState(CONNECTING) at 100000 ms gives expireTime
        // 116000, and from 116000 on DISCONNECTED is returned.
        if ((connectState != ConnectState.SERVICES_DISCOVERED)
                && (connectState != ConnectState.DISCONNECTED) && (this.expireTime <=
                SystemClock.elapsedRealtime())) {
            if (Log.enabled) {
                Log.infoLog.print("BleMeshDevice", "getConnectState: Force disconnected. ExpireTime=" + this.expireTime);
            }
            connectState = ConnectState.DISCONNECTED;
        }

        return connectState;
    }

    public void setAdding(boolean adding) {
        if (adding) {
            this.flags.add(DeviceFlag.ADDING);
        } else {
            this.flags.remove(DeviceFlag.ADDING);
        }
    }
    /**
     * Both outcomes restart the 144 s window. Marking the device unavailable also posts a
     * DeviceInvalidEvent for its first address.
     */
    public void setAvailable(boolean available) {
        this.invalidUntil = (144000L + SystemClock.elapsedRealtime());
        if (available) {
            this.flags.remove(DeviceFlag.INVALID);
        } else {
            this.flags.add(DeviceFlag.INVALID);
            EventBus.post(new DeviceInvalidEvent(getFirstAddress()));
        }
    }
    /**
     * Uses the same expireTime as getConnectState but with a strict test. At exactly expireTime,
     * getConnectState already reports DISCONNECTED while this still returns false.
     */
    public boolean isExpired() {
        return this.expireTime < SystemClock.elapsedRealtime();
    }

    public ConnectState getState() {
        return this.state;
    }
    public int getMtu()
    {
        return this.mtu;
    }
    public boolean isMesh() {
        return this.flags.contains(DeviceFlag.MESH);
    }
    public boolean isAdding() {
        return this.flags.contains(DeviceFlag.ADDING);
    }
    /**
     * The INVALID flag stops counting once 144 s have passed since the last setAvailable. E.g. if
     * it was set at 10000 ms, the device is available again after 154000 ms.
     */
    public boolean isAvailable() {
        return (!this.flags.contains(DeviceFlag.INVALID)) || (this.invalidUntil < SystemClock.elapsedRealtime());
    }
    /**
     * Due once 48 s have passed since the last touch; for example, a touch at 20000 ms makes it
     * due after 68000 ms.
     */
    public boolean isRefreshDue() {
        return this.refreshTime < SystemClock.elapsedRealtime();
    }
    public BleMeshDevice touch() {
        this.refreshTime = (48000L + SystemClock.elapsedRealtime());
        return this;
    }

    /**
     * Asks the stack to drop the link but keeps the gatt, so connect can reopen it. It returns
     * false when there is no gatt, that is, before the first connect or after close.
     */
    public boolean disconnect() {
        if (Log.enabled){
            Log.infoLog.print("BleMeshDevice", "disconnect: "+ getDeviceId());
        }

        if (gatt == null)
            return false;

        gatt.disconnect();
        return true;
    }

    /**
     * Releases the gatt and clears it, so the next connect calls connectGatt again with a new
     * callback registration.
     */
    public boolean close() {
        if (Log.enabled){
            Log.infoLog.print("BleMeshDevice", "close: "+ getDeviceId());
        }

        if (gatt == null)
            return false;

        gatt.close();
        gatt = null;

        return true;
    }

    public BluetoothGatt getGatt() {
        return this.gatt;
    }

    public int getRssi() {
        return this.rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    /**
     * Other code sets and reads this count; this class never changes it itself.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
