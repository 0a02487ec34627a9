/*
 * Lets the user change the router's system password. Tapping OK reads three input fields and
 * checks them locally, in a fixed order, before RouterClient sends the old and new password for
 * this device. A progress dialog covers the request, and the result comes back on the main thread
 * as a toast. The dialog and the request's subscription are kept in fields so both result
 * callbacks and onDestroy can close the dialog and stop a pending request.
 */
package com.meizu.router.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.exception.RouterMqttException;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.lib.wifi.RouterClient;
import com.meizu.router.lib.wifi.model.RouterBinding;
import com.meizu.router.lib.wifi.request.RouterBindRequest;
import com.meizu.router.widget.PswWithNameInputView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class PasswordSettingFragment extends BaseFragment{

    private PswWithNameInputView oldPswInputView;
    private PswWithNameInputView newPswInputView;
    private PswWithNameInputView newPsw2InputView;
    private Button okButton;
    /**
     * Router this screen acts on, rebuilt from a snapshot in newInstance; its device id keys both
     * the event-bus request and the password call.
     */
    private RouterDevice device;
    private Dialog progressDialog;
    /**
     * The in-flight password change, kept so onDestroy can unsubscribe and no callback runs
     * against a destroyed fragment.
     */
    private Subscription passwordSubscription;

    /**
     * The cast assumes the snapshot describes a router; any other device kind makes fromSnapshot's
     * result fail the cast with a ClassCastException.
     */
    public static PasswordSettingFragment newInstance(HomeDevice.DeviceSnapshot device){
        PasswordSettingFragment passwordSettingFragment = new PasswordSettingFragment();
        passwordSettingFragment.device = (RouterDevice) HomeDevice.fromSnapshot(device);
        return passwordSettingFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_password_setting,container,false);
    }

    @Override
    public void onViewCreated(View rootView) {
        super.onViewCreated(rootView);

        okButton = (Button)rootView.findViewById(R.id.okBtn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });
        oldPswInputView = (PswWithNameInputView)rootView.findViewById(R.id.oldPswInputView);
        // All three fields accept only the characters in the password_digits resource, so the
        // checks below never see other characters.
        oldPswInputView.setDigits(getString(R.string.password_digits));
        oldPswInputView.setPwdName(R.string.settings_old_password);

        newPswInputView = (PswWithNameInputView)rootView.findViewById(R.id.newPswInputView);
        newPswInputView.setDigits(getString(R.string.password_digits));
        newPswInputView.setPwdName(R.string.settings_new_password);

        newPsw2InputView = (PswWithNameInputView)rootView.findViewById(R.id.newPsw2InputView);
        newPsw2InputView.setDigits(getString(R.string.password_digits));
        newPsw2InputView.setPwdName(R.string.settings_confirm_password);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        TitleBarLayout titleBarLayout = getTitleBar();
        titleBarLayout.setTitleBackground(0x40);
        titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBarLayout.setTitleText(getString(R.string.settings_password));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);
    }

    @Override
    public void onDestroy() {
        // Unsubscribing first drops the result callbacks, so the dialog is then closed here rather
        // than by a callback that will no longer run.
        if (null != passwordSubscription) {
            passwordSubscription.unsubscribe();
        }
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        super.onDestroy();
    }

    private void submitPassword(){

        // Checks run in field order and stop at the first failure, so only one error toast shows
        // per tap.
        final String oldPsw = oldPswInputView.getPwd();
        final String newPsw = newPswInputView.getPwd();
        String psw = newPsw2InputView.getPwd();
        if (TextUtils.isEmpty(oldPsw)) {
            ToastUtil.showErrorToast(getActivity(), R.string.settings_old_password_is_null);
            return;
        }
        if (TextUtils.isEmpty(newPsw)) {
            ToastUtil.showErrorToast(getActivity(), R.string.settings_new_password_is_null);
            return;
        }
        if (TextUtils.isEmpty(psw)) {
            ToastUtil.showErrorToast(getActivity(), R.string.settings_new_password2_is_null);
            return;
        }

        // Both values are non-empty here; any difference, including case, is reported as a
        // confirmation mismatch.
        if (!TextUtils.equals(newPsw, psw)) {
            ToastUtil.showErrorToast(getActivity(), R.string.settings_two_password_not_same);
            return;
        }

        // A change to the same value is refused before any network work, e.g. old "abc1" and new
        // "abc1" only shows an error toast.
        if (TextUtils.equals(oldPsw, newPsw)){
            ToastUtil.showErrorToast(getActivity(), R.string.settings_old_password_equals_new_password_error);
            return;
        }

        // Stored in the field so both result callbacks and onDestroy can close this dialog.
        progressDialog =
                DialogUtil.showProgressDialog(getActivity(), getString(R.string.settings_setting_password_prompt), false);

        // The new old/new password pair is posted on the event bus with the device id before the
        // password call is made, so it goes out whether or not that call succeeds.
        EventBus.post(
                new RouterBindRequest(new RouterBinding(oldPsw, newPsw), device.getDeviceId()));
        // observeOn moves both callbacks to the main thread, where the dialog and toasts can be
        // touched.
        passwordSubscription = RouterClient.getInstance()
                .setSysPassword(device.getDeviceId(), oldPsw, newPsw)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        if (null != progressDialog && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        // A false result without an error gets the generic failure toast.
                        if (success) {
                            ToastUtil.showToast(getActivity(), R.string.settings_set_password_success);
                        } else {
                            ToastUtil.showErrorToast(getActivity(), R.string.settings_set_password_failed);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (null != progressDialog && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        // A RouterMqttException is reported as a wrong old password; every other
                        // error gets the generic failure toast.
                        if (throwable instanceof RouterMqttException) {
                            ToastUtil.showErrorToast(getActivity(), R.string.settings_old_password_is_error);
                        } else {
                            ToastUtil.showErrorToast(getActivity(), R.string.settings_set_password_failed);
                        }
                    }
                });
    }
}
