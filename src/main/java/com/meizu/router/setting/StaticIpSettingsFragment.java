/*
 * Edits a router's static WAN settings: IP, mask, gateway and two DNS servers. onViewCreated fills
 * the fields from the WanTypeConfig given to newInstance and installs an IpAddressFilter and an
 * IpTextWatcher on each field. OK calls applyStaticIp, which checks that the router is on the LAN
 * and validates the fields in order, then calls saveWan either at once or after a confirm dialog.
 * saveWan sends a "static" WanTypeConfig and, on success, either disconnects and closes all
 * activities or pops two back-stack entries.
 */
package com.meizu.router.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.IpAddressFilter;
import com.meizu.router.lib.net.NetworkUtils;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.lib.wifi.RouterClient;
import com.meizu.router.lib.wifi.model.WanTypeConfig;
import com.meizu.router.lib.wifi.model.WifiSwitchState;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.remote.DialogUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class StaticIpSettingsFragment extends BaseFragment {
    private RouterDevice router;
    private WanTypeConfig wanConfig;
    /**
     * One instance per field; it holds that field's EditText so it appends to the same field whose
     * text changed.
     */
    private static class IpTextWatcher implements TextWatcher {
        private EditText editText;

        public IpTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // insert '.' automatically after a three-digit segment while typing
            if (!TextUtils.isEmpty(s) && count >= before) {
                final String ss = s.toString();
                if (!ss.endsWith(".")) {
                    String[] ipSeg = ss.split("\\.");
                    if (ipSeg.length < 4 && ipSeg[ipSeg.length - 1].length() == 3) {
                        editText.append(".");
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Bind(R.id.okBtn)
    Button mOkBtn;
    @Bind(R.id.ip)
    EditText mIPEditText;
    @Bind(R.id.mask)
    EditText mMaskEditText;
    @Bind(R.id.gateway)
    EditText mGatewayEditText;
    @Bind(R.id.dns0)
    EditText mDNS0EditText;
    @Bind(R.id.dns1)
    EditText mDNS1EditText;
    /**
     * router and wanConfig are set only here and are not put into the fragment arguments;
     * wanConfig may be null.
     */
    public static StaticIpSettingsFragment newInstance(HomeDevice.DeviceSnapshot router, WanTypeConfig wanConfig) {
        StaticIpSettingsFragment f = new StaticIpSettingsFragment();
        f.router = (RouterDevice) RouterDevice.fromSnapshot(router);
        f.wanConfig = wanConfig;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_staticip_settings, container, false);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);

        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyStaticIp();
            }
        });
        mIPEditText.setFilters(new InputFilter[]{new IpAddressFilter()});
        mIPEditText.addTextChangedListener(new IpTextWatcher(mIPEditText));
        mMaskEditText.setFilters(new InputFilter[]{new IpAddressFilter()});
        mMaskEditText.addTextChangedListener(new IpTextWatcher(mMaskEditText));
        mGatewayEditText.setFilters(new InputFilter[]{new IpAddressFilter()});
        mGatewayEditText.addTextChangedListener(new IpTextWatcher(mGatewayEditText));
        mDNS0EditText.setFilters(new InputFilter[]{new IpAddressFilter()});
        mDNS0EditText.addTextChangedListener(new IpTextWatcher(mDNS0EditText));
        mDNS1EditText.setFilters(new InputFilter[]{new IpAddressFilter()});
        mDNS1EditText.addTextChangedListener(new IpTextWatcher(mDNS1EditText));

        // When no WanTypeConfig is passed, all five fields start empty.
        if (wanConfig != null) {
            mIPEditText.setText(wanConfig.ipaddr);
            mMaskEditText.setText(wanConfig.netmask);
            mGatewayEditText.setText(wanConfig.gateway);
            mDNS0EditText.setText(wanConfig.dns1);
            mDNS1EditText.setText(wanConfig.dns2);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleBarLayout t = getTitleBar();
        // The title is set on every resume, so returning to this screen restores its title text
        // and centered gravity.
        t.setTitleBackground(64);
        t.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        t.setTitleText(getString(R.string.settings_wan_type_static));

    }

    private void saveWan(final String ip, final String mask, final String gateway, final String dns0, final String dns1,
                         final boolean reset) {
        // The dialog is a local, so each callback dismisses exactly the dialog shown for this
        // request.
        final Dialog dialog = DialogUtil.showLoadingDialog(getActivity(), getString(R.string.settings_static_setting), false);
        // Type is "static", the four fields after it are null, and the five texts follow as typed,
        // so an empty dns1 is sent as an empty string.
        WanTypeConfig config = new WanTypeConfig("static", null, null, null, null, ip, mask, gateway, dns0, dns1);
        RouterClient.getInstance().setWanType(router.getDeviceId(), config).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WifiSwitchState>() {
                    @Override
                    public void call(WifiSwitchState wifiSwitchState) {
                        DialogUtil.dismissDialog(dialog);
                        // Success is read from wifiSwitchState.enabled; false gets the same
                        // failure toast as an error.
                        if (wifiSwitchState.enabled) {
                            // reset is true only on the confirm-dialog path. Then the app drops
                            // the router session and Wi-Fi and closes every activity, with
                            // finishAll last because the lines before it use the activity.
                            if (reset) {
                                ToastUtil.showToast(getActivity(), R.string.set_wan_successfully, Toast.LENGTH_LONG);
                                RouterClient.getInstance().disconnectRouter(router.getDeviceId());
                                NetworkUtils.disconnectWifi(getActivity());
                                getBaseActivity().finishAll();
                            } else {
                                ToastUtil.showToast(getActivity(), R.string.set_wan_successfully_not_reboot);
                                // Without reset, two back-stack entries are popped, leaving both
                                // this screen and the entry beneath it.
                                getFragmentManager().popBackStack();
                                getFragmentManager().popBackStack();
                            }
                        } else {
                            ToastUtil.showToast(getActivity(), R.string.settings_static_set_failed);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogUtil.dismissDialog(dialog);
                        ToastUtil.showToast(getActivity(), R.string.settings_static_set_failed);
                    }
                });
    }

    private void applyStaticIp() {
        // Nothing is validated or sent unless isLanRouterById accepts the router's device id.
        if (!RouterClient.getInstance().isLanRouterById(router.getDeviceId())) {
            ToastUtil.showToast(getActivity(), R.string.util_connect_bound_router);
            return;
        }

        final String ip = mIPEditText.getText().toString();
        final String mask = mMaskEditText.getText().toString();
        final String gateway = mGatewayEditText.getText().toString();
        final String dns0 = mDNS0EditText.getText().toString();
        final String dns1 = mDNS1EditText.getText().toString();

        // Fields are checked in display order and only the first problem is reported. ip, mask,
        // gateway and dns0 are required, while dns1 may be empty but must be valid if filled.
        if (TextUtils.isEmpty(ip)) {
            ToastUtil.showToast(getActivity(), R.string.settings_static_null_alert_ip);
            return;
        }
        if (!isValidIp(ip)) {
            ToastUtil.showToast(getActivity(), R.string.settings_static_invalid_alert_ip);
            return;
        }

        if (TextUtils.isEmpty(mask)) {
            ToastUtil.showToast(getActivity(), R.string.settings_static_null_alert_mask);
            return;
        }

        if (!isValidMask(mask)) {
            ToastUtil.showToast(getActivity(), R.string.settings_static_invalid_alert_mask);
            return;
        }
        if (TextUtils.isEmpty(gateway)) {
            ToastUtil.showToast(getActivity(), R.string.settings_static_null_alert_gateway);
            return;
        }

        if (!isValidIp(gateway)) {
            ToastUtil.showToast(getActivity(), R.string.settings_static_invalid_alert_gateway);
            return;
        }

        if (TextUtils.isEmpty(dns0)) {
            ToastUtil.showToast(getActivity(), R.string.settings_static_null_alert_dns0);
            return;
        }

        if (!isValidIp(dns0)) {
            ToastUtil.showToast(getActivity(), R.string.settings_static_invalid_alert_dns0);
            return;
        }

        if (!TextUtils.isEmpty(dns1) && !isValidIp(dns1)) {
            ToastUtil.showToast(getActivity(), R.string.settings_static_invalid_alert_dns1);
            return;
        }

        // When a config was given and its type is not "apclient", the save goes out at once with
        // reset=false. A null config or an "apclient" one needs the confirm dialog and saves with
        // reset=true.
        if (wanConfig != null && !TextUtils.equals("apclient", wanConfig.type)) {
            saveWan(ip, mask, gateway, dns0, dns1, false);
            return;
        }

        DialogUtils.showConfirmDialog(getActivity(), R.drawable.dialog_router_reboot,
                R.string.settings_wan_type_static, R.string.net_reboot_prompt,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            saveWan(ip, mask, gateway, dns0, dns1, true);
                        }
                    }
                });
    }

    /**
     * Delegates to IpAddressFilter.IP_PATTERN; the whole string must match, not just a prefix.
     */
    private static boolean isValidIp(String ip) {
        return IpAddressFilter.IP_PATTERN.matcher(ip).matches();
    }

    private static boolean isValidMask(String mask) {
        if (isValidIp(mask)) {
            String maskStr = toBinary(mask);
            return maskStr.matches("^1*0*$");
        }
        return false;
    }

    /**
     * Called only from isValidMask after isValidIp has accepted the string.
     */
    private static String toBinary(String ip) {
        String[] tokens = ip.split("\\.");

        StringBuilder sb = new StringBuilder();
        for (String token : tokens) {
            // pad each octet to 8 bits so the mask check sees every bit
            String bits = Integer.toBinaryString(Integer.valueOf(token));
            for (int i = bits.length(); i < 8; i++) {
                sb.append('0');
            }
            sb.append(bits);
        }
        return sb.toString();
    }
}
