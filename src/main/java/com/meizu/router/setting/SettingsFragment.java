/*
 * Shows a router's settings as a sectioned list that stays expanded, and sends each tap to a
 * sub-screen or to a router action: checking for and starting a firmware upgrade, rebooting, or
 * factory reset. The sections and rows come from static SparseArray maps keyed by integer ids;
 * getGroups picks the map, and both the adapter and the click handler turn list positions into
 * those ids with keyAt and valueAt. While a target version is saved in Preferences for the device,
 * upgrade progress is polled every two seconds and pushed to the adapter through setUpgradeState,
 * which redraws the upgrade row.
 */
package com.meizu.router.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.event.HomeGetDeviceListModelEvent;
import com.meizu.router.lib.exception.OfflineException;
import com.meizu.router.lib.exception.PasswordErrorException;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.NetworkUtils;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.PinnedHeaderExpandableListView;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.lib.wifi.RouterClient;
import com.meizu.router.lib.wifi.model.UpgradeProgress;
import com.meizu.router.lib.wifi.model.WifiStatus;
import com.meizu.router.remote.DialogUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Serves as its own dialog dismiss listener and list click and collapse listener, so all dialog
 * flows and list callbacks share the fields below on the main thread.
 */
public class SettingsFragment extends BaseFragment implements
        DialogInterface.OnDismissListener, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupCollapseListener {

    /**
     * Group keys for the top-level map. SparseArray keeps its keys sorted, so the on-screen
     * section order follows the numeric order of these values, not the order of the put calls.
     */
    private static final int GROUP_ID_WAN = 0xCAFE0000;
    private static final int GROUP_ID_WIFI = 0xCAFE0001;
    private static final int GROUP_ID_UPGRADE = 0xCAFE0002;
    private static final int GROUP_ID_RESTORE = 0xCAFE0003;
    private static final int GROUP_ID_INFO = 0xCAFE0004;

    /**
     * Row keys inside each group. onChildClick switches on these values, so every row placed in a
     * map needs a case there or the tap is logged as unknown and not handled.
     */
    private static final int CHILD_ID_WAN = 0xFACE0000;
    private static final int CHILD_ID_WIFI = 0xFACE0001;
    private static final int CHILD_ID_ADVANCED = 0xFACE0002;
    private static final int CHILD_ID_CHANNEL = 0xFACE0003;
    private static final int CHILD_ID_ENHANCE = 0xFACE0004;
    private static final int CHILD_ID_BANDWIDTH = 0xFACE0005;
    private static final int CHILD_ID_REPEATER = 0xFACE0006;
    private static final int CHILD_ID_COMMON = 0xFACE0007;
    private static final int CHILD_ID_UPGRADE = 0xFACE0008;
    private static final int CHILD_ID_REBOOT = 0xFACE0009;
    private static final int CHILD_ID_RESTORE = 0xFACE000A;
    private static final int CHILD_ID_INFO = 0xFACE000B;

    // OTA upgrade status codes
    private static final int STATUS_DOWNLOADING = 201;
    private static final int STATUS_UPGRADING = 202;
    private static final int STATUS_UPGRADE_FAILED_DOWNLOAD = 203;
    private static final int STATUS_UPGRADE_SUCCESS_BUT_NOT_NOTIFY = 204;
    private static final int STATUS_HAS_NO_UPGRADE_PACK = 205;

    /**
     * Static and shared by every instance; built once in the static block and only read
     * afterwards.
     */
    private static final SparseArray<SparseArray<SettingItem>> groups =
            new SparseArray<>(5);
    static final SparseArray<SparseArray<SettingItem>> advancedGroups = new SparseArray<>(1);

    static {
        // Each group maps row keys to the icon and title shown for that row; a group with one
        // entry renders as a single-row section.
        final SparseArray<SettingItem> groupWan = new SparseArray<>();
        groupWan.put(CHILD_ID_WAN,
                new SettingItem(R.drawable.settings_net_icon, R.string.settings_set_wan_type));
        groups.put(GROUP_ID_WAN, groupWan);

        final SparseArray<SettingItem> groupWifi = new SparseArray<>();
        groupWifi.put(CHILD_ID_WIFI,
                new SettingItem(R.drawable.settings_icon_wifi, R.string.settings_wifi));
        groupWifi.put(CHILD_ID_ADVANCED,
                new SettingItem(R.drawable.advanced_settings_icon, R.string.settings_advanced_settings));
        groups.put(GROUP_ID_WIFI, groupWifi);

        final SparseArray<SettingItem> groupUpgrade = new SparseArray<>();
        groupUpgrade.put(CHILD_ID_UPGRADE,
                new SettingItem(R.drawable.router_update_icon,
                        R.string.update_router));
        groups.put(GROUP_ID_UPGRADE, groupUpgrade);

        final SparseArray<SettingItem> groupRestore = new SparseArray<>();
        groupRestore.put(CHILD_ID_REBOOT,
                new SettingItem(R.drawable.settings_router_reboot, R.string.settings_reboot));
        groupRestore.put(CHILD_ID_RESTORE,
                new SettingItem(R.drawable.settings_router_restore, R.string.settings_restore));
        groups.put(GROUP_ID_RESTORE, groupRestore);

        final SparseArray<SettingItem> groupInfo = new SparseArray<>();
        groupInfo.put(CHILD_ID_INFO,
                new SettingItem(R.drawable.settings_icon_about, R.string.settings_router_info));
        groups.put(GROUP_ID_INFO, groupInfo);

        // The ADVANCED entry opens AdvancedSettingsFragment, which lists these children.
        final SparseArray<SettingItem> groupAdvanced = new SparseArray<>();
        groupAdvanced.put(CHILD_ID_CHANNEL,
                new SettingItem(R.drawable.settings_icon_wifi, R.string.common_setting_choice_channel));
        groupAdvanced.put(CHILD_ID_BANDWIDTH,
                new SettingItem(R.drawable.settings_icon_wifi, R.string.settings_bandwidth));
        groupAdvanced.put(CHILD_ID_REPEATER,
                new SettingItem(R.drawable.settings_net_icon, R.string.settings_repeater));
        groupAdvanced.put(CHILD_ID_COMMON,
                new SettingItem(R.drawable.advanced_settings_icon, R.string.settings_common));
        advancedGroups.put(GROUP_ID_WIFI, groupAdvanced);
    }

    /**
     * The groups this screen lists; AdvancedSettingsFragment lists advancedGroups instead.
     */
    SparseArray<SparseArray<SettingItem>> getGroups() {
        return groups;
    }

    /**
     * Holds the resource ids for one row's icon and title; getChildView reads it to bind the row.
     */
    static class SettingItem {
        final int iconRes;
        final int titleRes;

        SettingItem(int iconRes, int titleRes) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }
    }

    /**
     * Display states for the upgrade row. The adapter holds one current state and bindState maps
     * it to the visibility of the progress bar, status text and new-version icon.
     */
    enum UpgradeState {
        NONE,
        DOWNLOADING,
        DOWNLOAD_FAILED,
        UPGRADING,
        UPGRADE_SUCCESS,
        UPGRADE_FAILED,
        NEW_UPGRADE
    }

    /**
     * Starts from the argument snapshot in onCreate and is replaced by refreshDevice whenever the
     * client holds a newer copy.
     */
    private RouterDevice device;
    private PinnedHeaderExpandableListView listView;
    private SettingsAdapter adapter;
    /**
     * Set before a confirm or progress dialog opens and cleared in onDismiss; it stops a second
     * tap from stacking another reboot, reset or update-check flow on top.
     */
    private boolean dialogShowing;
    private Dialog progressDialog;

    /**
     * True while a saved target version means an upgrade may be running; reboot and restore are
     * refused and the upgrade row ignores taps while it is set.
     */
    private boolean upgradeInProgress;
    /**
     * Holds only the polling subscription created in pollUpgradeProgress; the one-shot requests
     * elsewhere are not kept here.
     */
    private Subscription subscription;

    /**
     * Unsubscribing ends the two-second interval, so no further status requests are made after
     * this returns.
     */
    private void stopPolling() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Runs when the router reports no pending package or a finished install. It reads the router's
     * current firmware version and compares it with the saved target version to decide between
     * success and failure.
     */
    private void checkUpgradeResult() {
        RouterClient.getInstance().getRouterInfo(device.getDeviceId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RouterDevice>() {
                    @Override
                    public void call(RouterDevice routerDevice) {
                        // An empty saved version means an earlier call already recorded the
                        // outcome, so the row state is left alone.
                        String toVersion = Preferences.getInstance().getUpgradeVersion(device.getDeviceId());
                        if (!TextUtils.isEmpty(toVersion)) {
                            if (TextUtils.equals(routerDevice.getFirmwareVersion(), toVersion)) {
                                adapter.setUpgradeState(UpgradeState.UPGRADE_SUCCESS, 0);
                            } else {
                                adapter.setUpgradeState(UpgradeState.UPGRADE_FAILED, 0);
                            }
                            // Clearing the saved version makes the next pollUpgradeProgress take
                            // the no-upgrade branch instead of polling again.
                            Preferences.getInstance().setUpgradeVersion(device.getDeviceId(), null);
                        }
                        // Polling is stopped here, after the result arrives, so the interval keeps
                        // running until this request answers.
                        upgradeInProgress = false;
                        stopPolling();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Opens a progress dialog, asks the router whether an update is available, then either shows
     * the update dialog or a toast.
     */
    private void checkRouterUpdate() {
        if (dialogShowing) {
            return;
        }
        // The progress dialog has no dismiss listener, so every branch that does not open the
        // update dialog resets this flag by calling onDismiss(null) directly.
        dialogShowing = true;
        progressDialog = DialogUtil.showProgressDialog(getActivity(),
                getString(R.string.checking_router_update), false);
        RouterClient.getInstance().checkOtaUpgrade(device.getDeviceId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WifiStatus>() {
                    @Override
                    public void call(WifiStatus wifiStatus) {
                        // The progress dialog is closed before the update dialog opens;
                        // dialogShowing stays true until the update dialog is dismissed.
                        dismissProgress();
                        if (wifiStatus != null && wifiStatus.enabled) {
                            showUpdateDialog(wifiStatus);
                        } else {
                            ToastUtil.showShort(getActivity(), R.string.no_app_and_router_update);
                            // A null status or one that is not enabled is treated as no update
                            // available.
                            onDismiss(null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissProgress();
                        // An offline router gets its own longer message; any other error is
                        // reported the same way as no update.
                        onDismiss(null);
                        if (throwable instanceof OfflineException) {
                            ToastUtil.showLong(getActivity(), R.string.main_router_is_offline);
                        } else {
                            ToastUtil.showShort(getActivity(), R.string.no_app_and_router_update);
                        }
                    }
                });
    }

    /**
     * Asks for confirmation first; only the positive button starts the reboot request behind a
     * progress dialog.
     */
    private void rebootRouter() {
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;
        DialogUtils.showConfirmDialog(getActivity(), R.drawable.dialog_router_reboot,
                R.string.settings_sure_reboot_router,
                R.string.settings_router_reboot_prompt,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Any other button just closes the dialog, which clears dialogShowing
                        // through the dismiss listener set below.
                        if (DialogInterface.BUTTON_POSITIVE == i) {
                            progressDialog = DialogUtil.showProgressDialog(getActivity(),
                                    getString(R.string.settings_rebooting_router), false);

                            RouterClient.getInstance().rebootRouter(device.getDeviceId())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Boolean>() {
                                        @Override
                                        public void call(Boolean result) {
                                            DialogUtils.dismissDialog(progressDialog);
                                            if (result) {
                                                // Wi-Fi is dropped only when the router is reached
                                                // over the local network, then the screen closes.
                                                finishRebooting(RouterClient.getInstance()
                                                        .isLanRouterById(device.getDeviceId()));
                                            } else {
                                                ToastUtil.showLong(getActivity(),
                                                        R.string.settings_reboot_error);
                                            }
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            DialogUtils.dismissDialog(progressDialog);
                                            ToastUtil.showLong(getActivity(),
                                                    R.string.settings_reboot_error);
                                        }
                                    });
                        }
                    }
                }).setOnDismissListener(this);
    }

    /**
     * Works like rebootRouter but sends a factory reset and uses the restore texts.
     */
    private void resetRouter() {
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;
        DialogUtils.showConfirmDialog(getActivity(), R.drawable.dialog_router_restore,
                R.string.settings_sure_reset_router,
                R.string.settings_router_restore_prompt,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (DialogInterface.BUTTON_POSITIVE == i) {
                            progressDialog = DialogUtil.showProgressDialog(getActivity(),
                                    getString(R.string.settings_restoring_factory_router), false);

                            RouterClient.getInstance().factoryReset(device.getDeviceId())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Boolean>() {
                                        @Override
                                        public void call(Boolean result) {
                                            DialogUtils.dismissDialog(progressDialog);
                                            if (result) {
                                                // After a reset Wi-Fi is always dropped, whatever
                                                // the connection type.
                                                finishRebooting(true);
                                            } else {
                                                ToastUtil.showLong(getActivity(),
                                                        R.string.settings_reset_error);
                                            }
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            DialogUtils.dismissDialog(progressDialog);
                                            ToastUtil.showLong(getActivity(),
                                                    R.string.settings_reset_error);
                                        }
                                    });
                        }
                    }
                }).setOnDismissListener(this);
    }

    /**
     * Dismisses only a dialog that is still showing, so it can be called from any branch without
     * checking.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Takes the client's current copy of this router, if one exists, and redraws the list so the
     * WAN row subtitle shows the new WAN type.
     */
    private void refreshDevice() {
        RouterDevice rd = RouterClient.getInstance().getRouter(device.getDeviceId());
        if (rd != null) {
            device = rd;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The "device" key must match the one onCreate reads back from the arguments.
     */
    public static SettingsFragment newInstance(HomeDevice.DeviceSnapshot snapshot) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("device", snapshot);

        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Shows the package size, version and description. Confirming sends the start-upgrade request,
     * and on success saves the target version so polling and later screen starts can follow the
     * upgrade.
     */
    private void showUpdateDialog(final WifiStatus wifiStatus) {
        DialogUtils.showOtaUpdateDialog(getActivity(), wifiStatus.packageSize, wifiStatus.version,
                wifiStatus.description, R.string.update_router,
                new DialogUtils.OnUpdateConfirmListener() {
                    @Override
                    public void onConfirm(View view) {
                        RouterClient.getInstance().startOtaUpgrade(device.getDeviceId())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean result) {
                                        if (result) {
                                            // The version must be saved before polling, because
                                            // pollUpgradeProgress decides from this value whether
                                            // an upgrade is underway.
                                            Preferences.getInstance().setUpgradeVersion(
                                                    device.getDeviceId(), wifiStatus.version);
                                            // No delay here, so the first status request goes out
                                            // at once.
                                            pollUpgradeProgress(false);
                                        } else {
                                            ToastUtil.showShort(getActivity(),
                                                    R.string.update_router_error_title);
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        ToastUtil.showShort(getActivity(),
                                                R.string.update_router_error_title);
                                    }
                                });
                    }
                }).setOnDismissListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    /**
     * Wires the list to the adapter and registers this fragment for row taps, group taps and
     * collapses.
     */
    @Override
    public void onViewCreated(View contentView) {
        super.onViewCreated(contentView);

        setHasOptionsMenu(true);

        listView = (PinnedHeaderExpandableListView) contentView.findViewById(R.id.expandableList);
        adapter = new SettingsAdapter(getActivity());
        listView.setAdapter(adapter);
        // expandAll here, with onGroupClick and onGroupCollapse, keeps every section open, so
        // group views act only as headers.
        listView.expandAll();

        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
        listView.setOnGroupCollapseListener(this);
    }

    /**
     * Restores the router from the parcelled snapshot and asks the client to refresh it, so later
     * calls to refreshDevice can pick up fresh data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HomeDevice.DeviceSnapshot deviceSnapshot = getArguments().getParcelable("device");
        device = (RouterDevice) HomeDevice.fromSnapshot(deviceSnapshot);

        if (device != null) {
            RouterClient.getInstance().refreshRouter(device.getDeviceId());
        }
    }

    /**
     * Sets up the title bar every time the fragment becomes visible, resumes upgrade tracking and
     * re-reads the device.
     */
    @Override
    public void onStart() {
        super.onStart();

        TitleBarLayout titleBar = getTitleBar();
        titleBar.setTitleBackground(64);
        titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);

        titleBar.setTitleText(getString(R.string.router_setting));
        titleBar.setVisibility(View.VISIBLE);

        // Polling runs only when the current group map contains the upgrade section, so a subclass
        // whose getGroups returns a map without it never polls.
        if (getGroups().get(GROUP_ID_UPGRADE) != null) {
            pollUpgradeProgress(false);
        }
        refreshDevice();
    }

    /**
     * Polling stops whenever the fragment is not visible; onStart starts it again from the saved
     * version.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopPolling();
    }

    /**
     * Translates the tapped position into group and row keys and opens the matching screen or
     * action. Returns true when handled and false for an unknown row.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Positions index the sorted keys of the same map the adapter draws, so these keys always
        // match the row that was shown.
        final int groupId = getGroups().keyAt(groupPosition);
        final int childId = getGroups().valueAt(groupPosition).keyAt(childPosition);

        if (Log.enabled) {
            Log.AppLog.debug("SettingsFragment", "onChildClick:  groupId=" + Integer.toHexString(groupId) +
                    " childId=" + Integer.toHexString(childId));
        }

        // The WAN, repeater and restore rows need the router on the local network; otherwise a
        // toast asks the user to connect to the bound router.
        switch (childId) {
            case CHILD_ID_WAN:
                if (RouterClient.getInstance().isLanRouterById(device.getDeviceId())) {
                    startFragment(WanSettingsFragment.newInstance(device));
                } else {
                    ToastUtil.showShort(getActivity(), R.string.util_connect_bound_router);
                }
                break;
            case CHILD_ID_WIFI:
                startFragment(WifiSettingsFragment.newInstance(device.getSnapshot()));
                break;
            case CHILD_ID_ADVANCED:
                startFragment(AdvancedSettingsFragment.newInstance(device.getSnapshot()));
                break;
            case CHILD_ID_CHANNEL:
                // Channel and bandwidth cannot be changed while the WAN type is "apclient"; for
                // one device model both open a 2.4G-only screen, and other models get the list
                // screens.
                if (TextUtils.equals(device.getWanType(), "apclient")) {
                    ToastUtil.showShort(getActivity(), R.string.settings_channel_not_by_repeat);
                } else {
                    if (TextUtils.equals(device.getDeviceModel(), "R13S")) {
                        startFragment(WifiChannelFragment.newInstance(
                                "2.4G", device.getDeviceId(), device.getDeviceModel()));
                    } else {
                        startFragment(ChannelChoiceFragment.newInstance(device));
                    }
                }
                break;
            case CHILD_ID_ENHANCE:
                startFragment(new EnhanceModeFragment());
                break;
            case CHILD_ID_BANDWIDTH:
                if (TextUtils.equals(device.getWanType(), "apclient")) {
                    ToastUtil.showShort(getActivity(), R.string.settings_bandwidth_not_by_repeat);
                } else {
                    if (TextUtils.equals(device.getDeviceModel(), "R13S")) {
                        startFragment(BandwidthFragment.newInstance(
                                device.getSnapshot(), "2.4G"));
                    } else {
                        startFragment(BandwidthListFragment.newInstance(device.getSnapshot()));
                    }
                }
                break;
            case CHILD_ID_REPEATER:
                if (RouterClient.getInstance().isLanRouterById(device.getDeviceId())) {
                    startFragment(RepeaterSettingFragment.newInstance(device));
                } else {
                    ToastUtil.showShort(getActivity(), R.string.util_connect_bound_router);
                }
                break;
            case CHILD_ID_COMMON:
                startFragment(CommonSettingFragment.newInstance(device));
                break;
            // While an upgrade is tracked, a tap on this row does nothing, so a second upgrade
            // cannot start on top of a running one.
            case CHILD_ID_UPGRADE:
                if (!upgradeInProgress) {
                    checkRouterUpdate();
                }
                break;
            case CHILD_ID_REBOOT:
                if (upgradeInProgress) {
                    ToastUtil.showLong(getActivity(), R.string.settings_router_upgrade_warn);
                } else {
                    rebootRouter();
                }
                break;
            case CHILD_ID_RESTORE:
                // Restore checks the connection first, then the upgrade flag; reboot checks only
                // the upgrade flag.
                if (RouterClient.getInstance().isLanRouterById(device.getDeviceId())) {
                    if (upgradeInProgress) {
                        ToastUtil.showLong(getActivity(), R.string.settings_router_upgrade_warn);
                    } else {
                        resetRouter();
                    }
                } else {
                    ToastUtil.showShort(getActivity(), R.string.util_connect_bound_router);
                }
                break;
            case CHILD_ID_INFO:
                startFragment(RouterInfoFragment.newInstance(device));
                break;
            default:
                Log.AppLog.error("SettingsFragment", "onChildClick: Unknown groupId=" +
                        Integer.toHexString(groupId) + " childId=" + Integer.toHexString(childId));
                // Returning false lets the list view handle the tap in its default way.
                return false;
        }

        return true;
    }

    /**
     * Also called directly with null to reset the guard after flows that close their own dialog.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (dialogShowing) {
            dialogShowing = false;
        }
    }

    /**
     * Device-list events trigger a re-read, so the rows follow changes to the router's data.
     */
    public void onEventMainThread(HomeGetDeviceListModelEvent event) {
        refreshDevice();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Consume group clicks so the groups stay expanded
        return true;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // Keep every group expanded
        listView.expandGroup(groupPosition);
    }

    /**
     * With no saved target version it only checks for an available update and, if one exists,
     * marks the row as new. Otherwise it polls the upgrade status every 2000 ms and maps each
     * status code to a row state. The delay flag postpones the first request by one interval,
     * which is used when restarting after an error.
     */
    private void pollUpgradeProgress(boolean delay) {
        stopPolling();
        // Any earlier polling is stopped first, so repeated calls never leave two intervals
        // running.
        if (TextUtils.isEmpty(Preferences.getInstance().getUpgradeVersion(device.getDeviceId()))) {
            upgradeInProgress = false;
            RouterClient.getInstance().checkOtaUpgrade(device.getDeviceId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<WifiStatus>() {
                        @Override
                        public void call(WifiStatus wifiStatus) {
                            if (wifiStatus != null && wifiStatus.enabled
                                    && !upgradeInProgress) {
                                // The upgrade flag is rechecked in the callback, because an
                                // upgrade may have started while this check was in flight.
                                adapter.setUpgradeState(UpgradeState.NEW_UPGRADE, 0);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
            return;
        }
        // Set before the first tick so reboot, restore and further upgrade taps are refused from
        // now on.
        upgradeInProgress = true;
        // interval(2000) waits 2000 ms before the first tick; interval(0, 2000) emits at once,
        // then every 2000 ms.
        Observable<Long> timer = (delay) ?
                Observable.interval(2000, TimeUnit.MILLISECONDS) :
                Observable.interval(0, 2000, TimeUnit.MILLISECONDS);
        // concatMap waits for each status request to finish before starting the next, so replies
        // arrive in order and never overlap.
        subscription = timer
                .concatMap(new Func1<Long, Observable<UpgradeProgress>>() {
                    @Override
                    public Observable<UpgradeProgress> call(Long aLong) {
                        return RouterClient.getInstance().checkUpgradeStatus(device.getDeviceId());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UpgradeProgress>() {
                    @Override
                    public void call(UpgradeProgress upgradeProgress) {
                        // Codes not listed here leave the row unchanged, and polling continues.
                        switch (upgradeProgress.code) {
                            case STATUS_HAS_NO_UPGRADE_PACK:
                                adapter.setUpgradeState(UpgradeState.NONE, 0);
                                // No package left on the router means the install has ended;
                                // checkUpgradeResult decides the outcome and stops polling.
                                checkUpgradeResult();
                                break;
                            case STATUS_UPGRADING:
                                adapter.setUpgradeState(UpgradeState.UPGRADING, 100);
                                break;
                            case STATUS_UPGRADE_FAILED_DOWNLOAD:
                                adapter.setUpgradeState(UpgradeState.DOWNLOAD_FAILED, 100);
                                // A failed download clears the saved version, so a later onStart
                                // does not resume polling.
                                Preferences.getInstance().setUpgradeVersion(device.getDeviceId(), null);
                                stopPolling();
                                upgradeInProgress = false;
                                break;
                            case STATUS_DOWNLOADING: {
                                // The ratio is computed in double and scaled to a percentage, e.g.
                                // downloadedSize 512 of size 2048 gives 0.25 × 100 = 25.
                                int r = (int) Math.round(1.0 * upgradeProgress.downloadedSize / upgradeProgress.size * 100);
                                // A negative result is clamped to 0, which bindState shows as
                                // plain downloading text with no bar.
                                if (r < 0) {
                                    r = 0;
                                }
                                adapter.setUpgradeState(UpgradeState.DOWNLOADING, r);
                                break;
                            }
                            case STATUS_UPGRADE_SUCCESS_BUT_NOT_NOTIFY: {
                                adapter.setUpgradeState(UpgradeState.UPGRADING, 100);
                                // Installed but not yet confirmed; the row shows upgrading until
                                // checkUpgradeResult compares versions.
                                checkUpgradeResult();
                                break;
                            }
                            default:
                                break;
                        }

                        if (Log.enabled) {
                            Log.logger.debug("SettingsFragment", "queryOTAUpgradeProcess, " +
                                    "code=" + upgradeProgress.code +
                                    ", downloadedSize=" + upgradeProgress.downloadedSize +
                                    ", size=" + upgradeProgress.size);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (Log.enabled) {
                            Log.logger.debug("SettingsFragment", "queryOTAUpgradeProcess", throwable);
                        }

                        // An error ends the interval stream. The row keeps showing upgrading,
                        // since the router may be unreachable while it installs.
                        adapter.setUpgradeState(UpgradeState.UPGRADING, 100);

                        // After a password error polling stays stopped; any other error restarts
                        // polling after one interval.
                        if (!(throwable instanceof PasswordErrorException)) {
                            pollUpgradeProgress(true);
                        }
                    }
                });
    }

    /**
     * Drops the client's link to the router, optionally disconnects the phone from Wi-Fi, then
     * leaves this screen.
     */
    private void finishRebooting(boolean disableWifi) {
        RouterClient.getInstance().disconnectRouter(device.getDeviceId());
        if (disableWifi) {
            NetworkUtils.disconnectWifi(getActivity());
        }
        getHostActivity().goBack();
    }

    /**
     * Draws the current group map, with one header per group and one row per SettingItem. It also
     * holds the single upgrade state and percentage shown on the upgrade row.
     */
    private class SettingsAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;
        /**
         * Updated only through setUpgradeState, so every change is followed by a redraw.
         */
        private UpgradeState state;
        private int progress;

        public SettingsAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            state = UpgradeState.NONE;
            progress = 0;
        }

        /**
         * Takes a group position, as passed by getGroup, not a group key.
         */
        public SparseArray<SettingItem> getChildMap(int groupId) {
            return getGroups().valueAt(groupId);
        }

        public SettingItem getItem(int position, int subPosition) {
            return getGroups().valueAt(position).valueAt(subPosition);
        }

        @Override
        public Object getChild(int position, int subPosition) {
            return getItem(position, subPosition);
        }

        @Override
        public long getChildId(int position, int subPosition) {
            // Row keys double as child ids. Because hasStableIds returns true, the list can rely
            // on these ids staying tied to the same row.
            return getGroups().valueAt(position).keyAt(subPosition);
        }

        /**
         * Rows are recycled across kinds, so every branch below must set the visibility of each
         * optional view, or a reused view would keep another row's state.
         */
        @Override
        public View getChildView(int position,
                                 int subPosition,
                                 boolean islastChild,
                                 View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The holder caches the looked-up views on first inflation; later calls reuse them
            // through the tag. The bar's maximum of 100 matches the percentage passed to
            // setUpgradeState.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_settings, parent, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.settings_id_icon);
                holder.title = (TextView) convertView.findViewById(R.id.settings_id_text);
                holder.subtitle = (TextView) convertView.findViewById(R.id.settings_sub_text);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                holder.stateText = (TextView) convertView.findViewById(R.id.updateStateTextView);
                holder.newIcon = (ImageView) convertView.findViewById(R.id.newIconImage);
                holder.progressBar.setMax(100);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SettingItem item = getItem(position, subPosition);
            holder.icon.setBackgroundResource(item.iconRes);

            // Only the upgrade row reads the adapter's upgrade state; its subtitle is always
            // hidden.
            if (CHILD_ID_UPGRADE == getChildId(position, subPosition)) {
                bindState(holder, state, progress);
                holder.subtitle.setVisibility(View.GONE);
            } else if (CHILD_ID_WAN == getChildId(position, subPosition) && device != null) {
                String wanType = device.getWanTypeLabel(getActivity());
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.subtitle.setText(wanType);
                holder.progressBar.setVisibility(View.GONE);
                holder.stateText.setVisibility(View.GONE);
                holder.newIcon.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.stateText.setVisibility(View.GONE);
                holder.newIcon.setVisibility(View.GONE);
                holder.subtitle.setVisibility(View.GONE);
            }
            holder.title.setText(item.titleRes);
            return convertView;
        }

        @Override
        public int getChildrenCount(int position) {
            return getGroups().valueAt(position).size();
        }

        @Override
        public Object getGroup(int position) {
            return getChildMap(position);
        }

        @Override
        public int getGroupCount() {
            return getGroups().size();
        }

        @Override
        public long getGroupId(int position) {
            return getGroups().keyAt(position);
        }

        @Override
        public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.group_setings, parent, false);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

        /**
         * Maps each upgrade state to which of the progress bar, status text and new icon are
         * visible. For DOWNLOADING with progress 25, the bar is set to 25 of 100 and the text is
         * formatted with 25.
         */
        private void bindState(ViewHolder holder, UpgradeState state, int progress) {
            switch (state) {
                case DOWNLOADING:
                    holder.stateText.setVisibility(View.VISIBLE);
                    // A percentage of 0 shows the plain downloading text and hides the bar.
                    if (progress > 0) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressBar.setProgress(progress);
                        holder.stateText.setText(getString(R.string.rom_downloading_progress, progress));
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.stateText.setText(R.string.rom_downloading);
                    }
                    holder.newIcon.setVisibility(View.GONE);
                    break;
                case DOWNLOAD_FAILED:
                    holder.progressBar.setVisibility(View.GONE);
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.newIcon.setVisibility(View.GONE);
                    holder.stateText.setText(getString(R.string.rom_download_failed));
                    break;
                case UPGRADING:
                    holder.progressBar.setVisibility(View.GONE);
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.newIcon.setVisibility(View.GONE);
                    holder.stateText.setText(getString(R.string.rom_upgrading));
                    break;
                case UPGRADE_SUCCESS:
                    holder.progressBar.setVisibility(View.GONE);
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.newIcon.setVisibility(View.GONE);
                    holder.stateText.setText(getString(R.string.rom_upgrade_successful));
                    break;
                case UPGRADE_FAILED:
                    holder.progressBar.setVisibility(View.GONE);
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.newIcon.setVisibility(View.GONE);
                    holder.stateText.setText(getString(R.string.rom_upgrade_failed));
                    break;
                case NEW_UPGRADE:
                    holder.newIcon.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.stateText.setVisibility(View.GONE);
                    break;
                default:
                    holder.progressBar.setVisibility(View.GONE);
                    holder.stateText.setVisibility(View.GONE);
                    holder.newIcon.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Sets the state and percentage together, then redraws all rows, which rebinds the upgrade
         * row through bindState.
         */
        public void setUpgradeState(UpgradeState state, int progress) {
            this.state = state;
            this.progress = progress;
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the views of one row so getChildView does not search the layout again when a view is
     * recycled.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
        ProgressBar progressBar;
        TextView stateText;
        ImageView newIcon;
    }
}
