package com.meizu.router.home;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.meizu.router.lib.base.BaseFragmentActivity;
import com.meizu.router.lib.widget.TitleBarLayout;

import java.lang.reflect.Field;

/** The home screens' gestures that the shared finders do not cover: a touch, the title bar's buttons. */
final class MeshTestSupport {

    private MeshTestSupport() {
    }

    /** A finger down and up on the view. */
    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A button of the screen's title bar (startButton, rightButton, endButton): they have no id. */
    static View titleButton(Activity activity, String name) {
        try {
            Field field = TitleBarLayout.class.getDeclaredField(name);
            field.setAccessible(true);
            return (View) field.get(((BaseFragmentActivity) activity).getTitleBarLayout());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
