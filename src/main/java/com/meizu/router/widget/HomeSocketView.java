/*
 * Draws a socket as a central power-switch image with eight labelled readings placed on a circle
 * around it, and turns taps on that image into a switch toggle. Each reading key maps to a
 * localized name and a unit-formatted value taken from the base class's device. A tap that starts
 * and ends inside the circular switch area flips the device's switch and posts a
 * TripleTextCtrlEvent with the new value.
 */
package com.meizu.router.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.meizu.meijia.R;
import com.meizu.router.lib.event.TripleTextCtrlEvent;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;

public class HomeSocketView extends HomeDeviceView {

    private static final int[] EMPTY_STATE_SET;
    private static final int[] ENABLED_STATE_SET;
    private static final int[] ENABLED_PRESSED_STATE_SET;

    /**
     * The order fixes where each reading sits: index i is placed at i times ANGLE_STEP around the
     * switch.
     */
    private static final String[] ATTR_KEYS = new String[]{
        "voltage", "light", "temperature", "humidity",
        "current", "power", "switch", "energy"
        };

    /**
     * Declared after ATTR_KEYS because static initializers run in text order and this needs its
     * length; with eight keys the step is 45 degrees.
     */
    private static final double ANGLE_STEP = 2.0 * Math.PI / ATTR_KEYS.length;

    /**
     * Rounds to one decimal and drops a trailing .0. For example, 2.96 becomes 30 tenths and
     * prints "3", while 3.14 becomes 31 tenths and prints "3.1"; the decimal separator follows the
     * default locale.
     */
    private static String formatValue(float value) {
        if (Float.isNaN(value)) {
            return "N/A";
        }
        int intValue = Math.round(value * 10);
        if (intValue % 10 == 0) {
            return Integer.toString(intValue / 10);
        } else {
            return String.format("%.01f", intValue / 10.0f);
        }
    }

    static {
        // State sets for the switch drawable: none while there is no device or it is in mode 0,
        // enabled otherwise, and enabled plus pressed during a press.
        int stateSet = android.R.attr.state_enabled;
        EMPTY_STATE_SET = new int[0];
        ENABLED_STATE_SET = new int[]{ stateSet };
        ENABLED_PRESSED_STATE_SET = new int[]{ stateSet, android.R.attr.state_pressed };
    }

    private Drawable onSwitchDrawable;
    private Drawable offSwitchDrawable;

    private boolean pressed;
    private boolean touchStarted;

    public HomeSocketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeSocketView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Returns the localized label for a reading key, or null for an unknown key, in which case
     * onDraw draws no name line.
     */
    private String getAttrName(String key) {
        String name;
        Resources res = getResources();
        switch (key) {
        case "voltage":
            name = res.getString(R.string.home_attr_name_voltage);
            break;
        case "light":
            name = res.getString(R.string.home_attr_name_light);
            break;
        case "temperature":
            name = res.getString(R.string.home_attr_name_temperature);
            break;
        case "humidity":
            name = res.getString(R.string.home_attr_name_humidity);
            break;
        case "current":
            name = res.getString(R.string.home_attr_name_current);
            break;
        case "power":
            name = res.getString(R.string.home_attr_name_power);
            break;
        case "energy":
            name = res.getString(R.string.home_attr_name_energy);
            break;
        case "switch":
            name = res.getString(R.string.home_attr_name_switch);
            break;
        default:
            Log.HOME.warn("HomeSocketView", "getAttrName: Unknown key=" + key);
            name = null;
            break;
        }
        return name;
    }

