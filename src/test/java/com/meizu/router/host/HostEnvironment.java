package com.meizu.router.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.common.collect.ImmutableList;
import com.meizu.meijia.R;
import com.meizu.meijia.irc.AirRemoteStates;
import com.meizu.meijia.irc.IRUtils;
import com.meizu.meijia.irc.IrDataModel;
import com.meizu.meijia.irc.IrFirmwareUpdateManager;
import com.meizu.router.device.ConnectedDeviceModel;
import com.meizu.router.home.DeviceManager;
import com.meizu.router.lib.account.AccountManager;
import com.meizu.router.lib.account.db.AccountDatabase;
import com.meizu.router.lib.ble.BleMeshDevice;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.HomeManager;
import com.meizu.router.lib.download.DownloadManagerService;
import com.meizu.router.lib.download.DownloadServiceClient;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.lib.request2.BtManager;
import com.meizu.router.lib.widget.ActivityWatcher;
import com.meizu.router.lib.wifi.BroadcastScanManager;
import com.meizu.router.lib.wifi.RouterClient;
import com.meizu.router.lib.wifi.ble.BleMeshManager;
import com.meizu.router.lib.wifi.ble.WifiBleManager;
import com.meizu.router.lib.wifi.wan.RouterWanProxy;
import com.meizu.router.main.MainActivity;
import com.meizu.router.main.WelcomeActivity;
import com.meizu.router.standin.RouterStandIn;
import com.meizu.router.update.UpdateManager;
import com.tiqiaa.ircode.AirRemoteStateMananger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import rx.schedulers.Schedulers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The part of the Android system that Robolectric leaves to its user: it starts the activities
 * and services that the app asks for (Robolectric only records those intents), keeps the activity
 * stack, gives each start a new process of the app, and starts and stops the stand-ins on this
 * machine. Used by the console host and tests, with the waiting and the finders that tests share.
 */
public final class HostEnvironment {

    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private static final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /** The app's process-wide singletons: each keeps itself in a static field named instance. */
    private static final Class<?>[] SINGLETONS = {HomeManager.class, BleMeshManager.class, WifiBleManager.class,
            Preferences.class, RouterClient.class, BroadcastScanManager.class, AccountManager.class, AccountDatabase.class,
            UpdateManager.class, IrDataModel.class, IrFirmwareUpdateManager.class, AirRemoteStates.class,
            AirRemoteStateMananger.class, RouterWanProxy.class, BtManager.class, ActivityWatcher.class,
            ConnectedDeviceModel.class, DownloadServiceClient.class, DownloadManagerService.class};
    /** The longest wait, roomy for a busy shared machine: a router switched off shows as offline after 20 s of polling. */
    private static final long WAIT_MS = 240000;

    private HostEnvironment() {
    }

    public static void start() {
        newProcess();
        activities.clear();
        services.clear();
        phoneBluetooth();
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
        newProcess();
    }

