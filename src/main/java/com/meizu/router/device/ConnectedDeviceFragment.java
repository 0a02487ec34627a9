/*
 * Shows one device connected to a router and lets the user rename it, set its download and upload
 * limits and switch its internet access. The router, MAC and name come from newInstance or, after
 * recreation, from the arguments that onViewCreated reads back. onViewCreated first shows the
 * connected device model's cached entry and then asks the router through loadDevice. showDevice is
 * the only place that fills the rows and the device snapshot, and the dialogs read that snapshot.
 * Each change goes through apply, which reloads the details on success, so the rows follow the
 * router rather than what was typed.
 */
package com.meizu.router.device;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.CommonSettingListItem;
import com.meizu.router.lib.wifi.RouterClient;
import com.meizu.router.lib.wifi.model.ConnectedDevice;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The page of one device connected to the router, named by its MAC: its name, IP and MAC, and the
 * router's settings for it (name, speed limits, internet access). Each change is sent to the
 * router, and the page then shows the router's details again.
 */
public class ConnectedDeviceFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Rebuilt from the snapshot; every router request here passes its device id together with mac.
     */
    private RouterDevice router;
    private String mac;
    /**
     * Used as the title and as the rename dialog's starting text. showDevice replaces it with the
     * router's name, which may be empty, so both places fall back to the unknown-device text.
     */
    private String name;
    // The last details shown; null until the list's model or the router has them.
    private ConnectedDevice.Snapshot device;
    /**
     * Shared by the rename and limit dialogs and holds whichever was shown last, so each listener
     * dismisses its own dialog after valid input.
     */
    private Dialog inputDialog;
    /**
     * Set anew by each apply and dismissed on both success and error.
     */
    private Dialog progressDialog;

    private CommonSettingListItem nameItem;
    private CommonSettingListItem ipItem;
    private CommonSettingListItem macItem;
    private CommonSettingListItem downloadLimitItem;
    private CommonSettingListItem uploadLimitItem;
    private CommonSettingListItem wanAccessItem;

    public static ConnectedDeviceFragment newInstance(HomeDevice.DeviceSnapshot deviceSnapshot, String mac, String name) {
        ConnectedDeviceFragment fragment = new ConnectedDeviceFragment();
        // As in the list, the fields are set here and also kept in the arguments, so they can be
        // restored when the fragment is recreated.
        fragment.router = (RouterDevice) HomeDevice.fromSnapshot(deviceSnapshot);
        fragment.mac = mac;
        fragment.name = name;
        final Bundle args = new Bundle();
        args.putParcelable("router", deviceSnapshot);
        args.putString("mac", mac);
        args.putString("name", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_connected_device, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // Fields set in newInstance are lost when the system recreates the fragment through its
        // no-argument constructor. A null router therefore means the three values must be read
        // back from the arguments.
        if (router == null && getArguments() != null) {
            router = (RouterDevice) HomeDevice.fromSnapshot((HomeDevice.DeviceSnapshot) getArguments().get("router"));
            mac = getArguments().getString("mac");
            name = getArguments().getString("name");
        }
        nameItem = (CommonSettingListItem) view.findViewById(R.id.connectedDeviceNameItem);
        ipItem = (CommonSettingListItem) view.findViewById(R.id.connectedDeviceIpItem);
        macItem = (CommonSettingListItem) view.findViewById(R.id.connectedDeviceMacItem);
        downloadLimitItem = (CommonSettingListItem) view.findViewById(R.id.connectedDeviceDownloadLimitItem);
        uploadLimitItem = (CommonSettingListItem) view.findViewById(R.id.connectedDeviceUploadLimitItem);
        wanAccessItem = (CommonSettingListItem) view.findViewById(R.id.connectedDeviceWanAccessItem);
        // Every row except internet access shows its detail text; that row shows a switch instead.
        for (CommonSettingListItem item : new CommonSettingListItem[]{nameItem, ipItem, macItem, downloadLimitItem, uploadLimitItem}) {
            item.setItemDetailVisible(View.VISIBLE);
        }
        // The IP and MAC rows get no listener, so they only display values.
        nameItem.setOnClickListener(this);
        downloadLimitItem.setOnClickListener(this);
        uploadLimitItem.setOnClickListener(this);
        wanAccessItem.setOnClickListener(this);

        // The list's last poll shows at once; the router's details replace it when they come.
        showDevice(ConnectedDeviceModel.getInstance().findDevice(mac));
        // Runs after the cached entry is shown, so a slow or failed request still leaves the
        // cached values on screen.
        loadDevice();
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().setTitleEndButtonVisibility(View.GONE);
        getTitleBar().setTitleText(TextUtils.isEmpty(name) ? getString(R.string.device_detail_title_unknown) : name);
    }

    private void loadDevice() {
        // Each result is stored in the connected device model, so the next page opened for this
        // MAC can show it at once. Failures are only logged and leave the rows as they were.
        RouterClient.getInstance().getConnectedDeviceDetails(router.getDeviceId(), mac)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ConnectedDevice>() {
                    @Override
                    public void call(ConnectedDevice result) {
                        ConnectedDeviceModel.getInstance().putDevice(mac, result);
                        showDevice(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        if (Log.enabled)
                            Log.network.debug("ConnectedDeviceFragment", "getConnectedDeviceDetails, ", e);
                    }
                });
    }

    private void showDevice(ConnectedDevice result) {
        // The page may be gone when the router answers.
        if (result == null || getActivity() == null) {
            return;
        }
        // The snapshot holds the limits that the limit dialog starts from and sends back unchanged
        // for the direction it does not edit.
        device = result.createSnapshot();
        name = device.name;
        // Called again so the title picks up the name the router just reported.
        initTitleBar();
        nameItem.setItemDetail(TextUtils.isEmpty(name) ? getString(R.string.device_detail_title_unknown) : name);
        ipItem.setItemDetail(device.ip);
        macItem.setItemDetail(device.mac);
        downloadLimitItem.setItemDetail(limitText(device.limitDownload));
        uploadLimitItem.setItemDetail(limitText(device.limitUpload));
        // The first flag is the router's "enable": the device may reach the internet.
        wanAccessItem.setSwitchButtonChecked(result.isFirstFlag());
    }

    private String limitText(long limit) {
        // A negative limit means no limit, so the -1 sent after an emptied dialog shows the
        // no-limit text; 0 and above show the number.
        return limit < 0 ? getString(R.string.connected_device_no_limit) : getString(R.string.connected_device_limit_value, limit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connectedDeviceNameItem:
                showRenameDialog();
                break;
            case R.id.connectedDeviceDownloadLimitItem:
                showLimitDialog(true);
                break;
            case R.id.connectedDeviceUploadLimitItem:
                showLimitDialog(false);
                break;
            case R.id.connectedDeviceWanAccessItem:
                // This requests the opposite of what the switch shows; the switch follows the
                // router's details afterwards.
                apply(RouterClient.getInstance().setDeviceWanAccess(router.getDeviceId(), mac, !wanAccessItem.isSwitchButtonChecked()));
                break;
            default:
                break;
        }
    }

    private void showRenameDialog() {
        inputDialog = DialogUtil.showInputDialog(getActivity(), getString(R.string.util_rename), name,
                getString(R.string.device_renaming_hint), new DialogUtil.InputListener() {
                    @Override
                    public void onInput(CharSequence input) {
                        if (TextUtils.isEmpty(input)) {
                            ToastUtil.showLong(getActivity(), R.string.util_rename_null_error);
                        } else if (DensityUtil.containsIllegalChar(input)) {
                            ToastUtil.show(getActivity(), R.string.util_filter);
                        } else {
                            // The dialog closes only on valid input; the two checks above show a
                            // toast and leave it open.
                            DialogUtil.dismiss(inputDialog);
                            apply(RouterClient.getInstance().setConnectedDeviceName(router.getDeviceId(), mac, input.toString()));
                        }
                    }
                });
    }

    /** The limit of one direction; the other keeps the router's value. Empty input lifts it (-1). */
    private void showLimitDialog(final boolean download) {
        // Without details there are no current limits to keep for the other direction. The tap
        // therefore only fetches them, and the user has to tap again.
        if (device == null) {
            loadDevice();
            return;
        }
        // Both limits are read when the dialog opens, so a reload while it is open does not change
        // what it sends.
        final long rx = device.limitDownload;
        final long tx = device.limitUpload;
        long limit = download ? rx : tx;
        inputDialog = DialogUtil.showInputDialog(getActivity(),
                getString(download ? R.string.connected_device_download_limit : R.string.connected_device_upload_limit), null,
                limit < 0 ? null : String.valueOf(limit), getString(R.string.connected_device_limit_hint), new DialogUtil.InputListener() {
                    @Override
                    public void onInput(CharSequence input) {
                        // Empty input passes this test, because isDigitsOnly holds for an empty
                        // sequence, and so reaches the -1 case below. A sign, space or decimal
                        // point fails it, and the dialog stays open.
                        if (!TextUtils.isDigitsOnly(input)) {
                            ToastUtil.show(getActivity(), R.string.connected_device_limit_error);
                            return;
                        }
                        long value = TextUtils.isEmpty(input) ? -1 : Long.parseLong(input.toString());
                        DialogUtil.dismiss(inputDialog);
                        // For example, with an upload limit of 200 on record, typing 512 in the
                        // download dialog sends (512, 200), and clearing the field sends (-1,
                        // 200).
                        apply(RouterClient.getInstance().setDeviceSpeedLimit(router.getDeviceId(), mac,
                                download ? value : rx, download ? tx : value));
                    }
                }, 9);
    }

    /** Sends one change, tells its result, and shows the router's details again. */
    private void apply(Observable<Boolean> request) {
        progressDialog = DialogUtil.showProgress(getActivity(), getString(R.string.device_detail_setting), false);
        // On success the toast follows the router's true or false answer and the details are
        // reloaded. On error nothing is reloaded, so the rows, including the switch, keep their
        // old values.
        request.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                DialogUtil.dismiss(progressDialog);
                // Skipped once the page has gone, since both the toast and the reload need the
                // activity.
                if (getActivity() != null) {
                    ToastUtil.show(getActivity(), result ? R.string.device_success_to_set_device : R.string.device_failure_to_set_device);
                    loadDevice();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                DialogUtil.dismiss(progressDialog);
                if (getActivity() != null) {
                    ToastUtil.show(getActivity(), R.string.device_failure_to_set_device);
                }
            }
        });
    }
}
