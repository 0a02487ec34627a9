/*
 * Shows an editor for one device timer, letting the user pick the weekdays, a start time and an
 * end time, then posts the edited timer for saving. onCreate copies the passed-in timerData into
 * editTimer, and every control writes only to editTimer. updateViews redraws the weekday boxes and
 * the two radio-button labels from that copy. The save button posts a HomeSetTimerDataCtrlEvent
 * and shows a progress dialog. onEventMainThread receives the HomeErrorEvent reply: on one code it
 * copies editTimer back into timerData and leaves the screen, and on another it shows a failure
 * toast.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeTimer;
import com.meizu.router.lib.event.HomeErrorEvent;
import com.meizu.router.lib.event.HomeSetTimerDataCtrlEvent;
import com.meizu.router.lib.net.DateUtil;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.HexUtil;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.PickerView;
import com.meizu.router.lib.widget.TitleBarLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeTimerSettingFragment extends BaseFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Device address taken from the arguments and passed with every save request.
     */
    private String address;
    /**
     * The timer handed in by the caller, left unchanged until a save succeeds, when
     * onEventMainThread copies editTimer's fields into it.
     */
    private HomeTimer timerData;
    /**
     * Working copy built in onCreate; every picker, checkbox and clear action changes only this
     * object.
     */
    private HomeTimer editTimer;
    /**
     * Index i matches bit i of the timer's flags; initView puts the Week7 view at index 0 and
     * Week1 to Week6 at indexes 1 to 6.
     */
    private CompoundButton[] weekCheckBoxes;
    private RadioButton startTimeRadioButton;
    private RadioButton endTimeRadioButton;
    private View startTimerPanel;
    private View endTimerPanel;
    private PickerView startHourPicker;
    private PickerView startMinutePicker;
    private PickerView endHourPicker;
    private PickerView endMinutePicker;
    private TextView startTimerText;
    private TextView endTimerText;
    private Dialog progressDialog = null;

    /**
     * Stores both values in the arguments Bundle under the keys that onCreate reads back, so the
     * fragment can be rebuilt from its arguments alone.
     */
    public static HomeTimerSettingFragment newInstance(HomeTimer timerData, String address) {
        HomeTimerSettingFragment fragment = new HomeTimerSettingFragment();
        Bundle args = new Bundle();
        args.putString("address", address);
        args.putParcelable("device_timer_data", timerData);
        fragment.setArguments(args);
        return fragment;
    }

    private void refresh() {
        updateViews(editTimer);
    }

    /**
     * Sets each weekday box from its flag bit, and builds each radio label from a title string and
     * either the formatted time or a "not set" text when the time holds 0xFF. For example, flags 3
     * check the boxes at indexes 0 and 1.
     */
    private void updateViews(HomeTimer timerData) {
        int flag = timerData.getFlags();
        for (int bit = 0; bit < 7; bit++) {
            weekCheckBoxes[bit].setChecked((flag & (1 << bit)) != 0);
        }

        if (timerData.getStartTime() != 0xFFL) {
            startTimeRadioButton.setText(HexUtil.buildStyledText(getActivity(),
                    R.string.home_device_timer_setting,
                    R.color.list_item_text_color_top,
                    getString(R.string.home_timer_time_start),
                    DateUtil.formatDateTime(this.getActivity(), timerData.getStartTime()).toString(),
                    getResources().getDimension(R.dimen.font_normaler)));
        } else {
            startTimeRadioButton.setText(HexUtil.buildStyledText(getActivity(),
                    R.string.home_device_timer_setting,
                    R.color.list_item_text_color_top,
                    getString(R.string.home_timer_time_start),
                    getString(R.string.home_device_timer_not_setting),
                    getResources().getDimension(R.dimen.font_normaler)));
        }

        if (timerData.getEndTime() != 0xFFL) {
            endTimeRadioButton.setText(HexUtil.buildStyledText(getActivity(),
                    R.string.home_device_timer_setting,
                    R.color.list_item_text_color_top,
                    getString(R.string.home_timer_time_end),
                    DateUtil.formatDateTime(this.getActivity(), timerData.getEndTime()).toString(),
                    getResources().getDimension(R.dimen.font_normaler)));
        } else {
            endTimeRadioButton.setText(HexUtil.buildStyledText(getActivity(),
                    R.string.home_device_timer_setting,
                    R.color.list_item_text_color_top,
                    getString(R.string.home_timer_time_end),
                    getString(R.string.home_device_timer_not_setting),
                    getResources().getDimension(R.dimen.font_normaler)));
        }
    }

    /**
     * Rebuilds the flags from the checkbox states and then redraws the views; only bits 0 to 6 are
     * changed and any higher bits are kept. For example, flags 0x81 with boxes 0 and 2 checked
     * become 0x85.
     */
    private void syncWeeks(HomeTimer timerData) {
        int flag = timerData.getFlags();
        for (int bit = 0; bit < 7; bit++) {
            int m = 1 << bit;
            if (weekCheckBoxes[bit].isChecked())
                flag |= m;
            else
                flag &= ~m;
        }
        timerData.setFlags(flag);
        updateViews(timerData);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_timer_setting, container, false);
    }

    /**
     * Reads editTimer, so it must run after onCreate has built it; it finds the views, fills the
     * pickers and attaches all listeners.
     */
    @Override
    public void initView(View v) {
        super.initView(v);

        // This screen saves through the title-bar button, so the bottom bar is hidden.
        getBottomBar().setVisibility(View.GONE);

        weekCheckBoxes = new CompoundButton[7];
        weekCheckBoxes[0] = (CompoundButton) v.findViewById(R.id.smartHomeTimerWeek7);
        weekCheckBoxes[1] = (CompoundButton) v.findViewById(R.id.smartHomeTimerWeek1);
        weekCheckBoxes[2] = (CompoundButton) v.findViewById(R.id.smartHomeTimerWeek2);
        weekCheckBoxes[3] = (CompoundButton) v.findViewById(R.id.smartHomeTimerWeek3);
        weekCheckBoxes[4] = (CompoundButton) v.findViewById(R.id.smartHomeTimerWeek4);
        weekCheckBoxes[5] = (CompoundButton) v.findViewById(R.id.smartHomeTimerWeek5);
        weekCheckBoxes[6] = (CompoundButton) v.findViewById(R.id.smartHomeTimerWeek6);
        // Any weekday toggle writes the new set of boxes into editTimer's flags right away.
        for (CompoundButton cb : weekCheckBoxes) {
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    syncWeeks(editTimer);
                    updateViews(editTimer);
                }
            });
        }

        // 开始时间
        startTimerText = (TextView) v.findViewById(R.id.startTimerTextView);
        // Both texts are clear actions; onClick resets the matching time to 0xFF.
        startTimerText.setOnClickListener(this);
        // 结束时间
        endTimerText = (TextView) v.findViewById(R.id.endTimerTextView);
        endTimerText.setOnClickListener(this);

        startTimerPanel = v.findViewById(R.id.startTimerInclude);
        endTimerPanel = v.findViewById(R.id.endTimerInclude);

        // 开始时间picker
        startHourPicker = (PickerView) startTimerPanel.findViewById(R.id.hourPickerView);
        startMinutePicker = (PickerView) startTimerPanel.findViewById(R.id.minutePickerView);
        // 结束时间picker
        endHourPicker = (PickerView) endTimerPanel.findViewById(R.id.hourEndPickerView);
        endMinutePicker = (PickerView) endTimerPanel.findViewById(R.id.minuteEndPickerView);

        // Hours are "00" to "23" and minutes "00" to "59", so list position i holds value i, which
        // lets preselect pass an hour or minute straight in as a picker index.
        final List<String> hourList = new ArrayList<>();
        List<String> minuteList = new ArrayList<>();

        // Each array holds the last hour and minute strings for one end, so the listeners can
        // rebuild the full time when only one picker changes.
        final String[] startTimeStrs = new String[2];
        final String[] endTimeStrs = new String[2];

        String pre = String.valueOf(0);
        for (int i = 0; i < 24; i++) {
            hourList.add(i < 10 ? pre + i : String.valueOf(i));
        }
        for (int i = 0; i < 60; i++) {
            minuteList.add(i < 10 ? pre + i : String.valueOf(i));
        }

        // Selections replace only hour, minute and second, so the date and milliseconds stay at
        // the stored time; an unset 0xFF value starts these calendars 255 ms after the epoch.
        final Calendar startCalendar = Calendar.getInstance();
        final Calendar endCalendar = Calendar.getInstance();

        startCalendar.setTimeInMillis(editTimer.getStartTime());
        endCalendar.setTimeInMillis(editTimer.getEndTime());

        startHourPicker.setData(hourList);
        startMinutePicker.setData(minuteList);
        endHourPicker.setData(hourList);
        endMinutePicker.setData(minuteList);

        // If a time is unset, its pickers preselect the current time. editTimer stays at 0xFF
        // until a picker reports a selection.
        preselect(startHourPicker, startMinutePicker, editTimer.getStartTime());
        preselect(endHourPicker, endMinutePicker, editTimer.getEndTime());

        // Picking an hour combines it with the minute picker's current value, stores the result as
        // the start time and shows the start clear text in place of the end one.
        startHourPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String hour) {
                startTimerText.setVisibility(View.VISIBLE);
                endTimerText.setVisibility(View.GONE);

                startTimeStrs[0] = hour;
                startTimeStrs[1] = startMinutePicker.getSelected();

                startCalendar.set(Calendar.HOUR_OF_DAY, DensityUtil.parseInt(startTimeStrs[0]));
                startCalendar.set(Calendar.MINUTE, DensityUtil.parseInt(startTimeStrs[1]));
                startCalendar.set(Calendar.SECOND, 0);
                editTimer.setStartTime(startCalendar.getTimeInMillis());
                updateViews(editTimer);
            }
        });
        // The end-time twin of the start hour listener; it reads the end minute picker and shows
        // the end clear text.
        endHourPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String hour) {
                startTimerText.setVisibility(View.GONE);
                endTimerText.setVisibility(View.VISIBLE);

                endTimeStrs[0] = hour;
                endTimeStrs[1] = endMinutePicker.getSelected();

                endCalendar.set(Calendar.HOUR_OF_DAY, DensityUtil.parseInt(endTimeStrs[0]));
                endCalendar.set(Calendar.MINUTE, DensityUtil.parseInt(endTimeStrs[1]));
                endCalendar.set(Calendar.SECOND, 0);
                editTimer.setEndTime(endCalendar.getTimeInMillis());
                updateViews(editTimer);
            }
        });
        // Picking a minute reads the hour picker, so either picker alone produces a complete start
        // time.
        startMinutePicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String minute) {
                startTimerText.setVisibility(View.VISIBLE);
                endTimerText.setVisibility(View.GONE);

                startTimeStrs[1] = minute;
                startTimeStrs[0] = startHourPicker.getSelected();

                startCalendar.set(Calendar.HOUR_OF_DAY, DensityUtil.parseInt(startTimeStrs[0]));
                startCalendar.set(Calendar.MINUTE, DensityUtil.parseInt(startTimeStrs[1]));
                startCalendar.set(Calendar.SECOND, 0);
                editTimer.setStartTime(startCalendar.getTimeInMillis());
                updateViews(editTimer);
            }
        });
        endMinutePicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String minute) {
                startTimerText.setVisibility(View.GONE);
                endTimerText.setVisibility(View.VISIBLE);

                endTimeStrs[1] = minute;
                endTimeStrs[0] = endHourPicker.getSelected();

                endCalendar.set(Calendar.HOUR_OF_DAY, DensityUtil.parseInt(endTimeStrs[0]));
                endCalendar.set(Calendar.MINUTE, DensityUtil.parseInt(endTimeStrs[1]));
                endCalendar.set(Calendar.SECOND, 0);
                editTimer.setEndTime(endCalendar.getTimeInMillis());
                updateViews(editTimer);
            }
        });

        startTimeRadioButton = (RadioButton) v.findViewById(R.id.startTimerRadioButton);
        endTimeRadioButton = (RadioButton) v.findViewById(R.id.endTimerRadioButton);
        RadioGroup timerRadioGroup = (RadioGroup) v.findViewById(R.id.timerRadioGroup);
        // Looks up the checked button and reads its tag; the value is not used afterwards.
        timerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                checkedId = group.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) getActivity().findViewById(checkedId);
                String tag = (String) radioButton.getTag();
            }
        });
        // Taps on the radio buttons go to onClick, which opens and closes the picker panels.
        startTimeRadioButton.setOnClickListener(this);
        endTimeRadioButton.setOnClickListener(this);
    }

    /**
     * Keeps the dialog in a field so onEventMainThread can dismiss it; each call replaces the
     * stored reference.
     */
    public void showProgressDialog(int id) {
        progressDialog = DialogUtil.createProgressDialog(getActivity(), getString(id), false, true);
    }

    /**
     * Copies each field of the argument timer into a new HomeTimer with the same id, so that a
     * cancelled edit leaves timerData untouched.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        address = getArguments().getString("address");
        timerData = getArguments().getParcelable("device_timer_data");

        editTimer = new HomeTimer(timerData.getId());
        editTimer.setFlags(timerData.getFlags());
        editTimer.setEnabled(timerData.isEnabled());
        editTimer.setStartTime(timerData.getStartTime());
        editTimer.setEndTime(timerData.getEndTime());
        editTimer.setActive(timerData.isActive());
    }

    /**
     * Sets up the title bar with a save button each time the fragment resumes, then redraws from
     * editTimer so the views match the working copy.
     */
    @Override
    public void onResume() {
        super.onResume();
        TitleBarLayout titleBar = this.getTitleBar();
        if (titleBar != null) {
            titleBar.setTitleBackground(0xC0);
            titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
            titleBar.setTitleText(this.getString(R.string.home_device_timer_setting_title));
            titleBar.setTitleEndButtonVisibility(View.VISIBLE);
            titleBar.setTitleEndButtonDrawable(this.getResources().getDrawable(R.drawable.icon_save));
            titleBar.setTitleEndButtonTextColor(this.getResources().getColor(R.color.window_background_color_dark_blue));
            titleBar.setTitleEndButtonText(this.getString(R.string.util_save));
            titleBar.setTitleEndButtonOnClickListener(saveClickListener);
        }

        refresh();
    }

    /**
     * Refuses to save when both times hold 0xFF and shows a hint instead. Otherwise it posts the
     * edited copy with the device address and waits for the HomeErrorEvent reply while the
     * progress dialog is showing.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (editTimer.getStartTime() == 0xFFL && editTimer.getEndTime() == 0xFFL) {
                ToastUtil.show(getActivity(), R.string.home_device_timer_save_tips);
            } else {
                showProgressDialog(R.string.device_detail_setting);
                EventBus.post(new HomeSetTimerDataCtrlEvent(address, editTimer));
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Copies the switch state into editTimer's enabled flag; the value is sent only when the timer
     * is saved.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (Log.DEBUG) {
            Log.logger.debug("HomeTimerSettingFragment", "b=" + b);
        }
        editTimer.setEnabled(b);
    }

    /**
     * The two clear texts reset a time to 0xFF. Each radio button hides the other panel and
     * toggles its own, and shows its clear text only while its time is set.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.startTimerTextView:
                editTimer.setStartTime(0xFFL);
                updateViews(editTimer);
                break;
            case R.id.endTimerTextView:
                editTimer.setEndTime(0xFFL);
                updateViews(editTimer);
                break;
            case R.id.startTimerRadioButton:
                if (editTimer.getStartTime() != 0xFFL) {
                    startTimerText.setVisibility(View.VISIBLE);
                    endTimerText.setVisibility(View.GONE);
                } else {
                    startTimerText.setVisibility(View.GONE);
                    endTimerText.setVisibility(View.GONE);
                }
                endTimerPanel.setVisibility(View.GONE);
                if (startTimerPanel.getVisibility() == View.VISIBLE) {
                    startTimerPanel.setVisibility(View.GONE);
                } else {
                    startTimerPanel.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.endTimerRadioButton:
                if (editTimer.getEndTime() != 0xFFL) {
                    startTimerText.setVisibility(View.GONE);
                    endTimerText.setVisibility(View.VISIBLE);
                } else {
                    startTimerText.setVisibility(View.GONE);
                    endTimerText.setVisibility(View.GONE);
                }
                startTimerPanel.setVisibility(View.GONE);
                if (endTimerPanel.getVisibility() == View.VISIBLE) {
                    endTimerPanel.setVisibility(View.GONE);
                } else {
                    endTimerPanel.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Dismisses any progress dialog first, whatever the code. One code copies all five edited
     * fields into timerData so the caller's object reflects the save, then pops the back stack.
     * The other code shows a failure toast and keeps the editor open for another try.
     */
    public void onEventMainThread(HomeErrorEvent event) {
        if (Log.DEBUG) {
            Log.logger.debug("HomeTimerSettingFragment", "onEventMainThread: " + event);
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        switch (event.code) {
            case 352658702:
                timerData.setActive(editTimer.isActive());
                timerData.setEndTime(editTimer.getEndTime());
                timerData.setStartTime(editTimer.getStartTime());
                timerData.setEnabled(editTimer.isEnabled());
                timerData.setFlags(editTimer.getFlags());
                getFragmentManager().popBackStack();
                break;
            case 352658703:
                ToastUtil.show(getActivity(), R.string.device_failure_to_set_device);
                break;
            default:
                break;
        }
    }

    /** Selects the time's hour and minute, or the current time's while the time is unset (0xFF). */
    private static void preselect(PickerView hourPicker, PickerView minutePicker, long time) {
        Calendar calendar = Calendar.getInstance();
        if (time != 0xFFL) {
            calendar.setTimeInMillis(time);
        }
        // The calendar value is used as a list index, which works because index i holds the
        // two-digit text for i.
        hourPicker.setSelected(calendar.get(Calendar.HOUR_OF_DAY));
        minutePicker.setSelected(calendar.get(Calendar.MINUTE));
    }
}