    /**
     * The app's process ends and the next one starts with nothing of it: Robolectric keeps static
     * fields and threads from test to test in one JVM. The threads of the last process end (its
     * loopers, request queues, pools and Rx workers, with what they would still deliver), its
     * singletons and static caches are dropped, and the event bus forgets its subscribers and
     * sticky events. What it stored (database, preferences) is Robolectric's to keep or drop.
     */
    private static void newProcess() {
        Set<Object> ended = Collections.newSetFromMap(new IdentityHashMap<>());
        try {
            for (Class<?> cls : SINGLETONS) {
                Field instance = field(cls, "instance");
                end(instance.get(null), ended, 0);
                instance.set(null, null);
            }
            Field queue = field(IRUtils.class, "requestQueue");
            end(queue.get(null), ended, 0);
            queue.set(null, null);
            ((List<?>) field(BleMeshDevice.class, "devices").get(null)).clear();
            de.greenrobot.event.EventBus bus = (de.greenrobot.event.EventBus) field(EventBus.class, "BUS").get(null);
            bus.removeAllStickyEvents();
            for (Object subscriber : new ArrayList<>(((Map<?, ?>) field(bus.getClass(), "typesBySubscriber").get(bus)).keySet())) {
                bus.unregister(subscriber);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        WifiBleManager.sensorDevices.clear();
        DeviceManager.getInstance().updateDevices(ImmutableList.<HomeDevice.DeviceSnapshot>of());
        Schedulers.shutdown(); // every Rx worker with its timers and intervals
        Schedulers.start();
    }

    /** Ends the threads that an object of the last process, or an app object it holds, runs. */
    private static void end(Object object, Set<Object> ended, int depth) throws IllegalAccessException {
        if (object == null || depth > 3 || !ended.add(object)) {
            return;
        }
        if (object instanceof HandlerThread) {
            ((HandlerThread) object).quit();
        } else if (object instanceof Handler && ((Handler) object).getLooper() != Looper.getMainLooper()) {
            ((Handler) object).getLooper().quit();
        } else if (object instanceof RequestQueue) {
            ((RequestQueue) object).cancelAll(request -> true); // nothing is delivered any more
            ((RequestQueue) object).stop();
        } else if (object instanceof ExecutorService) {
            ((ExecutorService) object).shutdownNow();
        } else if (object.getClass().getName().startsWith("com.meizu.")) {
            for (Class<?> cls = object.getClass(); cls.getName().startsWith("com.meizu."); cls = cls.getSuperclass()) {
                for (Field field : cls.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        end(field.get(object), ended, depth + 1);
                    }
                }
            }
        }
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * The phone's Bluetooth adapter takes scan starts and stops from any thread, as the app sends
     * them from the bus's async threads while the stand-ins advertise on the main thread:
     * Robolectric's keeps the scan callbacks in a plain HashSet, which a copy taken during a
     * change leaves with a null.
     */
    private static void phoneBluetooth() {
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        try {
            field(ShadowBluetoothAdapter.class, "leScanCallbacks").set(adapter, ConcurrentHashMap.newKeySet());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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

    /**
     * Opens the app from its launcher and waits for the main screen, whose first tab is Home. The
     * start's update check finds the stand-in cloud's new version, and the user closes that prompt:
     * it would otherwise come up at no fixed time, over the dialog of the next step.
     */
    public static MainActivity openApp() {
        launch(WelcomeActivity.class);
        waitFor(() -> topActivity() instanceof MainActivity && updatePrompt() != null);
        updatePrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        advance(0);
        return (MainActivity) topActivity();
    }

    private static AlertDialog updatePrompt() {
        String text = RuntimeEnvironment.getApplication().getString(R.string.main_app_update_text);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).startsWith(text)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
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

    /** Waits the given time with the main thread's uncaught errors kept, each of which would end the app on a phone; returns them. */
    public static List<Throwable> crashesWithin(long millis) {
        List<Throwable> crashes = new ArrayList<>();
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler previous = main.getUncaughtExceptionHandler();
        main.setUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        try {
            long end = System.currentTimeMillis() + millis;
            waitFor(() -> System.currentTimeMillis() > end);
        } finally {
            main.setUncaughtExceptionHandler(previous);
        }
        return crashes;
    }

    /** The top activity is made again from its saved state, as turning the phone does; returns the new one. */
    public static Activity recreateTop() {
        ActivityController<? extends Activity> controller = activities.get(activities.size() - 1);
        controller.recreate();
        advance(0);
        return controller.get();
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
                if (cls == null) { // outside the app (browser, Bluetooth prompt): nothing to host here
                    System.out.println("outside the app: " + activityIntent.getAction() + " " + activityIntent.getDataString());
                    continue;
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
                    if ((previous.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
                        previous.get().finish(); // it leaves the stack once another is over it
                    }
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
                        activities.get(activities.size() - 1).restart().resume(); // restart() starts it too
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

    /**
     * Runs the main looper until the condition holds, its time going on with real time (the
     * stand-ins and the app's own threads answer in real time); fails after four minutes.
     */
    public static void waitFor(BooleanSupplier condition) {
        long start = System.currentTimeMillis();
        long looped = 0;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() - start > WAIT_MS) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            long now = System.currentTimeMillis() - start;
            advance(now - looped);
            looped = now;
        }
    }

    /** The shown text view whose text is the given one, one on the screen first, or null. */
    public static TextView text(View root, String text) {
        TextView found = text(root, text, true);
        return found != null ? found : text(root, text, false);
    }

    private static TextView text(View root, String text, boolean onScreen) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && (onScreen ? onScreen(root, new Rect()) : root.isShown())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text, onScreen);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of the class in the tree, or null. */
    public static <T extends View> T first(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The row of the list (its child) that shows the text, or null. A row the list has not made
     * (out of sight) is scrolled to first, as a user scrolls to it.
     */
    public static View row(View list, String text) {
        View view = text(list, text);
        Adapter adapter = list instanceof AbsListView ? ((AbsListView) list).getAdapter() : null;
        for (int i = 0; view == null && adapter != null && i < adapter.getCount(); i++) {
            if (shows(adapter.getView(i, null, (AbsListView) list), text)) {
                ((AbsListView) list).setSelection(i);
                advance(0);
                view = text(list, text);
            }
        }
        while (view != null && view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Whether the view shows on the screen, its part there put in seen: not out of sight, nor on a
     * pager's unseen page. A pager's switch to its page has ended, as a phone's frames end it (the
     * host draws none).
     */
    static boolean onScreen(View view, Rect seen) {
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof ViewPager) {
                ViewPager pager = (ViewPager) parent;
                pager.scrollTo(pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin()), 0);
            }
        }
        return view.isShown() && view.getGlobalVisibleRect(seen);
    }

    /** Whether a text view in the tree, shown or not yet, has the text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the shown text on the activity's screen. */
    public static void click(Activity activity, String text) {
        click(text(activity.getWindow().getDecorView(), text));
    }

    /**
     * Taps the view as a finger would: its nearest clickable view, or the list row it is in as the
     * list does, first scrolled into sight; then runs what the tap asked for. A hidden view, one
     * still off the screen (on a pager's unseen page), a disabled one, or one that nothing under
     * it takes, takes no tap; a disabled view that takes touches keeps them from its parents too
     * (IllegalStateException).
     */
    public static void click(View view) {
        touch(view, false);
    }

    /** Long-presses the view as a finger would, as click taps it. */
    public static void press(View view) {
        touch(view, true);
    }

    private static void touch(View view, boolean longPress) {
        if (!view.isShown()) {
            throw new IllegalStateException("not shown");
        }
        Rect seen = new Rect();
        boolean inList = false; // a list's row is tapped where it shows: scrolling would bind the row to another item
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            inList |= parent instanceof AbsListView;
        }
        if (!onScreen(view, seen) || seen.height() < view.getHeight() && !inList) { // (partly) out of sight: scrolled in
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            advance(0);
            if (!onScreen(view, seen)) {
                throw new IllegalStateException("not shown");
            }
        }
        while (!takes(view, longPress) && view.getParent() instanceof View
                && !(view.getParent() instanceof AdapterView) && (view.isEnabled() || !view.isClickable() && !view.isLongClickable())) {
            view = (View) view.getParent();
        }
        if (!takes(view, longPress) && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            if (!list.isEnabled() || !view.isEnabled()) {
                throw new IllegalStateException("disabled");
            } else if (!longPress) {
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else if (list.getOnItemLongClickListener() != null) {
                list.getOnItemLongClickListener().onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
            }
        } else if (!view.isEnabled()) {
            throw new IllegalStateException("disabled");
        } else if (!takes(view, longPress)) { // nothing under the finger takes it
            throw new IllegalStateException("takes no " + (longPress ? "long press" : "tap"));
        } else if (longPress) {
            view.performLongClick();
        } else {
            view.performClick();
        }
        advance(0);
    }

    /** Whether the view takes the tap, or the long press. */
    private static boolean takes(View view, boolean longPress) {
        return longPress ? view.isLongClickable() : view.isClickable();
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
