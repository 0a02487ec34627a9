/*
 * Lets the user view and change the cloned MAC address of a router. Each onResume queries the
 * router's clone-MAC info into macInfo and fills the edit field. The text watcher formats input
 * and enables OK only for a well-formed address that differs from the stored one. OK and reset
 * both go through applyMac, which asks for confirmation, sends the new mode and, on success,
 * disconnects from the router and Wi-Fi and closes all activities. macInfo, firstLoad and
 * progressDialog are shared by the query, the apply path and the watcher.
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

import butterknife.Bind;
import butterknife.OnClick;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.MacAddressFilter;
import com.meizu.router.lib.net.NetworkUtils;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.lib.wifi.RouterClient;
import com.meizu.router.lib.wifi.model.SsidInfo;
import com.meizu.router.lib.wifi.model.SwitchState;
import com.meizu.router.remote.DialogUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class CloneMACFragment extends BaseFragment {
    /**
     * Set by newInstance, or rebuilt in onCreate from the "router" argument; every router request
     * uses its device id.
     */
    private RouterDevice router;

    @Bind(R.id.editMac)
    EditText mEditMAC;
    @Bind(R.id.reset)
    Button mButtonReset;
    @Bind(R.id.okBtn)
    Button mButtonOK;

    /**
     * Loading dialog of the request in flight, shared by the queryMac and applyMac callbacks, so a
     * newer request replaces the reference.
     */
    private Dialog progressDialog;
    /**
     * Set true in each onViewCreated and cleared by queryMac, so only the first query after the
     * view is built shows a loading dialog.
     */
    private boolean firstLoad;
    private TextWatcher macTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // insert ':' automatically after every two hex digits while typing
            if (!TextUtils.isEmpty(s) && count >= before) {
                final String ss = s.toString();
                // The append below re-enters this watcher, and because the text then ends with
                // ':', this check stops a second append.
                if (!ss.endsWith(":")) {
                    int macLenght = ss.length();
                    // Appends ':' when the text is exactly two characters, or its last segment
                    // after the final ':' has two characters, up to length 14. For example "AB"
                    // becomes "AB:". "AB:CD:EF:12:34" has length 14 and its last ':' at 11, so
                    // 14-11-1 = 2 and it becomes "AB:CD:EF:12:34:". A full 17-character address
                    // gets nothing. The count >= before test skips deletions, so a backspaced ':'
                    // is not put back.
                    if (2 == macLenght
                            || (macLenght > 2 && macLenght <= 14 && 2 == macLenght - ss.lastIndexOf(':') - 1)) {
                        mEditMAC.append(":");
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every change, including setText from queryMac. Because macInfo is assigned
            // before that setText, showing the router's current type value leaves OK disabled
            // until the user types a different well-formed address.
            if (!MacAddressFilter.MAC_PATTERN.matcher(s).matches()) {
                mButtonOK.setEnabled(false);
            } else if (macInfo != null && TextUtils.equals(macInfo.type, s)) {
                    mButtonOK.setEnabled(false);
            } else {
                mButtonOK.setEnabled(true);
            }
        }
    };

    /**
     * Last info read from or written to the router. It is null until the first successful query,
     * and then the watcher and updateResetButton skip the comparison.
     */
    private SsidInfo macInfo;

    public static CloneMACFragment newInstance(HomeDevice.DeviceSnapshot router) {
        CloneMACFragment f = new CloneMACFragment();
        f.router = (RouterDevice) RouterDevice.fromSnapshot(router);
        // Also kept in the arguments, so a fragment recreated by the framework gets it back.
        final Bundle args = new Bundle();
        args.putParcelable("router", router);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only needed when the framework recreated the fragment through its no-arg constructor and
        // skipped newInstance, leaving router unset; the snapshot comes back from the arguments.
        if (router == null && getArguments() != null) {
            router = (RouterDevice) HomeDevice.fromSnapshot((HomeDevice.DeviceSnapshot) getArguments().get("router"));
        }
    }

    private void updateResetButton() {
        // Reset is disabled while name and type hold the same value; TextUtils.equals also counts
        // two nulls as equal.
        if (macInfo != null && TextUtils.equals(macInfo.name, macInfo.type)) {
            mButtonReset.setEnabled(false);
        } else {
            mButtonReset.setEnabled(true);
        }
    }

    private void queryMac() {
        // The loading dialog shows only on the first query. Later resumes refresh silently, and
        // progressDialog is set to null so the callbacks do not refer to a dialog from an earlier
        // request.
        if (firstLoad) {
            firstLoad = false;
            progressDialog = DialogUtil.showLoadingDialog(getActivity(), getString(R.string.clone_mac_querying), false);
        } else {
            progressDialog = null;
        }
        RouterClient.getInstance().getCloneMac(router.getDeviceId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SsidInfo>() {
                    @Override
                    public void call(SsidInfo ssidInfo) {
                        DialogUtil.dismissDialog(progressDialog);
                        if (ssidInfo != null) {
                            macInfo = ssidInfo;
                            // Shows type when it is non-empty and falls back to name otherwise;
                            // the watcher then decides whether OK is enabled.
                            if (!TextUtils.isEmpty(macInfo.type)) {
                                mEditMAC.setText(macInfo.type);
                            } else {
                                mEditMAC.setText(macInfo.name);
                            }
                            updateResetButton();
                        } else {
                            // A null reply is reported like an error and leaves macInfo and the
                            // field unchanged.
                            ToastUtil.showErrorToast(getActivity(), R.string.clone_mac_query_failed);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogUtil.dismissDialog(progressDialog);
                        ToastUtil.showErrorToast(getActivity(), R.string.clone_mac_query_failed);
                    }
                });
    }

    /**
     * Nothing is sent unless the user picks the positive button of the confirm dialog. state
     * carries either enabled=true with no address (reset) or enabled=false with the typed address.
     */
    private void applyMac(final SwitchState state) {
        DialogUtils.showConfirmDialog(getActivity(), R.drawable.dialog_router_reboot,
                R.string.title_clone_mac, R.string.net_reboot_prompt,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            progressDialog = DialogUtil.showLoadingDialog(getActivity(), getString(R.string.clone_mac_setting), false);
                            RouterClient.getInstance().setCloneMode(router.getDeviceId(), state)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Boolean>() {
                                        @Override
                                        public void call(Boolean result) {
                                            DialogUtil.dismissDialog(progressDialog);

                                            if (result) {
                                                ToastUtil.showToast(getActivity(), R.string.clone_mac_set_successfully);
                                                // Rebuilds macInfo from the state just applied, so
                                                // updateResetButton and the watcher compare against
                                                // the new setting. On reset, the stored name is
                                                // reused where the address would go.
                                                if (macInfo != null) {
                                                    if (state.enabled) {
                                                        macInfo = new SsidInfo(macInfo.name, null, macInfo.name);
                                                    } else {
                                                        macInfo = new SsidInfo(macInfo.name, null, state.name);
                                                    }
                                                }
                                                updateResetButton();
                                                // Drops the router session, then Wi-Fi, then closes
                                                // every activity; finishAll comes last because the
                                                // lines before it still use the activity.
                                                RouterClient.getInstance().disconnectRouter(router.getDeviceId());
                                                NetworkUtils.disconnectWifi(getActivity());
                                                getBaseActivity().finishAll();
                                            } else {
                                                ToastUtil.showErrorToast(getActivity(), R.string.clone_mac_set_failed);
                                            }
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            DialogUtil.dismissDialog(progressDialog);
                                            ToastUtil.showErrorToast(getActivity(), R.string.clone_mac_set_failed);
                                        }
                                    });
                        }
                    }
                });
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_clone_mac, container, false);
    }

    @Override
    protected void onViewCreated(View root) {
        super.onViewCreated(root);
        TitleBarLayout titleBarLayout = getTitleBar();
        if (titleBarLayout != null) {
            titleBarLayout.setTitleText(getString(R.string.title_clone_mac));
        }

        // Set here and not in onCreate, so a rebuilt view shows the loading dialog again on its
        // first query.
        firstLoad = true;
        mEditMAC.setFilters(new InputFilter[]{new MacAddressFilter()});
        mEditMAC.addTextChangedListener(macTextWatcher);
        // OK starts disabled; the watcher enables it once the text matches MAC_PATTERN and differs
        // from macInfo.type.
        mButtonOK.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queries on every resume, so each return to the foreground refills the field from the
        // router and overwrites unsaved input.
        queryMac();
    }

    @OnClick(R.id.reset)
    void resetMAC() {
        applyMac(new SwitchState(true, null));
    }

    @OnClick(R.id.okBtn)
    void setMAC() {
        final String mac = mEditMAC.getText().toString();
        // The watcher checked MAC_PATTERN, and this is a second check: text matching
        // BAD_MAC_PATTERN is refused with a toast even though OK was enabled.
        if (MacAddressFilter.BAD_MAC_PATTERN.matcher(mac).matches()) {
            ToastUtil.showToast(getActivity(), R.string.clone_mac_invalid_mac);
        } else {
            // Sends enabled=false together with the typed address.
            applyMac(new SwitchState(false, mac));
        }
    }
}
