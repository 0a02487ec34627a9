// Stand-in for the IR SDK's air-conditioner state store (outside code not served by any registry).
package com.tiqiaa.ircode;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.tiqiaa.remote.entity.AirRemoteState;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one AirRemoteState per remote id. Callers change the returned object in place and fetch it
 * again later, so the same object is handed out for an id until the process ends. flush() writes
 * all states to the app's preferences as one fastjson map; they are read back on first use.
 */
public final class AirRemoteStateMananger {

    private static final String PREFS_NAME = "tiqiaa_air_remote_states";
    private static final String KEY_STATES = "states";

    private static AirRemoteStateMananger instance;

    private final Context context;
    private final Map<String, AirRemoteState> states;

    private AirRemoteStateMananger(Context context) {
        this.context = context;
        this.states = load(context);
    }

    /**
     * A new application context (a new process, or a new test application) gets a new store read
     * from its own preferences.
     */
    public static synchronized AirRemoteStateMananger getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        if (instance == null || instance.context != app) {
            instance = new AirRemoteStateMananger(app);
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Unreadable stored text counts as no states at all.
     */
    private static Map<String, AirRemoteState> load(Context context) {
        String text = prefs(context).getString(KEY_STATES, null);
        Map<String, AirRemoteState> map = null;
        if (text != null) {
            try {
                map = JSON.parseObject(text, new TypeReference<HashMap<String, AirRemoteState>>() {});
            } catch (RuntimeException e) {
                map = null;
            }
        }
        return map != null ? map : new HashMap<String, AirRemoteState>();
    }

    /**
     * A remote seen for the first time gets a default state, kept from then on. A null id gets a
     * fresh default that is not kept.
     */
    public synchronized AirRemoteState getAirRemoteState(String remoteId) {
        if (remoteId == null) {
            return new AirRemoteState();
        }
        AirRemoteState state = states.get(remoteId);
        if (state == null) {
            state = new AirRemoteState();
            states.put(remoteId, state);
        }
        return state;
    }

    public synchronized void flush() {
        prefs(context).edit().putString(KEY_STATES, JSON.toJSONString(states)).commit();
    }
}
