/*
 * Asks for a router's password and, when setRouterPassword answers true, opens HomeDetailActivity
 * for that device. newInstance rebuilds the router from a snapshot, and after recreation onCreate
 * rebuilds it from the arguments. onViewCreated wires a password field whose text enables the
 * login button. The button's click sends the request, shows a progress dialog and keeps the
 * subscription so that onDestroy can cancel it.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.exception.OfflineException;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.wifi.RouterClient;
import com.meizu.router.widget.PswInputLightBgView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class RouterLoginFragment extends BaseFragment {

    private static final String LOG_TAG = "RouterLoginFragment";

    /**
     * Supplies the device id for the request, and the id and type handed to HomeDetailActivity.
     */
    private HomeDevice router;
    private PswInputLightBgView passwordInput;
    private Button loginButton;

    private Dialog loadingDialog;
    /**
     * Latest login request; each click replaces it.
     */
    private Subscription loginSubscription;

    private void dismissDialog(){
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    public static RouterLoginFragment newInstance(HomeDevice.DeviceSnapshot deviceSnapshot){
        RouterLoginFragment fragment = new RouterLoginFragment();
        // The router is rebuilt from the snapshot, which is also kept in the arguments so that a
        // fragment recreated by the framework gets it back in onCreate.
        fragment.router = HomeDevice.fromSnapshot(deviceSnapshot);
        final Bundle args = new Bundle();
        args.putParcelable("router", deviceSnapshot);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only when newInstance did not set the field on this instance; the cast expects the
        // DeviceSnapshot that newInstance stored under "router".
        if (router == null && getArguments() != null) {
            router = HomeDevice.fromSnapshot((HomeDevice.DeviceSnapshot) getArguments().get("router"));
        }
    }

    @Override
    public void onDestroy() {
        // A reply that comes after the screen is gone has no activity to open the detail from.
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_mgt_login, container, false);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);

        passwordInput = (PswInputLightBgView) view.findViewById(R.id.pswInputView);
        passwordInput.setMaxLength(32);
        // Login is only possible once a password has been typed
        passwordInput.getEdtPwd().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });

        loginButton = (Button) view.findViewById(R.id.btnLogin);
        // Stays disabled until the watcher sees at least one character.
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strPassword = passwordInput.getPwd();
                // Checks the value that getPwd returns; if it is empty, a toast is shown and no
                // request is sent.
                if (TextUtils.isEmpty(strPassword)) {
                    ToastUtil.showToastRes(getActivity(), R.string.settings_password_is_null);
                    return;
                }
                // A dialog that is already showing is reused, so repeated taps do not stack
                // dialogs, though each tap still sends a new request.
                if (loadingDialog == null || !loadingDialog.isShowing()) {
                    loadingDialog = DialogUtil.showProgressDialog(getActivity(), getString(R.string.account_logging_on), false);
                }

                // A true result opens the detail screen with the device's id and type; false is
                // shown as a wrong password.
                loginSubscription = RouterClient.getInstance().setRouterPassword(router.getDeviceId(), strPassword).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean result) {
                                dismissDialog();
                                if(result){
                                    Intent intent = new Intent(getActivity(), HomeDetailActivity.class);
                                    intent.putExtra("device_id", router.getDeviceId());
                                    intent.putExtra("device_type", router.getType());
                                    startActivity(intent);
                                }
                                else
                                    ToastUtil.showToastRes(getActivity(), R.string.util_password_error);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                dismissDialog();
                                // Only an OfflineException is shown as a lost connection; every
                                // other error is shown as a wrong password, and debug builds also
                                // log it.
                                if (throwable instanceof OfflineException) {
                                    ToastUtil.showToastRes(getActivity(), R.string.router_net_disconnect_error);
                                } else {
                                    if (Log.DEBUG)
                                        Log.logger.error(LOG_TAG, "loginRouter", throwable);
                                    ToastUtil.showToastRes(getActivity(), R.string.util_password_error);
                                }
                            }
                        });
            }
        });
    }
}
