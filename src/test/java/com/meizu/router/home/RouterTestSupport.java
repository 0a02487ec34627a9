package com.meizu.router.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.host.HostEnvironment;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.wifi.BroadcastScanManager;
import com.meizu.router.lib.wifi.RouterClient;
import com.meizu.router.main.MainActivity;
import com.meizu.router.setting.SettingsActivity;
import com.meizu.router.standin.RouterStandIn;
import com.meizu.router.widget.PswInputLightBgView;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static com.meizu.router.home.MeshTestSupport.row;
import static com.meizu.router.home.MeshTestSupport.text;
import static org.junit.Assert.assertTrue;

/** The app's start against the stand-in router: the Home list's router row. */
final class RouterTestSupport {

    private RouterTestSupport() {
    }

    /** As a new process: no router known yet (Robolectric keeps static fields between tests). */
    static void newProcess() throws Exception {
        MeshTestSupport.newProcess();
        for (Class<?> cls : new Class<?>[]{RouterClient.class, BroadcastScanManager.class}) {
            Field field = cls.getDeclaredField("instance");
            field.setAccessible(true);
            if (field.get(null) != null) {
                EventBus.unregister(field.get(null));
            }
            field.set(null, null);
        }
    }

    /** Waits until the Home list shows the stand-in router, and returns its row. */
    static View routerRow(MainActivity main) {
        return routerRow(main, RouterStandIn.get().name);
    }

    static View routerRow(MainActivity main, String name) {
        final View[] row = new View[1];
        waitFor(() -> {
            ExpandableListView list = allDevices(main.getWindow().getDecorView());
            return list != null && (row[0] = row(list, name)) != null;
        });
        return row[0];
    }

    /** The list of the Home tab's page that is shown (the all-devices page), with the routers' group open. */
    private static ExpandableListView allDevices(View view) {
        if (view.getId() == R.id.homeExpandableList && view.isShown()) {
            ExpandableListView list = (ExpandableListView) view;
            for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
                if (list.getExpandableListAdapter().getGroupId(i) == 256) {
                    list.expandGroup(i);
                } else {
                    list.collapseGroup(i); // other devices' groups would push the routers' below the screen
                }
            }
            return list;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ExpandableListView list = allDevices(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    static String summary(View row) {
        return ((TextView) row.findViewById(R.id.summary)).getText().toString();
    }

    /** From the Home list to the router's detail screen, through the login screen if it asks. */
    static Activity openDetail(MainActivity main) {
        click(routerRow(main));
        Activity login = HostEnvironment.topActivity();
        if (login instanceof RouterLoginActivity) {
            ((PswInputLightBgView) login.findViewById(R.id.pswInputView)).getEdtPwd().setText(RouterStandIn.get().password);
            login.findViewById(R.id.btnLogin).performClick();
        }
        waitFor(() -> HostEnvironment.topActivity() instanceof HomeDetailActivity);
        return HostEnvironment.topActivity();
    }

    /** From the Home list to the router's settings menu. */
    static Activity openSettings(MainActivity main) {
        tap(openDetail(main), main.getString(R.string.item_router_settings));
        waitFor(() -> HostEnvironment.topActivity() instanceof SettingsActivity);
        return HostEnvironment.topActivity();
    }

    /** Taps what shows the text: a list row as the list does, or the clickable view around it. */
    static void tap(Activity activity, String text) {
        View view = text(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof AdapterView) && !view.isClickable()) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof ExpandableListView) {
            click(view);
        } else {
            view.performClick();
            HostEnvironment.advance(0);
        }
    }

    /** Presses OK on the confirmation dialog that is shown. */
    static void confirm() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        HostEnvironment.advance(0);
    }

    /** Runs the main looper, in real and in looper time, until the condition holds (20 s of real time at most). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            HostEnvironment.advance(40);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Taps the row as the list does. */
    static void click(View row) {
        ExpandableListView list = (ExpandableListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        HostEnvironment.advance(0);
    }
}
