/*
 * Finds upstream Wi-Fi networks through the router and sets the router up as a repeater on the
 * chosen one, using WAN type "apclient". startScan picks one of two paths: for devices that
 * VersionChecker accepts with 2, a one-shot search (scan24G then scan5G); otherwise a polling
 * search (poll24G then poll5G) that asks up to four times per band and reports through
 * RepeaterHandler messages 1 and 2. Both paths finish in updateWifiList, which refills the
 * spinner, keeps the earlier choice and re-runs the selection listener that gates the setting
 * button. One subscription field holds whichever search is running; onPause stops it and onResume
 * restarts a search that was cut short.
 */
package com.meizu.router.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.meizu.meijia.R;
import com.meizu.router.adapter.WifiSpinnerAdapter;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.NetworkUtils;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.net.VersionChecker;
import com.meizu.router.lib.wifi.RouterClient;
import com.meizu.router.lib.wifi.model.MasterRouterInfo;
import com.meizu.router.lib.wifi.model.WanTypeConfig;
import com.meizu.router.lib.wifi.model.WifiSwitchState;
import com.meizu.router.remote.DialogUtils;
import com.meizu.router.widget.PswInputLightBgView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RepeaterSettingFragment extends BaseFragment {

    private RouterDevice device;
    private ImageButton refreshBtn;
    private Button settingBtn;
    private Spinner wifiSpinner;
    private Dialog repeaterTypeDialog;
    private PswInputLightBgView pswInputView;
    /**
     * Empty list handed to the adapter at creation; the scan callbacks use parameters of the same
     * name, so their results never land in this field.
     */
    private List<MasterRouterInfo> wifiList;
    private WifiSpinnerAdapter wifiAdapter;
    /**
     * Latest polled result per band, written by the poll callbacks and read by RepeaterHandler
     * when it gets message 1 or 2.
     */
    private List<MasterRouterInfo> list24G;
    private List<MasterRouterInfo> list5G;
    /**
     * Number of poll results received in the current run for each band; a run ends once its count
     * reaches four.
     */
    private int count24G;
    private int count5G;
    /**
     * Each search step replaces this, so stopPolling cancels only the step running at that moment.
     */
    private Subscription subscription;
    private Handler handler;
    private LinearLayout loadingView;
    private ImageView loadingImg;
    private Dialog warningDialog;
    /**
     * Holds the MAC of the last entry the listener handled, not an SSID; it is compared on each
     * selection so a warning dialog shows only when a different network is picked.
     */
    private String currentSsid;
    /**
     * Button state saved by startScan before it disables the button, and restored by
     * updateWifiList when results arrive.
     */
    private boolean buttonEnabledBefore;
    /**
     * Set in onPause when a search was still running, so onResume can start it again.
     */
    private boolean scanInterrupted;
    /**
     * Checks run in order and the first match decides: WEP disables the button with a warning;
     * RSSI below 15 disables it with a warning; RSSI below 45 on 2.4G or below 35 on 5G leaves it
     * enabled with a weak-signal warning; anything else simply enables it. For example, RSSI 40 on
     * 5G enables the button without a warning, while RSSI 40 on 2.4G enables it and warns.
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    wifiAdapter.setSelectedIndex(i);
                    final MasterRouterInfo wifi = wifiAdapter.getWifi(i);
                    // Open networks ("none", any case) hide the field; the setting button reads
                    // this visibility to decide whether a password is required.
                    if ("none".equalsIgnoreCase(wifi.getEncryptionType())) {
                        pswInputView.setVisibility(View.INVISIBLE);
                    } else {
                        pswInputView.setVisibility(View.VISIBLE);
                    }

                    boolean ssidChanged = !TextUtils.equals(currentSsid, wifi.getMac());
                    if (!TextUtils.isEmpty(wifi.getEncryptionType()) && wifi.getEncryptionType()
                            .contains("WEP")) {
                        settingBtn.setEnabled(false);
                        // The warning shows only on a change of network and never on top of a
                        // warning dialog that is still showing.
                        if (ssidChanged && (warningDialog == null || !warningDialog.isShowing())) {
                            warningDialog = DialogUtil.showAlertDialog(getActivity(),
                                    R.drawable.dialog_update_error,
                                    R.string.repeater_wep_encryption_warn,
                                    R.string.repeater_change_encryption_to_wpa,
                                    R.string.repeater_i_know, null);
                        }
                    } else if (wifi.getRssi() < 15) {
                        settingBtn.setEnabled(false);
                        if (ssidChanged && (warningDialog == null || !warningDialog.isShowing())) {
                            warningDialog = DialogUtil.showAlertDialog(getActivity(),
                                    R.drawable.dialog_update_error,
                                    R.string.repeater_signal_too_weak,
                                    R.string.repeater_signal_too_weak_warn,
                                    R.string.repeater_i_know, null);
                        }
                    } else if (("2.4G".equals(wifi.getType()) && wifi.getRssi() < 45) || ("5G".equals(
                            wifi.getType()) && wifi.getRssi() < 35)) {
                        settingBtn.setEnabled(true);
                        if (ssidChanged && (warningDialog == null || !warningDialog.isShowing())) {
                            warningDialog = DialogUtil.showAlertDialog(getActivity(),
                                    R.drawable.dialog_update_error,
                                    R.string.repeater_signal_weak,
                                    R.string.repeater_signal_weak_warn,
                                    R.string.repeater_i_know, null);
                        }
                    } else {
                        settingBtn.setEnabled(true);
                    }
                    // Stored after the checks so the next call compares against this entry.
                    currentSsid = wifi.getMac();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            };

    public RepeaterSettingFragment() {
        wifiList = new ArrayList<MasterRouterInfo>();
    }

    private void startScan() {
        // Uses the same lock as stopPolling, so a scan cannot start while another thread is
        // clearing the subscription.
        synchronized (this) {
            // update view
            loadingView.setVisibility(View.VISIBLE);
            wifiSpinner.setVisibility(View.GONE);
            refreshBtn.setEnabled(false);
            buttonEnabledBefore = settingBtn.isEnabled();
            settingBtn.setEnabled(false);

            // The version check with 2 picks the one-shot search; every other case, including a
            // null device, takes the polling path.
            if (null != device && VersionChecker.isCompatible(device, 2)) {
                scan24G();
            } else {
                poll24G();
            }
        }
    }

    /**
     * For any model other than "R13S", a non-empty 2.4G result is shown and the 5G search always
     * follows, even after an error. For "R13S" the result is shown as it came, even if null or
     * empty, and the refresh button is re-enabled right away.
     */
    private void scan24G() {
        subscription = RouterClient.getInstance()
                .searchRouters(device.getDeviceId(), "2.4G")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MasterRouterInfo>>() {
                    @Override
                    public void call(List<MasterRouterInfo> wifiList) {
                        if (device != null && !TextUtils.equals("R13S",
                                device.getDeviceModel())) {
                            if (wifiList != null && !wifiList.isEmpty()) {
                                updateWifiList(wifiList);
                            }
                            scan5G();
                        } else {
                            updateWifiList(wifiList);
                            refreshBtn.setEnabled(true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (device != null && !TextUtils.equals("R13S",
                                device.getDeviceModel())) {
                            scan5G();
                        } else {
                            updateWifiList(null);
                            refreshBtn.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * Last step of the one-shot path: on success or error the list is refreshed (with null on
     * error) and refresh becomes available again.
     */
    private void scan5G() {
        subscription = RouterClient.getInstance()
                .searchRouters(device.getDeviceId(), "5G")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MasterRouterInfo>>() {
                    @Override
                    public void call(List<MasterRouterInfo> wifiList) {
                        updateWifiList(wifiList);
                        refreshBtn.setEnabled(true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        updateWifiList(null);
                        refreshBtn.setEnabled(true);
                    }
                });
    }

    // Polls the 2.4G scan up to four times, every five seconds, until the result changes
    private void poll24G() {
        // Reset so the handler only ever sees this run's result.
        list24G = null;
        count24G = 0;
        // Ticks start at once and repeat every 5 s on the io scheduler; concatMap runs one search
        // at a time, so a slow search delays the next tick's search, and take(4) ends the run
        // after four results.
        subscription = Observable.interval(0, 5000, TimeUnit.MILLISECONDS, Schedulers.io())
                .concatMap(new Func1<Long, Observable<List<MasterRouterInfo>>>() {
                    @Override
                    public Observable<List<MasterRouterInfo>> call(Long aLong) {
                        return RouterClient.getInstance()
                                .searchRouters(device.getDeviceId(), "2.4G");
                    }
                })
                .take(4)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MasterRouterInfo>>() {
                    @Override
                    public void call(List<MasterRouterInfo> wifiList) {
                        // The first non-null result becomes the baseline. Any later non-null
                        // result that differs ends the run at once; otherwise the fourth result
                        // ends it. For example, results A, A, B stop at the third with B, while A,
                        // A, A, A report A after the fourth. Null results only add to the count.
                        count24G++;
                        if (list24G == null) {
                            if (wifiList != null) {
                                list24G = wifiList;
                            }
                        } else if (wifiList != null && !isSameWifiList(list24G, wifiList)) {
                            // Unsubscribing before the handler message stops further results from
                            // changing list24G after it has been handed over.
                            stopPolling();
                            list24G = wifiList;
                            handler.sendEmptyMessage(1);
                            return;
                        }

                        if (count24G >= 4) {
                            handler.sendEmptyMessage(1);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error ends the 2.4G step with whatever list24G held, possibly null,
                        // and the handler then moves on as usual.
                        handler.sendEmptyMessage(1);
                    }
                });
    }

    // Polls the 5G scan up to four times, every five seconds, until the result changes
    private void poll5G() {
        // Same polling as poll24G, except that while no list has been stored yet, the first
        // non-null result after the first one ends the run at once: null, null, C stops at the
        // third result with C.
        list5G = null;
        count5G = 0;
        subscription = Observable.interval(0, 5000, TimeUnit.MILLISECONDS, Schedulers.io())
                .concatMap(new Func1<Long, Observable<List<MasterRouterInfo>>>() {
                    @Override
                    public Observable<List<MasterRouterInfo>> call(Long aLong) {
                        return aLong >= 4 ? Observable.<List<MasterRouterInfo>>empty()
                                : RouterClient.getInstance().searchRouters(device.getDeviceId(), "5G");
                    }
                })
                .take(4)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MasterRouterInfo>>() {
                    @Override
                    public void call(List<MasterRouterInfo> wifiList) {
                        count5G++;
                        if (1 == count5G && wifiList != null) {
                            list5G = wifiList;
                        } else if (list5G == null) {
                            if (wifiList != null) {
                                stopPolling();
                                list5G = wifiList;
                                handler.sendEmptyMessage(2);
                            } else if (count5G >= 4) {
                                handler.sendEmptyMessage(2);
                            }
                        } else if (wifiList != null && !isSameWifiList(list5G, wifiList)) {
                            stopPolling();
                            list5G = wifiList;
                            handler.sendEmptyMessage(2);
                        } else if (count5G >= 4) {
                            handler.sendEmptyMessage(2);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handler.sendEmptyMessage(2);
                    }
                });
    }

    private void stopPolling() {
        // Clearing the field also means onPause's check will find no running search afterwards.
        synchronized (this) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
                subscription = null;
            }
        }
    }

    private void dismissRepeaterDialog() {
        if (null != repeaterTypeDialog && repeaterTypeDialog.isShowing()) {
            repeaterTypeDialog.dismiss();
        }
    }

    public static RepeaterSettingFragment newInstance(RouterDevice device) {
        RepeaterSettingFragment fragment = new RepeaterSettingFragment();
        fragment.device = device;
        // Also kept in the arguments, so a fragment recreated by the framework gets it back.
        final Bundle args = new Bundle();
        args.putParcelable("router", device.getSnapshot());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reuses the progress dialog if one is already showing. This request is not stored in
     * subscription, so stopPolling and onPause leave it running.
     */
    private void applySettings(WanTypeConfig setting) {
        if (null == repeaterTypeDialog || !repeaterTypeDialog.isShowing()) {
            repeaterTypeDialog =
                    DialogUtil.showProgressDialog(getActivity(), getString(R.string.settings_setting_repeater_type), false);
        }
        RouterClient.getInstance()
                .setWanType(device.getDeviceId(), setting)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WifiSwitchState>() {
                    @Override
                    public void call(WifiSwitchState wifiSwitchState) {
                        dismissRepeaterDialog();
                        // On success the fragment releases the router connection and the phone's
                        // Wi-Fi, then leaves the screen; a disabled state counts as failure.
                        if (wifiSwitchState.enabled) {
                            ToastUtil.showToastWithDuration(getActivity(), R.string.set_wan_successfully, Toast.LENGTH_LONG);
                            // release router
                            RouterClient.getInstance().disconnectRouter(device.getDeviceId());
                            NetworkUtils.disconnectWifi(getActivity());
                            getNavigator().goBack();
                        } else {
                            ToastUtil.showErrorToast(getActivity(), R.string.settings_set_repeater_failed);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissRepeaterDialog();
                        ToastUtil.showErrorToast(getActivity(), R.string.settings_set_repeater_failed);
                    }
                });
    }

    /**
     * Called with null after search errors and with each band's result; the previous selection is
     * found again by MAC, so a rescan keeps the user's choice if that network is still listed.
     */
    private void updateWifiList(List<MasterRouterInfo> newList) {
        wifiAdapter.updateList(newList);
        if (!TextUtils.isEmpty(currentSsid)) {
            wifiAdapter.selectByMac(currentSsid);
        }
        wifiSpinner.setSelection(wifiAdapter.getSelectedIndex());
        final MasterRouterInfo selectedWifi =
                wifiAdapter.getWifi(wifiAdapter.getSelectedIndex());
        if (selectedWifi != null) {
            if ("none".equalsIgnoreCase(selectedWifi.getEncryptionType())) {
                pswInputView.setVisibility(View.INVISIBLE);
            } else {
                pswInputView.setVisibility(View.VISIBLE);
            }
        }
        loadingView.setVisibility(View.GONE);
        wifiSpinner.setVisibility(View.VISIBLE);
        // The saved state is restored first; the listener call below can then disable the button
        // again for the shown entry.
        settingBtn.setEnabled(buttonEnabledBefore);
        // The spinner reports no selection when the index stays the same (the 5G results after
        // the 2.4G ones): the shown entry decides the button, as a new selection does.
        if (selectedWifi != null) {
            itemSelectedListener.onItemSelected(wifiSpinner, null, wifiAdapter.getSelectedIndex(), 0);
        }
    }

    /**
     * Equal references, including two nulls, count as the same. One null or different sizes count
     * as different. Otherwise both lists are sorted in place with ssidComparator and compared
     * pairwise with isSameConfig, so [X, Y] and [Y, X] with equal configs are the same. The sort
     * reorders the stored band list and the incoming result as well.
     */
    private boolean isSameWifiList(List<MasterRouterInfo> list1, List<MasterRouterInfo> list2) {
        boolean isSame = false;
        if (list1 == list2) {
            isSame = true;
        } else if (list1 != null && list2 != null && list1.size() == list2.size()) {
            Collections.sort(list1, WifiSpinnerAdapter.ssidComparator);
            Collections.sort(list2, WifiSpinnerAdapter.ssidComparator);
            for (int i = 0; i < list1.size(); i++) {
                if (!list1.get(i).isSameConfig(list2.get(i))) {
                    return false;
                }
            }
            isSame = true;
        }
        return isSame;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_repeater_settings, container, false);
    }

    @Override
    public void onViewCreated(View rootView) {
        super.onViewCreated(rootView);

        loadingImg = (ImageView) rootView.findViewById(R.id.loadingImg);
        loadingView = (LinearLayout) rootView.findViewById(R.id.loadingView);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_animation);
        loadingImg.startAnimation(anim);
        refreshBtn = (ImageButton) rootView.findViewById(R.id.refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScan();
            }
        });
        settingBtn = (Button) rootView.findViewById(R.id.settingBtn);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The repeater setting is sent only while this router is on the LAN; otherwise a
                // toast asks the user to connect to the bound router.
                if (!RouterClient.getInstance().isLanRouterById(device.getDeviceId())) {
                    ToastUtil.showToast(getActivity(), R.string.util_connect_bound_router);
                    return;
                }
                // Stays empty for open networks, whose password field is hidden.
                String password = "";
                if (pswInputView.getVisibility() == View.VISIBLE) {
                    password = pswInputView.getPwd();
                    if (TextUtils.isEmpty(password)) {
                        ToastUtil.showErrorToast(getActivity(), R.string.settings_alert_null_password);
                        return;
                    }
                }
                final MasterRouterInfo wifi =
                        new MasterRouterInfo((MasterRouterInfo) wifiSpinner.getSelectedItem());
                wifi.setPassword(password);
                DialogUtils.showConfirmDialog(getActivity(), R.drawable.dialog_router_reboot,
                        R.string.settings_set_repeater_title, R.string.net_reboot_prompt,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button applies; any other button leaves
                                // everything unchanged.
                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                    applySettings(
                                            new WanTypeConfig("apclient", null, null,
                                                    null, wifi));
                                }
                            }
                        });
            }
        });
        pswInputView = (PswInputLightBgView) rootView.findViewById(R.id.pswInputView);
        pswInputView.setMaxLength(300);
        wifiSpinner = (Spinner) rootView.findViewById(R.id.wifiSpinner);
        // The adapter starts on the empty wifiList; each scan result refills it through
        // updateWifiList.
        wifiAdapter = new WifiSpinnerAdapter(getActivity(), wifiList, 0);
        wifiSpinner.setAdapter(wifiAdapter);
        wifiSpinner.setOnItemSelectedListener(itemSelectedListener);
        // The first search starts as soon as the views exist, since the scan methods touch them.
        startScan();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the framework recreates the fragment, device is null and is rebuilt from the
        // "router" snapshot that newInstance stored.
        if (device == null && getArguments() != null) {
            device = (RouterDevice) HomeDevice.fromSnapshot((HomeDevice.DeviceSnapshot) getArguments().get("router"));
        }
        // The handler runs on the main looper, so updateWifiList and the poll restarts it calls
        // touch the views on the UI thread.
        handler = new RepeaterHandler(Looper.getMainLooper(), this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A cut-short search restarts from the beginning, not from the band it was on.
        if (scanInterrupted) {
            scanInterrupted = false;
            startScan();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read before stopPolling, which clears the subscription.
        scanInterrupted = subscription != null && !subscription.isUnsubscribed();
        stopPolling();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // Message 1: 2.4G polling finished; message 2: 5G polling finished
    private static class RepeaterHandler extends Handler {

        /**
         * The weak reference keeps a pending message from holding the fragment; if the fragment is
         * gone, the message is ignored.
         */
        private WeakReference<RepeaterSettingFragment> activityRef;

        public RepeaterHandler(Looper looper, RepeaterSettingFragment activity) {
            super(looper);
            activityRef = new WeakReference<RepeaterSettingFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    RepeaterSettingFragment activity = activityRef.get();
                    if (activity != null) {
                        // Same band rule as scan24G: other models show a non-empty 2.4G list and
                        // go on to 5G, while "R13S" ends here.
                        if (activity.device != null && !TextUtils.equals("R13S",
                                activity.device.getDeviceModel())) {
                            if (activity.list24G != null && !activity.list24G.isEmpty()) {
                                activity.updateWifiList(activity.list24G);
                            }
                            // 5G polling starts only after the 2.4G step has been handled, so the
                            // bands are polled one after the other.
                            activity.poll5G();
                        } else {
                            activity.updateWifiList(activity.list24G);
                            activity.refreshBtn.setEnabled(true);
                        }
                    }
                    break;
                }
                case 2: {
                    RepeaterSettingFragment activity = activityRef.get();
                    if (activity != null) {
                        // list5G may still be null if no 5G result was received; it is passed on
                        // unchanged.
                        activity.updateWifiList(activity.list5G);
                        activity.refreshBtn.setEnabled(true);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
}
