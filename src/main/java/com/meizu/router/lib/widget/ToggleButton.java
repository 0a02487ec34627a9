package com.meizu.router.lib.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home screens' name for the app's one switch widget, SwitchButton. Besides the
 * checked-change listener it reports a user's tap through OnPerformClickListener, which a
 * programmatic setChecked never fires.
 */
public class ToggleButton extends SwitchButton {

    public interface OnPerformClickListener {
        void onPerformClick(boolean checked);
    }

    private OnPerformClickListener performClickListener;

    public ToggleButton(Context context) {
        super(context);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPerformClickListener(OnPerformClickListener listener) {
        performClickListener = listener;
    }

    /** Toggles, then tells the perform-click listener the new state. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (performClickListener != null) {
            performClickListener.onPerformClick(isChecked());
        }
        return handled;
    }

    /** Sets the state at once, with no animation. */
    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
    }
}
