/*
 * Main screen with a bottom tab bar. Picking a bar item runs onItemChanged, which calls switchTab
 * to hide the current fragment and add or show the next one in one fragment transaction; each
 * fragment is created once and then reused. The market entry has no fragment and only opens a web
 * page in another app. onCreate builds the bar, may show an ongoing notification, checks for an
 * app update and connects the service manager; onDestroy disconnects the manager and cancels the
 * notification. onResume asks to turn Bluetooth on when the saved connection type is empty or
 * "ble", and onActivityResult stores "wifi" if the user declines.
 */
package com.meizu.router.main;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meizu.meijia.R;
import com.meizu.router.event.UpdateInfoEvent;
import com.meizu.router.home.HomeFragment;
import com.meizu.router.lib.base.AppContext;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;
import com.meizu.router.lib.transport.ConnectionListener;
import com.meizu.router.lib.event.EmptyCtrlEvent2;
import com.meizu.router.lib.event.EmptyStopEvent;
import com.meizu.router.lib.event.HomeRoundMicModelEvent;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.BottomBarView;
import com.meizu.router.update.UpdateInfo;
import com.meizu.router.update.UpdateManager;
import com.meizu.router.user.UserMainFragment2;

public class MainActivity extends BaseFragmentActivity implements BottomBarView.OnItemChangeListener {

    /**
     * Fetched from MainApp in initServiceManager; it stays null when no manager is returned, and
     * both initServiceManager and releaseServiceManager check for that.
     */
    private ConnectionListener serviceManager;

    /**
     * When this is null, onResume never asks to enable Bluetooth.
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Kept in a field so the dialog's own input listener can dismiss it after a valid entry.
     */
    private Dialog networkPasswordDialog;

    /**
     * Request code that onActivityResult matches to the Bluetooth enable request started in
     * onResume.
     */
    private static final int REQ_CODE_ENABLE_BT = 808;

    private BottomBarView tabBar;
    private BottomBarView.TabBuilder tabBuilder;

    /**
     * One bottom-bar entry. A null tabClass marks an entry without a fragment, and its tagName is
     * then null too.
     */
    private static class TabItem {
        public TabItem(Class tabClass, int titleRes, int iconRes, View.OnClickListener listener) {
            this.tabClass = tabClass;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.clickListener = listener;
        }

        /**
         * Also used as the fragment manager tag, which is how switchTab finds fragments restored
         * by the fragment manager.
         */
        public String tagName() {
            return tabClass == null ? null : tabClass.getSimpleName();
        }

        final Class tabClass;
        final int titleRes;
        final int iconRes;
        final View.OnClickListener clickListener;

        /**
         * Set lazily by switchTab, either from a restored fragment or from a new instance, and
         * reused on later switches.
         */
        BaseFragment fragment;
    }

