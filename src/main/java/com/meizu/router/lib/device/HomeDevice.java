/*
 * Models one home device as an id, a flags word, a list of Bluetooth-style addresses, a string
 * attribute map, and lists of timers and scenes. Bits 8..15 of the flags word give the device
 * type. create picks the subclass from the type bits. fromJson, fromSnapshot and copyOf all go
 * through create and then fill in state, either field by field or through the updateFrom merge.
 * DeviceSnapshot is an immutable copy that can be written to and read from a Parcel, while toJson
 * and fromJson keep a narrower form with only the low 16 flag bits and selected attributes.
 * setAttr can notify one AttrListener, and the scene and timer lists are guarded by one lock
 * object.
 */
package com.meizu.router.lib.device;

import android.bluetooth.BluetoothAdapter;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.meizu.router.lib.base.Snapshot;
import com.meizu.router.lib.constant.BuildChannel;
import com.meizu.router.lib.constant.Choice;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.HexUtil;
import com.meizu.router.lib.net.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses are built by create() and share all of the state held here. equals and hashCode cover
 * flags, id, addresses and attributes, but not timers, scenes or the listener.
 */
public class HomeDevice extends Snapshot {
    private static final String TAG = "HomeDevice";
    private final String deviceId;
    /**
     * Bits 8..15 hold the type and bits 16..31 the high flags. Bits 0..7 change through
     * setPrivateFlagsMasked with a suitable mask, or when fromJson or updateFrom replace the whole
     * word.
     */
    private int privateFlags;
    /**
     * addAddress keeps this list free of exact duplicates, while updateFrom replaces the list as a
     * whole.
     */
    private final List<String> addresses = new ArrayList<>(1);
    /**
     * setAttrWithMode never stores a null value, because null removes the key; updateFrom puts
     * entries straight in.
     */
    private final Map<String, String> attributes = new HashMap<>(8);
    private final List<HomeTimer> timers = new ArrayList<>();
    private final List<Scene> scenes = new ArrayList<>();
    /**
     * Holds at most one listener, and a new call to setAttrListener replaces the old one. It is
     * called only from setAttrWithMode.
     */
    private AttrListener attrListener;
    /**
     * Taken by setScene, setTimer, the getOrCreate methods and the find methods. getTimers,
     * getScenes, the count getters and clearTimers do not take it.
     */
    private Object lock = new Object();

    /**
     * Keyed by type value (flags & 0xff00), not by the whole flags word; read by categoryOf.
     */
    private static final SparseArray<BuildChannel> typeByFlags;

    // Attributes that are written by toJson()
    private static String[] persistedKeys = {
            "name",
            "sn",
            "device_model",
            "ssid_2g",
            "ssid_5g",
            "password",
            "remote_ids",
            "remote_ver"
    };

    static {
        typeByFlags = new SparseArray<>();
        typeByFlags.put(256, BuildChannel.ALPHA);
        typeByFlags.put(1024, BuildChannel.RELEASE);
        typeByFlags.put(768, BuildChannel.ALPHA);
        typeByFlags.put(512, BuildChannel.ALPHA);
        typeByFlags.put(1280, BuildChannel.ALPHA);
    }

    /**
     * Called synchronously after the map has already changed. oldVal is null when the key was
     * absent, and newVal is null when the key is being removed.
     */
    public interface AttrListener {
        void onAttrChanged(HomeDevice homeDevice, String key, String oldVal, String newVal);
    }

    /**
     * Every collection is copied into a Guava immutable one, so later changes to the device do not
     * show here. Guava's copyOf throws on a null element, key or value.
     */
    public static final class DeviceSnapshot extends Snapshot.ParcelableBase {
        public final String deviceId;
        public final int flags;
        public final List<String> addresses;
        public final Map<String, String> attributes;
        public final List<HomeTimer> timers;
        public final List<Scene> scenes;

        /**
         * Uses the same mask as HomeDevice.getType, so flags 0x10300 give 0x300.
         */
        public int getType() {
            return flags & 0xff00;
        }

