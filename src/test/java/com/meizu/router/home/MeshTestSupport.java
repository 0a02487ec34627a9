package com.meizu.router.home;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.meizu.router.lib.base.BaseFragmentActivity;
import com.meizu.router.lib.widget.TitleBarLayout;

import java.lang.reflect.Field;

/** The home screens' gestures that the shared finders do not cover: a touch, a drag, the title bar's buttons. */
final class MeshTestSupport {

    private MeshTestSupport() {
    }

    /** A finger down and up on the view. */
    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A slow drag from the view's middle, dy pixels down (up when negative), that ends without a fling. */
    static void drag(View view, int dy) {
        int y = view.getHeight() / 2 + ViewConfiguration.get(view.getContext()).getScaledTouchSlop() + 1;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, view.getHeight() / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_MOVE, 1, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 1, y + dy, 0));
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
