/*
 * Shows a login form whose account field is kept in a fixed email-style form and whose login
 * button is enabled only while both fields hold text. Both text watchers refresh the button, and
 * the account watcher also adds or removes a domain suffix as the user types. A click on login
 * shows a progress dialog and calls AccountManager.loginWithMeizu, handling the result on the main
 * thread. On success it posts a RouterRequest and closes the host activity. The subscription is
 * kept so that onDestroy can unsubscribe it.
 */
package com.meizu.router.user;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.lib.account.AccountManager;
import com.meizu.router.lib.account.error.AccountException;
import com.meizu.router.lib.account.error.AuthException;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.wifi.request.RouterRequest;
import com.meizu.router.lib.widget.TitleBarLayout;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class AccountLoginFragment2 extends BaseFragment implements View.OnClickListener{


    private EditText accountInput;
    private EditText passwordInput;
    private CheckBox passwordToggle = null;
    private Button loginButton;
    private TextView registerLink;
    private AccountManager accountManager;

    private Dialog loadingDialog;
    private TitleBarLayout titleBar;
    /**
     * Holds the most recent login request only; it is replaced on each click and unsubscribed in
     * onDestroy.
     */
    private Subscription loginSubscription;

    /**
     * Posts a RouterRequest on the event bus. This happens in onStart() and again after a successful
     * login.
     */
    private void registerWifiListener(){
        EventBus.post(new RouterRequest());
    }


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_account_login, container, false);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        titleBar = getTitleBarLayout();
        titleBar.setTitleBackground(64);
        titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBar.setTitleText(getString(R.string.personal_main_login_flyme_account_number));
        titleBar.setVisibility(View.VISIBLE);
        accountManager = AccountManager.getInstance();
        accountInput = (EditText) view.findViewById(R.id.edtAccount);
        loginButton = (Button) view.findViewById(R.id.btnLogin);
        registerLink = (TextView) view.findViewById(R.id.linkRegister);
        // The button starts disabled; only the afterTextChanged of the two watchers turn it back
        // on.
        loginButton.setEnabled(false);
        accountInput.addTextChangedListener(accountWatcher);
        passwordInput = (EditText) view.findViewById(R.id.edtPwd);
        passwordInput.addTextChangedListener(passwordWatcher);
        loginButton.setOnClickListener(this);
        registerLink.setOnClickListener(this);
        passwordToggle = (CheckBox) view.findViewById(R.id.pswToggle);
        // Switching the input type can move the cursor, so both branches put it back at the end of
        // the text.
        passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable etd = passwordInput.getText();
                    Selection.setSelection(etd, etd.length());
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etd = passwordInput.getText();
                    Selection.setSelection(etd, etd.length());
                }
            }
        });
        // Forces the masked state at start; CompoundButton notifies the listener only when the
        // checked state actually changes.
        passwordToggle.setChecked(false);
        DensityUtil.showSoftInput(accountInput, getMainHandler());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a RouterRequest is posted each time the screen becomes visible,
        // not just once.
        registerWifiListener();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unsubscribing first stops a late result from dismissing the dialog, showing a toast or
        // closing the host of a destroyed fragment.
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnLogin:{
                // Stored in a field so that both the result callback and the error callback can
                // dismiss it.
                loadingDialog = DialogUtil.showProgressDialog(getActivity(), getString(R.string.account_logging_on), false);
                // The account text is sent as shown, including any appended suffix; results are
                // moved to the main thread because the callbacks touch dialogs, toasts and the
                // activity.
                loginSubscription = accountManager.loginWithMeizu(accountInput.getText().toString(), passwordInput.getText().toString())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean isSuccess) {
                                DialogUtil.dismissDialog(loadingDialog);
                                // A false result still dismisses the dialog above; it only shows
                                // the generic failure toast and keeps the screen open.
                                if (isSuccess) {
                                    ToastUtil.showToast(getActivity(), R.string.login_successfully);
                                    registerWifiListener();
                                    getHostActivity().close();
                                } else {
                                    ToastUtil.showToast(getActivity(), R.string.login_unsuccessfully);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // AuthException is tested before AccountException, so it gets the
                                // fixed wrong-credentials message even if it is also an
                                // AccountException; other exceptions get the generic failure text.
                                if (throwable instanceof AuthException) {
                                    ToastUtil.showErrorToast(getActivity(), R.string.account_invalid_password_or_username);
                                } else if (throwable instanceof AccountException) {
                                    ToastUtil.showErrorToast(getActivity(), throwable.getMessage());
                                } else {
                                    ToastUtil.showToast(getActivity(), R.string.login_unsuccessfully);
                                }
                                DialogUtil.dismissDialog(loadingDialog);
                                // The exception is logged only when Log.enabled is set. The dialog
                                // is dismissed on every error path.
                                if (Log.enabled) {
                                    Log.logger.error("AccountLoginFragment", "loginByAccount", throwable);
                                }
                            }
                        });
                break;

            }
            case R.id.linkRegister:{
                try {
                    // If no app can handle the view intent, the exception is caught and printed,
                    // and the click has no visible effect.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://member.vendor.example/mregister.html"));
                    startActivity(intent);
                }catch (ActivityNotFoundException e){
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Keeps non-phone accounts ending in ACCOUNT_SUFFIX; suffixStart carries the suffix position
     * from beforeTextChanged to onTextChanged of the same edit.
     */
    private TextWatcher accountWatcher = new TextWatcher() {
        private static final String ACCOUNT_SUFFIX = "@vendor.example";
        private int suffixStart = -1;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Records where the suffix began before the edit, or -1 if it was absent; for "abc"
            // plus the 15-character suffix (length 18) this gives 3.
            suffixStart = s.toString().endsWith(ACCOUNT_SUFFIX) ? s.length() - ACCOUNT_SUFFIX.length() : -1;
        }

        // Appends the account domain unless the input is a phone number
        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            // Empty text is left alone, so clearing the field does not bring the suffix back.
            if(!TextUtils.isEmpty(s)){
                String account = s.toString();
                if(!DensityUtil.isPhoneNumber(account)&&!account.endsWith(ACCOUNT_SUFFIX)){
                    // An edit that reached into the suffix keeps only the text before the suffix
                    // plus what was typed; the suffix is then appended again by the nested call.
                    if (suffixStart >= 0 && start + before > suffixStart) {
                        // Example: a backspace at the end of "abc" plus the suffix gives start 17,
                        // before 1, count 0; since 18 > 3, prefix is "abc", and the nested call
                        // restores the suffix with the cursor at 3.
                        String prefix = account.substring(0, Math.min(start, suffixStart)) + account.substring(start, start + count);
                        accountInput.setText(prefix);
                        accountInput.setSelection(prefix.length());
                        return;
                    }
                    // The append fires this watcher again, and the nested call finds the suffix
                    // present and skips to the else branch; typing "a" into an empty field gives
                    // "a" plus the suffix with the cursor at 1.
                    accountInput.append(ACCOUNT_SUFFIX);
                    accountInput.setSelection(accountInput.length()-ACCOUNT_SUFFIX.length());
                }else {
                    // When only the suffix is left, the field is cleared; the nested call sees
                    // empty text and stops.
                    if(TextUtils.equals(account, ACCOUNT_SUFFIX)) {
                        accountInput.setText("");
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The same test is in passwordWatcher, so an edit to either field re-evaluates the
            // button against both.
            if (!TextUtils.isEmpty(passwordInput.getText()) && !TextUtils.isEmpty(accountInput.getText())) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }
    };

    /**
     * Only afterTextChanged does work here; it mirrors the account watcher's button check.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(passwordInput.getText()) && !TextUtils.isEmpty(accountInput.getText())) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }
    };
}
