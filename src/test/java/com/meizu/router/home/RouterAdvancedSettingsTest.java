package com.meizu.router.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.meizu.meijia.R;
import com.meizu.router.adapter.StringListAdapter;
import com.meizu.router.device.ConnectedDeviceActivity;
import com.meizu.router.host.HostEnvironment;
import com.meizu.router.lib.widget.CommonSettingListItem;
import com.meizu.router.main.MainActivity;
import com.meizu.router.standin.RouterStandIn;
import com.meizu.router.widget.PswInputLightBgView;
import com.meizu.router.widget.PswWithNameInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.meizu.router.host.HostEnvironment.first;
import static com.meizu.router.host.HostEnvironment.row;
import static com.meizu.router.host.HostEnvironment.text;
import static com.meizu.router.home.RouterTestSupport.confirm;
import static com.meizu.router.home.RouterTestSupport.openSettings;
import static com.meizu.router.host.HostEnvironment.click;
import static com.meizu.router.host.HostEnvironment.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The settings menu's ADVANCED entry and the router's device list against the stand-in router. */
@RunWith(RobolectricTestRunner.class)
public class RouterAdvancedSettingsTest {

    /**
     * Supplies the strings the tests look up and the Home list the navigation helpers start from.
     */
    private MainActivity main;
    private RouterStandIn router;

    @Before
    public void setUp() throws Exception {
        HostEnvironment.start();
        router = RouterStandIn.get();
        main = HostEnvironment.openApp();
    }

    @After
    public void tearDown() {
        HostEnvironment.stop();
    }

    /** From the Home list through the menu's ADVANCED entry to one of its children. */
    private Activity openAdvanced(int child) {
        // Returns the settings activity itself: each ADVANCED child opens inside it, so tests
        // later find the child's views through this same activity.
        Activity settings = openSettings(main);
        click(settings, main.getString(R.string.settings_advanced_settings));
        // The child's label appears only after the ADVANCED entry has been tapped, so clicking it
        // before this wait could miss the row.
        waitFor(() -> text(settings.getWindow().getDecorView(), main.getString(child)) != null);
        click(settings, main.getString(child));
        return settings;
    }

    /** The row of the screen's choice list (channel, bandwidth) that the router's value selects. */
    private static int selected(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // -2 means the choice list is not on screen yet, kept apart from the -1 the adapter
        // reports when the list is shown with no row selected, so a wait for row 6 cannot pass
        // early.
        return list == null ? -2 : ((StringListAdapter) list.getAdapter()).getSelectedIndex();
    }