        /**
         * Copies timers and scenes too, although applySnapshot later merges only id, flags,
         * addresses and attributes.
         */
        private DeviceSnapshot(HomeDevice that) {
            this.deviceId = that.deviceId;
            this.flags = that.privateFlags;
            this.addresses = ImmutableList.copyOf(that.addresses);
            this.attributes = ImmutableMap.copyOf(that.attributes);
            this.timers = ImmutableList.copyOf(that.timers);
            this.scenes = ImmutableList.copyOf(that.scenes);

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof DeviceSnapshot))
                return false;
            DeviceSnapshot that = (DeviceSnapshot) o;
            // Unlike HomeDevice.equals, this also compares timers and scenes.
            return Objects.equal(this.flags, that.flags) &&
                    Objects.equal(this.deviceId, that.deviceId) &&
                    Objects.equal(this.addresses, that.addresses) &&
                    Objects.equal(this.attributes, that.attributes) &&
                    Objects.equal(this.timers, that.timers) &&
                    Objects.equal(this.scenes, that.scenes);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(deviceId, flags, addresses, attributes, timers,scenes);
        }

        @Override
        public String toString() {
            return "Immutable{" +
                    "deviceId='" + deviceId + '\'' +
                    ", privateFlags=" + Integer.toHexString(flags) +
                    '}';
        }

        public static final Parcelable.Creator<DeviceSnapshot> CREATOR = new Parcelable.Creator<DeviceSnapshot>() {
            @Override
            public DeviceSnapshot createFromParcel(Parcel in) {
                return new DeviceSnapshot(in);
            }

            @Override
            public DeviceSnapshot[] newArray(int size) {
                return new DeviceSnapshot[size];
            }
        };

        /**
         * The order here must match the Parcel constructor below: id, flags, addresses,
         * attributes, timers, scenes.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.deviceId);
            dest.writeInt(this.flags);
            dest.writeStringList(this.addresses);
            // writeMap is untyped. The constructor reads the map back with a null class loader,
            // which is enough for String keys and values.
            dest.writeMap(this.attributes);
            dest.writeTypedList(this.timers);
            dest.writeTypedList(this.scenes);

        }

        /**
         * The Parcel read methods fill a list or map supplied by the caller, so each part is read
         * into a mutable temporary first and then frozen.
         */
        public DeviceSnapshot(Parcel in) {
            this.deviceId = in.readString();
            this.flags = in.readInt();
            ArrayList<String> addressList = new ArrayList<>();
            in.readStringList(addressList);
            addresses = ImmutableList.copyOf(addressList);
            HashMap<String, String> tempAttributes = new HashMap<>();
            in.readMap(tempAttributes, null);
            this.attributes = ImmutableMap.copyOf(tempAttributes);

            ArrayList<HomeTimer> deviceTimers = new ArrayList<>();
            in.readTypedList(deviceTimers, HomeTimer.CREATOR);
            this.timers = ImmutableList.copyOf(deviceTimers);

            ArrayList<Scene> deviceScenes = new ArrayList<>();
            in.readTypedList(deviceScenes, Scene.CREATOR);
            this.scenes = ImmutableList.copyOf(deviceScenes);
        }
    }

    public String getMeshRouterId() {
        return getAttr("mesh_router_id");
    }

    /**
     * Builds a new copy on every call.
     */
    public final DeviceSnapshot getSnapshot() {
        return new DeviceSnapshot(this);
    }

    @Override
    public Snapshot.ParcelableBase toParcelable() {
        return getSnapshot();
    }

    /**
     * Null gives null. create sets only the type bits; applySnapshot then copies the full flags
     * word (unless it is 0), the addresses and the attributes. For flags 0x10300 the device is
     * built as PlugData holding 0x300 and ends up holding 0x10300. Timers and scenes in the
     * snapshot are not copied.
     */
    public static HomeDevice fromSnapshot(DeviceSnapshot snapshot) {
        HomeDevice ret = null;
        if (snapshot != null) {
            ret = HomeDevice.create(snapshot.deviceId, snapshot.getType());
            ret.applySnapshot(snapshot);
        }
        return ret;
    }

    /**
     * Writes the id, the low 16 flag bits, every address, and those persistedKeys attributes that
     * are set; timers, scenes and other attributes are left out. For example, flags 0x20100 are
     * written as 0x100 (256). A JSONException is logged and whatever JSON was built so far is
     * returned.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", deviceId);
            json.put("flags", privateFlags & 0xFFFF);
            json.put("mac", new JSONArray(addresses));
            if (attributes.size() > 0) {
                JSONObject attrs = new JSONObject();
                for (String key : persistedKeys) {
                    String val = attributes.get(key);
                    if (val != null) {
                        attrs.put(key, val);
                    }
                }
                // When none of the persisted keys is set, "attrs" is left out instead of being
                // written as an empty object.
                if (attrs.length() > 0) {
                    json.put("attrs", attrs);
                }
            }
        } catch (JSONException e) {
            Log.AppLog.e(TAG, "toJson: " + e);
        }
        return json.toString();
    }

    /**
     * Returns null when the text is not valid JSON, lacks "id" or "flags", or any nested read
     * fails. An empty id also gives null, without logging an error.
     */
    public static HomeDevice fromJson(String jsonString) {
        HomeDevice ret = null;
        try {
            JSONObject json = new JSONObject(jsonString);
            String deviceId = json.getString("id");
            if (!TextUtils.isEmpty(deviceId)) {
                int flags = json.getInt("flags");
                ret = HomeDevice.create(deviceId, flags & 0xff00);
                // create kept only bits 8..15, so the full word, including its low and high bits,
                // is put back here.
                ret.privateFlags = flags;
                if (json.has("mac")) {
                    JSONArray macs = json.getJSONArray("mac");
                    final int length = macs.length();
                    for (int i = 0; i < length; i++) {
                        // addAddress drops entries that checkBluetoothAddress rejects and exact
                        // duplicates, so the list may come back shorter than the JSON array.
                        ret.addAddress(macs.getString(i));
                    }
                }
                if (json.has("attrs")) {
                    JSONObject attrs = json.getJSONObject("attrs");
                    Iterator<String> keys = attrs.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // The new device has no listener yet, so setAttr notifies no one here.
                        // Keys outside persistedKeys are accepted as well.
                        ret.setAttr(key, attrs.getString(key));
                    }
                }
            }
        } catch (JSONException e) {
            Log.AppLog.e(TAG, "fromJson: " + e);
            // A half-built device is discarded rather than returned.
            ret = null;
        }
        return ret;
    }

    /**
     * True only for 512 and 768, the two types that create maps to PlugData. A full flags word
     * with other bits set gives false.
     */
    public static boolean isSubType(int type) {
        return 768 == type || 512 == type;
    }

    /**
     * A device reached over the mesh: an outlet or a bulb. Null gives false.
     */
    public static boolean isMeshDevice(HomeDevice device) {
        return device != null && isSubType(device.getType());
    }

    /**
     * Only 1024 maps to RELEASE. Every other value falls back to ALPHA, including unknown types
     * and a flags word with high bits set such as 0x10400.
     */
    public static BuildChannel categoryOf(int type) {
        return typeByFlags.get(type, BuildChannel.ALPHA);
    }

    /**
     * Builds a fresh instance of the same subclass and merges in flags, addresses and attributes;
     * timers, scenes and the listener are not copied. Null gives null.
     */
    public static HomeDevice copyOf(HomeDevice that) {
        HomeDevice ret = null;
        if (that != null) {
            ret = HomeDevice.create(that.getDeviceId(), that.getType());
            ret.applyFrom(that);
        }
        return ret;
    }

    public static HomeDevice create(String deviceId, int type) {
        HomeDevice ret;
        // Bits 8..15 of the flags select the device type
        switch (type & 0xff00) {
            case 256:
                ret = new RouterDevice(deviceId);
                break;
            case 512:
            case 768:
                ret = new PlugData(deviceId);
                break;
            case 1024:
                ret = new RemoteInfo(deviceId);
                break;
            case 1280:
                ret = new SensorDevice(deviceId);
                break;
            // An unknown type still gets a plain HomeDevice, and setType below still stores its
            // bits, so 0x600 makes getType return 0x600.
            default:
                Log.AppLog.w(TAG, "newInstance: Unknown type 0x" + Integer.toHexString(type));
                ret = new HomeDevice(deviceId);
        }
        // setType masks with 0xff00, so the new device holds only the type bits until more state
        // is merged in.
        ret.setType(type);
        return ret;
    }

    /**
     * Package-private, so instances come from create(). A null id throws NullPointerException at
     * toString().
     */
    HomeDevice(CharSequence deviceId) {
        this.deviceId = deviceId.toString();
        privateFlags = 0;
    }

    /**
     * Merges another device's state into this one when the ids match by HexUtil.sameText, and
     * returns whether anything changed. A flags value of 0 and an empty address list are ignored
     * rather than copied, and attributes are added or overwritten but never removed. Entries go
     * straight into the map, so the AttrListener is not called. A mismatched id is logged and
     * changes nothing.
     */
    private boolean updateFrom(String deviceId, int privateFlags, List<String> addressList, Map<String, String> attributes) {
        boolean ret = false;
        if (HexUtil.sameText((CharSequence) this.deviceId, (CharSequence) deviceId)) {
            if (privateFlags != 0 && this.privateFlags != privateFlags) {
                if (Log.DBG)
                    Log.AppLog.d(TAG, "update: privateFlags " + Integer.toHexString(this.privateFlags) + " -> " + Integer.toHexString(privateFlags));
                this.privateFlags = privateFlags;
                ret = true;
            }
            if (addressList.size() > 0) {
                // A list that differs, even only in order, is replaced whole: [A, B] against [B,
                // A] counts as a change.
                if (!this.addresses.equals(addressList)) {
                    if (Log.DBG)
                        Log.AppLog.d(TAG, "update: addressList " + this.addresses + " -> " + addressList);
                    this.addresses.clear();
                    this.addresses.addAll(addressList);
                    ret = true;
                }
            }
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                String val = entry.getValue();
                // The put always runs. The !ret test below only skips the comparison and the log
                // once a change is already known.
                String val2 = this.attributes.put(entry.getKey(), val);
                if (!ret && !TextUtils.equals(val2, val)) {
                    if (Log.DBG)
                        Log.AppLog.d(TAG, "update: " + entry.getKey() + " " + val2 + " -> " + val);
                    ret = true;
                }
            }
        } else {
            Log.AppLog.e(TAG, "update: self=" + this.deviceId + " that=" + deviceId);
        }
        return ret;
    }

    public boolean applySnapshot(DeviceSnapshot snapshot) {
        boolean ret = false;
        if (snapshot != null) {
            ret = updateFrom(snapshot.deviceId, snapshot.flags, snapshot.addresses, snapshot.attributes);
        }
        return ret;
    }

    public boolean applyFrom(HomeDevice that) {
        boolean ret = false;
        // Applying a device to itself does nothing and returns false.
        if (that != null && that != this) {
            ret = updateFrom(that.deviceId, that.privateFlags, that.addresses, that.attributes);
        }
        return ret;
    }

    /**
     * Removes any scene with the same id and appends the new one, so a replaced scene moves to the
     * end of the list. Returns true as ArrayList.add does; a null scene throws at getSceneId.
     */
    public boolean setScene(Scene new_scene) {

        synchronized (lock) {
            Scene old_scene = findScene(scenes, new_scene.getSceneId());
            if (Log.DBG)
                Log.AppLog.d(TAG, "setScene: new=" + new_scene + "old=" + old_scene);
            if (old_scene != null) {
                scenes.remove(old_scene);
            }
            return scenes.add(new_scene);
        }
    }

    /**
     * Follows the same remove-then-append rule as setScene, matching timers by HomeTimer.getId.
     */
    public boolean setTimer(HomeTimer new_timer) {
        synchronized (lock) {
            HomeTimer old_timer = findTimer(timers, new_timer.getId());
            if (Log.DBG)
                Log.AppLog.d(TAG, "setTimer: new=" + new_timer + "old=" + old_timer);
            if (old_timer != null) {
                timers.remove(old_timer);
            }
            return timers.add(new_timer);
        }
    }

    public int getTimerCount() {
        return timers.size();
    }

    public int getSceneCount() {
        return scenes.size();
    }

    /**
     * Returns the live list, not a copy, without taking the lock.
     */
    public List<HomeTimer> getTimers() {
        return timers;
    }

    public List<Scene> getScenes() {
        return scenes;
    }

    public final void setAttrListener(AttrListener listener) {
        this.attrListener = listener;
    }

    /**
     * Clears only the timers; scenes, flags and attributes stay.
     */
    public void clearTimers() {
        if (Log.DBG)
            Log.AppLog.d(TAG, "clear: State and timers");
        timers.clear();
    }

    /**
     * Bits that are set in mask come from flags, and all other bits keep their value; returns true
     * only when the word changed. Example: with 0x10100 stored, setType(0x300) uses mask 0xff00,
     * giving (0x10100 & ~0xff00) | 0x300 = 0x10300, and returns true. Repeating the call returns
     * false.
     */
    protected final boolean setPrivateFlagsMasked(int flags, int mask) {
        final int oldFlags = this.privateFlags;
        this.privateFlags = (this.privateFlags & ~mask) | (flags & mask);
        boolean ret = false;
        if ((oldFlags ^ this.privateFlags) != 0) {
            ret = true;
            if (Log.DBG)
                Log.AppLog.d(TAG, "setPrivateFlags: " + deviceId + " old=" + Integer.toHexString(oldFlags) + " new=" + Integer.toHexString(this.privateFlags));
        }
        return ret;
    }

    protected final int getPrivateFlags() {
        return privateFlags;
    }


    /**
     * A null val removes the key. Returns true only when the stored value changed, and only then
     * calls the listener, provided one is set and notify is YES. Example: with name "A" stored,
     * setting "A" returns false; setting null removes the key, returns true, and passes old "A"
     * and new null.
     */
    public final boolean setAttrWithMode(String name, String val, Choice notify) {
        String old = (val == null) ? attributes.remove(name) : attributes.put(name, val);
        boolean ret = false;
        if (!TextUtils.equals(old, val)) {
            if (Log.DBG)
                Log.AppLog.d(TAG, "setAttr: " + name + " {'" + old + "'->'" + val + "'}");
            if (attrListener != null && notify == Choice.YES) {
                attrListener.onAttrChanged(this, name, old, val);
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Always notifies the listener when the value changes.
     */
    public final boolean setAttr(String name, String val) {
        return setAttrWithMode(name, val, Choice.YES);
    }

    public final boolean setName(String name) {
        return setAttr("name", name);
    }

    /**
     * A scene made here is not added to the list; pass it to setScene to keep it.
     */
    public Scene getOrCreateScene(int sceneId) {
        synchronized (lock) {
            Scene ret = findScene(scenes, sceneId);
            if (ret == null) {
                ret = new Scene(sceneId);
            }
            return ret;
        }
    }

    /**
     * Returns the first scene in the given collection with this id, or null when there is none or
     * the collection is null. Java monitors are reentrant, so a caller that already holds lock,
     * such as setScene, enters again without blocking.
     */
    private Scene findScene(Collection<Scene> scenes, int sceneId) {
        Scene ret = null;
        synchronized (lock) {
            if (scenes != null) {
                for (Scene scene : scenes) {
                    if (scene.getSceneId() == sceneId) {
                        ret = scene;
                        break;
                    }
                }
            }
            return ret;
        }
    }

    /**
     * A timer made here is not stored; pass it to setTimer to keep it.
     */
    public HomeTimer getOrCreateTimer(int timerId) {
        synchronized (lock) {
            HomeTimer ret = findTimer(timers, timerId);
            if (ret == null) {
                ret = new HomeTimer(timerId);
            }
            return ret;
        }
    }

    /**
     * Searches the collection passed in, which need not be this device's own list; the first timer
     * with a matching id wins.
     */
    public HomeTimer findTimer(Collection<HomeTimer> timers, int timerId) {
        HomeTimer ret = null;
        synchronized (lock) {
            if (timers != null) {
                for (HomeTimer timer : timers) {
                    if (timer.getId() == timerId) {
                        ret = timer;
                        break;
                    }
                }
            }
            return ret;
        }
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final String getName() {
        return getAttr("name");
    }

    /**
     * The name, or the first address while the device has none, as a node fresh from the factory.
     */
    public String getDisplayName() {
        // Null when the name is empty and no address is stored.
        return TextUtils.isEmpty(getName()) ? getFirstAddress() : getName();
    }

    /**
     * Keeps bits 8..15 only, so flags 0x10300 give 0x300.
     */
    public final int getType() {
        return privateFlags & 0xff00;
    }

    public String getDeviceModel() {
        return getAttr("device_model");
    }

    public final String getFirmwareVersion() {
        return getAttr("firmware_version");

    }

    public int getTemperature() {
        return DensityUtil.parseInt(getAttr("temperature"));
    }

    public int getHumidity() {
        return DensityUtil.parseInt(getAttr("humidity"));
    }

    /**
     * The stored value is divided by 10, so a value parsed as 85 yields 8.5, boxed into a Float.
     */
    public final Float getBattery() {
        return DensityUtil.parseFloat(getAttr(
                "battery")) / 10.0f;
    }


    public final String getDebugInfo() {
        return getAttr("debug_info");
    }

    public final int getIrRssi() {
        return DensityUtil.parseInt(getAttr("ir_rssi"));
    }

    /**
     * Returns bits 16..31 in place, not shifted: flags 0x10300 give 0x10000.
     */
    public final int getHighFlags() {
        return privateFlags & ~0xffff;
    }

    public final String getAttr(String name) {
        return attributes.get(name);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal devices hash alike.
        return Objects.hashCode(privateFlags, deviceId, addresses, attributes);
    }

    /**
     * Compares with HexUtil.sameText, whereas addAddress checks duplicates by exact String
     * equality. Returns false when no address is stored.
     */
    public final boolean hasAddress(String addr) {
        boolean ret = false;
        for (String addr2 : addresses) {
            if (HexUtil.sameText((CharSequence) addr2, (CharSequence) addr)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public String getFirstAddress() {
        return addresses.isEmpty() ? null : addresses.get(0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof HomeDevice))
            return false;
        HomeDevice that = (HomeDevice) o;
        // Because the check uses instanceof, a subclass instance can equal a plain HomeDevice that
        // has the same fields.
        return Objects.equal(this.privateFlags, that.privateFlags) &&
                Objects.equal(this.deviceId, that.deviceId) &&
                Objects.equal(this.addresses, that.addresses) &&
                Objects.equal(this.attributes, that.attributes);

    }

    public void setMeshRouterId(String routerId) {
        setAttr("mesh_router_id", routerId);
    }

    /**
     * The node id inside the mesh, 0 while the device is not in it.
     */
    public int getMeshId() {
        return DensityUtil.parseInt(getAttr("mesh_id"));
    }

    public boolean setMeshId(int meshId) {
        // Stored as a decimal string, so 12 becomes "12", and it notifies the listener like any
        // other attribute.
        return setAttr("mesh_id", Integer.toString(meshId));
    }

    public boolean setTemperature(int temperature) {
        return setAttr("temperature", Integer.toString(temperature));
    }

    public boolean setHumidity(int humidity) {
        return setAttr("humidity", Integer.toString(humidity));
    }

    /**
     * Returns false for a null, malformed or already present address. checkBluetoothAddress
     * accepts only the colon-separated upper-case hex form, so a lower-case address is rejected.
     * The log line runs before the check, so rejected addresses are logged too.
     */
    public boolean addAddress(String addr) {
        if (Log.DBG)
            Log.AppLog.d(TAG, "addAddress: " + deviceId + " address=" + addr);
        return BluetoothAdapter.checkBluetoothAddress(addr) &&
                !addresses.contains(addr) &&
                addresses.add(addr);
    }

    public final boolean setIrRssi(int rssi) {
        return setAttr("ir_rssi", Integer.toString(rssi));
    }

    /**
     * -65536 is 0xFFFF0000, so only bits 16..31 change and the type and low bits are kept. The
     * argument's high bits are used as they stand, not shifted.
     */
    public final boolean setHighFlags(int flags) {
        return setPrivateFlagsMasked(flags, -65536);
    }

    /**
     * 65280 is 0xff00, so the argument's other bits are ignored.
     */
    public final boolean setType(int type) {
        return setPrivateFlagsMasked(type, 65280);

    }

    @Override
    public String toString() {
        return "HomeDevice{" +
                deviceId + " flags=" + Integer.toHexString(privateFlags) + "}";
    }
}
