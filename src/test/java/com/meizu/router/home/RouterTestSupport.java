package com.meizu.router.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.host.HostEnvironment;
import com.meizu.router.main.MainActivity;
import com.meizu.router.setting.SettingsActivity;
import com.meizu.router.standin.RouterStandIn;
import com.meizu.router.widget.PswInputLightBgView;

import org.robolectric.shadows.ShadowDialog;

import static com.meizu.router.host.HostEnvironment.click;
import static com.meizu.router.host.HostEnvironment.row;
import static com.meizu.router.host.HostEnvironment.waitFor;

/** The app's start against the stand-in router: the Home list's router row. */
final class RouterTestSupport {

    private RouterTestSupport() {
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
        click(openDetail(main), main.getString(R.string.item_router_settings));
        waitFor(() -> HostEnvironment.topActivity() instanceof SettingsActivity);
        return HostEnvironment.topActivity();
    }

    /** Presses OK on the confirmation dialog that is shown. */
    static void confirm() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        HostEnvironment.advance(0);
    }
}
