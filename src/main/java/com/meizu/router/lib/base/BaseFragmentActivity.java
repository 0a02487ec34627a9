/*
 * Hosts one fragment per page. onCreate inflates a layout with a title bar, a hidden bottom
 * container and a fragment container, then fills the container with the fragment that
 * createFragment builds from the launching intent; onNewIntent rebuilds it from each new intent.
 * Lifecycle events go to ActivityWatcher and AppContext, and when autoRegisterEvent is set the
 * activity stays on EventBus from onStart to onStop. Back navigation pops the fragment back stack
 * before finishing. Title-bar backdoor clicks go to a listener that can be switched off.
 */
package com.meizu.router.lib.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;

import com.meizu.router.lib.AppResources;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.widget.ActivityWatcher;
import com.meizu.router.lib.widget.BottomBarView;
import com.meizu.router.lib.widget.TitleBarLayout;

public abstract class BaseFragmentActivity extends FragmentActivity {

    public interface BackdoorListener {
        boolean onBackdoorKey(int clickTimes);
    }

    private TitleBarLayout  titleBarLayout;
    private BottomBarView   bottomBarView;

    private BackdoorListener backdoorListener;
    /**
     * It starts true, so a listener set before any setBackdoorEnabled call reaches the title bar
     * at once.
     */
    private boolean backdoorEnabled = true;

    /**
     * Call this only after onCreate, because getTitleBarLayout returns null until then. The
     * listener is stored even while disabled, so a later setBackdoorEnabled(true) installs it.
     */
    protected final void setBackdoorListener(BackdoorListener listener) {
        backdoorListener = listener;
        getTitleBarLayout().setOnBackdoorListener(backdoorEnabled ? listener : null);
    }

    /** While disabled the title bar gets no listener; the one set is kept for re-enabling. */
    protected final void setBackdoorEnabled(boolean enabled) {
        backdoorEnabled = enabled;
        getTitleBarLayout().setOnBackdoorListener(enabled ? backdoorListener : null);
    }

    /**
     * onStart and onStop each read this flag. Set it before onStart, for example in onCreate, so
     * that registration and unregistration pair up.
     */
    private boolean autoRegisterEvent = false;

    /**
     * Called with the launching intent in onCreate and with each new intent in onNewIntent.
     * Returning null leaves the container as it is.
     */
    protected abstract BaseFragment createFragment(Intent intent);

    /** 设置是否在 onStart/onStop 中自动注册/注销事件 */
    public final void setAutoRegisterEvent(boolean enable) {
        if(Log.enabled) Log.AppLog.debug("BaseFragmentActivity", "setAutoRegisterEvent: enable=" + enable);
        autoRegisterEvent = enable;
    }

    /**
     * LOLLIPOP 及以上用 FINISHAFTERTRANSITION 结束，以播放退出转场动画，否则直接 FINISH
     */
    public final void finishCompat() {
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        super.startActivityFromFragment(fragment, intent, requestCode);
        overridePendingTransition(AppResources.Anim.dock_right_enter, AppResources.Anim.dock_hold);
    }

    /** 始终使用默认配置更新资源 */
    @Override
    public Resources getResources() {
        // Every call builds a default Configuration and applies it to the Resources with the
        // current display metrics. Values such as the font scale therefore come from defaults
        // rather than from user settings.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    public final TitleBarLayout getTitleBarLayout() {
        return titleBarLayout;
    }

    public final TitleBarLayout getTitleBarFrame() { return getTitleBarLayout(); }