    /**
     * Parses the raw text for a key and formats it with a unit string. Empty or null text counts
     * as 0, and text that is not a number makes parseFloat throw.
     */
    private String getAttrDisplay(String key, String value) {
        String display;
        Resources res = getResources();
        switch (key) {
        case "voltage": {
                float v = ((!TextUtils.isEmpty(value)) ? Float.parseFloat(value) : 0);
                display = res.getString(R.string.home_attr_value_voltage, formatValue(v));
                break;
            }
        case "light": {
                float v = ((!TextUtils.isEmpty(value)) ? Float.parseFloat(value) : 0);
                display = res.getString(R.string.home_attr_value_light, formatValue(v));
                break;
            }
        case "temperature": {
                float v = ((!TextUtils.isEmpty(value)) ? Float.parseFloat(value) : 0);
                // Temperature arrives in thousandths of a degree, so 23500 shows as 23.5.
                display = res.getString(R.string.home_attr_value_temperature_c, formatValue(v / 1000));
                break;
            }
        case "humidity": {
                float v = ((!TextUtils.isEmpty(value)) ? Float.parseFloat(value) : 0);
                // Humidity is divided by 1000 and then cut to a whole number, so 45600 shows as
                // 45.
                display = res.getString(R.string.home_attr_value_humidity, formatValue((int) (v / 1000)));
                break;
            }
        case "current": {
                float v = ((!TextUtils.isEmpty(value)) ? Float.parseFloat(value) : 0);
                // Values below 1000 stay in milliamps; from 1000 up they are divided down to amps,
                // so 1500 shows as 1.5.
                if (v < 1000) {
                    display = res.getString(R.string.home_attr_value_current_ma, formatValue(v));
                } else {
                    display = res.getString(R.string.home_attr_value_current_a, formatValue(v / 1000));
                }
                break;
            }
        case "power": {
                float v = ((!TextUtils.isEmpty(value)) ? Float.parseFloat(value) : 0);
                // Only values above 1000 switch to kilowatts, so exactly 1000 still shows in
                // watts.
                if (v > 1000) {
                    display = res.getString(R.string.home_attr_value_power_kw, formatValue(v / 1000));
                } else {
                    display = res.getString(R.string.home_attr_value_power_w, formatValue(v));
                }
                break;
            }
        case "energy": {
                float v = ((!TextUtils.isEmpty(value)) ? Float.parseFloat(value) : 0);
                display = res.getString(R.string.home_attr_value_energy, formatValue(v));
                break;
            }
        case "switch": {
                // Only the text "true", in any letter case, reads as on; anything else, including
                // null, reads as off.
                boolean v = Boolean.parseBoolean(value);
                if (v) {
                    display = res.getString(R.string.home_attr_value_switch_on);
                } else {
                    display = res.getString(R.string.home_attr_value_switch_off);
                }
                break;
            }
        default:
            Log.HOME.warn("HomeSocketView", "getAttrDisplay: Unknown key=" + key + " value=" + value);
            display = null;
            break;
        }
        return display;
    }

    private void initView(Context context) {
    }

    /**
     * Treats the switch as a circle centred in the padded area. A point is inside when its squared
     * distance from the centre times 4 is at most the image's width times height; for a 100 by 100
     * image, a touch 50 px away is the limit (2500 × 4 = 10000). With no device, no point is
     * inside, so no press can start.
     */
    private boolean isInsideSwitch(float x, float y) {
        boolean isIn = false;
        if (device != null) {
            int l = getPaddingLeft();
            int r = getWidth() - getPaddingRight();
            int t = getPaddingTop();
            int b = getHeight() - getPaddingBottom();
            Drawable d = getSwitchDrawable();
            float w = d.getIntrinsicWidth();
            float h = d.getIntrinsicHeight();
            float dx = ((l + r) >> 1) - x;
            float dy = ((t + b) >> 1) - y;
            float sd = dx * dx + dy * dy;
            isIn = (sd * 4) <= (w * h);
        }
        return isIn;
    }

