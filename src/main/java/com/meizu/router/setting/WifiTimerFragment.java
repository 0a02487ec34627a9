/*
 * Lets the user edit a router's scheduled Wi-Fi on and off times. It loads the device's schedule
 * through RouterClient, shows start and end times, seven weekday boxes and an enable switch, and
 * sends the edited schedule back when Save is tapped. The shared HomeTimer holds the edits: its
 * start and end millis carry the hour and minute, and bits 0 to 6 of its flags carry the checked
 * days. onCreate must read the arguments before onViewCreated runs. onViewCreated writes default
 * times into that timer and then starts the load, whose result overwrites the times, the days and
 * the switch.
 */
package com.meizu.router.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.HomeTimer;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.net.DateUtil;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.SwitchButton;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.lib.wifi.RouterClient;
import com.meizu.router.lib.wifi.model.SmartWifiSchedule;

import java.util.Calendar;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class WifiTimerFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Working copy of the schedule, read from the arguments in onCreate. Every view update and the
     * save request read it, so it must be set before onViewCreated writes default times into it.
     */
    private HomeTimer timer;
    private Button saveButton;
    /**
     * Set by newInstance, and rebuilt from the "router" argument in onCreate when the field is
     * empty. Only its device id is used, for the load and the save.
     */
    private RouterDevice device;
    /**
     * Seven day boxes. Index i matches bit i of the timer flags and character i of the schedule's
     * repeat string.
     */
    private CompoundButton[] weekCheckBoxes;
    private TextView startTitleView;
    private TextView startTimeView;
    private TextView endTitleView;
    private TextView endTimeView;
    private SwitchButton enableSwitch;
    /**
     * Starts from the "timer_start" argument and is replaced by the loaded schedule's enabled
     * flag.
     */
    private boolean timerEnabled;
    private Dialog timePickerDialog;
    /**
     * Mirrors the switch through onCheckedChanged, and is the enabled value sent on save instead
     * of timerEnabled.
     */
    private Boolean switchChecked = false;
    /**
     * Holds a schedule from the load result; each entry in the list overwrites it.
     */
    private SmartWifiSchedule remoteTimer;
    private Dialog loadingDialog = null;
    private Subscription loadSubscription;

    /**
     * Shared by the start and end rows; the id of the clicked row decides which time the picker
     * edits.
     */
    private View.OnClickListener timeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showTimePicker(v.getId());
        }
    };

    /**
     * The device is stored in a field, and with the timer and the enabled flag in the Bundle,
     * under the keys read in onCreate.
     */
    public static WifiTimerFragment newInstance(HomeDevice.DeviceSnapshot device,
                                                HomeTimer timer, boolean isEnabled) {
        WifiTimerFragment f = new WifiTimerFragment();
        f.device = (RouterDevice) HomeDevice.fromSnapshot(device);
        Bundle b = new Bundle();
        b.putParcelable("timer", new HomeTimer(timer));
        b.putBoolean("timer_start",isEnabled);
        b.putParcelable("router", device);
        f.setArguments(b);
        return f;
    }

    /**
     * Pushes the timer onto the screen: the day boxes from the flag bits, then both time rows as
     * formatted by DateUtil. With flags 5 (binary 101), boxes 0 and 2 are checked and the rest
     * cleared. CompoundButton fires its listener only when the state changes, so setting a box to
     * the state it already has does not re-enter saveWeekFlags.
     */
    private void updateViews(HomeTimer timer) {
        int flags = timer.getFlags();
        if (Log.enabled){
            Log.logger.debug("WifiTimerFragment","flags" + flags);
        }

        // Bit i of the flags belongs to the checkbox at index i
        for (int i = 0; i < 7; i++) {
            weekCheckBoxes[i].setChecked((1 << i & flags) != 0);
        }

        startTitleView.setText(R.string.home_timer_time_start);
        startTimeView.setText(DateUtil.formatDateTime(getContext(), timer.getStartTime()));

        endTitleView.setText(R.string.home_timer_time_end);
        endTimeView.setText(DateUtil.formatDateTime(getContext(), timer.getEndTime()));
    }

    /**
     * Copies the box states into bits 0 to 6 of the timer flags and keeps any higher bits as they
     * were. For example, flags 128 with boxes 1 and 3 checked become 128 + 2 + 8 = 138. It then
     * redraws from the new flags.
     */
    private void saveWeekFlags(HomeTimer timer) {
        int flags = timer.getFlags();
        for (int i = 0; i < 7; i++) {
            int f = 1 << i;

            if (weekCheckBoxes[i].isChecked()) {
                flags |= f;
            } else {
                flags &= ~f;
            }
        }

        timer.setFlags(flags);
        updateViews(timer);
    }

    /**
     * Opens the time picker at the start time for the timerStart row, and at the end time for any
     * other id.
     */
    private void showTimePicker(int viewId) {
        final int id = viewId;
        Calendar calendar = Calendar.getInstance();
        if (id == R.id.timerStart){
            calendar.setTimeInMillis(timer.getStartTime());
        }else {
            calendar.setTimeInMillis(timer.getEndTime());
        }

        // Final reference so the listener can change it. Because it starts from the stored millis,
        // only the hour, minute and second change and the date stays.
        final Calendar mCalendar = calendar;
        timePickerDialog = DialogUtil.showTimePickerDialog(getContext(), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                new DialogUtil.TimeSetListener() {
                    @Override
                    public void onTimeSet(String[] time) {

                        // The picked time arrives as strings, the hour at index 0 and the minute
                        // at index 1. Seconds are set to zero; milliseconds keep the value they
                        // had.
                        mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                        mCalendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                        mCalendar.set(Calendar.SECOND,0);

                        if (id == R.id.timerStart){
                            timer.setStartTime(mCalendar.getTimeInMillis());
                        }else {
                            timer.setEndTime(mCalendar.getTimeInMillis());
                        }

                        if (Log.enabled){
                            Log.logger.debug("WifiTimerFragment",time[0] + ":" + time[1]);
                        }
                        // The listener closes the dialog itself, then the row text is redrawn with
                        // the new time.
                        DialogUtil.dismissDialog(timePickerDialog);
                        updateViews(timer);
                    }
                });
    }

    /**
     * Fetches the router's schedules and applies them on the main thread, because the callback
     * touches views. The loading dialog shown by onViewCreated is closed on both success and
     * error. A null list leaves the defaults in place. The subscription is kept so onDestroyView
     * can cancel it.
     */
    public void loadTimerSettings() {
        loadSubscription = RouterClient.getInstance().getSmartWifiSchedules(device.getDeviceId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<SmartWifiSchedule>>() {
                    @Override
                    public void call(List<SmartWifiSchedule> schedules) {
                        DialogUtil.dismissDialog(loadingDialog);
                        if (schedules != null){
                            // Each entry overwrites the timer, the switch and the boxes, so with
                            // several schedules the last one is what stays on screen.
                            for (SmartWifiSchedule sc :schedules){
                                remoteTimer = sc;
                                timerEnabled = remoteTimer.enabled;

                                // One Calendar serves both times, so start and end fall on today's
                                // date with only the hour and minute taken from the schedule. For
                                // example, openHour 7 and closeHour 23 give 07:00 and 23:00 today.
                                Calendar mCalendar = Calendar.getInstance();
                                mCalendar.set(Calendar.HOUR_OF_DAY, remoteTimer.openHour);
                                mCalendar.set(Calendar.MINUTE, remoteTimer.openMinute);
                                mCalendar.set(Calendar.SECOND,0);
                                timer.setStartTime(mCalendar.getTimeInMillis());


                                mCalendar.set(Calendar.HOUR_OF_DAY, remoteTimer.closeHour);
                                mCalendar.set(Calendar.MINUTE, remoteTimer.closeMinute);
                                mCalendar.set(Calendar.SECOND,0);
                                timer.setEndTime(mCalendar.getTimeInMillis());

                                // Setting the switch runs onCheckedChanged, which copies the
                                // loaded state into switchChecked for the next save.
                                if (timerEnabled){
                                    enableSwitch.setChecked(true);
                                }else {
                                    enableSwitch.setChecked(false);
                                }

                                // Character j of repeat checks box j when it is '1' and clears it
                                // otherwise, so "1000001" checks Sunday and Saturday. Each box
                                // that changes state also runs saveWeekFlags through its listener.
                                char[] cArray = remoteTimer.repeat.toCharArray();
                                int cValue = 0;
                                for (int j = 0; j < cArray.length; j++) {
                                    cValue = j;
                                    weekCheckBoxes[cValue].setChecked("1".equals(String.valueOf(cArray[j])));
                                }
                                // Writes the box states into the flags and redraws, which also
                                // covers the case where no box changed and so no listener ran.
                                saveWeekFlags(timer);
                                DialogUtil.dismissDialog(loadingDialog);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogUtil.dismissDialog(loadingDialog);
                        ToastUtil.showError(getContext(), getString(R.string.util_loading_failure));
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_device_surf_timer, container, false);
    }

    /**
     * Binds the views, sets default times and listeners, and syncs the switch. It then shows the
     * loading dialog and starts the load that replaces those defaults.
     */
    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);

        saveButton = (Button) view.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this);


        // Index 0 is Sunday, followed by Monday to Saturday
        weekCheckBoxes = new CompoundButton[7];
        weekCheckBoxes[0] = (CompoundButton) view.findViewById(R.id.smartHomeTimerWeek7);
        weekCheckBoxes[1] = (CompoundButton) view.findViewById(R.id.smartHomeTimerWeek1);
        weekCheckBoxes[2] = (CompoundButton) view.findViewById(R.id.smartHomeTimerWeek2);
        weekCheckBoxes[3] = (CompoundButton) view.findViewById(R.id.smartHomeTimerWeek3);
        weekCheckBoxes[4] = (CompoundButton) view.findViewById(R.id.smartHomeTimerWeek4);
        weekCheckBoxes[5] = (CompoundButton) view.findViewById(R.id.smartHomeTimerWeek5);
        weekCheckBoxes[6] = (CompoundButton) view.findViewById(R.id.smartHomeTimerWeek6);

        // Defaults shown until the load returns: start at 07:00 and end at 01:00, both today.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, 7);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND,0);
        timer.setStartTime(mCalendar.getTimeInMillis());

        mCalendar.set(Calendar.HOUR_OF_DAY, 1);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        timer.setEndTime(mCalendar.getTimeInMillis());

        // A change to any box rebuilds the flags from all seven boxes at once.
        for (CompoundButton btn : weekCheckBoxes) {
            btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    saveWeekFlags(timer);
                    updateViews(timer);
                }
            });
        }

        View timerStart = view.findViewById(R.id.timerStart);
        timerStart.setOnClickListener(timeClickListener);
        // Both rows use the same item layout, so the title and time views are looked up inside
        // each row.
        startTitleView = (TextView) timerStart.findViewById(R.id.listItemTopTextView);
        startTimeView = (TextView) timerStart.findViewById(R.id.listItemBottomTextView);

        View timerEnd = view.findViewById(R.id.timerEnd);
        timerEnd.setOnClickListener(timeClickListener);
        endTitleView = (TextView) timerEnd.findViewById(R.id.listItemTopTextView);
        endTimeView = (TextView) timerEnd.findViewById(R.id.listItemBottomTextView);

        enableSwitch = (SwitchButton) view.findViewById(R.id.timerSwitchButton);
        // The listener is attached before the switch is set, so switchChecked takes its starting
        // state from timerEnabled.
        enableSwitch.setOnCheckedChangeListener(this);

        if (timerEnabled){
            enableSwitch.setChecked(true);
        }else {
            enableSwitch.setChecked(false);
        }

        // The dialog must exist before loadTimerSettings runs, because its callbacks dismiss
        // whatever loadingDialog holds.
        showLoadingDialog(R.string.device_detail_loading);
        loadTimerSettings();
    }

    /**
     * Stores the new dialog in loadingDialog in place of any earlier reference; the load and save
     * callbacks close the one stored there.
     */
    public void showLoadingDialog(int idString){
        loadingDialog = DialogUtil.showProgressDialog(getContext(),getString(idString),false);
    }

    /**
     * Reads the arguments written by newInstance. It runs before onViewCreated, which needs timer
     * to be set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        timerEnabled = getArguments().getBoolean("timer_start");
        timer = (HomeTimer) getArguments().getParcelable("timer");
        // A fragment recreated by the system gets a fresh instance without this field, so the
        // device is rebuilt from the parcelled snapshot.
        if (device == null) {
            device = (RouterDevice) HomeDevice.fromSnapshot((HomeDevice.DeviceSnapshot) getArguments().get("router"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        TitleBarLayout titleBar = getTitleBar();
        titleBar.setTitleBackground(64);
        titleBar.setTitleText(getString(R.string.common_setting_wifi_timer));
        titleBar.setTitleEndButtonVisibility(View.GONE);
        // Redraws from the timer every time the page starts, so times and days show before the
        // load result arrives.
        updateViews(timer);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            // The load's result would have closed it, as when a recreated page is let go at once.
            DialogUtil.dismissDialog(loadingDialog);
        }
        super.onDestroyView();
    }

    /**
     * Only records the switch position; nothing is sent until Save is tapped.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean b) {
        if (Log.enabled){
            Log.logger.debug("WifiTimerFragment","b=" + b);
        }
        switchChecked = b;
    }

    /**
     * Handles only the save button. It shows a progress dialog and builds a SmartWifiSchedule from
     * the start and end hour and minute, a repeat string and switchChecked. It then sends it and
     * shows a toast: success or failure from the result, or failure on error.
     */
    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            if (Log.enabled){
                Log.logger.debug("WifiTimerFragment","mTimerEdit" + timer);
            }

            showLoadingDialog(R.string.device_detail_setting);

            Calendar mCalendarStart = Calendar.getInstance();
            mCalendarStart.setTimeInMillis(timer.getStartTime());

            Calendar mCalendarEnd = Calendar.getInstance();
            mCalendarEnd.setTimeInMillis(timer.getEndTime());

            // Drop the leading bit and reverse, so the day at index 0 comes first
            String str = Integer.toBinaryString(timer.getFlags());
            // For flags 131 (binary 10000011) the string goes from 10000011 to 0000011, then
            // reversed to 1100000, which marks Sunday and Monday.
            str = str.substring(1,str.length());
            StringBuffer sBuffer = new StringBuffer(str);
            SmartWifiSchedule smartWifiSchedule = new SmartWifiSchedule(mCalendarStart.get(Calendar.HOUR_OF_DAY),
                    mCalendarStart.get(Calendar.MINUTE),mCalendarEnd.get(Calendar.HOUR_OF_DAY),
                    mCalendarEnd.get(Calendar.MINUTE),sBuffer.reverse().toString(),switchChecked);

            RouterClient.getInstance().setSmartWifiSchedule(device.getDeviceId(),smartWifiSchedule)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean isSuccess) {

                    // Both callbacks dismiss the dialog before showing their toast.
                    DialogUtil.dismissDialog(loadingDialog);
                    if (isSuccess){
                        ToastUtil.showSuccess(getContext(),R.string.util_set_success);
                    }else {
                        ToastUtil.showError(getContext(),R.string.util_set_failure);
                    }
                }
            }, new Action1<Throwable>() {

                @Override
                public void call(Throwable throwable) {
                    DialogUtil.dismissDialog(loadingDialog);
                    ToastUtil.showError(getContext(),R.string.util_set_failure);
                }
            });
        }
    }
}
