// The device's end of one GATT connection, for the stand-in Bluetooth devices (StandinMesh's nodes
// and StandinIrHub) under Robolectric's shadows: it sits between the shadow gatt and the app's
// callback, passes the app's callbacks on, and knows whether the app can be notified.
package com.meizu.router.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;

abstract class GattLink extends BluetoothGattCallback {
    final BluetoothGatt gatt;
    final ShadowBluetoothGatt shadow;
    final BluetoothGattCallback app;
    /** Whether the app turned the device's notifications on over this connection. */
    boolean notifying;

    GattLink(BluetoothGatt gatt) {
        this.gatt = gatt;
        this.shadow = Shadow.extract(gatt);
        this.app = shadow.getGattCallback();
    }

    /** The phone's Bluetooth, switched on, as the stand-in devices need it. */
    static BluetoothAdapter enabledAdapter() {
        Context app = RuntimeEnvironment.getApplication();
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        shadowAdapter.setState(BluetoothAdapter.STATE_ON);
        return adapter;
    }

    /** Takes the app's callbacks over; the device connects a moment later. */
    void connect(Handler main, String mac) {
        shadow.setGattCallback(this);
        main.post(() -> {
            if (!shadow.isClosed()) {
                shadow.notifyConnection(mac);
            }
        });
    }

    /** The connection is up. */
    boolean up() {
        return !shadow.isClosed() && shadow.isConnected();
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        if (newState != BluetoothGatt.STATE_CONNECTED) {
            notifying = false;
        }
        app.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        app.onServicesDiscovered(g, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
        app.onCharacteristicRead(g, characteristic, status);
    }
}
