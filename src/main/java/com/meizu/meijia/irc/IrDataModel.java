/*
 * Keeps an in-memory cache of IR remotes backed by the ir_model content provider table, where each
 * row's detail column holds a Remote as JSON. The shared instance loads the rows whose model
 * matches 'MZ%' when it is built. getOrLoadRemote adds more on demand and sends keyless remotes to
 * a throttled network refresh. toContent and fromContent turn remotes into a JSON array and back,
 * with the per-id signal choice kept in Preferences. A read-write lock guards the list, and
 * changes reach the database only through saveById or saveAll.
 */
package com.meizu.meijia.irc;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.common.collect.ImmutableList;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meizu.router.lib.base.AppContext;
import com.meizu.router.lib.database.DeviceUri;
import com.meizu.router.lib.device.RemoteInfo;
import com.meizu.router.lib.event.IRModelChangeEvent;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.Preferences;
import com.tiqiaa.remote.entity.Remote;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class IrDataModel {
    /**
     * Projection for both queries. Its length also sizes the ContentValues in saveRemote, which
     * fills only model and detail.
     */
    private static final String[] columns = {
            "model", "device", "detail"
    };

    private static volatile IrDataModel instance;
    /**
     * createRemote and getOrLoadRemote call findRemote while holding the write lock. This works
     * because a ReentrantReadWriteLock writer may also take the read lock.
     */
    private final ReadWriteLock lock;
    private final List<RemoteDevice> remotes;
    private final Context appContext;

    private IrDataModel(Context context) {
        this.appContext = context.getApplicationContext();
        this.remotes = new ArrayList<>();
        this.lock = new ReentrantReadWriteLock();

        Cursor cursor = appContext.getContentResolver().query(DeviceUri.getContentUri("ir_model"), columns, "model like 'MZ%'", null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    final int columnDetail = cursor.getColumnIndex("detail");
                    do {
                        // Rows with a null detail, or detail that parses to null, are skipped.
                        if (!cursor.isNull(columnDetail)) {
                            String detail = cursor.getString(columnDetail);
                            Remote remote = JSON.parseObject(detail, Remote.class);
                            if (remote != null) {
                                remotes.add(new RemoteDevice(remote));
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        }
    }

    /**
     * The timestamp is stored before the request starts, so any call within 5000 ms is skipped
     * even if the first has not answered. For example, a device stamped at 10000 is skipped at
     * 14000 because 15000 < 14000 is false, and reloads at 15001. A timestamp of zero or less
     * always reloads.
     */
    private void refreshRemote(final RemoteDevice device) {
        final long timestamp = device.getTimestamp();
        final long now = SystemClock.elapsedRealtime();
        // reload from the network at most once every 5 seconds
        if (timestamp <= 0 || timestamp + 5000 < now) {
            device.setTimestamp(now);
            IRUtils.loadRemote(device.getId(), new IRUtils.ResultCallback<RemoteDevice>() {
                @Override
                public void onResult(String error, RemoteDevice result) {
                    if (result != null) {
                        if (Log.DEBUG) Log.APP.debug("IRDataModel", "loadRemote: " + device.getId() + " from network");

                        // On success the fetched Remote replaces the cached one and listeners get
                        // an IRModelChangeEvent for the id. A failure is only logged, and the
                        // stored timestamp still holds back retries for 5 seconds.
                        device.setRemote(result.getRemote());
                        EventBus.post(new IRModelChangeEvent(device.getId()));
                    } else {
                        Log.APP.error("IRDataModel", "loadRemote: " + error);
                    }
                }
            });
        }
    }

    public static IrDataModel getInstance() {
        if (instance == null) {
            synchronized (IrDataModel.class) {
                if (instance == null) {
                    instance = new IrDataModel(AppContext.getContext());
                }
            }
        }

        return instance;
    }

    /**
     * Upsert keyed on model: an empty id returns early, and a row is inserted only when the update
     * matched none. The device column is never written here.
     */
    private void saveRemote(RemoteDevice device) {
        String key = device.getId();
        if (TextUtils.isEmpty(key)) return;

        if (Log.DEBUG) Log.APP.debug("IRDataModel", "saveRemote: name='" + device.getName() + "' id=" + key);

        ContentValues values = new ContentValues(columns.length);
        values.put("model", key);
        values.put("detail", JSON.toJSONString(device.getRemote()));

        ContentResolver resolver = appContext.getContentResolver();
        String where = "model=?";
        String[] whereArgs = {key};
        int rows = resolver.update(DeviceUri.getContentUri("ir_model"), values, where, whereArgs);
        if (rows <= 0) {
            resolver.insert(DeviceUri.getContentUri("ir_model"), values);
        }
    }

    /**
     * An empty generated id returns null. Otherwise any cached entry with the same id is replaced
     * by a fresh RemoteDevice. Nothing is written to the database here.
     */
    public RemoteDevice createRemote(RemoteInfo remoteInfo) {
        String id = IRUtils.newCustomRemoteId(remoteInfo.getDeviceId(), remoteInfo.getName());
        if (TextUtils.isEmpty(id)) return null;

        RemoteDevice device = null;
        try {
            lock.writeLock().lock();

            RemoteDevice old = findRemote(id);
            if (old != null) {
                remotes.remove(old);
            }

            device = new RemoteDevice(id);
            remotes.add(device);
        } finally {
            lock.writeLock().unlock();
        }

        return device;
    }

    /**
     * Linear scan that returns the first cached device whose id equals the given one, or null.
     */
    public RemoteDevice findRemote(String id) {
        RemoteDevice device = null;
        try {
            lock.readLock().lock();

            for (RemoteDevice remote : remotes) {
                if (TextUtils.equals(remote.getId(), id)) {
                    device = remote;
                    break;
                }
            }
        } finally {
            lock.readLock().unlock();
        }

        return device;
    }

    /**
     * Same as toContent for a single id, except that whichSignal comes from the argument instead
     * of Preferences.
     */
    public String toContentWithSignal(String signalRecevier, int whichSignal) {
        if (Log.DEBUG) Log.APP.debug("IRDataModel", "toContent: " + signalRecevier);

        RemoteDevice backup = new RemoteDevice();
        StringBuilder value = new StringBuilder(1024);
        value.append('[');

        RemoteDevice device = null;
        if (IRUtils.isCustomRemoteId(signalRecevier)) {
            device = getOrLoadRemote(signalRecevier);
        }
        if (device == null) {
            backup.setId(signalRecevier);
            device = backup;
        }

        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(device.getRemote()));
        jsonObject.put("whichSignal", whichSignal);
        value.append(jsonObject.toJSONString());
        value.append(',');

        // turn the trailing comma into the closing bracket
        int length = value.length();
        if (value.charAt(length - 1) == ',') {
            value.setCharAt(length - 1, ']');
        } else {
            value.append(']');
        }
        return value.toString();
    }

    /**
     * getOrLoadRemote never returns null, so the backup serves only non-custom ids. Each output
     * object gets the whichSignal stored in Preferences for its id, in list order.
     */
    public String toContent(List<String> signalRecevierList) {
        if (Log.DEBUG) Log.APP.debug("IRDataModel", "toContent: " + signalRecevierList);

        // One backup is reused for every non-custom id. This works because each one is serialized
        // before the next setId.
        RemoteDevice backup = new RemoteDevice();
        StringBuilder value = new StringBuilder(1024);
        value.append('[');

        for (String signalRecevier : signalRecevierList) {
            RemoteDevice device = null;
            if (IRUtils.isCustomRemoteId(signalRecevier)) {
                device = getOrLoadRemote(signalRecevier);
            }
            if (device == null) {
                backup.setId(signalRecevier);
                device = backup;
            }

            int whichSignal = Preferences.getInstance().getWhichSignal(device.getId());
            JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(device.getRemote()));
            jsonObject.put("whichSignal", whichSignal);
            value.append(jsonObject.toJSONString());
            value.append(',');
        }

        // turn the trailing comma into the closing bracket
        int length = value.length();
        // An empty list leaves just '[', so the else branch appends ']' and the result is "[]".
        // Otherwise the last comma becomes ']'.
        if (value.charAt(length - 1) == ',') {
            value.setCharAt(length - 1, ']');
        } else {
            value.append(']');
        }
        return value.toString();
    }

    /**
     * Only the read lock is held while every row is written. Lookups go on, but createRemote and
     * getOrLoadRemote wait until it finishes.
     */
    public void saveAll() {
        try {
            lock.readLock().lock();

            for (RemoteDevice device : remotes) {
                saveRemote(device);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * On a cache miss, reads the row whose model equals the id, or falls back to a blank device
     * when none decodes. It then forces the requested id and caches the device. Any keyless
     * device, cached or new, goes to refreshRemote while the write lock is still held.
     */
    public RemoteDevice getOrLoadRemote(String id) {
        RemoteDevice device;
        try {
            lock.writeLock().lock();
            device = findRemote(id);

            if (device == null) {
                Cursor cursor = appContext.getContentResolver().query(DeviceUri.getContentUri("ir_model"), columns,
                        "model=?", new String[]{id}, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            final int columnDetail = cursor.getColumnIndex("detail");
                            if (!cursor.isNull(columnDetail)) {
                                String detail = cursor.getString(columnDetail);
                                Remote remote = JSON.parseObject(detail, Remote.class);
                                if (remote != null) {
                                    if (Log.DEBUG) Log.APP.debug("IRDataModel", "getRemote: " + id + " from db");
                                    device = new RemoteDevice(remote);
                                }
                            }
                        }
                    } finally {
                        if (cursor != null) cursor.close();
                    }
                }

                if (device == null) {
                    device = new RemoteDevice();
                }

                device.setId(id);
                remotes.add(device);
            }

            if (!device.hasKeys()) {
                refreshRemote(device);
            }
        } finally {
            lock.writeLock().unlock();
        }

        return device;
    }

    /**
     * First stores whichSignal in Preferences for each object that has one, then re-reads the text
     * as Remote objects. Custom ids overwrite the cached remote. Only ids of 16 characters or
     * fewer are returned, so a 20-character id updates the cache but is left out. An empty array
     * yields an immutable empty list.
     */
    public List<String> fromContent(String value) {

        JSONArray jsonArray = JSON.parseArray(value);
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (jsonObject.containsKey("whichSignal")) {
                Integer whichSignal = jsonObject.getInteger("whichSignal");
                String id = jsonObject.getString("id");
                Preferences.getInstance().setWhichSignal(id, whichSignal);
            }
        }

        List<Remote> signalRecevierInfoList = JSON.parseArray(value, Remote.class);
        List<String> recevierList;
        if (signalRecevierInfoList != null && !signalRecevierInfoList.isEmpty()) {
            recevierList = new ArrayList<>(signalRecevierInfoList.size());
            for (Remote remote : signalRecevierInfoList) {
                String id = remote.getId();
                if (IRUtils.isCustomRemoteId(id)) {
                    RemoteDevice device = getOrLoadRemote(id);
                    device.setRemote(remote);
                }
                if (id.length() <= 16) {
                    recevierList.add(id);
                }
            }

            if (Log.DEBUG) Log.APP.debug("IRDataModel", "fromContent: " + recevierList);
        } else {
            recevierList = ImmutableList.of();
        }

        return recevierList;
    }

    /**
     * An id that is not in memory is ignored; nothing is loaded or written.
     */
    public void saveById(String id) {
        RemoteDevice device = findRemote(id);
        if (device == null) return;

        saveRemote(device);
    }
}
