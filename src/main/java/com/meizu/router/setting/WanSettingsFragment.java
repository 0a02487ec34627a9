/*
 * Shows a router's current WAN connection type and lets the user change it. Once the view is
 * built, the screen wires four options: DHCP, PPPoE, static and repeater. Listeners keep the four
 * options exclusive, and loadWanType checks the option the router reports and fills the PPPoE
 * fields or the repeater SSID. On OK, DHCP and PPPoE go through confirmWanSettings, which either
 * asks for a reboot or saves directly, and then through saveWanSettings. Static and repeater
 * instead open a follow-up fragment. The query and the save share one loading-dialog field, and
 * the loaded config stays in wanConfig for later decisions.
 */
package com.meizu.router.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.NetworkUtils;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.net.VersionChecker;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.lib.wifi.RouterClient;
import com.meizu.router.lib.wifi.model.WanTypeConfig;
import com.meizu.router.lib.wifi.model.WifiSwitchState;
import com.meizu.router.remote.DialogUtils;
import com.meizu.router.widget.PswInputLightBgView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class WanSettingsFragment extends BaseFragment {
    /**
     * Set directly by newInstance or rebuilt from the "router" argument in onCreate; every
     * RouterClient call here uses its device id.
     */
    private RouterDevice routerInfo;

    private Button okButton = null;
    private TextView ssidText = null;

    private RadioButton dhcpRadio = null;
    private RadioButton pppoeRadio = null;
    private RadioButton staticRadio = null;
    private RadioButton repeaterRadio = null;

    private Dialog loadingDialog;
    private EditText accountEdit = null;
    private PswInputLightBgView pppoePasswordView;

    /**
     * Last config read from the router; stays null until loadWanType succeeds. It is handed to the
     * static IP screen and decides in confirmWanSettings whether the reboot prompt is shown.
     */
    private WanTypeConfig wanConfig;
    /**
     * Recomputed on every OK click; true only for DHCP, or for PPPoE with both account and
     * password non-empty.
     */
    private boolean canSave=false;

    /**
     * The field is set for immediate use, and a snapshot goes into the arguments so onCreate can
     * rebuild the device when the field is empty.
     */
    public static WanSettingsFragment newInstance(RouterDevice routerInfo){
        WanSettingsFragment f = new WanSettingsFragment();
        f.routerInfo = routerInfo;
        // Also kept in the arguments, so a fragment recreated by the framework gets it back.
        final Bundle args = new Bundle();
        // A null device stores a null snapshot, so onCreate then has nothing to restore.
        args.putParcelable("router", routerInfo != null ? routerInfo.getSnapshot() : null);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only restores when the field is empty, which happens when the instance was created
        // without newInstance.
        if (routerInfo == null && getArguments() != null) {
            routerInfo = (RouterDevice) HomeDevice.fromSnapshot((HomeDevice.DeviceSnapshot) getArguments().get("router"));
        }
    }


    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_wan_setting, container, false);
    }

    @Override
    public void onContentViewCreated(View view) {
        super.onContentViewCreated(view);

        okButton = (Button) view.findViewById(R.id.okBtn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account=null;
                String password=null;
                String type=null;
                // Static and repeater leave this false, so only DHCP and PPPoE reach the save path
                // below.
                canSave=false;
                if(dhcpRadio.isChecked()){
                    type="dhcp";
                    canSave=true;
                }else if(staticRadio.isChecked()){
                    // Nothing is saved here; the static IP screen receives the snapshot and the
                    // loaded config, which is null if the query failed.
                    startFragment(StaticIpSettingsFragment.newInstance(routerInfo.getSnapshot(),wanConfig));
                }else if(repeaterRadio.isChecked()){
                    startFragment(RepeaterSettingFragment.newInstance(routerInfo));
                }else{
                    type="pppoe";
                    account = accountEdit.getText().toString();
                    password = pppoePasswordView.getPwd();
                    // Example: account "user" with an empty password shows the error toast and
                    // canSave stays false, so nothing is sent.
                    if(TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                        ToastUtil.showError(getActivity(), R.string.settings_account_password_null);
                    }else{
                        canSave=true;
                    }
                }
                if(canSave){
                    // Saving is only attempted when the router is reachable on the LAN; otherwise
                    // a toast is shown and the button stays enabled.
                    if(!RouterClient.getInstance().isLanRouterById(routerInfo.getDeviceId())) {
                        ToastUtil.show(getActivity(), R.string.util_connect_bound_router);
                    } else {
                        // Disabled so repeated clicks cannot start a second save; it is re-enabled
                        // when the confirm dialog is declined or when the save finishes either
                        // way.
                        setOkEnabled(false);
                        // For DHCP the account and password are still null; the last two fields
                        // are always null from this screen.
                        confirmWanSettings(new WanTypeConfig(type, account, password, null, null));
                    }
                }
            }
        });

        LinearLayout typeDHCP = (LinearLayout) view.findViewById(R.id.typeDHCP);
        LinearLayout typeStatic = (LinearLayout) view.findViewById(R.id.typeStatic);
        // The static option row is only visible when the router passes compatibility level 3.
        if(routerInfo != null && VersionChecker.isCompatible(routerInfo, 3)) {
            typeStatic.setVisibility(View.VISIBLE);
        } else {
            typeStatic.setVisibility(View.GONE);
        }
        LinearLayout typeRepeater = (LinearLayout) view.findViewById(R.id.typeRepeater);

        ssidText = (TextView) view.findViewById(R.id.ssid);

        LinearLayout typePPPOE = (LinearLayout) view.findViewById(R.id.typePPPOE);
        LinearLayout adslView = (LinearLayout) view.findViewById(R.id.pPPOEView);
        // Requesting focus on this view takes focus off the PPPoE text fields when another option
        // row is tapped.
        final View focusView = view.findViewById(R.id.focusView);
        adslView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Log.DEBUG) Log.info.print("WanSettingsFragment", "mAdslView mItemRadioBtn2.setChecked(true)");
                pppoeRadio.setChecked(true);
            }
        });

        accountEdit = (EditText) view.findViewById(R.id.edtAccount);
        // Focusing or touching either PPPoE field selects PPPoE, so the typed credentials always
        // go with the PPPoE type.
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    if(Log.DEBUG) Log.info.print("WanSettingsFragment", "mAccount mItemRadioBtn2.setChecked(true)");
                    pppoeRadio.setChecked(true);
                    okButton.setText(R.string.router_setting);
                }
            }
        });
        accountEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pppoeRadio.setChecked(true);
                okButton.setText(R.string.router_setting);
                // Returning false lets the EditText still handle the touch itself, placing the
                // cursor and showing the keyboard.
                return false;
            }
        });

        pppoePasswordView = (PswInputLightBgView) view.findViewById(R.id.pswInputView);
        // Allows PPPoE passwords up to 300 characters.
        pppoePasswordView.setMaxLength(300);
        pppoePasswordView.getEdtPwd().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    if(Log.DEBUG) Log.info.print("WanSettingsFragment", "mPswInputView mItemRadioBtn2.setChecked(true)");
                    pppoeRadio.setChecked(true);
                    okButton.setText(R.string.router_setting);
                }
            }
        });
        pppoePasswordView.getEdtPwd().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pppoeRadio.setChecked(true);
                okButton.setText(R.string.router_setting);
                return false;
            }
        });
        // Makes the keyboard's action key finish input on the password field.
        pppoePasswordView.getEdtPwd().setImeOptions(EditorInfo.IME_ACTION_DONE);

        // The listeners above read these fields only when they fire, which is after these
        // assignments run.
        dhcpRadio = (RadioButton) view.findViewById(R.id.radioBtnDHCP);
        staticRadio = (RadioButton) view.findViewById(R.id.radioBtnStatic);
        pppoeRadio = (RadioButton) view.findViewById(R.id.radioBtnPPPOE);
        repeaterRadio = (RadioButton) view.findViewById(R.id.radioBtnRepeater);

        typePPPOE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pppoeRadio.setChecked(true);
                okButton.setText(R.string.router_setting);
            }
        });

        typeDHCP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusView.requestFocus();
                dhcpRadio.setChecked(true);
                okButton.setText(R.string.router_setting);
            }
        });

        typeStatic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusView.requestFocus();
                staticRadio.setChecked(true);
                // Static and repeater use the "next" label because OK opens another screen instead
                // of saving.
                okButton.setText(R.string.router_setting_next);
            }
        });

        typeRepeater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusView.requestFocus();
                repeaterRadio.setChecked(true);
                okButton.setText(R.string.router_setting_next);
            }
        });

        // Each checked listener unchecks the other three, so at most one option stays selected. An
        // uncheck calls its listener with false, which does nothing, so the calls do not loop.
        pppoeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dhcpRadio.setChecked(false);
                    staticRadio.setChecked(false);
                    repeaterRadio.setChecked(false);
                    okButton.setText(R.string.router_setting);
                }
            }
        });

        dhcpRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pppoeRadio.setChecked(false);
                    staticRadio.setChecked(false);
                    repeaterRadio.setChecked(false);
                    okButton.setText(R.string.router_setting);
                }
            }
        });
        staticRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pppoeRadio.setChecked(false);
                    dhcpRadio.setChecked(false);
                    repeaterRadio.setChecked(false);
                    okButton.setText(R.string.router_setting);
                }
            }
        });

        repeaterRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pppoeRadio.setChecked(false);
                    dhcpRadio.setChecked(false);
                    staticRadio.setChecked(false);
                    // Repeater shows the "next" label like the static row, but the static radio's
                    // own listener sets the plain label.
                    okButton.setText(R.string.router_setting_next);
                }
            }
        });

        // Runs last because its callback writes into the views found above.
        loadWanType();
    }

    @Override
    public void onStart() {
        super.onStart();
        TitleBarLayout titleBarLayout = getTitleBar();
        titleBarLayout.setTitleBackground(64);
        titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBarLayout.setTitleText(getString(R.string.settings_set_wan_type));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadWanType() {
        // Show progress dialog
        if(this.loadingDialog ==null || !this.loadingDialog.isShowing()){
            this.loadingDialog = DialogUtil.showLoadingDialog(getActivity(), getString(R.string.settings_querying_wan_type), false);
        }
        // Results are moved to the main thread because both callbacks touch views.
        RouterClient.getInstance().getWanType(routerInfo.getDeviceId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WanTypeConfig>(){
                    @Override
                    public void call(WanTypeConfig wanConfig) {
                        hideLoadingDialog();
                        WanSettingsFragment.this.wanConfig = wanConfig;
                        // Type strings other than these four leave the options as they were.
                        switch (wanConfig.type) {
                            case "pppoe":
                                pppoeRadio.setChecked(true);
                                dhcpRadio.setChecked(false);
                                staticRadio.setChecked(false);
                                repeaterRadio.setChecked(false);
                                okButton.setText(R.string.router_setting);
                                accountEdit.setText(wanConfig.pppoeName);
                                // Only the PPPoE case fills the account and password fields from
                                // the router's config.
                                pppoePasswordView.setPwd(wanConfig.pppoePwd);
                                ssidText.setVisibility(View.GONE);
                                break;
                            case "dhcp":
                                pppoeRadio.setChecked(false);
                                dhcpRadio.setChecked(true);
                                staticRadio.setChecked(false);
                                repeaterRadio.setChecked(false);
                                okButton.setText(R.string.router_setting);
                                ssidText.setVisibility(View.GONE);
                                break;
                            case "static":
                                pppoeRadio.setChecked(false);
                                dhcpRadio.setChecked(false);
                                staticRadio.setChecked(true);
                                repeaterRadio.setChecked(false);
                                okButton.setText(R.string.router_setting_next);
                                ssidText.setVisibility(View.GONE);
                                break;
                            case "apclient":
                                pppoeRadio.setChecked(false);
                                dhcpRadio.setChecked(false);
                                staticRadio.setChecked(false);
                                repeaterRadio.setChecked(true);
                                okButton.setText(R.string.router_setting_next);
                                // The SSID line appears only for "apclient" with a non-empty SSID;
                                // every other case hides it.
                                if (!TextUtils.isEmpty(wanConfig.ssid)) {
                                    ssidText.setVisibility(View.VISIBLE);
                                    ssidText.setText(wanConfig.ssid);
                                } else {
                                    ssidText.setVisibility(View.GONE);
                                }
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoadingDialog();
                        // On failure wanConfig keeps its previous value, null on the first load,
                        // so a later save will show the reboot prompt.
                        ToastUtil.showError(WanSettingsFragment.this.getActivity(), R.string.query_wan_info_failed);
                        if(Log.DEBUG) Log.error.print("WanSettingsFragment", "initWanType", throwable);
                    }
                });
    }

    /**
     * Dismisses only a dialog that exists and is showing, so it is harmless when called twice.
     */
    private void hideLoadingDialog() {
        if(this.loadingDialog!=null&&this.loadingDialog.isShowing()){
            this.loadingDialog.dismiss();
        }
    }

    /**
     * The reboot prompt is shown when no config was loaded, when the current type is "apclient",
     * or when the router fails compatibility level 4. Otherwise the save runs without a reboot.
     * Example: the current type is "dhcp" and the router passes level 4, so
     * saveWanSettings(config, false) runs at once.
     */
    private void confirmWanSettings(final WanTypeConfig wanConfig) {
        if(this.wanConfig == null || TextUtils.equals("apclient", this.wanConfig.type)
                || !VersionChecker.isCompatible(routerInfo, 4)) {
            // show confirm message dialog
            DialogUtils.showConfirmDialog(getActivity(), R.drawable.dialog_router_reboot,
                    R.string.settings_set_wan_title, R.string.net_reboot_prompt, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Any button other than positive, such as cancel, re-enables OK,
                            // because onClick disabled it before calling here.
                            if (Dialog.BUTTON_POSITIVE == which) {
                                saveWanSettings(wanConfig, true);
                            } else {
                                setOkEnabled(true);
                            }
                        }
                    });
        } else {
            saveWanSettings(wanConfig, false);
        }
    }

    private void setOkEnabled(boolean enabled) {
        okButton.setEnabled(enabled);
    }

    /**
     * The reboot flag comes from confirmWanSettings and only selects what happens after a
     * successful save.
     */
    private void saveWanSettings(final WanTypeConfig wanConfig, final boolean reboot) {
        if(loadingDialog ==null || !loadingDialog.isShowing()) {
            // Show progress dialog
            loadingDialog = DialogUtil.showLoadingDialog(getActivity(), getString(R.string.settings_setting_wan_type), false);
        }
        RouterClient.getInstance().setWanType(routerInfo.getDeviceId(), wanConfig)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WifiSwitchState>() {
                    @Override
                    public void call(WifiSwitchState result) {
                        hideLoadingDialog();
                        setOkEnabled(true);
                        // enabled carries the router's success flag for the write.
                        if(result.enabled) {
                            // With a reboot, the app drops its router connection and Wi-Fi and
                            // returns home. Without one, it only leaves this screen.
                            if(reboot) {
                                ToastUtil.show(getActivity(), R.string.set_wan_successfully, Toast.LENGTH_LONG);
                                RouterClient.getInstance().disconnectRouter(routerInfo.getDeviceId());
                                NetworkUtils.disconnectWifi(getActivity());
                                getBaseActivity().goHome();
                            } else {
                                ToastUtil.show(getActivity(), R.string.set_wan_successfully_not_reboot);
                                getFragmentManager().popBackStack();
                            }
                        } else {
                            ToastUtil.showError(getActivity(), R.string.settings_set_wan_type_failed);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On any error the dialog closes and OK becomes usable again, so the user
                        // can retry.
                        hideLoadingDialog();
                        setOkEnabled(true);
                        ToastUtil.showError(getActivity(), R.string.settings_set_wan_type_failed);
                    }
                });
    }
}
