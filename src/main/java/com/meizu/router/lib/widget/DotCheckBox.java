/*
 * Adds a custom dot drawable state to a check box, kept separate from its checked state. setDot
 * stores the flag and refreshes the drawable state only when the flag actually changes. A
 * state-list drawable can then pick a different image while mzszStateDot is present.
 */
package com.meizu.router.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.meizu.router.lib.AppResources;
import com.meizu.router.lib.net.Log;

public class DotCheckBox extends CheckBox {

    private boolean dotChecked;
    private static final int[] DOT_STATE_SET = {AppResources.Attrs.mzszStateDot};

    public DotCheckBox(Context context) {
        super(context);
    }

    public DotCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDot() {
        return dotChecked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asking for one extra slot leaves room for the merged dot state. Without it,
        // mergeDrawableStates would have no free entry to write into.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isDot()) {
            mergeDrawableStates(drawableState, DOT_STATE_SET);
        }
        return drawableState;
    }

    public void setDot(boolean dot) {
        if (dotChecked != dot) {
            if (Log.DEBUG) {
                Log.LOGGER.d("DotCheckBox", "setDot: old=" + dotChecked + " new=" + dot);
            }
            dotChecked = dot;
            refreshDrawableState();
        }
    }

}
