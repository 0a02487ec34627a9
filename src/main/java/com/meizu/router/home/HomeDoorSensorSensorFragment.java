/*
 * Edits a door-sensor scene's trigger and active hours. onCreate reads the scene from the
 * arguments and makes sure it has a timer. The radio group writes the chosen door state into the
 * scene, and the two time labels open a picker that writes milliseconds into that timer.
 * refreshTimes redraws both labels from the timer after each pick, and the confirm button only
 * pops the back stack, because every change has already gone into the scene object.
 */
package com.meizu.router.home;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeTimer;
import com.meizu.router.lib.device.Scene;
import com.meizu.router.lib.net.DateUtil;
import com.meizu.router.lib.widget.TitleBarLayout;

import java.util.Calendar;

/**
 * Door-sensor scene step that picks the door state that triggers the scene (Scene.getSensorState,
 * set with setColor) and the hours it works in (the scene's timer; 255 means no time, as the setup
 * command sends it).
 */
public class HomeDoorSensorSensorFragment extends BaseFragment {

    /**
     * The scene taken from the arguments; every change on this page is made to this object.
     */
    private Scene scene;
    /**
     * The same object the scene holds, so setting its start or end time changes the scene's timer.
     */
    private HomeTimer timer;
    private TextView startTimerText;
    private TextView endTimerText;

    /**
     * The scene is edited in place, so the page that opened this one sees the changes on return.
     */
    public static HomeDoorSensorSensorFragment newInstance(Scene scene) {
        HomeDoorSensorSensorFragment fragment = new HomeDoorSensorSensorFragment();
        Bundle args = new Bundle();
        args.putParcelable("scene", scene);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        scene = getArguments().getParcelable("scene");
        timer = scene.getTimer();
        // A scene without a timer gets one with both ends at 255, which the labels show as no
        // time. It is attached to the scene at once so that later picks are kept with it.
        if (timer == null) {
            timer = new HomeTimer(0);
            timer.setStartTime(255L);
            timer.setEndTime(255L);
            scene.setTimer(timer);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_door_sensor_sensor, container, false);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        RadioButton openRadioButton = (RadioButton) view.findViewById(R.id.openRadioButton);
        RadioButton closeRadioButton = (RadioButton) view.findViewById(R.id.closeRadioButton);
        openRadioButton.setText(getString(R.string.home_door_sensor_value, getString(R.string.util_common_open)));
        closeRadioButton.setText(getString(R.string.home_door_sensor_value, getString(R.string.util_common_close)));
        // -1 (no trigger yet) leaves both unchecked.
        openRadioButton.setChecked(scene.getSensorState() == 1);
        closeRadioButton.setChecked(scene.getSensorState() == 0);
        RadioGroup sensorRadioGroup = (RadioGroup) view.findViewById(R.id.sensorRadioGroup);
        sensorRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any pick marks the scene active. The value stored is the same one getSensorState
                // is compared against above, 1 for open and 0 for close.
                scene.setActive(true);
                scene.setColor(checkedId == R.id.openRadioButton ? 1 : 0);
            }
        });

        startTimerText = (TextView) view.findViewById(R.id.startTimerTextView);
        endTimerText = (TextView) view.findViewById(R.id.endTimerTextView);
        startTimerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(true);
            }
        });
        endTimerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(false);
            }
        });
        // Draws the labels once here; after that, only onTimeSet redraws them.
        refreshTimes();
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleBarLayout titleBar = getTitleBar();
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitleBackground(192);
        titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBar.setTitleText(getString(R.string.home_door_sensor_trigger_title));
        titleBar.setTitleEndButtonText(getString(R.string.util_confirm));
        titleBar.setTitleEndButtonOnClickListener(onConfirmClickListener);
        titleBar.setTitleEndButtonVisibility(View.VISIBLE);
    }

    /**
     * Back to the scene page, which reads the trigger again on resume.
     */
    View.OnClickListener onConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing needs saving here, because the radio group and the picker have already
            // written into the scene.
            getFragmentManager().popBackStack();
        }
    };

    /**
     * Opens at the time already set, or now. The picked time is today's at that hour and minute;
     * only the hour and minute are sent.
     */
    private void showTimePicker(final boolean start) {
        final Calendar calendar = Calendar.getInstance();
        long time = start ? timer.getStartTime() : timer.getEndTime();
        // With 255 the calendar stays at now, so the picker opens at the current hour and minute.
        if (time != 255L) {
            calendar.setTimeInMillis(time);
        }
        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only the hour and minute change; the date, seconds and milliseconds come from
                // the calendar. For example, if the start was stored at 08:30 on some day and
                // 22:15 is picked, the new value is 22:15 on that same day with the old seconds.
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                if (start) {
                    timer.setStartTime(calendar.getTimeInMillis());
                } else {
                    timer.setEndTime(calendar.getTimeInMillis());
                }
                refreshTimes();
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    private void refreshTimes() {
        // Uses the text views, so it must run only after onViewCreated has set them.
        startTimerText.setText(getString(R.string.home_door_sensor_start_time, timeText(timer.getStartTime())));
        endTimerText.setText(getString(R.string.home_door_sensor_end_time, timeText(timer.getEndTime())));
    }

    private CharSequence timeText(long time) {
        // 255 shows the no-time text; any other value is formatted as a date and time from
        // milliseconds.
        return time == 255L ? getString(R.string.home_door_sensor_time_none) : DateUtil.formatDateTime(getActivity(), time);
    }
}
