/*
 * Wraps a remote-control entity and exposes its keys and brand through local wrapper types. The
 * entity holds the real data; the keys and brand fields are caches that getKeys and getBrand
 * rebuild whenever they stop referring to the objects the entity holds. setKeys writes only to the
 * entity, so the key cache is refreshed on the next getKeys call.
 */
package com.meizu.meijia.irc;

import android.text.TextUtils;

import com.google.common.collect.ImmutableList;
import com.tiqiaa.remote.entity.Key;
import com.tiqiaa.remote.entity.Remote;

import java.util.ArrayList;
import java.util.List;

public final class RemoteDevice {

    private Remote remote;
    private RemoteKey[] keys;
    private long timestamp;
    private BrandItem brand;

    public RemoteDevice() {
        remote = new Remote();
    }

    public RemoteDevice(Remote remote) {
        if (remote == null) {
            this.remote = new Remote();
        } else {
            this.remote = remote;
        }
    }

    public RemoteDevice(String id) {
        remote = new Remote();
        remote.setId(id);
    }

    /**
     * Compares element by element with reference identity, not equals, so a list holding equal but
     * distinct Key objects counts as changed; a null or empty list matches only a null or empty
     * array.
     */
    private static boolean keysMatch(RemoteKey[] keys, List<Key> tKeys) {
        if (tKeys != null && !tKeys.isEmpty()) {
            if (keys != null && keys.length == tKeys.size()) {
                for (int i = 0; i < keys.length; i++) {
                    if (keys[i].getKey() != tKeys.get(i)) {
                        return false;
                    }
                }
                return true;
            }
        } else if (keys == null || keys.length == 0) {
            return true;
        }
        return false;
    }

    public Remote getRemote() {
        return remote;
    }

    public void setType(int type) {
        remote.setType(type);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setBrand(BrandItem brand) {
        this.brand = brand;
        remote.setBrand(brand.getBrand());
    }

    public void setRemote(Remote remote) {
        // Dropping the brand cache makes getBrand build a fresh one for the new entity; the key
        // cache needs no reset because getKeys rechecks identity.
        brand = null;
        this.remote = remote;
    }

    public void setId(String id) {
        remote.setId(id);
    }

    public void setKeys(List<RemoteKey> keys) {
        List<Key> tKeys;
        if (keys != null && keys.size() > 0) {
            tKeys = new ArrayList<Key>();
            for (RemoteKey rk : keys) {
                tKeys.add(rk.getKey());
            }
        } else {
            // Null and empty input both clear the keys, stored as an immutable empty list.
            tKeys = ImmutableList.of();
        }

        remote.setKeys(tKeys);
    }

    public void setKeys(RemoteKey[] keys) {
        List<Key> tKeys;

        if (keys != null && keys.length > 0) {
            tKeys = new ArrayList<Key>(keys.length);
            for (RemoteKey rk : keys) {
                tKeys.add(rk.getKey());
            }
        } else {
            tKeys = ImmutableList.of();
        }

        remote.setKeys(tKeys);
    }

    /**
     * Falls back from the entity's name to its model and then to the brand's name, treating empty
     * strings like null.
     */
    public String getDisplayName() {
        String name = remote.getName();
        if (TextUtils.isEmpty(name)) {
            name = remote.getModel();
            if (TextUtils.isEmpty(name)) {
                name = getBrand().getName();
            }
        }
        return name;
    }

    public void setName(String name) {
        remote.setName(name);
    }

    public String getId() {
        return remote.getId();
    }

    public String getName() {
        return remote.getName();
    }

    public DeviceType getDeviceType() {
        return DeviceType.fromCode(remote.getType());
    }

    public int getType() {
        return remote.getType();
    }

    public RemoteKey[] getKeys() {
        List<Key> tKeys = remote.getKeys();
        if (!keysMatch(keys, tKeys)) {
            // A null key list yields a zero-length array, so the loop never reads from it.
            keys = new RemoteKey[tKeys == null ? 0 : tKeys.size()];
            for (int i = 0; i < keys.length; i++) {
                keys[i] = new RemoteKey(tKeys.get(i));
            }
        }

        // The array is null only when the cache was never built and the entity has no keys, in
        // which case the shared EMPTY array is returned.
        return keys == null ? RemoteKey.EMPTY : keys;
    }

    public BrandItem getBrand() {
        // Reference comparison again: a brand object replaced on the entity, even an equal one,
        // triggers a new wrapper.
        if (brand == null || brand.getBrand() != remote.getBrand()) {
            brand = new BrandItem(remote.getBrand());
        }
        return brand;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean hasKeys() {
        List<Key> tKeys = remote.getKeys();
        return tKeys != null && tKeys.size() > 0;
    }

    @Override
    public String toString() {
        return "MZRemote{id='" + getId() + "', name='" + getName() +
                "', type=" + getType() + "}";
    }
}
