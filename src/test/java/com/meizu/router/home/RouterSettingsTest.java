/*
 * Drives the router's settings screens through the running app under Robolectric and checks what
 * reaches the RouterStandIn object: its wan and wifi maps, version, reboot count, led flag and
 * serial. setUp starts HostEnvironment, takes the router and opens the app, and each test then
 * opens settings and clicks entries by their shown text. Because the app's requests finish
 * asynchronously, every step polls with waitFor until the screen or the router state reaches the
 * expected value. The WAN test re-enters its screen after each save through wanScreen, and
 * tearDown stops the environment so each test begins afresh.
 */
package com.meizu.router.home;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.meizu.meijia.R;
import com.meizu.router.host.HostEnvironment;
import com.meizu.router.main.MainActivity;
import com.meizu.router.standin.RouterStandIn;
import com.meizu.router.widget.PswInputLightBgView;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.meizu.router.host.HostEnvironment.waitFor;
import static com.meizu.router.home.RouterTestSupport.confirm;
import static com.meizu.router.home.RouterTestSupport.openSettings;
import static com.meizu.router.host.HostEnvironment.click;
import static com.meizu.router.host.HostEnvironment.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The router's settings menu against the stand-in router. */
@RunWith(RobolectricTestRunner.class)
public class RouterSettingsTest {

    private MainActivity main;
    /**
     * Read after HostEnvironment.start(); tests assert against its fields and also set them (led)
     * to prepare a case.
     */
    private RouterStandIn router;

    @Before
    public void setUp() throws Exception {
        // Must run before RouterStandIn.get() and openApp(), which both read what it starts.
        HostEnvironment.start();
        router = RouterStandIn.get();
        main = HostEnvironment.openApp();
    }

    @After
    public void tearDown() {
        HostEnvironment.stop();
    }

