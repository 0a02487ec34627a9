/*
 * Base activity that removes the window title and reports its lifecycle to two trackers: create,
 * resume and destroy go to ActivityWatcher, and create, start, stop and destroy go to AppContext.
 * It also plays a slide-in transition each time it starts another activity.
 */
package com.meizu.router.lib.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.meizu.router.lib.AppResources;
import com.meizu.router.lib.widget.ActivityWatcher;

public class BaseActivity extends Activity {

    /**
     * LOLLIPOP 及以上用 FINISHAFTERTRANSITION 结束，以播放退出转场动画，否则直接 FINISH
     */
    public final void finishCompat() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    public void close() { finishCompat(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before any content is set. Subclasses that call
        // setContentView after super.onCreate therefore still get a window with no title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ActivityWatcher.getInstance(this).onActivityCreated(this);
        AppContext.getInstance().onActivityCreated();
    }

    @Override
    protected void onDestroy() {
        // The trackers are told in the reverse of the onCreate order, and before super.onDestroy,
        // so both remove this activity while the framework teardown has not yet run.
        AppContext.getInstance().onActivityDestroyed();
        ActivityWatcher.getInstance(this).onActivityDestroyed(this);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityWatcher.getInstance(this).onActivityResumed(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppContext.getInstance().onActivityStarted();
    }

    @Override
    protected void onStop() {
        // AppContext hears of the stop before the framework's onStop runs, the reverse of onStart,
        // where it is told afterwards.
        AppContext.getInstance().onActivityStopped();

        super.onStop();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // overridePendingTransition has to follow the start call to apply to it. The new page
        // enters with dock_right_enter while this page holds still with dock_hold.
        overridePendingTransition(AppResources.Anim.dock_right_enter, AppResources.Anim.dock_hold);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(AppResources.Anim.dock_right_enter, AppResources.Anim.dock_hold);
    }
}
