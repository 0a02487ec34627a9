/*
 * Reads and writes a router's Wi-Fi settings for two bands: the "wl0" item, labeled 2.4G, and the
 * "wl1" item, labeled 5G. Once the view is built, loadWifiInfo fills both items from the router.
 * On OK, validateAndSave checks each enabled band and passes the result to saveWifiSettings.
 * saveWifiSettings picks a confirmation dialog from two facts: whether every band is off and
 * whether the router is on the LAN. applyWifiSettings then sends the list, and after a confirmed
 * reboot-type change it disconnects and returns home.
 */
package com.meizu.router.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.NetworkUtils;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.lib.wifi.RouterClient;
import com.meizu.router.lib.wifi.model.WifiInfo;
import com.meizu.router.remote.DialogUtils;
import com.meizu.router.widget.WiFiInfoItemView;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class WifiSettingsFragment extends BaseFragment {
    /**
     * Built in newInstance, or restored from the "router" argument in onCreate; its device id
     * addresses every RouterClient call.
     */
    private RouterDevice routerInfo;

    private WiFiInfoItemView wifi24GItem;
    private WiFiInfoItemView  wifi50GItem;
    private Button okButton;
    private Dialog loadingDialog;
    /**
     * Made visible when a loaded band is enabled with encryption type 1; nothing here hides it
     * again.
     */
    private TextView warningText = null;

    /**
     * The snapshot is both converted into the device for immediate use and stored in the arguments
     * for onCreate.
     */
    public static WifiSettingsFragment newInstance(HomeDevice.DeviceSnapshot device) {
        WifiSettingsFragment fragment = new WifiSettingsFragment();
        fragment.routerInfo = (RouterDevice) HomeDevice.fromSnapshot(device);
        // Also kept in the arguments, so a fragment recreated by the framework gets it back.
        final Bundle args = new Bundle();
        args.putParcelable("router", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_wifi_setting, container, false);
    }

    @Override
    public void onContentViewCreated(View view) {
        super.onContentViewCreated(view);
        setupTitleBar();

        wifi24GItem = (WiFiInfoItemView) view.findViewById(R.id.wifi24G);
        // Placeholder state until loading finishes: switch off, empty SSID and password,
        // encryption type 0.
        wifi24GItem.setWifiInfo("wl0", getString(R.string.settings_wifi_switch_name_24G), false, "", 0, "");

        wifi50GItem = (WiFiInfoItemView) view.findViewById(R.id.wifi50G);
        wifi50GItem.setWifiInfo("wl1", getString(R.string.settings_wifi_switch_name_50G), false, "", 0, "");
        // For this model the 5G item is hidden, so validateAndSave skips it and only the 2.4G band
        // is sent.
        if(routerInfo != null && TextUtils.equals(routerInfo.getDeviceModel(), "R13S") ) {
            wifi50GItem.setVisibility(View.GONE);
        }

        warningText = (TextView) view.findViewById(R.id.warningTxt);

        okButton = (Button) view.findViewById(R.id.okBtn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSave();
            }
        });

        loadWifiInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only fills the field when newInstance did not, rebuilding the device from the stored
        // snapshot.
        if (routerInfo == null && getArguments() != null) {
            routerInfo = (RouterDevice) HomeDevice.fromSnapshot((HomeDevice.DeviceSnapshot) getArguments().get("router"));
        }

    }

    private void setupTitleBar() {
        TitleBarLayout titleBarLayout = getTitleBar();
        titleBarLayout.setTitleBackground(64);
        titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBarLayout.setTitleText(getString(R.string.settings_wifi));
    }

    /**
     * Bands that are switched off are not checked at all. For an enabled band the password rules
     * run before the SSID rules, and the first failed rule shows a toast and returns without
     * saving.
     */
    private void validateAndSave() {
        WifiInfo wifiInfo24G = wifi24GItem.getWifiInfo();
        WifiInfo wifiInfo50G = null;
        // The 5G info is collected only when its item is visible, so a hidden item leaves it null.
        if(wifi50GItem.getVisibility() == View.VISIBLE) {
            wifiInfo50G = wifi50GItem.getWifiInfo();
        }
        if(wifiInfo24G.isWifiSwitch()) {
            if(wifiInfo24G.getEncryptionType() == 0) {
                // textLength treats null as 0. Example: "abc1234" has length 7, so the length
                // toast appears.
                if(textLength(wifiInfo24G.getPassword()) < 8) {
                    showToast(R.string.settings_wifi_password_length_limit);
                    return;
                } else {
                    String password = wifiInfo24G.getPassword();
                    if (TextUtils.isEmpty(password) || DensityUtil.containsIllegalChars(password)) {
                        // The "'" character is inserted into the message text through the format
                        // argument.
                        showToast(String.format(getResources().getString(R.string.settings_wifi_password_type_limit), "'"));
                        return;
                    }
                }
            }
            // An SSID must be non-empty and free of the characters that containsIllegalChars
            // rejects.
            if(textLength(wifiInfo24G.getSsid()) < 1) {
                showToast(R.string.settings_ssid_name_length_limit);
                return;
            } else if(DensityUtil.containsIllegalChars(wifiInfo24G.getSsid())) {
                showToast(String.format(getResources().getString(R.string.settings_ssid_name_limit), "'"));
                return;
            }
        }
        // Null here means the 5G item is hidden, so no 5G checks run.
        if(wifiInfo50G!=null && wifiInfo50G.isWifiSwitch()) {
            if(wifiInfo50G.getEncryptionType() == 0) {
                if (textLength(wifiInfo50G.getPassword()) < 8) {
                    showToast(R.string.settings_wifi_password_length_limit);
                    return;
                } else {
                    String password = wifiInfo50G.getPassword();
                    if (!TextUtils.isEmpty(password) && DensityUtil.containsIllegalChars(password)) {
                        showToast(String.format(getResources().getString(R.string.settings_wifi_password_type_limit), "'"));
                        return;
                    }
                }
            }
            if(textLength(wifiInfo50G.getSsid()) < 1) {
                showToast(R.string.settings_ssid_name_length_limit);
                return;
            } else if(DensityUtil.containsIllegalChars(wifiInfo50G.getSsid())) {
                showToast(String.format(getResources().getString(R.string.settings_ssid_name_limit), "'"));
                return;
            }
        }
        saveWifiSettings(wifiInfo24G, wifiInfo50G);
    }

    private void hideLoadingDialog() {
        if(loadingDialog!= null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Null-safe length: null and "" both give 0.
     */
    private static int textLength(String str) {
        return TextUtils.isEmpty(str) ? 0 : str.length();
    }

    private void saveWifiSettings(final WifiInfo wifiConfig24G, final WifiInfo wifiConfig50G) {
        // The list always starts with the 2.4G entry; the 5G entry follows only when present.
        final List<WifiInfo> lstWifiInfo = new ArrayList<>();
        lstWifiInfo.add(wifiConfig24G);
        if(wifiConfig50G!=null) {
            lstWifiInfo.add(wifiConfig50G);
        }

        // Stays true only when no band in the list is switched on.
        boolean isDisableAll = true;
        for(WifiInfo carrierDetails : lstWifiInfo) {
            if(carrierDetails.isWifiSwitch()) {
                isDisableAll = false;
                break;
            }
        }
        // Read once before any dialog opens; the dialog callbacks use this captured value.
        final boolean isLanRouter = RouterClient.getInstance().isLanRouterById(routerInfo.getDeviceId());
        // Every band off brings up a warning first. Accepting applies the change with a reboot
        // only for a LAN router, and any other button does nothing.
        if(isDisableAll) {
            //All switches off, close the WiFi function, will make WiFi connection fails
            DialogUtils.showConfirmDialog(getActivity(), R.drawable.dialog_update_error,
                    R.string.title_tips, R.string.settings_close_all_wifi_warning,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == Dialog.BUTTON_POSITIVE) {
                                if(isLanRouter) {
                                    applyWifiSettings(true, lstWifiInfo);
                                } else {
                                    applyWifiSettings(false, lstWifiInfo);
                                }
                            }
                        }
                    }
            );
        } else if(isLanRouter)  {
            // show confirm message dialog
            DialogUtils.showConfirmDialog(getActivity(), R.drawable.dialog_router_reboot,
                    R.string.settings_set_wifi_title, R.string.settings_wifi_reboot_prompt, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Dialog.BUTTON_POSITIVE == which) {
                                applyWifiSettings(true, lstWifiInfo);
                            }
                        }
                    });
        } else {
            // A non-LAN router with a band on gets the change applied at once, without a reboot.
            applyWifiSettings(false, lstWifiInfo);
        }
    }

    private void applyWifiSettings(final boolean reboot, List<WifiInfo> lstWifiInfo) {
        // Show progress dialog
        loadingDialog = DialogUtil.showLoadingDialog(getActivity(), getString(R.string.settings_setting_wifi_info), false);

        RouterClient.getInstance().setWifiSettings(routerInfo.getDeviceId(), lstWifiInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        hideLoadingDialog();
                        if(result) {
                            ToastUtil.show(getActivity(), R.string.settings_set_wifi_success);
                            // Only reboot-type changes disconnect the router and Wi-Fi and go
                            // home; otherwise the screen stays open after the success toast.
                            if(reboot) {
                                RouterClient.getInstance().disconnectRouter(routerInfo.getDeviceId());
                                NetworkUtils.disconnectWifi(getActivity());
                                getBaseActivity().goHome();
                            }
                        } else {
                            ToastUtil.showError(getActivity(), R.string.settings_set_wifi_failed);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoadingDialog();
                        ToastUtil.showError(getActivity(), R.string.settings_set_wifi_failed);
                    }
                });
    }

    private void showToast(String msg) {
        ToastUtil.show(getActivity(), msg);
    }

    private void showToast(int msg) {
        ToastUtil.show(getActivity(), msg);
    }

    /**
     * Entries are matched to items by interface name; any name other than "wl0" or "wl1" is
     * ignored.
     */
    public void loadWifiInfo() {
        loadingDialog = DialogUtil.showLoadingDialog(getActivity(), getString(R.string.settings_getting_wifi_info), false);
        RouterClient.getInstance().getWifiSettings(routerInfo.getDeviceId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<WifiInfo>>() {
                    @Override
                    public void call(List<WifiInfo> lstWifiInfo) {
                        hideLoadingDialog();
                        for (WifiInfo wifiInfo : lstWifiInfo) {
                            if (TextUtils.equals(wifiInfo.getName(), "wl0")) {
                                wifi24GItem.bindWifiInfo(getString(R.string.settings_wifi_switch_name_24G), wifiInfo);
                                // An enabled band with encryption type 1 reveals the warning text;
                                // either band can trigger it.
                                if(wifiInfo.isWifiSwitch() && wifiInfo.getEncryptionType() == 1) {
                                    warningText.setVisibility(View.VISIBLE);
                                }
                            } else if(TextUtils.equals(wifiInfo.getName(), "wl1")) {
                                wifi50GItem.bindWifiInfo(getString(R.string.settings_wifi_switch_name_50G), wifiInfo);
                                if(wifiInfo.isWifiSwitch() && wifiInfo.getEncryptionType() == 1) {
                                    warningText.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoadingDialog();
                        // On failure the items keep their placeholder values.
                        ToastUtil.showError(getActivity(), R.string.settings_get_wifi_failed);
                    }
                });
    }
}
