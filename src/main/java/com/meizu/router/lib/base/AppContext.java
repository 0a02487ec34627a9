package com.meizu.router.lib.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.util.SparseBooleanArray;

import com.meizu.meijia.irc.IRModule;
import com.meizu.router.lib.constant.BuildChannel;
import com.meizu.router.lib.event.ApplicationStopCtrlEvent;
import com.meizu.router.lib.event.OnApplicationCreateCtrlEvent;
import com.meizu.router.lib.event.OnApplicationDestroyCtrlEvent;
import com.meizu.router.lib.event.OnApplicationStartCtrlEvent;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.transport.CommandTransport;
import com.meizu.router.lib.transport.MessageCallback;
import com.meizu.router.lib.wifi.WifiModule;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application. It counts created and started activities, the base activities report each
 * step, and posts the application create, start, stop and destroy events from those counts.
 */
public class AppContext extends Application {

    private static AppContext instance;

    private final Map<Class<?>, Object> managers = new HashMap<>();
    private final SparseBooleanArray flags = new SparseBooleanArray();
    private int createdActivities;
    private int startedActivities;

    public AppContext() {
        // Set here, not in onCreate: content providers are created before Application.onCreate
        // and already call getInstance().
        instance = this;
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static AppContext getBus() { return instance; }

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        if (isMainProcess()) {
            initMainProcess();
        }
    }

    private boolean isMainProcess() {
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    return getPackageName().equals(process.processName);
                }
            }
        }
        return true;
    }

    protected void initMainProcess() {
        if (Log.enabled) Log.AppLog.debug("AppContext", "initMainProcess: channel=" + getBuildChannel());
    }

    /** Called when the last started activity stops. */
    protected void saveData() {
    }

    /** Options for the avatar images that UserMainFragment2 loads. */
    public DisplayImageOptions getImageOptions() {
        return DisplayImageOptions.createSimple();
    }

    public BuildChannel getBuildChannel() {
        return BuildChannel.ALPHA;
    }

    public BuildChannel getChannel() { return getBuildChannel(); }
    public BuildChannel getBuildType() { return getBuildChannel(); }

    /**
     * The app-wide instance serving the interface, created on first use; null when no module
     * implements it.
     */
    public synchronized <T> T getManager(Class<T> type) {
        Object manager = managers.get(type);
        if (manager == null) {
            if (type == MessageCallback.class) {
                manager = new IRModule(this);
            } else if (type == CommandTransport.class) {
                manager = new WifiModule(this);
            }
            if (manager != null) {
                managers.put(type, manager);
            }
        }
        return type.cast(manager);
    }

    public <T> T getService(Class<T> type) { return getManager(type); }

    /** Process-wide flags keyed by resource id; they are not persisted. */
    public boolean getBoolean(int key, boolean defaultValue) {
        return flags.get(key, defaultValue);
    }

    public void putBoolean(int key, boolean value) {
        flags.put(key, value);
    }

    // The create and start events are sticky: LocalManagerService is started from onCreate and
    // may come up after the first activity has been created and started.
    public void onActivityCreated() {
        if (createdActivities++ == 0) {
            EventBus.postSticky(OnApplicationCreateCtrlEvent.INSTANCE);
        }
    }

    public void onActivityStarted() {
        if (startedActivities++ == 0) {
            EventBus.postSticky(OnApplicationStartCtrlEvent.INSTANCE);
        }
    }

    public void onActivityStopped() {
        if (--startedActivities == 0) {
            saveData();
            EventBus.post(ApplicationStopCtrlEvent.INSTANCE);
        }
    }

    public void onActivityDestroyed() {
        if (--createdActivities == 0) {
            EventBus.post(OnApplicationDestroyCtrlEvent.INSTANCE);
        }
    }
}
