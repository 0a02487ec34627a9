package com.meizu.router.home;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.collect.ImmutableList;
import com.meizu.router.host.HostEnvironment;
import com.meizu.router.lib.ble.BleMeshDevice;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.HomeManager;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.lib.wifi.ble.BleMeshManager;
import com.meizu.router.lib.wifi.ble.WifiBleManager;
import com.meizu.router.main.MainActivity;
import com.meizu.router.main.WelcomeActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** The app's start against the stand-in mesh nodes, with waiting under the paused main looper. */
final class MeshTestSupport {

    private MeshTestSupport() {
    }

    /**
     * Drops what the home area keeps in static fields, as a new process would: Robolectric keeps
     * them from test to test. The database and preferences files are new in each test.
     */
    static void newProcess() throws Exception {
        for (Class<?> cls : new Class<?>[]{HomeManager.class, BleMeshManager.class, WifiBleManager.class, Preferences.class}) {
            field(cls, "instance").set(null, null);
        }
        WifiBleManager.sensorDevices.clear();
        ((List<?>) field(BleMeshDevice.class, "devices").get(null)).clear();
        // The bus too: no sticky events, and none of the last test's screens still subscribed.
        de.greenrobot.event.EventBus bus = (de.greenrobot.event.EventBus) field(EventBus.class, "BUS").get(null);
        bus.removeAllStickyEvents();
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) field(bus.getClass(), "typesBySubscriber").get(bus)).keySet())) {
            bus.unregister(subscriber);
        }
        DeviceManager.getInstance().updateDevices(ImmutableList.<HomeDevice.DeviceSnapshot>of());
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Opens the app from its launcher and waits for the main screen, whose first tab is Home. */
    static MainActivity openApp() {
        HostEnvironment.launch(WelcomeActivity.class);
        waitFor(() -> HostEnvironment.topActivity() instanceof MainActivity);
        return (MainActivity) HostEnvironment.topActivity();
    }

    /** Runs the main looper, in real and in looper time, until the condition holds (20 s at most). */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            HostEnvironment.advance(40);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The shown view whose text is the given one, or null. */
    static TextView text(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text (a button, a bottom bar item): its nearest clickable view is clicked. */
    static void click(Activity activity, int textRes) {
        View view = text(activity.getWindow().getDecorView(), activity.getString(textRes));
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        HostEnvironment.advance(0);
    }

    /** A finger down and up on the view. */
    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The first view of the class in the tree, or null. */
    static View first(View root, Class<? extends View> cls) {
        if (cls.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = first(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (the child of the list) that shows the text. */
    static View row(View list, String text) {
        View view = text(list, text);
        while (view != null && view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }
}