    /** Taps the row of the choice list, as the list does. */
    private static void choose(Activity activity, String text) {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        View row = row(list, text);
        // Passes the row's own position so the list's item-click listener runs as it would for a
        // real tap; the id argument is 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    @Test
    public void channelOfTheTwoGigahertzBand() {
        Activity settings = openAdvanced(R.string.common_setting_choice_channel);
        click(settings, main.getString(R.string.settings_2g_channel));
        // Row index 6 is the row for the router's channel 6.
        waitFor(() -> selected(settings) == 6); // the router's channel 6
        choose(settings, "1");
        settings.findViewById(R.id.saveButton).performClick();
        // Saving a channel asks for confirmation, unlike the bandwidth save below, which sends at
        // once.
        confirm();
        waitFor(() -> "1".equals(router.channel.get("2.4G")));
    }

    @Test
    public void channelSaveAfterAFailedReadKeepsThePage() {
        router.channel.remove("2.4G"); // the router answers without its channel: the read fails
        Activity settings = openAdvanced(R.string.common_setting_choice_channel);
        click(settings, main.getString(R.string.settings_2g_channel));
        waitFor(() -> main.getString(R.string.settings_get_channel_failed).equals(ShadowToast.getTextOfLatestToast()));
        // No row is chosen; the user taps Save anyway: the page stays, with no row chosen, and nothing is sent.
        settings.findViewById(R.id.saveButton).performClick();
        // Runs pending tasks so any request the Save tap posted has already run before the checks;
        // otherwise a null channel could only mean nothing had run yet.
        HostEnvironment.advance(0);
        // -1, not -2: the list is on screen but nothing in it is selected.
        assertEquals(-1, selected(settings));
        assertEquals(null, router.channel.get("2.4G"));
    }

    @Test
    public void bandwidthOfTheFiveGigahertzBand() {
        Activity settings = openAdvanced(R.string.settings_bandwidth);
        click(settings, main.getString(R.string.settings_5g_bandwidth));
        waitFor(() -> selected(settings) == 2); // the router's 80MHz
        choose(settings, "40MHz");
        settings.findViewById(R.id.saveButton).performClick();
        waitFor(() -> router.bandwidth.get("5G") == 40);
    }

    @Test
    public void repeaterJoinsANeighbour() {
        Activity settings = openAdvanced(R.string.settings_repeater);
        // The wait needs the spinner to list 3 networks and the Set button to be enabled before a
        // password is typed and sent.
        waitFor(() -> settings.findViewById(R.id.wifiSpinner) != null && ((Spinner) settings.findViewById(R.id.wifiSpinner)).getCount() == 3
                && settings.findViewById(R.id.settingBtn).isEnabled());
        ((PswInputLightBgView) settings.findViewById(R.id.pswInputView)).getEdtPwd().setText("neighbour-key");
        settings.findViewById(R.id.settingBtn).performClick();
        confirm();
        // The join is recorded as the WAN type "apclient", carrying the typed key.
        waitFor(() -> "apclient".equals(router.wan.get("type")));
        assertEquals("neighbour-key", router.wan.get("key"));
    }

    @Test
    public void commonSettingsSwitchTheLedAndRenameTheRouter() {
        Activity settings = openAdvanced(R.string.settings_common);
        waitFor(() -> settings.findViewById(R.id.settingsLedItem) != null
                && ((CommonSettingListItem) settings.findViewById(R.id.settingsLedItem)).isSwitchButtonChecked());
        settings.findViewById(R.id.settingsLedItem).performClick();
        waitFor(() -> !router.led && !((CommonSettingListItem) settings.findViewById(R.id.settingsLedItem)).isSwitchButtonChecked());

        settings.findViewById(R.id.settingsRouterNameItem).performClick();
        // The rename row opens an AlertDialog, the latest dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        first(dialog.getWindow().getDecorView(), EditText.class).setText("书房路由器");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "书房路由器".equals(router.name) && !dialog.isShowing() && text(settings.getWindow().getDecorView(),
                main.getString(R.string.common_setting_current_router_name, "书房路由器")) != null);
    }

    @Test
    public void adminPasswordRefusesAnEmptyFieldThenChanges() {
        Activity settings = openAdvanced(R.string.settings_common);
        waitFor(() -> settings.findViewById(R.id.settingsPasswordItem) != null);
        settings.findViewById(R.id.settingsPasswordItem).performClick();
        HostEnvironment.advance(0);
        password(settings, R.id.oldPswInputView).setText(RouterStandIn.DEFAULT_PASSWORD);
        password(settings, R.id.newPswInputView).setText("newpass88");
        settings.findViewById(R.id.okBtn).performClick();
        // Asserted at once with no wait: with only the old and new fields filled, the
        // empty-confirmation check shows its toast without sending anything.
        assertEquals(main.getString(R.string.settings_new_password2_is_null), ShadowToast.getTextOfLatestToast());

        password(settings, R.id.newPsw2InputView).setText("newpass88");
        settings.findViewById(R.id.okBtn).performClick();
        waitFor(() -> "newpass88".equals(router.password)
                && main.getString(R.string.settings_set_password_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static EditText password(Activity settings, int id) {
        return ((PswWithNameInputView) settings.findViewById(id)).getEdtPwd();
    }

    @Test
    public void wifiTimerShowsAndSavesTheRoutersSchedule() {
        // Set before the screen opens so the timer page reads the switch as on.
        router.timer.put("switch", "1"); // set earlier by the owner
        Activity settings = openAdvanced(R.string.settings_common);
        waitFor(() -> settings.findViewById(R.id.wifiTimerItem) != null);
        settings.findViewById(R.id.wifiTimerItem).performClick();
        waitFor(() -> settings.findViewById(R.id.timerSwitchButton) != null
                && ((CompoundButton) settings.findViewById(R.id.timerSwitchButton)).isChecked());
        // Turns the timer off and saves; the checks that follow show that the repeat and
        // closing-hour values are sent back with it, unchanged.
        settings.findViewById(R.id.timerSwitchButton).performClick();
        settings.findViewById(R.id.saveButton).performClick();
        waitFor(() -> "0".equals(router.timer.get("switch")));
        assertEquals("1111100", router.timer.get("repeat"));
        assertEquals("23", router.timer.get("close_hour"));
    }

    @Test
    public void deviceListIsPolledWithNameAddressAndBand() {
        Activity detail = RouterTestSupport.openDetail(main);
        // The device-list row of the detail screen's expandable list opens
        // ConnectedDeviceActivity.
        HostEnvironment.click(row(detail.findViewById(R.id.expandableList), main.getString(R.string.item_device_list)));
        waitFor(() -> HostEnvironment.topActivity() instanceof ConnectedDeviceActivity);
        View devices = HostEnvironment.topActivity().findViewById(android.R.id.list);
        waitFor(() -> text(devices, "TV") != null);
        assertNotNull(text(row(devices, "TV"), "192.168.200.103"));
        ImageView band = first(row(devices, "TV"), ImageView.class);
        // The icon is matched by the drawable resource it was created from, here the
        // wired-connection one for TV.
        assertEquals(R.drawable.device_list_conn_wired, shadowOf(band.getDrawable()).getCreatedFromResId());

        router.devices.get(0).put("devicename", "Tablet"); // renamed on the router: the next poll shows it
        waitFor(() -> text(devices, "Tablet") != null);
    }

    @Test
    public void connectedDevicePageRenamesLimitsAndCutsTheInternet() {
        Activity detail = RouterTestSupport.openDetail(main);
        HostEnvironment.click(row(detail.findViewById(R.id.expandableList), main.getString(R.string.item_device_list)));
        waitFor(() -> text(HostEnvironment.topActivity().getWindow().getDecorView(), "Laptop") != null);
        click(HostEnvironment.topActivity(), "Laptop");
        Activity page = HostEnvironment.topActivity();
        waitFor(() -> text(page.getWindow().getDecorView(), "192.168.200.102") != null
                && text(page.getWindow().getDecorView(), main.getString(R.string.connected_device_no_limit)) != null);
        assertNotNull(text(page.getWindow().getDecorView(), "AA:BB:CC:00:00:02"));

        // An empty name shows a toast and leaves the dialog open, so its Negative button closes it
        // before the next input.
        input(page, R.id.connectedDeviceNameItem, ""); // a mistake: the dialog says so and stays
        assertEquals(main.getString(R.string.util_rename_null_error), ShadowToast.getTextOfLatestToast());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        input(page, R.id.connectedDeviceNameItem, "书房电脑");
        waitFor(() -> "书房电脑".equals(router.devices.get(1).get("devicename")) && text(page.getWindow().getDecorView(), "书房电脑") != null);

        input(page, R.id.connectedDeviceDownloadLimitItem, "512");
        waitFor(() -> "512".equals(router.devices.get(1).get("rxlimit")) && text(page.getWindow().getDecorView(), "512 KB/s") != null);
        // Only the download limit changes: rxlimit becomes "512" while txlimit stays "-1".
        assertEquals("-1", router.devices.get(1).get("txlimit"));

        // Tapping the WAN access row flips its switch and sets the device's "enable" to "false".
        click(page.findViewById(R.id.connectedDeviceWanAccessItem));
        waitFor(() -> "false".equals(router.devices.get(1).get("enable"))
                && !((CommonSettingListItem) page.findViewById(R.id.connectedDeviceWanAccessItem)).isSwitchButtonChecked());
    }

    /** Taps the page's row, types the text into its input dialog and confirms. */
    private static void input(Activity page, int row, String text) {
        // Clears earlier toasts so a toast left by a previous step cannot satisfy a check made
        // after this input.
        ShadowToast.reset();
        click(page.findViewById(row));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        first(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted, so a toast or a closed dialog can be checked right
        // after this returns.
        HostEnvironment.advance(0);
    }
}
