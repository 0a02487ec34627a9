/*
 * Holds the last known devices connected to the router in one process-wide instance, and finds
 * them by MAC. setDevices replaces the whole list, drops duplicate MACs and moves wired devices
 * behind the others, while putDevice adds or replaces one entry. Both set the inherited flag to
 * mark the list as filled. getDevices hands out an immutable copy, so later changes do not alter a
 * list a caller already holds.
 */
package com.meizu.router.device;

import com.google.common.collect.ImmutableList;
import com.meizu.router.lib.base.FlagHolder;
import com.meizu.router.lib.net.HexUtil;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.RouterTypes;
import com.meizu.router.lib.wifi.model.ConnectedDevice;

import java.util.ArrayList;
import java.util.List;

public class ConnectedDeviceModel extends FlagHolder {
    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built instance.
     */
    private static volatile ConnectedDeviceModel instance;

    public static ConnectedDeviceModel getInstance() {
        if (instance == null) {
            synchronized (ConnectedDeviceModel.class) {
                // 先检查是否要创建.
                if (instance == null) {
                    instance = new ConnectedDeviceModel();
                }
            }
        }
        return instance;
    }

    private final ArrayList<ConnectedDevice> devices;

    public int indexOfDevice(String mac) {
        for (int i = 0, e = devices.size(); i < e; i++) {
            if (HexUtil.textEquals(mac, devices.get(i).getMac())) {
                return i;
            }
        }
        return -1;
    }

    public List<ConnectedDevice> getDevices() {
        return ImmutableList.copyOf(devices);
    }

    /**
     * Returns true when a device is added, or when the replacement is not equal to the entry it
     * replaced.
     */
    public boolean putDevice(String mac, ConnectedDevice device) {
        flag = true;

        final int index = indexOfDevice(mac);
        if (index < 0) {
            return devices.add(device);
        }
        final ConnectedDevice prev = devices.set(index, device);
        return !device.equals(prev);
    }

    public boolean setDevices(List<ConnectedDevice> devices) {
        flag = true;

        this.devices.clear();

        final ArrayList<ConnectedDevice> wirelessDevices;
        wirelessDevices = new ArrayList<>();
        // A null list is treated as empty, so setDevices(null) clears the model.
        for (ConnectedDevice device : devices == null ? ImmutableList.<ConnectedDevice>of() : devices) {
            // 抛到最后面
            int index = indexOfDevice(device.getMac());
            ConnectedDevice pending = null;
            for (ConnectedDevice w : wirelessDevices) {
                if (HexUtil.textEquals(device.getMac(), w.getMac())) {
                    pending = w;
                }
            }
            // For example, the input [A WiFi, B wired, C WiFi, A wired] keeps [A, C, B]; the
            // second A is logged and dropped.
            if (index >= 0 || pending != null) {
                Log.general.warn("ConnectedDeviceModel", "setDeviceList: Duplicate devices. prev=" + (index >= 0 ? this.devices.get(index) : pending) + " cur=" + device);
            } else {
                if (device.getConnectionType() == RouterTypes.WifiBand.WIRED){
                    wirelessDevices.add(device);
                }else
                    this.devices.add(device);
            }
        }
        // Wired devices follow all the others, and each group keeps its input order.
        this.devices.addAll(wirelessDevices);
        return true;
    }

    private ConnectedDeviceModel() {
        devices = new ArrayList<>();
    }

    public ConnectedDevice findDevice(String deviceMac) {
        for (ConnectedDevice d : devices) {
            if (HexUtil.textEquals(deviceMac, d.getMac())) {
                return d;
            }
        }
        return null;
    }
}
