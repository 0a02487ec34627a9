package com.meizu.router.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.meizu.router.standin.RouterStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The part of the Android system that Robolectric leaves to its user: it starts the activities
 * and services that the app asks for (Robolectric only records those intents), keeps the activity
 * stack, and starts and stops the stand-ins on this machine. Used by the console host and tests.
 */
public final class HostEnvironment {

    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private static final List<ServiceController<? extends Service>> services = new ArrayList<>();

    private HostEnvironment() {
    }

    public static void start() {
        activities.clear();
        services.clear();
        RouterStandIn.start();
        com.meizu.router.standin.StandinCloud.start();
        com.meizu.router.standin.StandinBinding.start();
        com.meizu.router.standin.StandinBroker.start();
        com.meizu.router.standin.StandinIrCodes.start();
        System.setProperty("robolectric.bindRealServices", "true"); // bindService creates the app's own services
        com.meizu.router.standin.StandinMesh.start();
        com.meizu.router.standin.StandinIrHub.start();
        com.meizu.router.standin.StandinDoorSensor.start();
        joinRouterWifi();
    }

    public static void stop() {
        // The activities end too, so their fragments leave the event bus before the next test.
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (i == activities.size() - 1 && !controller.get().isFinishing()) {
                controller.get().finish();
                controller.pause().stop();
            }
            controller.destroy();
        }
        activities.clear();
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        services.clear();
        RouterStandIn.stop();
        com.meizu.router.standin.StandinCloud.stop();
        com.meizu.router.standin.StandinBroker.stop();
        com.meizu.router.standin.StandinMesh.stop();
        com.meizu.router.standin.StandinIrHub.stop();
        com.meizu.router.standin.StandinIrCodes.stop();
        com.meizu.router.standin.StandinDoorSensor.stop();
    }

    /** The phone is on the stand-in router's Wi-Fi: its DHCP gateway is this machine. */
    private static void joinRouterWifi() {
        Application app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        byte[] gateway = new java.net.InetSocketAddress(RouterStandIn.ADDRESS, 0).getAddress().getAddress();
        dhcp.gateway = java.nio.ByteBuffer.wrap(gateway).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(); // lowest byte first, as DhcpInfo holds it
        dhcp.ipAddress = 0x0100007f;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The phone leaves the stand-in router's Wi-Fi for mobile data: no gateway, the connectivity
     * broadcast, and the router's LAN API out of reach (its HTTP server stops; the router itself
     * stays on the relay).
     */
    public static void leaveRouterWifi() {
        RouterStandIn.stop();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(0);
    }

    /** Launches an activity as the launcher would, and runs what it asks for. */
    public static <T extends Activity> T launch(Class<T> cls) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup();
        activities.add(controller);
        advance(0);
        return controller.get();
    }

    /** The user leaves the app (Home key): the top activity is paused and stopped. */
    public static void home() {
        if (!activities.isEmpty()) {
            activities.get(activities.size() - 1).pause().stop();
        }
    }

    public static Activity topActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** Lets the given time pass on the main looper, then starts what was asked for meanwhile. */
    @SuppressWarnings("unchecked")
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent serviceIntent;
            while ((serviceIntent = shadowApp.getNextStartedService()) != null) {
                Class<? extends Service> cls = (Class<? extends Service>) load(serviceIntent.getComponent());
                if (cls != null && !running(cls)) {
                    ServiceController<? extends Service> controller = Robolectric.buildService(cls, serviceIntent).create();
                    services.add(controller);
                    controller.startCommand(0, services.size());
                }
                changed = true;
            }
            Intent activityIntent;
            while ((activityIntent = shadowApp.getNextStartedActivity()) != null) {
                Class<? extends Activity> cls = (Class<? extends Activity>) load(activityIntent.getComponent());
                if (cls == null) {
                    continue; // outside the app (browser, Bluetooth prompt): nothing to host here
                }
                if ((activityIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    clearTop(cls); // the ones above an existing instance, and it too, finish
                }
                // As on a phone: the old one pauses, the new one comes up, then the old one stops.
                ActivityController<? extends Activity> previous = activities.isEmpty() ? null : activities.get(activities.size() - 1);
                if (previous != null) {
                    previous.pause();
                }
                activities.add(Robolectric.buildActivity(cls, activityIntent).setup());
                if (previous != null) {
                    previous.stop();
                }
                changed = true;
            }
            for (int i = activities.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = activities.get(i);
                if (controller.get().isFinishing()) {
                    boolean top = i == activities.size() - 1;
                    if (top) {
                        controller.pause();
                    }
                    activities.remove(i);
                    if (top && !activities.isEmpty()) {
                        activities.get(activities.size() - 1).restart().start().resume();
                    }
                    if (top) {
                        controller.stop();
                    }
                    controller.destroy();
                    changed = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** FLAG_ACTIVITY_CLEAR_TOP: finishes an existing instance of cls and everything above it. */
    private static void clearTop(Class<? extends Activity> cls) {
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).get().getClass() == cls) {
                for (int j = i; j < activities.size(); j++) {
                    activities.get(j).get().finish();
                }
                return;
            }
        }
    }

    public static <T extends Service> T service(Class<T> cls) {
        for (ServiceController<? extends Service> controller : services) {
            if (cls.isInstance(controller.get())) {
                return cls.cast(controller.get());
            }
        }
        return null;
    }

    private static boolean running(Class<? extends Service> cls) {
        return service(cls) != null;
    }

    private static Class<?> load(ComponentName component) {
        if (component == null) {
            return null;
        }
        try {
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
