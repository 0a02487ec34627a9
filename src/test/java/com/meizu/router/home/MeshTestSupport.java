package com.meizu.router.home;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.meizu.router.host.HostEnvironment;
import com.meizu.router.lib.base.BaseFragmentActivity;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.main.MainActivity;
import com.meizu.router.main.WelcomeActivity;

import java.lang.reflect.Field;

import static com.meizu.router.host.HostEnvironment.waitFor;

/** The app's start against the stand-in mesh nodes, and its title bar's buttons. */
final class MeshTestSupport {

    private MeshTestSupport() {
    }

    /** Opens the app from its launcher and waits for the main screen, whose first tab is Home. */
    static MainActivity openApp() {
        HostEnvironment.launch(WelcomeActivity.class);
        waitFor(() -> HostEnvironment.topActivity() instanceof MainActivity);
        return (MainActivity) HostEnvironment.topActivity();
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
