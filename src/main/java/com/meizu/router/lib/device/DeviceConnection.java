package com.meizu.router.lib.device;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

/**
 * The link to one device as the IR manager and the OTA session see it: the device's GATT
 * connection (a BleHolder) or the router that relays its frames (flag 0x400000). Callbacks reach
 * the Listener only while one is set.
 */
@TargetApi(18)
public final class DeviceConnection {

    public static final UUID CLIENT_CONFIG_UUID = BleHolder.CLIENT_CONFIG_UUID;

    /**
     * Flags that tell some link has seen the device: router relay and router seen, BLE services
     * ready and BLE seen.
     */
    private static final int LINK_FLAGS = 0x1000000 | 0x400000 | 0x200000 | 0x80000;

    private final BleHolder holder;
    private volatile Listener listener;

    private final BleHolder.BleCallback callback = new BleHolder.BleCallback() {
        @Override
        public void onConnected(BleHolder ble) {
            final Listener listener = DeviceConnection.this.listener;
            if (listener != null) listener.onStateChanged(DeviceConnection.this);
        }

        @Override
        public void onCharacteristicChanged2(BleHolder ble, BluetoothGattCharacteristic characteristic) {
            final Listener listener = DeviceConnection.this.listener;
            if (listener != null) listener.onCharacteristicChanged(DeviceConnection.this, characteristic);
        }

        @Override
        public void onCharacteristicRead2(BleHolder ble, BluetoothGattCharacteristic characteristic, int status) {
            final Listener listener = DeviceConnection.this.listener;
            if (listener != null) listener.onCharacteristicRead(DeviceConnection.this, characteristic, status);
        }

        @Override
        public void onDescriptorRead2(BleHolder ble, BluetoothGattDescriptor descriptor, int status) {
            final Listener listener = DeviceConnection.this.listener;
            if (listener != null) listener.onDescriptorRead(DeviceConnection.this, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite2(BleHolder ble, BluetoothGattCharacteristic characteristic, int status) {
            final Listener listener = DeviceConnection.this.listener;
            if (listener != null) listener.onCharacteristicWrite(DeviceConnection.this, characteristic, status);
        }

        @Override
        public void onDescriptorWrite2(BleHolder ble, BluetoothGattDescriptor descriptor, int status) {
            final Listener listener = DeviceConnection.this.listener;
            if (listener != null) listener.onDescriptorWrite(DeviceConnection.this, descriptor, status);
        }
    };

    public DeviceConnection(HomeDevice device) {
        holder = new BleHolder(device);
    }

    public <T extends HomeDevice> T getDevice() {
        return holder.getDevice();
    }

    public String getAddress() {
        return holder.getAddress();
    }

    public RouterDevice getRouter() {
        return holder.getListener();
    }

    /**
     * A null router also drops the router-backed flags.
     */
    public void setRouter(RouterDevice router) {
        holder.setListener(router);
    }

    /**
     * Sets the listener and opens the GATT connection; its state changes come back through
     * onStateChanged. A null listener closes the connection.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        if (listener != null) {
            holder.connect(callback);
        } else {
            holder.close();
        }
    }

    /**
     * Drops the listener and closes the GATT connection. The router link is kept.
     */
    public void release() {
        listener = null;
        holder.close();
    }

    public boolean disconnect() {
        return holder.disconnect();
    }

    public boolean isConnected() {
        return holder.isConnected();
    }

    /**
     * Marks the device initialised on this link; it holds only while the link is connected.
     */
    public void setConnected(boolean connected) {
        holder.updateReady(connected);
    }

    /**
     * Connected and initialised.
     */
    public boolean isActive() {
        return holder.isReady();
    }

    /**
     * No link has seen the device: it is left out of the device lists.
     */
    public boolean isTransient() {
        return (holder.getDevice().getHighFlags() & LINK_FLAGS) == 0;
    }

    /**
     * Drops router-backed flags whose router is gone or down. Returns whether the flags changed.
     */
    public boolean flush() {
        final int flags = holder.getDevice().getHighFlags();
        holder.isAvailable();
        return flags != holder.getDevice().getHighFlags();
    }

    public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        return holder.findCharacteristic(uuid);
    }

    public BluetoothGattCharacteristic getCharacteristic(UUID service, UUID characteristic) {
        return holder.findCharacteristicInService(service, characteristic);
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return holder.readCharacteristic(characteristic);
    }

    public boolean writeCharacteristic(UUID service, UUID characteristic, byte[] values, int type) {
        return holder.writeValue(service, characteristic, values, type);
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        return holder.writeCharacteristicWithRetry(characteristic);
    }

    public boolean setNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        return holder.setCharacteristicNotification(characteristic, enable);
    }

    /**
     * A rebooting device drops its link; the next connect opens a fresh one.
     */
    public void setRebooting(boolean rebooting) {
        holder.setSuspended(rebooting);
    }

    public String getDebugInfo() {
        return holder.getStatusText();
    }

    @Override
    public String toString() {
        return "DeviceConnection{" + holder + '}';
    }

    /**
     * GATT callbacks, on the GATT callback thread; onStateChanged on the thread that changed the
     * state.
     */
    public interface Listener {
        void onStateChanged(DeviceConnection device);

        void onCharacteristicChanged(DeviceConnection device, BluetoothGattCharacteristic characteristic);

        void onCharacteristicRead(DeviceConnection device, BluetoothGattCharacteristic characteristic, int status);

        void onDescriptorRead(DeviceConnection device, BluetoothGattDescriptor descriptor, int status);

        void onCharacteristicWrite(DeviceConnection device, BluetoothGattCharacteristic characteristic, int status);

        void onDescriptorWrite(DeviceConnection device, BluetoothGattDescriptor descriptor, int status);
    }
}
