/*
 * Tests the router row on the app's Home list and the screens it leads to: online and offline
 * status, login, the detail page with speed and device list, and recovery after the router loses
 * its session. setUp starts HostEnvironment and opens MainActivity; RouterTestSupport finds the
 * router row and its summary and opens the detail or settings screens. Tests steer the router
 * through RouterStandIn's static calls and fields (stop, start, rx, reboot) and then poll with
 * waitFor until the app's screens reflect the change.
 */
package com.meizu.router.home;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.meizu.router.device.ConnectedDeviceActivity;
import com.meizu.router.setting.SettingsActivity;
import com.meizu.router.standin.RouterStandIn;
import com.meizu.router.widget.PswInputLightBgView;

import com.meizu.meijia.R;
import com.meizu.router.host.HostEnvironment;
import com.meizu.router.main.MainActivity;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.meizu.router.home.RouterTestSupport.routerRow;
import static com.meizu.router.home.RouterTestSupport.summary;
import static com.meizu.router.host.HostEnvironment.waitFor;
import static com.meizu.router.host.HostEnvironment.row;
import static com.meizu.router.host.HostEnvironment.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The router jobs from the Home list against the stand-in router. */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        HostEnvironment.start();
        main = HostEnvironment.openApp();
    }

    @After
    public void tearDown() {
        HostEnvironment.stop();
    }

    @Test
    public void routerFoundThroughGatewayAndKeptByStatusPolling() {
        // Kept before the router stops, because the offline row is looked up by this name.
        String name = RouterStandIn.get().name;
        waitFor(() -> main.getString(R.string.main_router_online).equals(summary(routerRow(main))));
        RouterStandIn.stop(); // the router is switched off, and on again
        waitFor(() -> main.getString(R.string.main_router_offline).equals(summary(routerRow(main, name))));
        // Nothing in the app is touched between these steps, so going back online relies on the
        // app's own status checks.
        RouterStandIn.start();
        waitFor(() -> main.getString(R.string.main_router_online).equals(summary(routerRow(main))));
    }

    @Test
    public void loginRefusesWrongPasswordThenOpensDetail() {
        HostEnvironment.click(routerRow(main));
        Activity login = HostEnvironment.topActivity();
        assertTrue(login instanceof RouterLoginActivity);
        EditText password = ((PswInputLightBgView) login.findViewById(R.id.pswInputView)).getEdtPwd();
        password.setText("wrong-password");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> main.getString(R.string.util_password_error).equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the same login activity on top.
        assertSame(login, HostEnvironment.topActivity());

        password.setText(RouterStandIn.DEFAULT_PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> HostEnvironment.topActivity() instanceof HomeDetailActivity);
        assertNotNull(text(HostEnvironment.topActivity().getWindow().getDecorView(), main.getString(R.string.item_router_settings)));
    }

    /** The screen turns while the login is on its way: the answer finds no page, and the turned page logs in. */
    @Test
    public void loginPageTurnedWhileLoggingInLogsInAgain() {
        HostEnvironment.click(routerRow(main));
        RouterStandIn router = RouterStandIn.get();
        Activity turned;
        // The lock is held until recreateTop returns, so the login reply reaches a page that has
        // already been replaced.
        synchronized (router) { // the router answers once the page has turned
            Activity login = HostEnvironment.topActivity();
            ((PswInputLightBgView) login.findViewById(R.id.pswInputView)).getEdtPwd().setText(RouterStandIn.DEFAULT_PASSWORD);
            login.findViewById(R.id.btnLogin).performClick();
            turned = HostEnvironment.recreateTop();
        }
        // The late reply must neither crash within 3000 ms nor move away from the turned page.
        assertEquals(Collections.emptyList(), HostEnvironment.crashesWithin(3000));
        assertSame(turned, HostEnvironment.topActivity());
        ((PswInputLightBgView) turned.findViewById(R.id.pswInputView)).getEdtPwd().setText(RouterStandIn.DEFAULT_PASSWORD);
        turned.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> HostEnvironment.topActivity() instanceof HomeDetailActivity);
    }

    @Test
    public void detailShowsSpeedEveryFiveSecondsAndOpensSettingsAndDevices() {
        Activity detail = RouterTestSupport.openDetail(main);
        TextView speed = (TextView) detail.findViewById(R.id.current_speed);
        // First value read from the router's starting rx.
        waitFor(() -> "500.0".equals(speed.getText().toString()));
        // 2 << 20 is 2,097,152 bytes; divided by 1,048,576 that is shown as "2.0" with the unit
        // MB/S.
        RouterStandIn.get().rx = 2 << 20;
        waitFor(() -> "2.0".equals(speed.getText().toString()));
        assertEquals("MB/S", ((TextView) detail.findViewById(R.id.speed_unit)).getText().toString());

        HostEnvironment.click(row(detail.findViewById(R.id.expandableList), main.getString(R.string.item_device_list)));
        waitFor(() -> HostEnvironment.topActivity() instanceof ConnectedDeviceActivity);
        Activity devices = HostEnvironment.topActivity();
        // The device name appears once the list has loaded; its address is then checked without
        // another wait.
        waitFor(() -> text(devices.getWindow().getDecorView(), "Laptop") != null);
        assertNotNull(text(devices.getWindow().getDecorView(), "192.168.200.102"));
        devices.finish();
        // The detail page must be back on top before its next row is clicked.
        waitFor(() -> HostEnvironment.topActivity() == detail);

        HostEnvironment.click(row(detail.findViewById(R.id.expandableList), main.getString(R.string.item_router_settings)));
        waitFor(() -> HostEnvironment.topActivity() instanceof SettingsActivity);
    }

    /** A router that restarted has forgotten the app's session (code 30003): the app logs in again and the request goes through. */
    @Test
    public void lostSessionLogsInAgain() {
        Activity settings = RouterTestSupport.openSettings(main);
        // the menu's firmware check has used the session: the update row shows its NEW badge
        waitFor(() -> row(settings.findViewById(R.id.expandableList), main.getString(R.string.update_router))
                .findViewById(R.id.newIconImage).isShown());
        // The reboot drops the session the app holds, so the Wi-Fi screen's next request first
        // fails.
        RouterStandIn.get().reboot();
        HostEnvironment.click(settings, main.getString(R.string.settings_wifi));
        // The 5G name shows only if the app logged in again and repeated the request.
        waitFor(() -> settings.findViewById(R.id.wifi50G) != null
                && "Meizu-R13-5G".equals(((TextView) settings.findViewById(R.id.wifi50G).findViewById(R.id.wifiName)).getText().toString()));
    }
}
