/*
 * Connects two NumberSelectors, inflated into an MTimePicker, to the picker: hour runs 0 to 23 and
 * minute 0 to 59. Scroll-state callbacks show a column's row view while its selector is dragged or
 * flinging, and hide it when idle. A minute wraparound carries into the hour selector. Each
 * selector's value change first dismisses the soft keyboard, then sends a selection accessibility
 * event and passes getHourValue and getMinuteValue to the listener. Hour and minute round-trip
 * through SavedState, and restoring goes through the public setters, so a restored value that
 * differs reaches the listener.
 */
package com.meizu.router.lib.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.meizu.router.lib.AppResources;

import java.util.Calendar;
import java.util.Locale;

/**
 * Drives the hour and minute NumberSelectors inflated into the owning MTimePicker and reports their
 * values as a 24-hour hour plus minute.
 */
public class TimePickerDelegate extends MTimePicker.BaseTimePickerDelegate {
    private Calendar calendar;
    private boolean enabled = true;
    private final View rootView;
    /**
     * Index 0 is the hour column's row view and index 1 the minute column's, matching the scroll
     * listeners below.
     */
    private View[] rowViews = new View[2];
    private final NumberSelector hourPicker;
    private final EditText hourInput;
    private final NumberSelector minutePicker;
    private final EditText minuteInput;
    /**
     * Records the mode last passed to set24HourView; hour conversion checks is24HourView() instead
     * of this field.
     */
    private boolean is24HourMode;
    /**
     * Read and written only inside the 12-hour branches.
     */
    private boolean isPm;


