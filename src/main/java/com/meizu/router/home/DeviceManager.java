/*
 * Keeps one shared copy of the device list in a map keyed by device id, in the order the snapshots
 * arrive, along with the id of the device a screen is showing and a chosen appliance type.
 * updateDevices replaces the whole map and reports whether anything changed; the lookups by type
 * or id read from that map. The current id and the type are plain fields that screens set and
 * read, and updating the list clears neither of them. Most public methods just forward to one of a
 * few core methods.
 */
package com.meizu.router.home;

import com.meizu.meijia.irc.DeviceType;
import com.meizu.router.lib.device.HomeDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The screens' copy of the device list from HomeGetDeviceListModelEvent, with the device a detail
 * screen is showing and the appliance type chosen while adding a remote. Main thread only.
 */
public final class DeviceManager {

    /**
     * Created when the class loads, so every caller shares the same map and current id.
     */
    private static final DeviceManager INSTANCE = new DeviceManager();

    private final Map<String, HomeDevice> devices = new LinkedHashMap<>();
    private String currentDeviceId;
    private DeviceType deviceType;
    /**
     * The collection handed to the last updateDevices call. Only its identity is checked, never
     * its contents.
     */
    private Collection<HomeDevice.DeviceSnapshot> lastSnapshots;
    private boolean lastChanged;

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the list; true when it differs from the one held before. Every screen that shows
     * the list hands in the same posted list: each gets the answer the first one got.
     */
    public boolean updateDevices(Collection<HomeDevice.DeviceSnapshot> snapshots) {
        // This is an identity check. The second screen given the same posted list gets the first
        // screen's true, although the map already matches and a fresh comparison would give false.
        // A new collection with equal contents is rebuilt and compared in full.
        if (snapshots == lastSnapshots) {
            return lastChanged;
        }
        Map<String, HomeDevice> next = new LinkedHashMap<>();
        for (HomeDevice.DeviceSnapshot snapshot : snapshots) {
            HomeDevice device = HomeDevice.fromSnapshot(snapshot);
            // If an id appears twice, the later snapshot wins, but it keeps the first one's
            // position in the LinkedHashMap.
            next.put(device.getDeviceId(), device);
        }
        // The key sets are compared first, and that comparison ignores order. With the same ids,
        // the devices themselves are then compared as HomeDevice.toImmutableList lists them.
        boolean changed = !next.keySet().equals(devices.keySet())
                || !HomeDevice.toImmutableList(next.values()).equals(HomeDevice.toImmutableList(devices.values()));
        // The map field is final, so its contents are swapped in place rather than the field being
        // reassigned.
        devices.clear();
        devices.putAll(next);
        lastSnapshots = snapshots;
        lastChanged = changed;
        return changed;
    }

    public boolean updated(Collection<HomeDevice.DeviceSnapshot> snapshots) {
        return updateDevices(snapshots);
    }

    public boolean setDevices(Collection<HomeDevice.DeviceSnapshot> snapshots) {
        return updateDevices(snapshots);
    }

    /**
     * Scans every device and returns a new list in snapshot order. If no device has that type, the
     * list is empty.
     */
    public List<HomeDevice> getDevices(int type) {
        List<HomeDevice> result = new ArrayList<>();
        for (HomeDevice device : devices.values()) {
            if (device.getType() == type) {
                result.add(device);
            }
        }
        return result;
    }

    public List<HomeDevice> getDevicesByType(int type) {
        return getDevices(type);
    }

    public HomeDevice getDevice(String deviceId) {
        // A null id gives null without a map lookup, so getCurrentDevice is null until an id is
        // set.
        return deviceId == null ? null : devices.get(deviceId);
    }

    public HomeDevice findDevice(String deviceId) {
        return getDevice(deviceId);
    }

    /**
     * The id is not checked against the map. If a later update drops that device, getCurrentDevice
     * returns null while getCurrentDeviceId still returns the old id.
     */
    public void setCurrentDevice(String deviceId) {
        currentDeviceId = deviceId;
    }

    public void setCurrentDeviceId(String deviceId) {
        setCurrentDevice(deviceId);
    }

    public void setDeviceId(String deviceId) {
        setCurrentDevice(deviceId);
    }

    public void subscribe(String deviceId) {
        setCurrentDevice(deviceId);
    }

    public HomeDevice getCurrentDevice() {
        return getDevice(currentDeviceId);
    }

    public HomeDevice getCurrent() {
        return getCurrentDevice();
    }

    public HomeDevice getRemoteInfo() {
        return getCurrentDevice();
    }

    public String getCurrentDeviceId() {
        return currentDeviceId;
    }

    public String getCurrentId() {
        return currentDeviceId;
    }

    public String getDeviceId() {
        return currentDeviceId;
    }

    /** The hub that key sends go through: the current device. */
    public String getConnection() {
        return currentDeviceId;
    }

    public String getCurrentConnection() {
        return currentDeviceId;
    }

    public String getHelper() {
        return currentDeviceId;
    }

    public String getCurrentRemoteId() {
        return currentDeviceId;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public DeviceType getCurrentType() {
        return deviceType;
    }

    /**
     * Kept apart from the current device and from the list, so it stays set until it is set again.
     */
    public void setDeviceType(DeviceType type) {
        deviceType = type;
    }
}