    /**
     * Null until the first switchTab, which uses that to run its one-time restore-and-hide pass.
     */
    private TabItem currentTab;
    /**
     * The listeners must be declared above tabs, because instance initializers run in text order;
     * otherwise tabs would capture null listeners.
     */
    private View.OnClickListener homeTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getBottomBar().setCurrentItem(indexOfFragment(HomeFragment.class));
        }
    };
    /**
     * Opens the shop page in whatever app handles it. With no such app, the exception is only
     * printed and the screen stays as it is.
     */
    private View.OnClickListener marketTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mall.example/"));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener userTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getBottomBar().setCurrentItem(indexOfFragment(UserMainFragment2.class));
        }
    };

    /**
     * Order matters: the EmptyStopEvent handler reads bar view 2 as the user tab. The user icon is
     * chosen once, from the login state when the activity is constructed, and EmptyStopEvent
     * refreshes it later.
     */
    private final TabItem[] tabs = {
            new TabItem(HomeFragment.class, R.string.main_tab_home, R.drawable.tab_item_home, homeTabListener),
            new TabItem(null, R.string.main_tab_market, R.drawable.tab_item_market, marketTabListener),
            new TabItem(UserMainFragment2.class, R.string.main_tab_user, Preferences.getInstance().isLoggedIn() ? R.drawable.tab_item_user : R.drawable.tab_item_user_not_log, userTabListener),
    };

    //根据fragment类型返回对应下标
    private int indexOfFragment(Class<? extends BaseFragment> clazz) {
        // Compares class identity, so HomeFragment.class gives 0 and UserMainFragment2.class gives
        // 2; a class not in tabs throws.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i].tabClass == clazz) {
                return i;
            }
        }
        throw new RuntimeException("indexOfFragment: Unable to find " + clazz);
    }

    /**
     * Returns the transaction passed in or a newly begun one, or null when tabId is already the
     * current tab and none was passed; the caller commits it.
     */
    private FragmentTransaction switchTab(String tabId, FragmentTransaction transaction) {
        TabItem nextTab = null;
        for (TabItem tab : tabs) {
            if (TextUtils.equals(tabId, tab.tagName())) {
                nextTab = tab;
            }
        }
        if (nextTab == null) {
            throw new IllegalStateException("No tab known for tag " + tabId);
        }
        if (currentTab != nextTab) {
            if (transaction == null) {
                transaction = getSupportFragmentManager().beginTransaction();
            }

            // After the first switch only the outgoing fragment needs hiding, because every other
            // fragment was hidden when it was left.
            if (currentTab != null) {
                if (currentTab.fragment != null) {
                    transaction.hide(currentTab.fragment);
                }
            } else {
                // Before any switch, pick up fragments the fragment manager restored and hide all
                // but the next one.
                for (TabItem tab : tabs) {
                    if (tab.fragment == null && tab.tagName() != null) {
                        tab.fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tab.tagName());
                    }
                    if (tab != nextTab && tab.fragment != null) {
                        transaction.hide(tab.fragment);
                    }
                }
            }

            // On the first visit the fragment is created without arguments and added under its
            // tag, so a later restore can find it by that tag; later visits only show it.
            if (nextTab.fragment == null) {
                nextTab.fragment = (BaseFragment) BaseFragment.instantiate(this, nextTab.tabClass.getName(), null);
                transaction.add(R.id.fragment_container, nextTab.fragment, nextTab.tagName());
            } else {
                transaction.show(nextTab.fragment);
            }
            currentTab = nextTab;
        }
        return transaction;
    }

    /**
     * Returns no fragment; this activity's content comes from switchTab instead.
     */
    @Override
    protected BaseFragment createFragment(Intent intent) {
            return null;

    }

    @Override
    public void onItemChanged(int postionNew) {
        // switchTab returns null when the item is already current, and then there is nothing to
        // commit.
        FragmentTransaction transaction = switchTab(tabs[postionNew].tagName(), null);
        if(null != transaction) transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Declining the Bluetooth request stores "wifi" as the connection type. onResume asks only
        // for an empty or "ble" type, so it stops asking.
        if (requestCode == REQ_CODE_ENABLE_BT) {
            if (resultCode == RESULT_CANCELED) {
                Preferences.getInstance().setConnectNetwork("wifi");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //每次启动只显示一次更新提示
    private void showUpdatePrompt(final UpdateInfo info) {
        // The flag lives in AppContext under R.id.appStart and defaults to true. It is cleared
        // before the dialog shows, so checkAppUpdate and any later UpdateInfoEvent together
        // produce at most one dialog while the flag stays false.
        if (!AppContext.getInstance().getBoolean(R.id.appStart, true))
            return;

        AppContext.getInstance().putBoolean(R.id.appStart, false);

        DialogUtil.showConfirmDialog(this, null, getString(R.string.main_app_update_text), info.versionName,
                info.description, new DialogUtil.DialogListener() {
                    @Override
                    public void onClick(View view) {
                        // The boolean from startDownload picks the toast: false shows the failure
                        // message and true shows the started message.
                        if (!UpdateManager.getInstance().startDownload()) {
                            ToastUtil.show(MainActivity.this, R.string.update_failed);
                        } else {
                            ToastUtil.show(MainActivity.this, R.string.update_begin);
                        }
                    }
                });
    }

    /**
     * Posts an ongoing notification under id 0, the same id that cancelRunningNotification
     * removes; tapping it starts MainActivity with a launcher-style intent.
     */
    private void showRunningNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // This first object only carries the icon and the time into the builder below. Its flags
        // are not carried over, which is why FLAG_NO_CLEAR is added again after build.
        Notification n = new Notification();
        n.flags |= Notification.FLAG_ONGOING_EVENT;
        n.flags |= Notification.FLAG_NO_CLEAR;
        n.icon = R.drawable.notification_icon;
        n.when = System.currentTimeMillis();

        Context context = getApplicationContext();
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setClass(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        n = new Notification.Builder(context).setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.util_app_running))
                .setContentIntent(contentIntent).setSmallIcon(n.icon).setWhen(n.when).setOngoing(true).build();
        n.flags |= Notification.FLAG_NO_CLEAR;
        nm.notify(0, n);
    }

    private void cancelRunningNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(0);
        }
    }


    /**
     * Handles an update already known at startup; an update found later arrives through the
     * UpdateInfoEvent handler.
     */
    private void checkAppUpdate() {
        UpdateInfo updateInfo = UpdateManager.getInstance().getUpdateInfo();
        if (updateInfo != null && updateInfo.available) {
            showUpdatePrompt(updateInfo);
        }
    }

    private void initServiceManager() {
        serviceManager = MainApp.getInstance().getManager(ConnectionListener.class);
        if (serviceManager != null) {
            // Passes an empty observer, so this activity reacts to no connection callbacks.
            serviceManager.connect(new ConnectionListener.Observer2() {

            });
        }
    }

    private void releaseServiceManager() {
        if (serviceManager != null) {
            serviceManager.disconnect();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set ahead of super.onCreate; the onEventMainThread handlers below rely on event
        // registration.
        setAutoRegisterEvent(true);
        super.onCreate(savedInstanceState);
        setBottomBarEnabled(true);
        getTitleBarFrame().setVisibility(View.GONE);

        tabBar = getBottomBar();
        tabBar.setDividerPaintColor(getResources().getColor(R.color.transparent_background));
        tabBar.setBackgroundResource(R.color.tab_background);
        tabBar.setShowDividers(0);


        tabBuilder = tabBar.newTabBuilder();
        for (TabItem tab : tabs) {
            tabBuilder.addTab(R.layout.tab_item_main, getString(tab.titleRes), tab.iconRes, tab.clickListener);
        }
        tabBuilder.build();

        Point size = DensityUtil.getScreenSize(this);
        // Splits the width left over by the 120 dp tabs into side padding. Example: 1440 px wide
        // at density 3.5 gives 420 px per tab, so (1440 - 1260) / (4 * 3) = 15 px on each side,
        // with integer division.
        int padding = (size.x - DensityUtil.dp2px(this, 120.0f) * tabs.length) / ((tabs.length + 1) * 3);
        tabBar.setPadding(padding, 0, padding, 0);

        ViewGroup.LayoutParams params = tabBar.getLayoutParams();
        float x = 50.5f;
        params.height = DensityUtil.dp2px(this, x);
        tabBar.setLayoutParams(params);
        tabBar.setOnItemChangeListener(this);

        // The item listener is set just above, so this initial selection can reach onItemChanged
        // and switchTab.
        tabBar.setCurrentItem(indexOfFragment(HomeFragment.class));

        // Shown only when the user setting is on, but cancelled in onDestroy either way.
        if (Preferences.getInstance().isNotificationEnabled()) {
            showRunningNotification();
        }

        bluetoothAdapter = DensityUtil.getBluetoothAdapter(this);
        // 隐藏入口：按键码127弹出修改组网口令的输入框
        setBackdoorListener(new BackdoorListener() {
            @Override
            public boolean onBackdoorKey(int keyCode) {
                switch (keyCode) {
                    case 127:
                        networkPasswordDialog = DialogUtil.showInputDialog(MainActivity.this, "修改组网口令", null, Preferences.getInstance().getNetworkPassword(), null, new DialogUtil.InputListener() {
                            @Override
                            public void onInput(CharSequence input) {
                                // Only exactly four characters are saved. Other lengths leave the
                                // dialog open and the stored password unchanged, and
                                // EmptyCtrlEvent2 is posted only after a save.
                                if (input.length() == 4) {
                                    Preferences.getInstance().setNetworkPassword(input.toString());
                                    EventBus.post(new EmptyCtrlEvent2());
                                    DialogUtil.dismissDialog(networkPasswordDialog);
                                }
                            }
                        }, 4);
                        // Returning true marks key 127 as handled; every other key code returns
                        // false.
                        return true;
                    default:
                        return false;
                }
            }
        });
        checkAppUpdate();
        initServiceManager();
    }

    @Override
    protected void onDestroy() {
        releaseServiceManager();
        cancelRunningNotification();
        super.onDestroy();
    }

    public void onEventMainThread(final UpdateInfoEvent event) {
        showUpdatePrompt(event.updateInfo);
    }

    public void onEventMainThread(final EmptyStopEvent event) {
        if(null != tabBar) {
            // View 2 is the user tab, and its icon uses the same login-based choice as the tabs
            // array.
            View view = tabBar.getTabView(tabBuilder, 2);
            ImageView imageView = (ImageView)view.findViewById(R.id.tabItemImageView);
            imageView.setImageResource(Preferences.getInstance().isLoggedIn() ? R.drawable.tab_item_user : R.drawable.tab_item_user_not_log);
        }
    }

    public void onEventMainThread(final HomeRoundMicModelEvent event) {
        ToastUtil.show(this, event.message);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String connNetwork = Preferences.getInstance().getConnectNetwork();

        // Runs on every resume, so the request comes back while Bluetooth stays off and the type
        // stays empty or "ble"; onActivityResult handles the answer.
        if ((TextUtils.isEmpty(connNetwork)
                || TextUtils.equals(connNetwork, "ble"))
                && bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                    REQ_CODE_ENABLE_BT);
        }
    }

}