    /**
     * Each image is loaded on first need and reused afterwards; with no device, the off image is
     * used.
     */
    private Drawable getSwitchDrawable() {
        Drawable d;
        if (device != null && device.isSwitchOn()) {
            if (onSwitchDrawable == null) {
                onSwitchDrawable = getResources().getDrawable(R.drawable.home_socket_power_on);
            }
            d = onSwitchDrawable;
        } else {
            if (offSwitchDrawable == null) {
                offSwitchDrawable = getResources().getDrawable(R.drawable.home_socket_power_off);
            }
            d = offSwitchDrawable;
        }
        return d;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int l = getPaddingLeft();
        int r = getWidth() - getPaddingRight();
        int t = getPaddingTop();
        int b = getHeight() - getPaddingBottom();

        int cx = (l + r) >> 1;
        int cy = (t + b) >> 1;

        Drawable drawable = getSwitchDrawable();
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        int left = cx - (w >> 1);
        int top = cy - (h >> 1);

        drawable.setBounds(left, top, left + w, top + h);
        // With no device or mode 0 the switch gets no state; otherwise the pressed flag set by
        // touch handling chooses the pressed look.
        if (device == null || device.getMode() == 0) {
            drawable.setState(EMPTY_STATE_SET);
        } else {
            drawable.setState(pressed ? ENABLED_PRESSED_STATE_SET : ENABLED_STATE_SET);
        }
        drawable.draw(canvas);

        // Attribute labels are laid out on a circle around the switch
        float radius = Math.min(r - l, b - t) * 1.4733f / 4.0f;

        // The radius is min(width, height) of the padded area times 1.4733 / 4, so 400 px gives
        // about 147 px. Each text line gets the full font height, bottom minus top.
        int keyHeight = 0;
        Paint.FontMetricsInt fm = fontMetrics;
        keyHeight = fm.bottom - fm.top;

        int n = ATTR_KEYS.length;
        for (int i = 0; i < n; ++i) {
            String key = ATTR_KEYS[i];
            String name = getAttrName(key);

            int nameHeight = 0;
            float nameWidth = 0;
            if (!TextUtils.isEmpty(name)) {
                nameHeight = keyHeight;
                nameWidth = textPaint.measureText(name);
            }

            // Without a device, every reading is formatted from "0", so the numbers show 0 and the
            // switch reads off.
            String value = getAttrDisplay(key, (device != null ? device.getAttr(key) : "0"));

            int valueHeight = 0;
            float valueWidth = 0;
            if (!TextUtils.isEmpty(value)) {
                valueHeight = keyHeight;
                valueWidth = textPaint.measureText(value);
            }

            // Angle 0 is to the right of the centre. Because the y offset is subtracted, larger
            // angles go counter-clockwise on screen, so index 2 sits straight above.
            double angle = ANGLE_STEP * i;
            float offx = (float) (radius * Math.cos(angle));
            float offy = (float) (radius * Math.sin(angle));

            float rx = cx + offx;
            // ry is the top of the name-and-value block, placed so the block is centred vertically
            // on its point on the circle.
            float ry = cy - offy - (valueHeight + nameHeight) / 2.0f;

            if (!TextUtils.isEmpty(name)) {
                // Subtracting fm.top, which is negative, moves the baseline down so the text's top
                // lands on ry; the value line sits one line height lower.
                canvas.drawText(name, rx - nameWidth / 2.0f, ry - fm.top, textPaint);
            }
            if (!TextUtils.isEmpty(value)) {
                canvas.drawText(value, rx - valueWidth / 2.0f, ry + nameHeight - fm.top, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base View handling always runs first; when the view is disabled, its result is
        // returned and none of the switch logic runs.
        boolean handled = super.onTouchEvent(event);
        if (!isEnabled()) {
            return handled;
        }
        float x = event.getX();
        float y = event.getY();
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A press only counts if it begins inside the switch circle, but a down elsewhere is
            // still consumed.
            touchStarted = isInsideSwitch(x, y);
            pressed = touchStarted;
            if (pressed) {
                invalidate();
            }
            handled = true;
            break;
        case MotionEvent.ACTION_UP:
            // A completed tap flips the stored switch state at once and posts the new value, as
            // the text "true" or "false", for the device's first address.
            if (touchStarted) {
                if (pressed) {
                    boolean powerOn = !device.isSwitchOn();
                    if (Log.DEBUG) Log.HOME.debug("HomeSocketView", "onTouchEvent: setAttr key="+getAttrName("switch")+" value="+powerOn);
                    device.setSwitchOn(powerOn);
                    EventBus.post(new TripleTextCtrlEvent(device.getFirstAddress(), "switch", String.valueOf(powerOn)));
                }
            }
        // ACTION_UP has no break and falls through here, so both the end and the cancel of a
        // gesture redraw a pressed switch and clear the touch state.
        case MotionEvent.ACTION_CANCEL:
            if (pressed) {
                invalidate();
            }
            pressed = false;
            touchStarted = false;
            handled = true;
            break;
        case MotionEvent.ACTION_MOVE:
            // While dragging, pressed follows whether the finger is inside the circle. Lifting
            // outside it does not toggle the switch, and moving back in rearms the tap.
            if (touchStarted && pressed != isInsideSwitch(x, y)) {
                pressed = !pressed;
                invalidate();
            }
            handled = true;
            break;
        default:
            // Any other action, such as an extra pointer, is reported as unhandled even if the
            // base class handled it.
            return false;
        }
        return handled;
    }
}
