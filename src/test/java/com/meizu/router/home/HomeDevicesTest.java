/*
 * Robolectric tests that drive the Home tab of MainActivity against StandinMesh nodes, asserting
 * on the nodes' own fields as well as on what the screens show. setUp starts HostEnvironment,
 * takes the phone off the router's Wi-Fi, fetches the mesh and only then opens the app; tearDown
 * stops the environment after every test. The helpers share main: deviceRow finds a device's row
 * in its expandable list, openDetail clicks that row and returns the detail activity, and menu
 * picks an entry from a detail page's title menu. Work is asynchronous, so each step polls with
 * waitFor until a node field or a view changes.
 */
package com.meizu.router.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RemoteViewsService;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.meizu.meijia.R;
import com.meizu.router.host.HostEnvironment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.widget.NumberSelector;
import com.meizu.router.lib.widget.ToggleButton;
import com.meizu.router.main.MainActivity;
import com.meizu.router.standin.StandinMesh;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import static com.meizu.router.home.MeshTestSupport.titleButton;
import static com.meizu.router.host.HostEnvironment.row;
import static com.meizu.router.host.HostEnvironment.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home tab's jobs on the stand-in mesh nodes. */
@RunWith(RobolectricTestRunner.class)
public class HomeDevicesTest {

    /**
     * The activity opened in setUp; the helpers search its list, and several tests wait for it to
     * be on top again.
     */
    private MainActivity main;
    /**
     * Tests read node state from it (on, name, key, timers, scene) and change node readings on it
     * directly.
     */
    private StandinMesh mesh;

    @Before
    public void setUp() throws Exception {
        // The network state is settled before the mesh is fetched and the app opened, so the app
        // starts against it.
        HostEnvironment.start();
        // Off the router's Wi-Fi: no router relays the mesh, the phone reaches the nodes itself.
        HostEnvironment.leaveRouterWifi();
        mesh = StandinMesh.get();
        main = HostEnvironment.openApp();
    }

    @After
    public void tearDown() {
        // Runs after every test, failing ones too, so each test begins from a fresh start().
        HostEnvironment.stop();
    }

