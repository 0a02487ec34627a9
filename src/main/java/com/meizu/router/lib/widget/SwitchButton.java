package com.meizu.router.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch. setCheckedUpdate shows a state reported by the device without calling the
 * checked-change listener, so it does not send that state back.
 */
public class SwitchButton extends Switch {

	private OnCheckedChangeListener listener;

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
		super.setOnCheckedChangeListener(listener);
	}

	public void setCheckedUpdate(boolean checked) {
		super.setOnCheckedChangeListener(null);
		setChecked(checked);
		super.setOnCheckedChangeListener(listener);
	}
}
