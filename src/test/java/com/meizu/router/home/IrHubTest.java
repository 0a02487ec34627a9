package com.meizu.router.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.etek.ircore.LearnDecode;
import com.meizu.meijia.R;
import com.meizu.meijia.irc.BrandItem;
import com.meizu.meijia.irc.IrDataModel;
import com.meizu.meijia.irc.IrFirmwareUpdateManager;
import com.meizu.meijia.irc.KeyCode;
import com.meizu.meijia.irc.RemoteKey;
import com.meizu.router.host.HostEnvironment;
import com.meizu.router.lib.AppResources;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.HomeManager;
import com.meizu.router.lib.device.RemoteInfo;
import com.meizu.router.lib.net.HexUtil;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.main.MainActivity;
import com.meizu.router.standin.StandinIrCodes;
import com.meizu.router.standin.StandinIrHub;
import com.meizu.router.user.FeedBackActivity;
import com.meizu.router.widget.WheelScrollView;
import com.tiqiaa.icontrol.util.RemoteUtils;
import com.tiqiaa.remote.entity.AirMode;
import com.tiqiaa.remote.entity.AirPower;
import com.tiqiaa.remote.entity.AirRemoteState;
import com.tiqiaa.remote.entity.AirTemp;
import com.tiqiaa.remote.entity.Key;
import com.tiqiaa.remote.entity.Remote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.meizu.router.home.MeshTestSupport.titleButton;
import static com.meizu.router.host.HostEnvironment.text;
import static com.meizu.router.host.HostEnvironment.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The infrared hub and its remotes, from the app's start, against the hub and code service stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class IrHubTest {

    private StandinIrHub hub;
    private StandinIrCodes codes;
    private MainActivity main;

    @Before
    public void setUp() {
        HostEnvironment.start();
        // Off the router's Wi-Fi: the phone reaches the hub over its own Bluetooth.
        HostEnvironment.leaveRouterWifi();
        hub = StandinIrHub.get();
        codes = StandinIrCodes.get();
        main = HostEnvironment.openApp();
    }

    @After
    public void tearDown() {
        HostEnvironment.stop();
    }

    @Test
    public void pairHub() {
        pair();
        assertEquals(hub.key, new String(HexUtil.fromHex(((RemoteInfo) DeviceManager.getInstance().findDevice(StandinIrHub.MAC)).getPassword())));
    }

    @Test
    public void addTvRemoteByMatching() {
        pair();
        Activity detail = openHub();
        text(detail.getWindow().getDecorView(), detail.getString(R.string.remote_add)).performClick();
        HostEnvironment.advance(0);
        ListView types = (ListView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.remote_bottom_list);
        types.performItemClick(null, 0, 0);
        waitFor(() -> top() instanceof HomeRemoteAddBrandFragment && brandRow("星光") > 0);
        ListView brands = HostEnvironment.first(((HomeRemoteAddBrandFragment) top()).mBrandListView, ListView.class);
        // The popular brands (天澜, 星光) come first, then all brands by pinyin.
        assertEquals("天澜", ((BrandItem) brands.getItemAtPosition(1)).getName());
        assertEquals("北辰", ((BrandItem) brands.getItemAtPosition(3)).getName());
        HostEnvironment.click(HostEnvironment.row(brands, "星光"));
        Activity add = HostEnvironment.topActivity();
        // Two codes of the power key: the first one works, then the volume key tells the two remotes apart.
        testKey(add, true);
        testKey(add, false);
        testKey(add, true);
        waitFor(() -> top() instanceof HomeRemoteAddDoneFragment && IrDataModel.getInstance().findRemote("TV-XG-A2").hasKeys());
        ((EditText) add.findViewById(R.id.homeRemoteDoneEditText)).setText("客厅电视");
        add.findViewById(R.id.homeRemoteDoneButton).performClick();
        waitFor(() -> codes.hubs.get(StandinIrHub.MAC) != null && codes.hubs.get(StandinIrHub.MAC).remotes.containsKey("TV-XG-A2"));
        waitFor(() -> HostEnvironment.topActivity() == detail && text(detail.getWindow().getDecorView(), "客厅电视") != null);
    }

    @Test
    public void addAirRemoteByPages() {
        pair();
        Activity detail = openHub();
        text(detail.getWindow().getDecorView(), detail.getString(R.string.remote_add)).performClick();
        HostEnvironment.advance(0);
        ((ListView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.remote_bottom_list)).performItemClick(null, 1, 1);
        waitFor(() -> brandRow("凉风") > 0);
        ListView brands = HostEnvironment.first(((HomeRemoteAddBrandFragment) top()).mBrandListView, ListView.class);
        brands.performItemClick(null, brandRow("凉风"), 0);
        Activity add = HostEnvironment.topActivity();
        waitFor(() -> top() instanceof HomeRemoteAddAirMatchFragment && keys(add).getCount() == 4);
        assertFalse(add.findViewById(R.id.homeRemoteBleWarnDisconnection).isShown()); // the hub is connected
        // Page 0 holds the two remotes with the four test keys; the next page the one with power and mode only.
        for (int i = 0; i < 2; i++) {
            HostEnvironment.advance(0);
            add.findViewById(R.id.homeRemoteMatchRight).performClick();
        }
        waitFor(() -> keys(add).getCount() == 2);
        // Each test key shows its name beside its icon.
        HostEnvironment.click(add, add.getString(R.string.home_remote_check_power));
        waitFor(() -> add.findViewById(R.id.homeRemoteDownload).isShown());
        add.findViewById(R.id.homeRemoteDownload).performClick();
        waitFor(() -> top() instanceof HomeRemoteAddDoneFragment && IrDataModel.getInstance().findRemote("AIR-LF-03").hasKeys());
        add.findViewById(R.id.homeRemoteDoneButton).performClick();
        waitFor(() -> codes.hubs.get(StandinIrHub.MAC).remotes.containsKey("AIR-LF-03"));
        // Saved with no name, it goes by its brand's, on the hub page and on its control screen.
        waitFor(() -> HostEnvironment.topActivity() == detail && text(detail.getWindow().getDecorView(), "凉风") != null);
        HostEnvironment.click(detail, "凉风");
        waitFor(() -> top() instanceof HomeRemoteAirCtrlFragment && "凉风".contentEquals(((TextView) titleButton(detail, "titleView")).getText()));
    }

    private static GridView keys(Activity add) {
        return (GridView) add.findViewById(R.id.homeRemoteAirCheckMoreKey);
    }

    @Test
    public void controlTv() {
        Activity detail = openRemote("TV-XG-A2");
        waitFor(() -> top() instanceof HomeRemoteTVCtrlFragment && detail.findViewById(R.id.ib_volume_up) != null);
        hub.loseChunk = 1; // the hub asks for the lost part again
        detail.findViewById(R.id.ib_volume_up).performClick();
        waitFor(() -> Arrays.equals(StandinIrCodes.code("20DFA857"), hub.lastCode()));
    }

    /** A key the TV's remote lacks is greyed out with no image: a finger on it does nothing, and the other keys still work. */
    @Test
    public void controlTvTouchMissingKey() {
        Activity detail = openRemote("TV-XG-A2"); // no left key
        waitFor(() -> top() instanceof HomeRemoteTVCtrlFragment && detail.findViewById(R.id.btn_tv_left) != null);
        View left = detail.findViewById(R.id.btn_tv_left);
        assertFalse(left.isEnabled());
        // The user's finger lands on the left key and lifts.
        int sent = hub.sent.size();
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        left.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        HostEnvironment.advance(0);
        assertEquals(sent, hub.sent.size());
        detail.findViewById(R.id.ib_volume_up).performClick();
        waitFor(() -> hub.sent.size() > sent && Arrays.equals(StandinIrCodes.code("20DFA857"), hub.lastCode()));
    }

    @Test
    public void controlAirConditioner() {
        Activity detail = openRemote("AIR-LF-01");
        waitFor(() -> top() instanceof HomeRemoteAirCtrlFragment);
        Remote remote = IrDataModel.getInstance().findRemote("AIR-LF-01").getRemote();
        AirRemoteState expected = new AirRemoteState();
        expected.setPower(AirPower.POWER_ON);
        airKey(detail, R.id.btn_air_power, remote, Key.POWER, expected);
        expected.setMode(AirMode.HOT);
        airKey(detail, R.id.btn_air_hot, remote, Key.MODE, expected);
        expected.setTemp(AirTemp.getAirTemp(27));
        airKey(detail, R.id.btn_air_temp_up, remote, Key.TEMP_UP, expected);
        TextView temp = (TextView) detail.findViewById(R.id.homeRemoteAirTemp);
        waitFor(() -> temp.getText().toString().contains("27") && temp.getHeight() > 0);
    }

    /** Each mode button leaves the air conditioner in its own mode, and the code sent carries it. */
    @Test
    public void airModeButtonsSendTheirMode() {
        Activity detail = openRemote("AIR-LF-01");
        waitFor(() -> top() instanceof HomeRemoteAirCtrlFragment);
        Remote remote = IrDataModel.getInstance().findRemote("AIR-LF-01").getRemote();
        AirRemoteState expected = new AirRemoteState();
        expected.setPower(AirPower.POWER_ON);
        int[] buttons = {R.id.btn_air_wind, R.id.btn_air_cold, R.id.btn_air_auto, R.id.btn_air_wet, R.id.btn_air_hot};
        AirMode[] modes = {AirMode.WIND, AirMode.COOL, AirMode.AUTO, AirMode.DRY, AirMode.HOT};
        for (int i = 0; i < buttons.length; i++) {
            expected.setMode(modes[i]);
            airKey(detail, buttons[i], remote, Key.MODE, expected);
        }
    }

    private void airKey(Activity detail, int button, Remote remote, int keyType, AirRemoteState expected) {
        HostEnvironment.advance(0);
        Key key = new Key();
        key.setType(keyType);
        byte[] code = RemoteUtils.buildCode(remote, key, expected);
        detail.findViewById(button).performClick();
        waitFor(() -> Arrays.equals(code, hub.lastCode()));
    }

    /** The AC timer sends the minutes its picker shows, half an hour to start with. */
    @Test
    public void airTimerSendsPickedMinutes() {
        Activity detail = openRemote("AIR-LF-01");
        waitFor(() -> top() instanceof HomeRemoteAirCtrlFragment);
        HostEnvironment.advance(0);
        detail.findViewById(R.id.btn_air_more).performClick();
        HostEnvironment.advance(0);
        Dialog more = ShadowDialog.getLatestDialog();
        GridView keys = (GridView) more.findViewById(R.id.moreKeyView);
        for (int i = 0; i < keys.getCount(); i++) {
            if (((RemoteKey) keys.getItemAtPosition(i)).getKeyCode() == KeyCode.AIR_TIME) {
                keys.performItemClick(null, i, i);
            }
        }
        AirRemoteState expected = new AirRemoteState();
        expected.setPower(AirPower.POWER_ON);
        expected.setTime(30);
        Key key = new Key();
        key.setType(Key.AIR_TIME);
        byte[] code = RemoteUtils.buildCode(IrDataModel.getInstance().findRemote("AIR-LF-01").getRemote(), key, expected);
        more.findViewById(R.id.confirmSetting).performClick();
        waitFor(() -> Arrays.equals(code, hub.lastCode()));
    }

    @Test
    public void controlFan() {
        Activity detail = openRemote("FAN-QF-01");
        waitFor(() -> top() instanceof HomeRemoteFanCtrlFragment);
        detail.findViewById(R.id.btn_home_remote_fan_swing).performClick();
        waitFor(() -> Arrays.equals(StandinIrCodes.code("06F940BF"), hub.lastCode()));
    }

    @Test
    public void learnTvKeyAndSaveRemote() {
        hub.pointed = signal(38, 9000, 4500, 560, 1690, 560, 560, 560, 1690, 560, 560, 560, 1690, 560);
        Activity add = openLearn();
        learn(add, R.id.tv_switch, HomeRemoteKeyLearnHintFragment.class, R.id.remoteConfirmKey);
        waitFor(() -> top() instanceof HomeRemoteTVLearnFragment);
        saveAs(add, "卧室电视");
        waitFor(() -> HostEnvironment.topActivity() != add && codes.hubs.get(StandinIrHub.MAC).remotes.size() == 1);
        assertTrue(codes.hubs.get(StandinIrHub.MAC).remotes.values().iterator().next().toJSONString().contains("卧室电视"));
        // The new remote's row on the hub page opens it; its power key sends the learned code.
        waitFor(() -> text(HostEnvironment.topActivity().getWindow().getDecorView(), "卧室电视") != null);
        Activity detail = HostEnvironment.topActivity();
        HostEnvironment.click(detail, "卧室电视");
        waitFor(() -> top() instanceof HomeRemoteTVCtrlFragment && detail.findViewById(R.id.tv_switch) != null);
        int sent = hub.sent.size();
        HostEnvironment.click(detail.findViewById(R.id.tv_switch));
        waitFor(() -> hub.sent.size() > sent && Arrays.equals(LearnDecode.getET4007LearnCode(hub.pointed), hub.lastCode()));
    }

    /** Fan learn: the swing key learned, the fan is saved to the hub's list under its name. */
    @Test
    public void learnFanKeyAndSaveRemote() {
        hub.pointed = signal(38, 9000, 4500, 560, 560, 560, 1690, 560, 1690, 560, 560, 560, 1690, 560);
        Activity add = openLearn(2, HomeRemoteFanLearnFragment.class);
        learn(add, R.id.btn_home_remote_fan_swing, HomeRemoteKeyLearnHintFragment.class, R.id.remoteConfirmKey);
        waitFor(() -> top() instanceof HomeRemoteFanLearnFragment);
        saveAs(add, "卧室风扇");
        waitFor(() -> HostEnvironment.topActivity() != add && codes.hubs.get(StandinIrHub.MAC).remotes.size() == 1);
        assertTrue(codes.hubs.get(StandinIrHub.MAC).remotes.values().iterator().next().toJSONString().contains("卧室风扇"));
    }

    /** A learned air conditioner from the hub's list: each key sends the code learned for its state. */
    @Test
    public void controlLearnedAirConditioner() {
        byte[] power = LearnDecode.getET4007LearnCode(signal(38, 9000, 4500, 560, 1690, 560, 1690, 560, 560, 560, 560, 560, 1690, 560));
        byte[] cool = LearnDecode.getET4007LearnCode(signal(38, 9000, 4500, 560, 560, 560, 1690, 560, 1690, 560, 560, 560, 560, 560));
        // Learned on another phone: the power key, and one state named by AirStateCode.
        JSONObject remote = new JSONObject().fluentPut("id", "MZF001LEARNED").fluentPut("name", "书房空调").fluentPut("type", 2)
                .fluentPut("keys", new JSONArray().fluentAdd(learnedKey(Key.POWER, null, power)).fluentAdd(learnedKey(-1, "COOL-24-LEVEL_2-UP", cool)));
        codes.keep(StandinIrHub.MAC, HexUtil.toHexString(hub.key.getBytes()));
        codes.hubs.get(StandinIrHub.MAC).remotes.put("MZF001LEARNED", remote);
        Activity detail = openKeptHub("MZF001LEARNED");
        ((ListView) detail.findViewById(R.id.remoteListView)).performItemClick(null, 0, 0);
        waitFor(() -> top() instanceof HomeRemoteAirLearnCtrlFragment);
        ListView states = (ListView) detail.findViewById(R.id.lv_air_learn_key_ctrl);
        waitFor(() -> states.getCount() == 1);
        states.performItemClick(null, 0, 0);
        waitFor(() -> Arrays.equals(cool, hub.lastCode()));
        assertTrue(((TextView) detail.findViewById(R.id.home_remote_learn_airTemp_display)).getText().toString().contains("24"));
        HostEnvironment.click(detail.findViewById(R.id.home_remote_learn_air_power));
        waitFor(() -> Arrays.equals(power, hub.lastCode()));
    }

    private static JSONObject learnedKey(int type, String name, byte[] code) {
        return new JSONObject().fluentPut("type", type).fluentPut("name", name)
                .fluentPut("infrareds", new JSONArray().fluentAdd(new JSONObject().fluentPut("data", code)));
    }

    /** AC learn by state: power first, then one state (mode, temperature, wind) learned and saved with the remote. */
    @Test
    public void learnAirConditionerByState() {
        hub.pointed = signal(38, 9000, 4500, 560, 1690, 560, 1690, 560, 560, 560, 560, 560, 1690, 560);
        Activity add = openLearn(1, HomeRemoteAirLearnFragment.class);
        learn(add, R.id.ig_remote_air_learn_power, HomeRemoteAirLearnHintFragment.class, R.id.air_remote_Confirm_Key);
        waitFor(() -> top() instanceof HomeRemoteAirLearnMainFragment);
        assertFalse(add.findViewById(R.id.tv_air_learn_warn_ble_disconnect).isShown()); // the hub is connected
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_remote_learn_hasOpen).performClick();
        byte[] hot = signal(38, 9000, 4500, 560, 560, 560, 560, 560, 1690, 560, 1690, 560, 1690, 560);
        hub.pointed = hot;
        HostEnvironment.click(add.findViewById(R.id.btn_air_learn_add));
        waitFor(() -> top() instanceof HomeRemoteAirLearnModeFragment);
        pick(add, R.id.btn_air_learn_mode, 4);      // HOT
        pick(add, R.id.btn_air_learn_temp, 13);     // 28 ℃
        pick(add, R.id.btn_air_learn_wind, 2);      // level 1
        pick(add, R.id.btn_air_learn_direction, 1); // auto
        titleButton(add, "endButton").performClick();
        waitFor(() -> top() instanceof HomeRemoteAirLearnMainFragment);
        ListView states = (ListView) add.findViewById(R.id.lv_air_learn_result);
        waitFor(() -> states.getCount() == 1);
        states.performItemClick(null, 0, 0);
        waitFor(() -> Arrays.equals(LearnDecode.getET4007LearnCode(hot), hub.lastCode()) && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostEnvironment.advance(0);
        saveAs(add, "卧室空调");
        // The learn page closes onto the hub page, which lists the new remote.
        waitFor(() -> HostEnvironment.topActivity() != add && top() instanceof HomeDetailRemoteFragment
                && text(HostEnvironment.topActivity().getWindow().getDecorView(), "卧室空调") != null);
        waitFor(() -> codes.hubs.get(StandinIrHub.MAC) != null && codes.hubs.get(StandinIrHub.MAC).remotes.size() == 1);
        String saved = codes.hubs.get(StandinIrHub.MAC).remotes.values().iterator().next().toJSONString();
        assertTrue(saved.contains("卧室空调") && saved.contains("HOT-28-LEVEL_1-AUTO"));
        // The new remote opens from the hub page; its learned state sends the learned code.
        Activity detail = HostEnvironment.topActivity();
        HostEnvironment.click(detail, "卧室空调");
        waitFor(() -> top() instanceof HomeRemoteAirLearnCtrlFragment);
        ListView learned = (ListView) detail.findViewById(R.id.lv_air_learn_key_ctrl);
        waitFor(() -> learned.getCount() == 1);
        int sent = hub.sent.size();
        learned.performItemClick(null, 0, 0);
        waitFor(() -> hub.sent.size() > sent && Arrays.equals(LearnDecode.getET4007LearnCode(hot), hub.lastCode()));
    }

    /** Opens the state screen's picker of the button and turns its wheel to the row (1 = the first item). */
    private static void pick(Activity add, int button, int row) {
        HostEnvironment.click(add.findViewById(button));
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelScrollView wheel = (WheelScrollView) picker.findViewById(R.id.air_remote_mode_list);
        HostEnvironment.advance(0);
        wheel.scrollTo(0, (row - 1) * ((View) wheel.getChildAt(0)).getHeight() / ((ViewGroup) wheel.getChildAt(0)).getChildCount());
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        HostEnvironment.advance(200);
        picker.cancel();
        HostEnvironment.advance(0);
    }

    /** A signal the decoder rejects (noise shorter than 50 µs) ends the learning with a failure. */
    @Test
    public void learnRejectsNoise() {
        hub.pointed = signal(38, 9000, 4500, 560, 30, 560, 560, 560, 1690, 560, 560, 560, 1690, 560);
        Activity add = openLearn();
        add.findViewById(R.id.tv_switch).performClick();
        waitFor(() -> top() instanceof HomeRemoteKeyLearnHintFragment);
        waitFor(() -> top() instanceof HomeRemoteTVLearnFragment && add.getString(R.string.remote_learn_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void hubSettingsRename() throws Exception {
        pair();
        Activity detail = openHub();
        titleButton(detail, "endButton").performClick();
        waitFor(() -> top() instanceof HomeRemoteMoreFragment
                && ((TextView) detail.findViewById(R.id.homeRemoteTemperatureHint)).getText().toString().contains("24"));
        detail.findViewById(R.id.homeRemoteRename).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        HostEnvironment.first(rename.getWindow().getDecorView(), EditText.class).setText("Bedroom");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Bedroom".equals(hub.name));
    }

    /** The hub page offers the firmware the code service has, once the hub (re)connects. */
    @Test
    public void firmwareCheckOffersUpdate() {
        pair();
        Activity detail = openHub();
        hub.drop();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && String.valueOf(Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).contains("1.1.0"));
    }

    /** The hub page opens behind its guide; the word on the last page closes it for good. */
    @Test
    public void hubGuideCloses() {
        pair();
        Activity detail = openHub();
        Dialog guide = ShadowDialog.getLatestDialog();
        ((ViewPager) guide.findViewById(R.id.RemoteHomeUserGuide)).setCurrentItem(2);
        HostEnvironment.advance(0);
        HostEnvironment.click(text(guide.getWindow().getDecorView(), detail.getString(R.string.home_remote_guide_confirm)));
        assertTrue(!guide.isShowing() && !Preferences.getInstance().isUserGuideEnabled());
    }

    /** The hub page: the star follows the hub; a long press and delete take two remotes off the hub's list and the cloud's. */
    @Test
    public void hubScreenFavouriteAndDelete() {
        Activity detail = openHubWith("TV-XG-A2", "FAN-QF-01", "AIR-LF-01");
        titleButton(detail, "rightButton").performClick();
        assertTrue(HomeFollowDb.isFollowed(StandinIrHub.MAC, detail));
        ListView list = (ListView) detail.findViewById(R.id.remoteListView);
        View row = list.getAdapter().getView(0, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        list.performItemClick(row, 0, 0);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        HostEnvironment.click(detail, detail.getString(R.string.home_remote_delete));
        waitFor(() -> list.getAdapter().getCount() == 1 && hubDevice().getRemoteIds().equals(Arrays.asList("AIR-LF-01"))
                && codes.hubs.get(StandinIrHub.MAC).remotes.keySet().equals(Collections.singleton("AIR-LF-01")));
    }

    /** Hub settings: vibrate, the MAC, firmware, battery and climate the hub reports; unbind. */
    @Test
    public void hubSettings() {
        pair();
        Activity detail = openHub();
        titleButton(detail, "endButton").performClick();
        waitFor(() -> top() instanceof HomeRemoteMoreFragment
                && ((TextView) detail.findViewById(R.id.homeRemoteHumidityHint)).getText().toString().contains("52"));
        assertEquals(StandinIrHub.MAC, ((TextView) detail.findViewById(R.id.homeRemoteMacAddressHint)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.homeRemoteFirmwareUpdateHint)).getText().toString().contains("1.0.3"));
        assertTrue(((TextView) detail.findViewById(R.id.homeRemoteBatteryHint)).getText().toString().contains("3.0"));
        boolean vibrate = Preferences.getInstance().isVibrateEnabled();
        detail.findViewById(R.id.vibrateSwitchButton).performClick();
        assertEquals(!vibrate, Preferences.getInstance().isVibrateEnabled());
    }

    /** Unbind from the hub settings: the hub leaves Home, and its adverts do not bring it back. */
    @Test
    public void unbindHub() {
        pair();
        Activity detail = openHub();
        titleButton(detail, "endButton").performClick();
        waitFor(() -> top() instanceof HomeRemoteMoreFragment);
        HostEnvironment.click(detail.findViewById(R.id.remoteUnbindBtn));
        waitFor(() -> HostEnvironment.topActivity() == main && HomeManager.getInstance().findDevice(StandinIrHub.MAC) == null);
        long until = System.currentTimeMillis() + 3000; // a few adverts of the hub
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(null, HomeManager.getInstance().findDevice(StandinIrHub.MAC));
        assertEquals(null, hubDevice());
        pair(); // it can be added again
    }

    /** Energy saving from a remote's "more" sheet: stage 1 fails, stage 2 works, the page says it is set, and it is kept with the hub's list and on the page. */
    @Test
    public void energySavingKeepsStage() {
        Activity detail = openRemote("TV-XG-A2");
        waitFor(() -> top() instanceof HomeRemoteTVCtrlFragment);
        more(detail, R.string.remote_home_more_saveEnergy);
        waitFor(() -> top() instanceof HomeRemoteEnergyConservationModeFragment);
        HostEnvironment.click(detail.findViewById(R.id.saveModeToggleButton));
        for (int stage = 1; stage <= 2; stage++) {
            int sent = hub.sent.size();
            HostEnvironment.click(detail.findViewById(R.id.saveModeCheckBtn));
            waitFor(() -> hub.sent.size() > sent);
            HostEnvironment.click(detail.findViewById(stage == 1 ? R.id.saveModeWithoutResponse : R.id.saveModeWithResponse));
        }
        assertTrue(text(detail.getWindow().getDecorView(), detail.getString(R.string.home_remote_save_mode_finish)) != null);
        waitFor(() -> codes.hubs.get(StandinIrHub.MAC).remotes.get("TV-XG-A2").getIntValue("whichSignal") == 2);
        // Reopened, the page shows the stage with its switch on.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> top() instanceof HomeRemoteTVCtrlFragment);
        more(detail, R.string.remote_home_more_saveEnergy);
        waitFor(() -> top() instanceof HomeRemoteEnergyConservationModeFragment);
        assertTrue(((CompoundButton) detail.findViewById(R.id.saveModeToggleButton)).isChecked());
    }

    /** Opens the "more" sheet of a remote's control screen and taps its entry of the given string. */
    private static void more(Activity detail, int item) {
        titleButton(detail, "endButton").performClick();
        ListView more = (ListView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.remote_tv_more_list);
        int row = 0;
        while (!Integer.valueOf(item).equals(more.getItemAtPosition(row))) {
            row++;
        }
        more.performItemClick(null, row, row);
        HostEnvironment.advance(0);
    }

    /** "Add to home screen": the launcher gets a shortcut whose intent opens the remote's control screen. */
    @Test
    public void moreSheetShortcutOpensRemote() {
        Activity detail = openRemote("TV-XG-A2");
        waitFor(() -> top() instanceof HomeRemoteTVCtrlFragment);
        more(detail, R.string.remote_home_more_addToScreen);
        Intent shortcut = null;
        for (Intent sent : Shadows.shadowOf(main.getApplication()).getBroadcastIntents()) {
            shortcut = "com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction()) ? sent : shortcut;
        }
        assertEquals("星光", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The user taps the shortcut on the home screen.
        main.getApplication().startActivity((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
        waitFor(() -> HostEnvironment.topActivity() != detail && top() instanceof HomeRemoteTVCtrlFragment);
        Activity fromShortcut = HostEnvironment.topActivity();
        waitFor(() -> fromShortcut.findViewById(R.id.ib_volume_up) != null);
        fromShortcut.findViewById(R.id.ib_volume_up).performClick();
        waitFor(() -> Arrays.equals(StandinIrCodes.code("20DFA857"), hub.lastCode()));
    }

    /** Rename from the "more" sheet: the title and the hub page show the new name; feedback opens its page. */
    @Test
    public void moreSheetRenameAndFeedback() {
        Activity detail = openRemote("TV-XG-A2");
        waitFor(() -> top() instanceof HomeRemoteTVCtrlFragment);
        more(detail, R.string.remote_home_more_modifyName);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        HostEnvironment.first(rename.getWindow().getDecorView(), EditText.class).setText("客厅电视");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !rename.isShowing() && text(detail.getWindow().getDecorView(), "客厅电视") != null);
        more(detail, R.string.remote_home_more_feedback);
        waitFor(() -> HostEnvironment.topActivity() instanceof FeedBackActivity);
        HostEnvironment.topActivity().finish();
        HostEnvironment.advance(0);
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> top() instanceof HomeDetailRemoteFragment && text(detail.getWindow().getDecorView(), "客厅电视") != null);
    }

    /** The control screen knows the hub's other remotes: a rename to another TV's name, or to none, is refused. */
    @Test
    public void renameRefusesAnotherRemotesName() {
        Activity detail = openHubWith("TV-XG-A2", "TV-BC-01");
        ((ListView) detail.findViewById(R.id.remoteListView)).performItemClick(null, 0, 0);
        waitFor(() -> top() instanceof HomeRemoteTVCtrlFragment);
        String remoteId = ((HomeRemoteCtrlAbsFragment) top()).remoteId;
        more(detail, R.string.remote_home_more_modifyName);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = HostEnvironment.first(rename.getWindow().getDecorView(), EditText.class);
        name.setText(remoteId.equals("TV-BC-01") ? "星光" : "北辰"); // the other remote shows its brand
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(detail.getString(R.string.home_remote_add_device_same_name), ShadowToast.getTextOfLatestToast());
        name.setText("");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(detail.getString(R.string.settings_ssid_name_length_limit), ShadowToast.getTextOfLatestToast());
        name.setText("卧室电视");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !rename.isShowing() && "卧室电视".equals(IrDataModel.getInstance().findRemote(remoteId).getName()));
    }

    /**
     * The firmware downloaded at pairing is offered on the hub's settings page; the update screen
     * writes it through the hub's SUOTA service, showing its progress, to the reboot, and the hub
     * then runs it.
     */
    @Test
    public void firmwareUpdate() throws Exception {
        updateFirmware();
    }

    /** An image that with its checksum byte fills its last 240-byte block is written whole too. */
    @Test
    public void firmwareUpdateFillingItsLastBlock() throws Exception {
        // The offered image is 4319 bytes: with the checksum, exactly 18 blocks.
        ((JSONObject) field(StandinIrCodes.class, "firmware").get(codes)).getJSONObject("R16").put("size", 4319);
        updateFirmware();
        assertEquals(4319 + 1, hub.flashed.length);
    }

    /** Pairs the hub and takes the update it offers, from its settings page to the rebooted hub running the image. */
    private void updateFirmware() throws Exception {
        pair();
        Activity detail = openHub();
        titleButton(detail, "endButton").performClick();
        waitFor(() -> top() instanceof HomeRemoteMoreFragment);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.homeRemoteUpdateMark).getVisibility());
        // The downloaded image; once the rebooted hub is checked again, no offer is kept.
        String image = IrFirmwareUpdateManager.getInstance().getUpdateInfo().getFilePath();
        HostEnvironment.click(detail.findViewById(R.id.homeRemoteFirmwareUpdate));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(Shadows.shadowOf(offer).getMessage()).contains("1.1.0"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> top() instanceof HomeRemoteUpdateFirmwareFragment
                && progress((HomeRemoteUpdateFirmwareFragment) top()) > 0);
        waitFor(() -> hub.reboots == 1 && HostEnvironment.topActivity() == main); // the hub page closes for the reboot
        assertEquals(detail.getString(R.string.home_remote_update_err_reboot), ShadowToast.getTextOfLatestToast());
        byte[] flashed = java.nio.file.Files.readAllBytes(new java.io.File(image).toPath());
        assertTrue(Arrays.equals(flashed, Arrays.copyOf(hub.flashed, flashed.length)));
        waitFor(() -> hubDevice() != null && "R16_1.1.0".equals(hubDevice().getFirmwareVersion()));
    }

    /** The percentage the update screen's progress ring shows. */
    private static int progress(HomeRemoteUpdateFirmwareFragment update) {
        try {
            return field(com.meizu.router.widget.UpdateProgressBar.class, "progress").getInt(update.mProgress);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The learn screen of the TV type, from the add-remote brand list. */
    private Activity openLearn() {
        return openLearn(0, HomeRemoteTVLearnFragment.class);
    }

    /** The learn screen of the type in the given row of the type dialog. */
    private Activity openLearn(int typeRow, Class<? extends Fragment> screen) {
        pair();
        Activity detail = openHub();
        text(detail.getWindow().getDecorView(), detail.getString(R.string.remote_add)).performClick();
        HostEnvironment.advance(0);
        ((ListView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.remote_bottom_list)).performItemClick(null, typeRow, typeRow);
        waitFor(() -> top() instanceof HomeRemoteAddBrandFragment);
        HostEnvironment.click(HostEnvironment.topActivity(), detail.getString(R.string.home_remote_to_learn));
        waitFor(() -> screen.isInstance(top()));
        return HostEnvironment.topActivity();
    }

    /** Learns the button's key: its hint screen takes the hub's signal, the test sends it back, and the key is kept. */
    private void learn(Activity add, int key, Class<? extends Fragment> hint, int confirm) {
        add.findViewById(key).performClick();
        waitFor(() -> hint.isInstance(top()) && add.getString(R.string.remote_learn_success).equals(ShadowToast.getTextOfLatestToast()));
        add.findViewById(confirm).performClick();
        waitFor(() -> Arrays.equals(LearnDecode.getET4007LearnCode(hub.pointed), hub.lastCode()) && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The learn screen's save: the remote, named, goes to the hub's list. */
    private static void saveAs(Activity add, String name) {
        titleButton(add, "endButton").performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        HostEnvironment.first(rename.getWindow().getDecorView(), EditText.class).setText(name);
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A learn dump: the carrier in kHz, then LE16 durations. */
    private static byte[] signal(int carrier, int... durations) {
        byte[] dump = new byte[1 + durations.length * 2];
        dump[0] = (byte) carrier;
        for (int i = 0; i < durations.length; i++) {
            dump[1 + 2 * i] = (byte) durations[i];
            dump[2 + 2 * i] = (byte) (durations[i] >> 8);
        }
        return dump;
    }

    /** With the cloud keeping the hub's list, pairing brings the remote; its row on the hub page opens its control screen. */
    private Activity openRemote(String remoteId) {
        Activity detail = openHubWith(remoteId);
        ((ListView) detail.findViewById(R.id.remoteListView)).performItemClick(null, 0, 0);
        return detail;
    }

    /** The hub page, with the remotes the cloud keeps for the hub listed. */
    private Activity openHubWith(String... remoteIds) {
        codes.keep(StandinIrHub.MAC, HexUtil.toHexString(hub.key.getBytes()), remoteIds);
        return openKeptHub(remoteIds);
    }

    /** The hub page, with the remotes the cloud already keeps for the hub listed. */
    private Activity openKeptHub(String... remoteIds) {
        pair();
        Activity detail = openHub();
        ListView list = (ListView) detail.findViewById(R.id.remoteListView);
        waitFor(() -> list.getCount() == remoteIds.length
                && Arrays.stream(remoteIds).allMatch(id -> IrDataModel.getInstance().findRemote(id).hasKeys()));
        return detail;
    }

    /** Sends the match screen's test key and answers whether the TV reacted. */
    private void testKey(Activity add, boolean reacted) {
        HostEnvironment.advance(0); // ButterKnife takes the next click once the last one is done
        waitFor(() -> top() instanceof HomeRemoteAddMatchFragment && !ShadowDialog.getLatestDialog().isShowing()
                && add.findViewById(R.id.homeRemoteCheckKeyImageView).isEnabled()); // the wait dialog is gone: candidates are in
        int sent = hub.sent.size();
        add.findViewById(R.id.homeRemoteCheckKeyImageView).performClick();
        waitFor(() -> hub.sent.size() > sent && add.findViewById(R.id.homeRemoteResponseButton).isShown());
        add.findViewById(reacted ? R.id.homeRemoteCheckWithResponseTextView : R.id.homeRemoteCheckWithoutResponseTextView).performClick();
    }

    private static int brandRow(String name) {
        if (!(top() instanceof HomeRemoteAddBrandFragment)) {
            return -1;
        }
        ListView list = HostEnvironment.first(((HomeRemoteAddBrandFragment) top()).mBrandListView, ListView.class);
        for (int i = list.getCount() - 1; i > 0; i--) {
            if (list.getItemAtPosition(i) instanceof BrandItem && ((BrandItem) list.getItemAtPosition(i)).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Scans, adds the hub found and names it, as from the Home tab's add button. */
    private void pair() {
        ((HomeFragment) main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName())).addDeviceClickListener.onClick(null);
        waitFor(() -> HostEnvironment.topActivity() instanceof HomeScanActivity && row(StandinIrHub.MAC) >= 0);
        View view = scanList().getAdapter().getView(row(StandinIrHub.MAC), null, scanList());
        assertEquals("添加", ((TextView) view.findViewById(R.id.button)).getText().toString()); // also once unbound
        scanList().performItemClick(null, row(StandinIrHub.MAC), 0);
        waitFor(() -> HostEnvironment.topActivity() instanceof HomeAddDeviceActivity);
        Activity add = HostEnvironment.topActivity();
        waitFor(() -> add.findViewById(R.id.finishTextView).isShown());
        ((EditText) add.findViewById(R.id.edtModifyName)).setText("LivingRoom");
        add.findViewById(R.id.finishTextView).performClick();
        // Paired once the connected hub has its name and its firmware check its answer: the offered
        // image is downloaded, so its offer does not come over the next screen at some moment.
        waitFor(() -> HostEnvironment.topActivity() == main && hubDevice() != null && hubDevice().isSignalGood() && hub.name.equals("LivingRoom")
                && IrFirmwareUpdateManager.getInstance().getUpdateInfo() != null
                && IrFirmwareUpdateManager.getInstance().getUpdateInfo().getFilePath() != null);
        HostEnvironment.advance(0); // the download's event, with no hub page to show it
    }

    private static RemoteInfo hubDevice() {
        return (RemoteInfo) DeviceManager.getInstance().findDevice(StandinIrHub.MAC);
    }

    /** The hub's row on the Home tab opens its page. */
    private Activity openHub() {
        HomeFragment2 list = null;
        for (Fragment fragment : fragments(main)) {
            list = fragment != null && fragment.getClass() == HomeFragment2.class ? (HomeFragment2) fragment : list;
        }
        list.adapter.refreshGroups();
        for (int group = 0; group < list.adapter.getGroupCount(); group++) {
            if (list.adapter.getGroupId(group) == 1024) {
                list.onChildClick(null, null, group, 0, 0);
            }
        }
        waitFor(() -> top() instanceof HomeDetailRemoteFragment);
        return HostEnvironment.topActivity();
    }

    @SuppressWarnings("unchecked")
    private static List<Fragment> fragments(FragmentActivity activity) {
        try {
            Object manager = activity.getSupportFragmentManager();
            return new ArrayList<>((List<Fragment>) field(manager.getClass(), "mActive").get(manager));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The scan list's row of the device, or -1. */
    private static int row(String deviceId) {
        AbsListView list = scanList();
        for (int i = 0; list != null && i < list.getCount(); i++) {
            if (((HomeDevice) list.getItemAtPosition(i)).getDeviceId().equals(deviceId)) {
                return i;
            }
        }
        return -1;
    }

    private static AbsListView scanList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : (AbsListView) dialog.getWindow().findViewById(android.R.id.list);
    }

    static Fragment top() {
        Activity activity = HostEnvironment.topActivity();
        return activity instanceof FragmentActivity ? ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(AppResources.Id.fragment_container) : null;
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
