/*
 * Binds a list of timers to rows that show the time range, the selected weekdays and either an
 * on/off switch or a selection checkbox. The rows read the shared timers list and a map from timer
 * id to checked state. When any entry in the map is true, every row switches to checkbox mode.
 * Toggling a row's switch flips that timer's enabled flag and posts a HomeSetTimerDataCtrlEvent
 * for the device address.
 */
package com.meizu.router.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.lib.device.HomeTimer;
import com.meizu.router.lib.event.HomeSetTimerDataCtrlEvent;
import com.meizu.router.lib.net.DateUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.widget.ToggleButton;

import java.util.HashMap;
import java.util.List;

public class TimerListAdapter extends BaseAdapter {
    private List<HomeTimer> timers;
    private Context context;
    private String address;
    /**
     * Maps timer id to a checked flag; getView reads it, so it must be set before the list is
     * drawn and must hold an entry for each timer id while any entry is true.
     */
    private HashMap<Integer, Boolean> checkedStates;

    public TimerListAdapter(Context context, String address, List<HomeTimer> timers) {
        this.context = context;
        this.timers = timers;
        this.address = address;
    }

    public void setCheckedStates(HashMap<Integer, Boolean> checkedStates) {
        this.checkedStates = checkedStates;
    }

    @Override
    public int getCount() {
        return timers.size();
    }

    /**
     * Returns the position rather than the timer, so callers must look the timer up in their own
     * list.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Reuses the holder stored in the recycled view's tag, so findViewById runs only when a
        // row is first inflated.
        final ViewHolder van;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_home_device_timer, null);
            van = new ViewHolder();

            van.stateText = (TextView) view.findViewById(R.id.itemStateTextView);
            van.weekText = (TextView) view.findViewById(R.id.itemWeekTextView);
            van.checkBox = (CheckBox) view.findViewById(R.id.itemCheckbox);
            van.switchButton = (ToggleButton) view.findViewById(R.id.itemTimerSwitchButton);
            view.setTag(van);
        } else {
            van = (ViewHolder) view.getTag();
        }

        final HomeTimer timer = timers.get(i);

        // 0xFF marks a time that is not set
        if (timer.getStartTime() != 0xFFL && timer.getEndTime() != 0xFFL) {
            // If both ends are set, show the range. Otherwise show only the end that is set. If
            // neither is set, the text is cleared.
            van.stateText.setText(context.getString(R.string.home_timer_time_section,
                    DateUtil.formatDateTime(this.context, timer.getStartTime()).toString(),
                    DateUtil.formatDateTime(this.context, timer.getEndTime()).toString()));
        } else if (timer.getStartTime() != 0xFFL) {
            van.stateText.setText(context.getString(R.string.home_timer_time_start_value,
                    DateUtil.formatDateTime(this.context, timer.getStartTime()).toString()));
        } else if (timer.getEndTime() != 0xFFL) {
            van.stateText.setText(context.getString(R.string.home_timer_time_end_value,
                    DateUtil.formatDateTime(this.context, timer.getEndTime()).toString()));
        } else {
            van.stateText.setText("");
        }

        // Joins the names of the set bits 0 to 6 with commas and trims the last one; for example,
        // flags 5 give weekNames[0] and weekNames[2]. With no bits set, entry 7 is shown, so the
        // array needs at least eight entries.
        String[] weekNames = context.getResources().getStringArray(R.array.home_timer_weeks);
        StringBuilder weekString = new StringBuilder();
        for (int j = 0; j < 7; j++) {
            int weekMask = (0x1 << j);
            if ((timer.getFlags() & weekMask) != 0) {
                weekString.append(weekNames[j]).append(",");
            }
        }
        if (TextUtils.isEmpty(weekString.toString())) {
            van.weekText.setText(weekNames[7]);
        } else {
            van.weekText.setText(weekString.substring(0, weekString.length() - 1));
        }

        // One true entry puts every row into selection mode, which hides the switch and shows the
        // checkbox.
        if (checkedStates.containsValue(true)) {
            van.switchButton.setVisibility(View.GONE);
            van.checkBox.setVisibility(View.VISIBLE);
            if (checkedStates.get(timer.getId())) {
                van.checkBox.setChecked(true);
            } else {
                van.checkBox.setChecked(false);
            }
        } else {
            van.switchButton.setVisibility(View.VISIBLE);
            van.checkBox.setVisibility(View.INVISIBLE);
        }

        // Dims the texts of disabled timers; the switch callback below repeats the same colour
        // choice.
        if (timer.isEnabled()) {
            van.stateText.setTextColor(context.getResources().getColor(R.color.home_text_color_light_black));
            van.weekText.setTextColor(context.getResources().getColor(R.color.home_text_color_light_black));
        } else {
            van.stateText.setTextColor(context.getResources().getColor(R.color.home_record_time_color));
            van.weekText.setTextColor(context.getResources().getColor(R.color.home_record_time_color));
        }
        van.switchButton.setChecked(timer.isEnabled());
        // A new listener is set on each bind so that a recycled row acts on its current timer. It
        // flips the timer's own enabled flag and posts the timer at once, with no local copy to
        // roll back if the request fails.
        van.switchButton.setOnPerformClickListener(new ToggleButton.OnPerformClickListener() {
            @Override
            public void onPerformClick(boolean checked) {
                if (checked) {
                    van.stateText.setTextColor(context.getResources().getColor(R.color.home_text_color_light_black));
                    van.weekText.setTextColor(context.getResources().getColor(R.color.home_text_color_light_black));
                } else {
                    van.stateText.setTextColor(context.getResources().getColor(R.color.home_record_time_color));
                    van.weekText.setTextColor(context.getResources().getColor(R.color.home_record_time_color));
                }
                timer.setEnabled(!timer.isEnabled());

                EventBus.post(new HomeSetTimerDataCtrlEvent(address, timer));
            }
        });

        return view;
    }

    static class ViewHolder {
        TextView stateText;
        TextView weekText;
        ToggleButton switchButton;
        CheckBox checkBox;
    }
}