    /** Opens every group of the device list and waits until the row is shown. */
    private View deviceRow(String name) {
        final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.homeExpandableList);
        // Groups are expanded inside the polled condition because the list fills while devices are
        // found, and a group added later would otherwise keep its rows hidden.
        waitFor(() -> {
            for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
                list.expandGroup(i);
            }
            return row(list, name) != null;
        });
        // Looked up again after the wait so the caller gets the view present now.
        return row(list, name);
    }

    /** A row of the Home tab's list opens the device's detail page. */
    private Activity openDetail(String name) {
        View row = deviceRow(name);
        // The row's parent is the list itself; the position and id given to performItemClick are
        // read from that list so the click reaches its listener as a real tap would.
        ExpandableListView list = (ExpandableListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // The new activity only starts once the scheduler runs, so the top activity is polled.
        waitFor(() -> HostEnvironment.topActivity() instanceof HomeDetailActivity);
        return HostEnvironment.topActivity();
    }

    /** Opens the detail page's menu (the title's end button) and picks an item. */
    private static void menu(Activity detail, int item) throws Exception {
        titleButton(detail, "endButton").performClick();
        // Runs posted work so the menu dialog exists before its item is looked up.
        HostEnvironment.advance(0);
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        // Lets the item's click work run before the caller goes on.
        HostEnvironment.advance(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The position of the device in the scan dialog's list, or -1. */
    private static int scanRow(String id) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // The list is null until the scan dialog shows; the guard then returns -1, which lets
        // callers poll this inside waitFor.
        for (int i = 0; list != null && i < list.getCount(); i++) {
            // Rows match by device id, the MAC here, and every adapter item is taken to be a
            // HomeDevice.
            if (id.equals(((HomeDevice) list.getAdapter().getItem(i)).getDeviceId())) {
                return i;
            }
        }
        return -1;
    }

    private void deviceRowShown(String name) {
        // The list lives in main, so the row is only looked for once main is back on top.
        waitFor(() -> HostEnvironment.topActivity() == main);
        deviceRow(name);
    }

    @Test
    public void scanFindsNewOutletAndAddNamesIt() throws Exception {
        // The node is taken by its MAC, the id scanRow matches, since its name is only given later
        // on the add page.
        StandinMesh.Node fresh = mesh.node("C8:0F:10:00:33:03");
        titleButton(main, "endButton").performClick(); // the title's add button
        HostEnvironment.advance(0);
        assertTrue(HostEnvironment.topActivity() instanceof HomeScanActivity);

        // The scan list shows the new outlet (not the nodes already in the mesh) by its address; its row opens the add page.
        waitFor(() -> scanRow(fresh.mac) >= 0);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        int row = scanRow(fresh.mac);
        // A node already in the mesh must not appear among the scan's rows.
        assertEquals(-1, scanRow(mesh.byName("电视座").mac));
        // The row view is built from the adapter directly, so its title can be read without
        // layout.
        View view = list.getAdapter().getView(row, null, list);
        assertEquals(fresh.mac, ((TextView) view.findViewById(R.id.title)).getText().toString());
        list.performItemClick(view, row, row);
        waitFor(() -> HostEnvironment.topActivity() instanceof HomeAddDeviceActivity);

        // Pairing asks to check the outlet's lamp, then the page asks for a name.
        Activity add = HostEnvironment.topActivity();
        waitFor(() -> add.findViewById(R.id.yesTextView).isShown());
        add.findViewById(R.id.yesTextView).performClick();
        waitFor(() -> add.findViewById(R.id.edtModifyName).isShown());
        // Pairing has given the node the network key by the time the name field is shown.
        assertEquals(StandinMesh.NETWORK_KEY, fresh.key);
        ((EditText) add.findViewById(R.id.edtModifyName)).setText("书房座");
        add.findViewById(R.id.finishTextView).performClick();
        // The name reaches the node asynchronously; only then must the Home list show the renamed
        // row.
        waitFor(() -> "书房座".equals(fresh.name));
        deviceRowShown("书房座");
    }

    @Test
    public void rowSwitchTurnsNodeOff() {
        StandinMesh.Node outlet = mesh.byName("电视座");
        deviceRow("电视座").findViewById(R.id.actionButton).performClick();
        // The node turns off first; the row's button then offers to open it again.
        waitFor(() -> !outlet.on);
        waitFor(() -> main.getString(R.string.home_device_open).contentEquals(
                ((TextView) deviceRow("电视座").findViewById(R.id.actionButton)).getText()));
    }

    @Test
    public void outletDetailShowsGaugesAndSwitchesRelay() {
        StandinMesh.Node outlet = mesh.byName("电视座");
        // A launcher widget is another screen that takes each new list.
        shadowOf(AppWidgetManager.getInstance(main)).createWidgets(HomeWidgetSocketProvider.class, R.layout.home_widget_socket_layout, 1);
        Activity detail = openDetail("电视座");
        // Both gauges are polled together because readings arrive after the page opens; contains
        // is used because the labels hold more than the bare number.
        waitFor(() -> text(detail, R.id.temperatureTextView).contains(String.valueOf(outlet.temperature))
                && text(detail, R.id.powerTextView).contains(String.valueOf(outlet.power())));
        // Read without waiting, once the wait above has let the page fill.
        assertTrue(text(detail, R.id.humidityTextView).contains(String.valueOf(outlet.humidity)));
        assertTrue(text(detail, R.id.lightTextView).contains(String.valueOf(outlet.light)));
        // A new reading of the node reaches the open page; the page's entries stay with the readings.
        outlet.temperature = 31;
        // The value was changed on the node only, so the page must fetch or receive it anew.
        waitFor(() -> text(detail, R.id.temperatureTextView).contains("31"));
        assertTrue(detail.findViewById(R.id.sceneLayout).isShown() && detail.findViewById(R.id.timerLayout).isShown()
                && detail.findViewById(R.id.countdownLayout).isShown());

        // Switched off, the outlet draws no power.
        detail.findViewById(R.id.switchImageView).performClick();
        waitFor(() -> !outlet.on);
        // With the relay off the power label must start with 0W.
        waitFor(() -> text(detail, R.id.powerTextView).startsWith("0W"));
    }

    @Test
    public void outletRenameFollowAndMoreInfo() throws Exception {
        StandinMesh.Node outlet = mesh.byName("电视座");
        Activity detail = openDetail("电视座");
        menu(detail, R.id.modifyNameTextView);
        // The rename dialog is the newest AlertDialog the menu opened.
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        // The first EditText in the dialog's view tree is its name field.
        HostEnvironment.first(rename.getWindow().getDecorView(), EditText.class).setText("阳台座");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new name must reach the node itself, not only the page.
        waitFor(() -> "阳台座".equals(outlet.name));

        titleButton(detail, "rightButton").performClick(); // the star: follow
        menu(detail, R.id.moreInfoTextView);
        waitFor(() -> HostEnvironment.topActivity() instanceof HomeMoreInfoActivity);
        Activity info = HostEnvironment.topActivity();
        // The info page shows the node's MAC and its software version.
        waitFor(() -> outlet.mac.equals(text(info, R.id.macTextView)) && "1.02".equals(text(info, R.id.softwareVersionTextView)));

        // Back on the Home tab, page 1 lists the followed outlet only.
        info.finish();
        // Both pages are finished so main comes back on top.
        detail.finish();
        waitFor(() -> HostEnvironment.topActivity() == main);
        ViewPager pager = (ViewPager) main.findViewById(R.id.downloadViewPager);
        // advance(0) below lets the pager create page 1 before its fragment is looked up.
        pager.setCurrentItem(1);
        HostEnvironment.advance(0);
        // The tag has the form FragmentPagerAdapter uses, android:switcher:pagerId:position, here
        // for position 1.
        View page1 = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":1").getView();
        ExpandableListView follows = (ExpandableListView) page1.findViewById(R.id.homeExpandableList);
        waitFor(() -> {
            for (int i = 0; i < follows.getExpandableListAdapter().getGroupCount(); i++) {
                follows.expandGroup(i);
            }
            return row(follows, "阳台座") != null;
        });
        // One group holding one child: only the followed, renamed outlet.
        assertEquals(1, follows.getExpandableListAdapter().getGroupCount());
        assertEquals(1, follows.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void outletUnbindLeavesMesh() throws Exception {
        StandinMesh.Node outlet = mesh.byName("电视座");
        Activity detail = openDetail("电视座");
        menu(detail, R.id.releaseBoundTextView);
        // The confirm dialog's positive button starts the unbind.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An unbound node has its key cleared to null.
        waitFor(() -> outlet.key == null);
        waitFor(() -> HostEnvironment.topActivity() == main);
        final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.homeExpandableList);
        // Back on main, the list must drop the row.
        waitFor(() -> row(list, "电视座") == null);
    }

    @Test
    public void bulbSwitchAndBrightness() {
        StandinMesh.Node bulb = mesh.byName("床头灯");
        Activity detail = openDetail("床头灯");
        detail.findViewById(R.id.switchImageView).performClick();
        // The click must leave the bulb on.
        waitFor(() -> bulb.on);

        SeekBar slider = (SeekBar) detail.findViewById(R.id.brightnessSeekBar);
        // The listener is taken from the shadow so the test calls the start and stop callbacks
        // itself, as a finger drag would around setProgress.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(slider).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(slider);
        slider.setProgress(80);
        drag.onStopTrackingTouch(slider);
        // The level 80 reaches the node and the bulb stays on.
        waitFor(() -> bulb.brightness == 80 && bulb.on);
    }

    @Test
    public void bulbRenameFollowAndUnbind() throws Exception {
        StandinMesh.Node bulb = mesh.byName("床头灯");
        Activity detail = openDetail("床头灯");
        menu(detail, R.id.modifyNameTextView);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        HostEnvironment.first(rename.getWindow().getDecorView(), EditText.class).setText("夜灯");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "夜灯".equals(bulb.name));

        titleButton(detail, "rightButton").performClick();
        // The device of type 768 must be recorded as followed in HomeFollowDb.
        assertTrue(HomeFollowDb.isFollowed(DeviceManager.getInstance().getDevices(768).get(0).getDeviceId(), detail));

        menu(detail, R.id.releaseBoundTextView);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Unbind both clears the node's key and closes the page back to main.
        waitFor(() -> bulb.key == null && HostEnvironment.topActivity() == main);
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.homeExpandableList);
        // The list drops the row under its new name.
        waitFor(() -> row(list, "夜灯") == null);
    }

    @Test
    public void outletTimerAddedListedAndDeleted() throws Exception {
        StandinMesh.Node outlet = mesh.byName("电视座");
        openDetail("电视座").findViewById(R.id.timerLayout).performClick();
        waitFor(() -> HostEnvironment.topActivity() instanceof HomeTimerActivity);
        Activity timers = HostEnvironment.topActivity();
        // The add entry is found and clicked by its text.
        HostEnvironment.click(timers, timers.getString(R.string.home_device_timer_add));
        timers.findViewById(R.id.startTimerRadioButton).performClick();
        MeshTestSupport.tap(timers.findViewById(R.id.hourPickerView)); // the hour shown: now
        // Each time's label: its title, then the time or "not set".
        assertTrue(text(timers, R.id.startTimerRadioButton).startsWith(timers.getString(R.string.home_timer_time_start) + "\n"));
        // The label shows a time of day, so no year text appears.
        assertFalse(text(timers, R.id.startTimerRadioButton).contains("1970")); // the time of day, no date
        // The end time, untouched, shows its title, a line break and the not-set string.
        assertEquals(timers.getString(R.string.home_timer_time_end) + "\n" + timers.getString(R.string.home_device_timer_not_setting),
                text(timers, R.id.endTimerRadioButton));
        titleButton(timers, "endButton").performClick(); // save
        // Saving sends the timer to the node, which then holds one entry.
        waitFor(() -> outlet.timers.size() == 1);
        // The timer's third field is the hour picked, now's hour of day.
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), outlet.timers.get(0)[2]);

        // Back on the list, which the node answers; a long press selects the timer for delete.
        waitFor(() -> timers.findViewById(R.id.listView) != null && timers.findViewById(R.id.listView).isShown()
                && ((ListView) timers.findViewById(R.id.listView)).getChildCount() == 1);
        // The list is polled until the node's answer shows one row, so getChildAt(0) below is that
        // timer.
        ListView list = (ListView) timers.findViewById(R.id.listView);
        // The long-click listener is called directly with the first row to enter delete selection.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        HostEnvironment.click(timers, timers.getString(R.string.util_delete));
        // Deleting removes the timer from the node.
        waitFor(() -> outlet.timers.isEmpty());
    }

    @Test
    public void outletCountdownSetPausedResumedCancelled() {
        StandinMesh.Node outlet = mesh.byName("电视座");
        openDetail("电视座").findViewById(R.id.countdownLayout).performClick();
        waitFor(() -> HostEnvironment.topActivity() instanceof HomeCountdownActivity);
        Activity countdown = HostEnvironment.topActivity();
        // One second lets the countdown page lay out its pickers, so the wheel's height below is
        // real.
        HostEnvironment.advance(1000);
        // The minute wheel (five rows) dragged up by two rows: 2 minutes.
        View minutes = countdown.findViewById(R.id.minutePicker);
        // A fifth of the height is one row; at a height of 500, -200 drags up two rows.
        MeshTestSupport.drag(minutes, -2 * minutes.getHeight() / 5);
        countdown.findViewById(R.id.startTextView).performClick();
        // After start the node reports state 1, a total of 2 and turnOn false.
        waitFor(() -> outlet.countdownState == 1 && outlet.countdownTotal == 2 && !outlet.countdownTurnOn);

        waitFor(() -> countdown.findViewById(R.id.controlTextView).isShown());
        countdown.findViewById(R.id.controlTextView).performClick(); // pause
        // Pause moves the node to state 2.
        waitFor(() -> outlet.countdownState == 2);
        // The control button then offers resume.
        waitFor(() -> countdown.getString(R.string.delay_resume).contentEquals(((TextView) countdown.findViewById(R.id.controlTextView)).getText()));
        countdown.findViewById(R.id.controlTextView).performClick(); // resume
        waitFor(() -> outlet.countdownState == 1);
        countdown.findViewById(R.id.cancelTextView).performClick();
        // Cancel leaves state 0 with the outlet on.
        waitFor(() -> outlet.countdownState == 0 && outlet.on);
    }

    @Test
    public void outletSceneReadFromNodeThresholdChangedAndSwitchedOff() throws Exception {
        StandinMesh.Node outlet = mesh.byName("电视座");
        outlet.scene = new byte[]{4, (byte) 0xb8, 0x0b, 1, (byte) 0xff, (byte) 0xff, 0, 1}; // on below 30 degrees, enabled
        // The node's scene is set before the page opens, so the page has to read it from the node.
        openDetail("电视座").findViewById(R.id.sceneLayout).performClick();
        waitFor(() -> HostEnvironment.topActivity() instanceof HomeSceneSettingActivity);
        Activity scene = HostEnvironment.topActivity();
        // The lower condition shown comes from the node's bytes.
        waitFor(() -> text(scene, R.id.conditionLowerTextView).contains("30"));

        // The sensor page keeps temperature; its next button opens the condition page, where the
        // scene becomes "off above 35 degrees".
        scene.findViewById(R.id.sensorLayout).performClick();
        HostEnvironment.advance(0);
        assertTrue(((RadioButton) scene.findViewById(R.id.temperatureRadioButton)).isChecked());
        titleButton(scene, "endButton").performClick(); // next
        HostEnvironment.advance(0);
        // The lower condition is switched off and the higher one on, set to 35 with close chosen.
        scene.findViewById(R.id.lowerSwitchButton).performClick();
        scene.findViewById(R.id.higherSwitchButton).performClick();
        ((NumberSelector) scene.findViewById(R.id.higherValueSelector)).setValue(35);
        scene.findViewById(R.id.higherCloseRadioButton).performClick();
        titleButton(scene, "endButton").performClick(); // confirm
        // Null-checked as the view may not be there yet while the page changes back.
        waitFor(() -> scene.findViewById(R.id.conditionHigherTextView) != null
                && text(scene, R.id.conditionHigherTextView).contains("35"));

        ToggleButton enabled = (ToggleButton) scene.findViewById(R.id.sceneSwitchButton);
        // The scene read from the node is enabled, so the click below disables it.
        assertTrue(enabled.isChecked());
        enabled.performClick();
        titleButton(scene, "endButton").performClick(); // save
        // Saving writes the scene to the node; its last byte turning 0 marks the write.
        waitFor(() -> outlet.scene[7] == 0);
        // All eight bytes are compared, so the two thresholds and both switches are checked too.
        assertArrayEquals(new byte[]{4, (byte) 0xff, (byte) 0xff, 0, (byte) 0xac, 0x0d, 0, 0}, outlet.scene);
    }

    @Test
    public void outletTemperatureGaugeOpensDayChart() throws Exception {
        StandinMesh.Node outlet = mesh.byName("电视座");
        Activity detail = openDetail("电视座");
        // The user taps the gauge once it shows the node's reading: the phone's link is up.
        waitFor(() -> text(detail, R.id.temperatureTextView).contains(String.valueOf(outlet.temperature)));
        detail.findViewById(R.id.temperatureLayout).performClick();
        waitFor(() -> HostEnvironment.topActivity() instanceof HomeSensorChartActivity);
        View chart = HostEnvironment.topActivity().findViewById(R.id.chart);
        // The chart's private data field is read by reflection.
        Field data = chart.getClass().getDeclaredField("data"); // the stand-in chart keeps what it is given
        data.setAccessible(true);
        // Seven days of the node's highs and lows, plotted as their middle.
        waitFor(() -> {
            // Any exception, such as no data set or too few entries yet, counts as not ready, so
            // waitFor keeps polling.
            try {
                List<Entry> points = ((LineData) data.get(chart))
                        .getDataSets().get(0).getEntries();
                // The last point is the float mean of that day's high and low: 31 and 20 give
                // 25.5.
                return points.size() == 7 && points.get(6).getVal() == (outlet.tempMax[6] + outlet.tempMin[6]) / 2f;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void outletPowerChartPlotsDaysAndWeeksOnItsAxis() throws Exception {
        Activity detail = openDetail("电视座");
        // The page shows 99W before the chart is opened, so the chart has readings to plot.
        waitFor(() -> text(detail, R.id.powerTextView).startsWith("99W"));
        detail.findViewById(R.id.powerLayout).performClick();
        waitFor(() -> HostEnvironment.topActivity() instanceof HomeSensorChartActivity);
        Activity page = HostEnvironment.topActivity();
        LineChart chart = (LineChart) page.findViewById(R.id.chart);
        // Day mode plots seven points.
        waitFor(() -> plottedOnAxis(chart, 7)); // a 99 W load's days (0 to 10 度) ...
        page.findViewById(R.id.weekRadioButton).performClick();
        // Week mode plots four.
        waitFor(() -> plottedOnAxis(chart, 4)); // ... and weeks (0 to 50)
    }

    /** The chart plots the given number of points, each within its left axis. */
    private static boolean plottedOnAxis(LineChart chart, int count) {
        LineData lines;
        try {
            Field data = LineChart.class.getDeclaredField("data"); // the stand-in chart keeps what it is given
            data.setAccessible(true);
            lines = (LineData) data.get(chart);
        } catch (ReflectiveOperationException e) {
            // A reflection failure is a test error, not a false result to poll on.
            throw new AssertionError(e);
        }
        // No data yet gives null, so the check returns false and waitFor polls again.
        List<Entry> points = lines == null ? null : lines.getDataSets().get(0).getEntries();
        // Bounds are inclusive: each value must lie between the left axis's minimum and maximum.
        return points != null && points.size() == count && points.stream().allMatch(point ->
                point.getVal() >= chart.getAxisLeft().getAxisMinValue() && point.getVal() <= chart.getAxisLeft().getAxisMaxValue());
    }

    @Test
    public void historyListsTheSwitchedDevice() throws Exception {
        deviceRow("床头灯").findViewById(R.id.actionButton).performClick();
        // The switch must reach the node before history is opened, so the record exists.
        waitFor(() -> mesh.byName("床头灯").on);
        titleButton(main, "startButton").performClick(); // the title's history button
        HostEnvironment.advance(0);
        assertTrue(HostEnvironment.topActivity() instanceof HomeRecordActivity);
        ListView records = (ListView) HostEnvironment.topActivity().findViewById(R.id.recordListView);
        // History lists a row with the device's name.
        waitFor(() -> row(records, "床头灯") != null);
    }

    @Test
    public void outletWidgetListsOutletAndItsTapTogglesIt() {
        StandinMesh.Node outlet = mesh.byName("电视座");
        StandinMesh.Node bulb = mesh.byName("床头灯");
        // The row shows first, so the app knows the outlet before the widget is made.
        deviceRow("电视座");
        AppWidgetManager widgets = AppWidgetManager.getInstance(main);
        shadowOf(widgets).createWidgets(HomeWidgetSocketProvider.class, R.layout.home_widget_socket_layout, 1);
        HostEnvironment.advance(0);

        // The launcher's list comes from the widget's service; a tap on a row's switch sends the
        // provider's template intent filled with the row.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(HomeWidgetSocketService.class)
                .onGetViewFactory(new Intent());
        // The factory's RemoteViews are applied into a real view to read the row's name.
        View row = rows.getViewAt(0).apply(main, null);
        assertEquals("电视座", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
        // The item-click broadcast with extra_item 0 stands for a tap on the first row's switch.
        main.sendBroadcast(new Intent("com.meizu.meijia.socket.action.click.item").putExtra("extra_item", 0));
        waitFor(() -> !outlet.on);
        HostEnvironment.advance(3000);
        // The three-second run leaves time for any other command; the bulb must stay off.
        assertFalse(bulb.on);

        // The launcher reloads the rows when the provider says they changed: the row shows the
        // outlet off, and the next tap turns it on again. A tap past the rows does nothing.
        waitFor(() -> {
            // The rows are reloaded on each poll, as the launcher does when told the data changed.
            rows.onDataSetChanged();
            return main.getString(R.string.home_device_closed).contentEquals(((TextView) rows.getViewAt(0)
                    .apply(main, null).findViewById(R.id.stateTextView)).getText());
        });
        main.sendBroadcast(new Intent("com.meizu.meijia.socket.action.click.item").putExtra("extra_item", 1));
        // Row 0 again turns the outlet back on.
        main.sendBroadcast(new Intent("com.meizu.meijia.socket.action.click.item").putExtra("extra_item", 0));
        waitFor(() -> outlet.on);
    }
}