    /** Opens the WAN type screen and waits until it shows the router's current type. */
    private Activity wanScreen(Activity settings, int radio) {
        // The previous form's OK button must be gone first; otherwise the click by text could land
        // on the form instead of the menu.
        waitFor(() -> settings.findViewById(R.id.okBtn) == null); // back on the menu
        click(settings, main.getString(R.string.settings_set_wan_type));
        // radio is the type the router holds now, so the test proceeds only once the loading
        // dialog has closed and the screen shows that type, before it picks a new one.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && settings.findViewById(radio) != null
                && ((RadioButton) settings.findViewById(radio)).isChecked());
        return settings;
    }

    @Test
    public void wanTypePppoeDhcpStaticAndRepeater() {
        Activity settings = openSettings(main);
        // The first visit expects DHCP checked, so the router begins each run on DHCP.
        wanScreen(settings, R.id.radioBtnDHCP).findViewById(R.id.radioBtnPPPOE).performClick();
        ((EditText) settings.findViewById(R.id.edtAccount)).setText("user@isp");
        ((PswInputLightBgView) settings.findViewById(R.id.pswInputView)).getEdtPwd().setText("secret");
        settings.findViewById(R.id.okBtn).performClick();
        waitFor(() -> "pppoe".equals(router.wan.get("type")));
        assertEquals("user@isp", router.wan.get("pppoeName"));

        wanScreen(settings, R.id.radioBtnPPPOE).findViewById(R.id.radioBtnDHCP).performClick();
        // After switching from PPPoE to DHCP, the account field still holds the name typed
        // earlier.
        assertEquals("user@isp", ((EditText) settings.findViewById(R.id.edtAccount)).getText().toString());
        settings.findViewById(R.id.okBtn).performClick();
        waitFor(() -> "dhcp".equals(router.wan.get("type")));

        // Static needs a second form: OK opens the address fields, and dns0 appearing marks it as
        // loaded.
        wanScreen(settings, R.id.radioBtnDHCP).findViewById(R.id.radioBtnStatic).performClick();
        settings.findViewById(R.id.okBtn).performClick();
        waitFor(() -> settings.findViewById(R.id.dns0) != null);
        String[] values = {"192.168.1.20", "255.255.255.0", "192.168.1.1", "8.8.8.8", "8.8.4.4"};
        int[] fields = {R.id.ip, R.id.mask, R.id.gateway, R.id.dns0, R.id.dns1};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) settings.findViewById(fields[i])).setText(values[i]);
        }
        settings.findViewById(R.id.okBtn).performClick();
        waitFor(() -> "static".equals(router.wan.get("type")));
        assertEquals("192.168.1.20", router.wan.get("ipaddr"));
        assertEquals("8.8.4.4", router.wan.get("dns2"));

        wanScreen(settings, R.id.radioBtnStatic).findViewById(R.id.radioBtnRepeater).performClick();
        settings.findViewById(R.id.okBtn).performClick();
        // both bands scanned: the first network found is chosen, and can be joined
        waitFor(() -> settings.findViewById(R.id.wifiSpinner) != null && ((Spinner) settings.findViewById(R.id.wifiSpinner)).getCount() == 3
                && !settings.findViewById(R.id.loadingView).isShown() && settings.findViewById(R.id.settingBtn).isEnabled());
        ((PswInputLightBgView) settings.findViewById(R.id.pswInputView)).getEdtPwd().setText("neighbour-key");
        // Joining asks for confirmation, which confirm() accepts before the type can turn to
        // apclient.
        settings.findViewById(R.id.settingBtn).performClick();
        confirm();
        waitFor(() -> "apclient".equals(router.wan.get("type")));
        assertEquals("Neighbour-2.4G", router.wan.get("ssid"));
        // The chosen network's channel is saved along with its ssid and key.
        assertEquals("1", router.wan.get("channel"));
        assertEquals("neighbour-key", router.wan.get("key"));
    }

    @Test
    public void wifiSettingsShowAndSaveTheRoutersSsid() {
        Activity settings = openSettings(main);
        click(settings, main.getString(R.string.settings_wifi));
        // The loaded SSID must be shown before editing, so the edit is not overwritten when the
        // settings arrive.
        waitFor(() -> settings.findViewById(R.id.wifi24G) != null && "Meizu-R13-2.4G".equals(ssid24G(settings).getText().toString()));
        ssid24G(settings).setText("Home-2.4G");
        settings.findViewById(R.id.okBtn).performClick();
        confirm();
        waitFor(() -> "Home-2.4G".equals(router.wifi.get("wl0").get("ssid")));
        // Only the 2.4G name was changed; its password and the 5G network keep their values after
        // the save.
        assertEquals("12345678", router.wifi.get("wl0").get("password"));
        assertEquals("Meizu-R13-5G", router.wifi.get("wl1").get("ssid"));
    }

    private static EditText ssid24G(Activity settings) {
        // wifiName is looked up inside the wifi24G section, so the 2.4G field is chosen rather
        // than the 5G section's field of the same id.
        return (EditText) settings.findViewById(R.id.wifi24G).findViewById(R.id.wifiName);
    }

    @Test
    public void firmwareUpgradeShowsProgressUntilTheNewVersionRuns() {
        Activity settings = openSettings(main);
        click(settings, main.getString(R.string.update_router));
        // Confirming the update happens in a dialog whose btnOk appears only once it has loaded.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // A progress text formatted with 50 shows the screen passes through a mid-download state
        // before reporting success.
        waitFor(() -> text(settings.getWindow().getDecorView(), main.getString(R.string.rom_downloading_progress, 50)) != null);
        waitFor(() -> text(settings.getWindow().getDecorView(), main.getString(R.string.rom_upgrade_successful)) != null);
        // The router reports the new version only after the upgrade has completed.
        assertEquals("1.0.22", router.version);
    }

    @Test
    public void rebootAsksFirstThenRestartsTheRouter() {
        Activity settings = openSettings(main);
        click(settings, main.getString(R.string.settings_reboot));
        confirm();
        // Exactly one reboot per confirmed request.
        waitFor(() -> router.reboots == 1);
    }

    @Test
    public void factoryResetPutsBackTheRoutersDefaults() {
        Activity settings = openSettings(main);
        // Cleared first so that its return to true can only come from the reset.
        router.led = false; // set earlier by the owner
        click(settings, main.getString(R.string.settings_restore));
        confirm();
        waitFor(() -> router.led);
    }

    @Test
    public void routerInfoShowsWhatTheRouterReports() {
        Activity settings = openSettings(main);
        click(settings, main.getString(R.string.settings_router_info));
        // The version appears once the info has loaded; the 5G SSID and serial are then checked
        // without another wait.
        waitFor(() -> text(settings.getWindow().getDecorView(), router.version) != null);
        assertNotNull(text(settings.getWindow().getDecorView(), "Meizu-R13-5G"));
        assertNotNull(text(settings.getWindow().getDecorView(), router.sn));
    }

    /** The phone turns on a settings page: the settings open again at their menu, with no wait left over it and nothing failing. */
    @Test
    public void settingsPagesTurnedLeaveTheSettingsUsable() {
        Activity settings = openSettings(main);
        // Each inner array is a path of menu entries clicked in order, e.g. advanced settings,
        // then common, then the wifi timer.
        int[][] pages = {{R.string.settings_set_wan_type}, {R.string.settings_wifi}, {R.string.settings_advanced_settings, R.string.settings_repeater},
                {R.string.settings_advanced_settings, R.string.settings_common, R.string.common_setting_wifi_timer}};
        for (int[] page : pages) {
            for (int entry : page) {
                // Copied into an effectively final local for the lambda; it is the activity
                // currently shown, since settings changes after each recreate.
                Activity shown = settings;
                waitFor(() -> text(shown.getWindow().getDecorView(), main.getString(entry)) != null);
                click(settings, main.getString(entry));
            }
            // Recreates the top activity as a screen turn would; the returned activity is used for
            // the next path, so its first entry also shows the recreated settings reopened at the
            // menu.
            settings = HostEnvironment.recreateTop();
            // No crash may be recorded within 3000 ms of the recreate, and no wait dialog may
            // remain showing.
            assertEquals(Collections.emptyList(), HostEnvironment.crashesWithin(3000));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        Activity turned = settings;
        // After the last turn the settings must show the menu again.
        waitFor(() -> text(turned.getWindow().getDecorView(), main.getString(R.string.settings_wifi)) != null);
    }
}