    public TimePickerDelegate(final MTimePicker picker, final Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(picker, context);
        // attachToRoot is true, so the selectors become children of picker and are looked up
        // through picker afterwards.
        View layout = LayoutInflater.from(this.context).inflate(AppResources.layout.m_timerpicker, this.picker, true);
        this.rootView = layout;

        rowViews[0] = picker.findViewById(AppResources.id.leftRowView);
        rowViews[1] = picker.findViewById(AppResources.id.rightRowView);

        //hour picker
        this.hourPicker = (NumberSelector) picker.findViewById(AppResources.id.hourPicker);

        this.hourPicker.setOnScrollListener(new NumberSelector.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberSelector numberPicker, int i) {
                // The row view is visible only while this column is moving, which marks which
                // selector is active.
                switch (i) {
                    case 0: // idle
                        rowViews[0].setVisibility(View.INVISIBLE);
                        break;
                    case 1: // touch scroll
                    case 2: // fling
                        rowViews[0].setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });

        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        // The two-digit formatter pads single digits, so 7 is shown as "07".
        hourPicker.setFormatter(NumberSelector.getTwoDigitFormatter());
        hourPicker.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal, int newVal) {
                // The keyboard is dismissed before notifying, so a field being edited loses focus
                // once the value moves.
                hideKeyboard();
                if(!is24HourView()){
                    if((oldVal == 11 && newVal == 12) || (oldVal == 12 && newVal == 11)){
                        isPm = !isPm;
                    }
                }
                onTimeChanged();
            }
        });
        this.hourInput = (EditText) hourPicker.findViewById(AppResources.id.np__numberpicker_input);
        // 6 is EditorInfo.IME_ACTION_DONE.
        hourInput.setImeOptions(6);

        //minute picker
        this.minutePicker = (NumberSelector) this.picker.findViewById(AppResources.id.minutePicker);
        this.minutePicker.setOnScrollListener(new NumberSelector.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberSelector numberPicker, int i) {
                switch (i) {
                    case 0: // idle
                        rowViews[1].setVisibility(View.INVISIBLE);
                        break;
                    case 1: // touch scroll
                    case 2: // fling
                        rowViews[1].setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(NumberSelector.getTwoDigitFormatter());
        minutePicker.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal, int newVal) {
                hideKeyboard();
                int minValue = minutePicker.getMinValue();
                int maxValue = minutePicker.getMaxValue();
                // Carry forward: going from 59 to 0 at hour 9 moves the hour to 10; at hour 23 the
                // hour stays put.
                if(oldVal == maxValue && newVal == minValue){
                    if(hourPicker.getValue() < hourPicker.getMaxValue()) {
                        int i = hourPicker.getValue() + 1;
                        hourPicker.setValue(i);
                    }
                }else if(oldVal == minValue && newVal == maxValue){
                    if(hourPicker.getValue() > hourPicker.getMinValue()) {
                        int i = hourPicker.getValue() - 1;
                        hourPicker.setValue(i);
                    }else {
                        // A 0 -> 59 wrap at the lowest hour leaves the hour as it is, and the
                        // listener is still told about that step.
                        onTimeChanged();
                        return;
                    }
                }
                // The listener is told only after any carry, so it sees the adjusted hour together
                // with the new minute.
                onTimeChanged();
            }
        });
        this.minuteInput = (EditText)this.minutePicker.findViewById(AppResources.id.np__numberpicker_input);
        minuteInput.setImeOptions(6);
        if(!isEnabledState()) {
            setEnabledState(false);
        }
        // Only the AUTO setting is raised to YES; a value the app set explicitly is kept.
        if(this.picker.getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
            this.picker.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Does nothing when the hour already equals getHourValue(), so no event fires. The notify flag
     * lets set24HourView reapply the hour silently.
     */
    private void setHourInternal(int hour, boolean notifyTimeChanged) {
        if(hour != getHourValue()) {
            if(!is24HourView()) {
                if(hour >= 12) {
                    isPm = false;
                    if(hour > 12) {
                        hour -= 12;
                    }
                } else {
                    isPm = true;
                    if(hour == 0) {
                        hour = 12;
                    }
                }
            }
            this.hourPicker.setValue(hour);
            if(notifyTimeChanged) {
                onTimeChanged();
            }
        }
    }

    private void hideKeyboard() {
        // "input_method" is Context.INPUT_METHOD_SERVICE. Only the field the input method
        // currently serves is cleared, and the keyboard is hidden through the picker's window
        // token.
        InputMethodManager imm = (InputMethodManager) context.getSystemService("input_method");
        if(imm != null) {
            if(imm.isActive(this.hourInput)) {
                this.hourInput.clearFocus();
                imm.hideSoftInputFromWindow(picker.getWindowToken(), 0);
            } else if(imm.isActive(this.minuteInput)) {
                this.minuteInput.clearFocus();
                imm.hideSoftInputFromWindow(picker.getWindowToken(), 0);
            }
        }

    }

    private void notifyAccessibilityChanged() {
        if(is24HourView()) {

        }

        // 4 is AccessibilityEvent.TYPE_VIEW_SELECTED.
        picker.sendAccessibilityEvent(4);
    }

    private void onTimeChanged() {
        // The accessibility event is sent even when no listener is set.
        picker.sendAccessibilityEvent(4);

        // The listener is stored by setOnTimeChangedListener in the inherited field.
        if(listener != null) {
            listener.onTimeChanged(picker, getHourValue(), getMinuteValue());
        }

    }

    private void updateImeOptions() {
        if(is24HourView()) {
            // 6 is IME_ACTION_DONE and 5 is IME_ACTION_NEXT, so in 12-hour view the minute field's
            // action key moves on to the next field.
            this.minuteInput.setImeOptions(6);

        } else {
            this.minuteInput.setImeOptions(5);
        }

    }

    @Override
    public int getHourValue() {
        // In 24-hour view the selector value, 0 to 23, is returned unchanged.
        int currentHour = this.hourPicker.getValue();
        if(!is24HourView()) {
            if(isPm) {
                currentHour = currentHour % 12;
            } else {
                currentHour = currentHour % 12 + 12;
            }
        }
        return currentHour;
    }

    @Override
    public Parcelable saveState(Parcelable superState) {
        // Stores the reported hour and minute, which restoreState feeds back through the setters.
        return new TimePickerDelegate.SavedState(superState, this.getHourValue(), this.getMinuteValue());
    }

    @Override
    public void setHourValue(int hour) {
        this.setHourInternal(hour, true);
    }

    @Override
    public void applyConfiguration(Configuration newConfig) {
        this.setLocale(newConfig.locale);
    }

    @Override
    public void setOnTimeChangedListener(MTimePicker.OnTimeChangedListener onTimeChangedListener) {
        listener = onTimeChangedListener;
    }

    @Override
    public void setLocale(Locale locale) {
        super.setLocale(locale);
        // Each locale change replaces the Calendar with one built for that locale.
        calendar = Calendar.getInstance(locale);
    }

    @Override
    public void set24HourView(boolean is24HourView) {
        if(is24HourMode != is24HourView) {
            // The hour is read before the mode flips, so setHourInternal can re-encode it for the
            // new mode without notifying the listener.
            int hour = this.getHourValue();
            is24HourMode = is24HourView;
            setHourInternal(hour, false);
            updateImeOptions();
            notifyAccessibilityChanged();
        }
    }

    @Override
    public String getHourString() {
        return hourPicker.getValueString();
    }

    @Override
    public void setMinuteValue(int minute) {
        if(minute != this.getMinuteValue()) {
            // An unchanged minute neither moves the selector nor notifies the listener.
            minutePicker.setValue(minute);
            onTimeChanged();
        }
    }

    @Override
    public void restoreState(Parcelable state) {
        // The state must be the SavedState built by saveState, or the cast throws
        // ClassCastException. The hour is restored before the minute, and each setter notifies
        // only on a change, so this can produce zero, one or two listener calls.
        TimePickerDelegate.SavedState ss = (TimePickerDelegate.SavedState) state;
        setHourValue(ss.getHour());
        setMinuteValue(ss.getMinute());
    }

    @Override
    public void setEnabledState(boolean enable) {
        // Both selectors are toggled together, and the flag is kept so isEnabledState reports the
        // last value applied.
        this.minutePicker.setEnabled(enable);
        this.hourPicker.setEnabled(enable);
        enabled = enable;
    }

    @Override
    public int getMinuteValue() {
        return minutePicker.getValue();
    }

    @Override
    public void setIs24HourView(boolean _24Hour) {
        set24HourView(_24Hour);
    }

    @Override
    public String getMinuteString() {
        return minutePicker.getValueString();
    }

    @Override
    public boolean isEnabledState() {
        return enabled;
    }

    @Override
    public int getBaselineValue() {
        // The hour selector's baseline serves as the whole picker's baseline for text alignment.
        return hourPicker.getBaseline();
    }

    public boolean is24HourView() {
        return true;
    }

    /**
     * Carries the hour and minute across a save and restore, after the superclass view state.
     */
    private static class SavedState extends View.BaseSavedState {
        private final int hour;
        private final int minute;
        /**
         * Parcelable needs this static CREATOR to rebuild instances. The untyped overrides forward
         * to the typed helpers.
         */
        public static final Creator<SavedState> CREATOR = new Creator() {
            public TimePickerDelegate.SavedState createSavedState(Parcel in) {
                return new TimePickerDelegate.SavedState(in);
            }

            public TimePickerDelegate.SavedState[] newSavedStateArray(int size) {
                return new TimePickerDelegate.SavedState[size];
            }

            @Override
            public Object createFromParcel(Parcel in) {
                return createSavedState(in);
            }

            @Override
            public Object[] newArray(int size) {
                return newSavedStateArray(size);
            }
        };

        private SavedState(Parcelable superState, int hour, int minute) {
            super(superState);
            this.hour = hour;
            this.minute = minute;
        }

        private SavedState(Parcel in) {
            super(in);
            // Fields are read in the same order writeToParcel writes them, hour then minute;
            // changing one order without the other swaps the values.
            this.hour = in.readInt();
            this.minute = in.readInt();
        }

        public int getHour() {
            return this.hour;
        }

        public int getMinute() {
            return this.minute;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.hour);
            dest.writeInt(this.minute);
        }
    }
}
