/*
 * Time picker view that hands nearly all of its work to a delegate built in each constructor from
 * the same context, attributes and style, so getters, setters, enabled state, configuration
 * changes and saved state all pass through that one object. The view itself handles only two
 * one-pixel divider lines, placed around the middle row of the hour wheel on each layout pass, and
 * a minute count-down built on getHour, getMinute, setHour and setMinute. Nested types declare the
 * delegate contract, a base delegate that holds the picker, context, locale and callbacks, and the
 * listener and validation callback interfaces.
 */
package com.meizu.router.lib.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.meizu.router.lib.AppResources;

import java.util.Locale;

public class MTimePicker extends LinearLayout {
	/**
	 * Final and set in every constructor, so each method can call it without a null check.
	 */
	private final TimePickerDelegate delegate;

	public MTimePicker(Context context) {
		super(context);

		delegate = new com.meizu.router.lib.widget.TimePickerDelegate(this, context, null, 0, 0);
	}

	public MTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		delegate = new com.meizu.router.lib.widget.TimePickerDelegate(this, context, attrs, 0, 0);
	}

	public MTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		delegate = new com.meizu.router.lib.widget.TimePickerDelegate(this, context, attrs, defStyleAttr, 0);
	}
	
	public void set24HourView(boolean is24HourView) {
		delegate.set24HourView(is24HourView);
	}

	@Override
	public int getBaseline() {
		// The baseline comes from the delegate rather than from LinearLayout's own measurement.
		return delegate.getBaselineValue();
	}

	@Deprecated
	public Integer getCurrentHour() {
		return delegate.getHourValue();
	}

	public String getCurrentHourString() {
		return delegate.getHourString();
	}

	@Deprecated
	public Integer getCurrentMinute() {
		return delegate.getMinuteValue();
	}

	public String getCurrentMinuteString() {
		return delegate.getMinuteString();
	}

	public int getHour() {
		return delegate.getHourValue();
	}
	
	public int getMinute() {
		return delegate.getMinuteValue();
	}

	@Override
	public boolean isEnabled() {
		return delegate.isEnabledState();
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		delegate.applyConfiguration(newConfig);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int width = getWidth();
		int height = getHeight();
		int left = getLeft();
		int right = getRight();
		// Place the two divider lines around the centre item of the wheel
		int electorWheelHeight = (int) (height / ((NumberSelector) findViewById(AppResources.id.hourPicker)).getElectorWheeItemCount() * 1.05);
		// Example: height 300 and 5 wheel items give 300 / 5 = 60, times 1.05 is 63, so the top
		// line sits at 150 - 31 = 119 and the bottom line at 119 + 1 + 63 = 183.
		int topLineTop = height / 2 - electorWheelHeight / 2;
		int bottomLineTop = topLineTop + 1 + electorWheelHeight;
		// Both line views must exist in the inflated layout, as must the hourPicker selector used
		// above.
		View topLineView = this.findViewById(AppResources.Ids.line1);
		View bottomLineView = this.findViewById(AppResources.Ids.line2);
		topLineView.layout(0, topLineTop, width, topLineTop + 1);
		bottomLineView.layout(0, bottomLineTop, width, bottomLineTop + 1);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The state must be a BaseSavedState; super gets the wrapped inner state first, then the
		// delegate reads the whole object.
		BaseSavedState ss = (BaseSavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		delegate.restoreState(ss);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		// The delegate wraps the superclass state, and onRestoreInstanceState unwraps it in the
		// matching order.
		return delegate.saveState(superState);
	}

	@Deprecated
	public void setCurrentHour(Integer currentHour) {
		this.setHour(currentHour);
	}

	@Deprecated
	public void setCurrentMinute(Integer currentMinute) {
		delegate.setMinuteValue(currentMinute);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The view's own flag is set before the delegate updates its enabled state.
		delegate.setEnabledState(enabled);
	}

	public void setHour(int hour) {
		delegate.setHourValue(hour);
	}
	
	public void setIs24HourView(Boolean is24HourView) {
		// A null Boolean is ignored and the current hour mode stays as it is.
		if (is24HourView != null) {
			delegate.setIs24HourView(is24HourView);
		}
	}

	public void setMinute(int minute) {
		delegate.setMinuteValue(minute);
	}

	/**
	 * Steps the time one minute down, borrowing from the hour: 1:00 becomes 0:59. At 0:00 it
	 * wraps to 23:59 only when wrap is true.
	 */
	public void countDownMinute(boolean wrap) {
		// Works in total minutes since midnight so the hour borrow needs no special case: 10:00
		// gives 599, which becomes 9:59.
		int minutes = getHour() * 60 + getMinute() - 1;
		if (minutes < 0) {
			if (!wrap) {
				return;
			}
			minutes = 24 * 60 - 1;
		}
		setHour(minutes / 60);
		setMinute(minutes % 60);
	}

	public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
		delegate.setOnTimeChangedListener(onTimeChangedListener);
	}

	public void setValidationCallback(ValidationCallback callback) {
		delegate.setValidationCallback(callback);
	}

	/**
	 * Holds the state common to delegates; subclasses supply the rest of the TimePickerDelegate
	 * methods.
	 */
	static abstract class BaseTimePickerDelegate implements TimePickerDelegate {
		protected Context context;
		protected Locale locale;
		protected MTimePicker picker;
		protected OnTimeChangedListener listener;
		protected ValidationCallback callback;

		public BaseTimePickerDelegate(MTimePicker delegator, Context context) {
			this.picker = delegator;
			this.context = context;

			// The locale field starts null, so this first call always stores the default locale.
			setLocale(Locale.getDefault());
		}

		@Override
		public void setValidationCallback(ValidationCallback callback) {
			this.callback = callback;
		}

		public void setLocale(Locale locale) {
			// An equal locale leaves the field untouched.
			if (!locale.equals(this.locale)) {
				this.locale = locale;
			}
		}

	}

	/**
	 * Declares no methods; setValidationCallback only stores the instance on the delegate.
	 */
	public interface ValidationCallback {
	}

	/**
	 * The contract MTimePicker forwards to; each public picker method maps onto one of these
	 * calls.
	 */
	interface TimePickerDelegate {
		int getHourValue();

		Parcelable saveState(Parcelable superState);

		void setHourValue(int hour);

		void applyConfiguration(Configuration newConfig);

		void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener);

		void setValidationCallback(ValidationCallback callback);

		void setIs24HourView(boolean is24HourView);

		String getHourString();

		void setMinuteValue(int minute);

		void restoreState(Parcelable state);

		void setEnabledState(boolean enabled);

		int getMinuteValue();

		void set24HourView(boolean is24HourView);

		String getMinuteString();

		boolean isEnabledState();

		int getBaselineValue();
	}

	public interface OnTimeChangedListener {
		/**
		 * Receives the picker along with the hour of day and the minute.
		 */
		void onTimeChanged(MTimePicker view, int hourOfDay, int minute);
	}

}