    public final void setTitleBarVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden bar gives up its space in the layout.
        titleBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the title bar's back button. */
    public final void setHomeAsUp(boolean enabled) {
        titleBarLayout.setTitleStartButtonVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public final void setBottomBarEnabled(boolean enabled) {
        findViewById(AppResources.Id.bottomContainer).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** Pops the fragment back stack, or closes the page when nothing is left to pop. */
    public void goBack() {
        // The first fragment is added without addToBackStack. With one entry on the stack, a pop
        // returns to that fragment, and the next goBack finds zero entries and closes the page.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            closePage();
        }
    }

    public void back() { goBack(); }

    public void closePage() {
        finishCompat();
    }

    /**
     * These aliases all finish the page directly; unlike back(), none of them pops the back stack
     * first.
     */
    public void close() { closePage(); }
    public void exit() { closePage(); }
    public void finishLogin() { closePage(); }
    public void onRemoteSaved() { closePage(); }
    public void handleRemoteReboot() { closePage(); }

    public void finishAll() {
        ActivityWatcher.getInstance(this).finishAll();
    }

    /** Returns to the main screen, closing every page above it. */
    public void goHome() {
        // CLEAR_TOP finishes the activities above an existing main activity. SINGLE_TOP then hands
        // this intent to that instance through onNewIntent instead of creating a new one.
        startActivity(new Intent().setClassName(this, "com.meizu.router.main.MainActivity")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public final BottomBarView getBottomBar() {
        // 延迟显示
        if(bottomBarView == null) {
            final View bottomContainer = findViewById(AppResources.Id.bottomContainer);
            if(bottomContainer != null) {
                bottomContainer.setVisibility(View.VISIBLE);
                // Shown while a pager measures its pages, the bar's layout request is lost: asked again after.
                bottomContainer.post(new Runnable() {
                    public void run() { bottomContainer.requestLayout(); }
                });
                bottomBarView = (BottomBarView) bottomContainer.findViewById(AppResources.Id.bottomBarFrame);
            }
        }
        return bottomBarView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView on the next line, or the feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.Layout.activity_base_fragment);

        titleBarLayout = (TitleBarLayout) this.findViewById(AppResources.Id.titleBarFrame);
        titleBarLayout.setTitleBackground(64);
        titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBarLayout.applyTitleStyle();
        titleBarLayout.setTitleText(getTitle());

        View bottomContainer = this.findViewById(AppResources.Id.bottomContainer);
        bottomContainer.setVisibility(View.GONE);

        if (savedInstanceState != null) {
            // On recreation the framework restores the fragments itself, so none is created. A
            // null name with INCLUSIVE pops every back-stack entry, leaving only the fragment that
            // was added without one.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(AppResources.Id.fragment_container);
            // Prevents a second fragment from being added on top of one already in the container.
            if (fragment == null) {
                BaseFragment baseFragment = createFragment(getIntent());
                if(baseFragment != null) {
                    fm.beginTransaction().add(AppResources.Id.fragment_container, baseFragment).commit();
                }
            }
        }

        ActivityWatcher.getInstance(this).onActivityCreated(this);
        AppContext.getInstance().onActivityCreated();
    }

    @Override
    protected void onDestroy() {
        AppContext.getInstance().onActivityDestroyed();
        ActivityWatcher.getInstance(this).onActivityDestroyed(this);

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        BaseFragment new_fragment = createFragment(intent);
        if(new_fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(AppResources.Id.fragment_container);
            if (fragment == null) {
                fm.beginTransaction().add(AppResources.Id.fragment_container, new_fragment).commit();
            } else {
                // The replace adds no back-stack entry, so after a new intent goBack cannot return
                // to the old fragment.
                fm.beginTransaction().replace(AppResources.Id.fragment_container, new_fragment).commit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityWatcher.getInstance(this).onActivityResumed(this);
    }

    @Override
    protected void onStart() {
        if(Log.enabled) Log.AppLog.debug("BaseFragmentActivity", "onStart: mAutoRegisterEvent=" + autoRegisterEvent);
        super.onStart();
        AppContext.getInstance().onActivityStarted();
        // Registration comes after super.onStart and unregistration (in onStop) before
        // super.onStop, so events are delivered only between the two.
        if(autoRegisterEvent) {
            EventBus.register(this);
        }
    }

    @Override
    protected void onStop() {
        if(Log.enabled) Log.AppLog.debug("BaseFragmentActivity", "onStop: mAutoRegisterEvent=" + autoRegisterEvent);
        if(autoRegisterEvent) {
            EventBus.unregister(this);
        }
        AppContext.getInstance().onActivityStopped();

        super.onStop();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(AppResources.Anim.dock_right_enter, AppResources.Anim.dock_hold);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(AppResources.Anim.dock_right_enter, AppResources.Anim.dock_hold);
    }
}
