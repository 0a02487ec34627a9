/*
 * Login screen offering account/password login plus three third-party logins, each ending in an
 * AccountManager call whose Boolean result drives a toast and, on success, a RouterRequest on the
 * EventBus and finishLogin. The social buttons do not start a login directly: their click handlers
 * push the button into clickSubscriber, which is created in onStart and completed in onStop, and a
 * throttled stream dispatches to loginByWeixin, loginByQq or loginByWeibo. loginType records which
 * third-party flow is running, so onActivityResult can hand the result to the QQ or Weibo SDK. A
 * Weixin code instead arrives through setIntent and is consumed in onViewCreated. A single
 * loadingDialog field holds the current progress dialog, which each flow shows and dismisses and
 * onPause also dismisses.
 */
package com.meizu.router.user;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import butterknife.Bind;
import butterknife.OnClick;

import com.meizu.meijia.R;
import com.meizu.router.lib.account.AccountManager;
import com.meizu.router.lib.account.error.AccountException;
import com.meizu.router.lib.account.error.AuthException;
import com.meizu.router.lib.account.keys.AccountKeys;
import com.meizu.router.lib.base.AppContext;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.lib.wifi.request.RouterRequest;
import com.meizu.router.remote.DialogUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AccountLoginFragment extends BaseFragment implements View.OnClickListener {

    @Bind(R.id.btnWeiXin)
    Button mBtnWeiXin;
    @Bind(R.id.btnQQ)
    Button mBtnQQ;
    @Bind(R.id.btnWeiBo)
    Button mBtnWeiBo;
    private EditText accountEdit;
    private EditText passwordEdit;
    /**
     * Intent passed in by setIntent; onViewCreated reads its "pass_wx_code" extra, so it must be
     * set before the view is created to start loginByWxCode.
     */
    private Intent pendingIntent;

    private SsoHandler weiboHandler;
    private IUiListener qqListener;
    private Tencent tencentApi;
    private IWXAPI wxApi;
    /**
     * Set by each loginBy method before its SDK call and never cleared here; onActivityResult
     * switches on it, and a null or empty value sends the result to the superclass.
     */
    private String loginType;

    /**
     * Shared by every flow; each new dialog overwrites the field, so dismiss calls act on
     * whichever dialog was stored last.
     */
    private Dialog loadingDialog;
    private AccountManager accountManager;
    private Button loginButton;

    private Subscription clickSubscription;
    private Subscriber<? super Object> clickSubscriber;

    /**
     * Shows a progress dialog, then creates an IWXAPI for the app id from AccountManager. If the
     * Weixin app is missing, the dialog is dismissed and a toast is shown. Otherwise the app is
     * registered and a SendAuth request with scope snsapi_userinfo is sent. Nothing here waits for
     * a reply; loginByWxCode handles a code delivered through setIntent.
     */
    private void loginByWeixin() {
        loadingDialog = DialogUtil.showLoadingDialog(getContext(), getString(R.string.goto_login_page), false);
        loginType = "com.weixin.account";
        wxApi = WXAPIFactory.createWXAPI(getContext(), AccountManager.getInstance().getWxAppId(), false);
        if (!wxApi.isWXAppInstalled()) {
            DialogUtil.dismissDialog(loadingDialog);
            ToastUtil.showToast(getBaseActivity(), R.string.login_uninstall_weixin);
        } else {
            wxApi.registerApp(AccountManager.getInstance().getWxAppId());
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "RouterApp";
            wxApi.sendReq(req);
        }
    }

    /**
     * Creates the Tencent instance and a listener, then starts login with this fragment. loginType
     * is set to the QQ value first, so onActivityResult routes the SDK's result back to
     * qqListener.
     */
    private void loginByQq() {
        loadingDialog = DialogUtil.showLoadingDialog(getContext(), getString(R.string.goto_login_page), false);
        loginType = "com.qq.account";
        tencentApi = Tencent.createInstance(AccountManager.getInstance().getQqAppId(), AppContext.getContext());
        qqListener = new IUiListener() {

            @Override
            public void onCancel() {
                DialogUtil.dismissDialog(loadingDialog);
            }

            @Override
            public void onError(UiError arg0) {
                DialogUtil.dismissDialog(loadingDialog);
                ToastUtil.showToast(getContext(), R.string.login_unsuccessfully);
                Log.AppLog.error("AccountLoginFragment", "onQQException, " + arg0);
            }

            @Override
            public void onComplete(Object arg0) {
                // Only a JSONObject response is processed; any other value takes no action here.
                if (arg0 instanceof JSONObject) {
                    try {
                        loadingDialog = DialogUtil.showLoadingDialog(getContext(), getString(R.string.account_logging_on), false);
                        // getString throws JSONException when access_token, openid or expires_in
                        // is absent, and the catch below turns that into a failure toast and a
                        // Tencent logout.
                        AccountManager.getInstance().loginWithQq(((JSONObject) arg0).getString("access_token"),
                                ((JSONObject) arg0).getString("openid"), ((JSONObject) arg0).getString("expires_in")).
                                observeOn(AndroidSchedulers.mainThread()).
                                subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean aBoolean) {
                                        DialogUtils.dismissDialog(loadingDialog);
                                        // A false result and an error both also call
                                        // tencentApi.logout, unlike the Weibo and account flows.
                                        if (aBoolean) {
                                            ToastUtil.showToast(getContext(), R.string.login_successfully);
                                            postLoginEvent();
                                            getBaseActivity().finishLogin();
                                        } else {
                                            ToastUtil.showToast(getContext(), R.string.login_unsuccessfully);
                                            tencentApi.logout(getContext());
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        ToastUtil.showToast(getContext(), R.string.login_unsuccessfully);
                                        DialogUtil.dismissDialog(loadingDialog);
                                        if (Log.DEBUG) {
                                            Log.DebugLog.warn("AccountLoginFragment", "login by qq", throwable);
                                        }
                                        tencentApi.logout(getContext());
                                    }
                                });
                    } catch (JSONException e) {
                        DialogUtil.dismissDialog(loadingDialog);
                        ToastUtil.showToast(getContext(), R.string.login_unsuccessfully);
                        Log.AppLog.error("AccountLoginFragment", "login by qq", e);
                        tencentApi.logout(getContext());
                    }
                }
            }
        };
        tencentApi.login(this, AccountKeys.KeyNames.DEFAULT_KEY, qqListener);
    }

    /**
     * Builds AuthInfo from the Weibo app key, a redirect URL and an empty string, then starts SSO
     * authorization. While loginType holds the Weibo value, onActivityResult forwards results to
     * weiboHandler.authorizeCallBack.
     */
    private void loginByWeibo() {
        loadingDialog = DialogUtil.showLoadingDialog(getContext(), getString(R.string.goto_login_page), false);
        loginType = "com.sinaweibo.account";
        AuthInfo weibo = new AuthInfo(getContext(), AccountManager.getInstance().getWeiboAppKey(),
                "http://auth.example", "");
        weiboHandler = new SsoHandler(getContext(), weibo);
        weiboHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onWeiboException(WeiboException arg0) {
                DialogUtil.dismissDialog(loadingDialog);
                ToastUtil.showToast(getContext(), R.string.login_unsuccessfully);
                Log.AppLog.error("AccountLoginFragment", "onWeiboException", arg0);
            }

            @Override
            public void onCancel() {
                DialogUtil.dismissDialog(loadingDialog);
            }

            @Override
            public void onComplete(Bundle arg0) {
                loadingDialog = DialogUtil.showLoadingDialog(getContext(), getString(R.string.account_logging_on), false);
                // The token parsed from the SDK's bundle is passed to loginWithWeibo as is; a
                // rejected token shows up only as false or an error from that call.
                Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(arg0);
                AccountManager.getInstance().loginWithWeibo(token).observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                DialogUtil.dismissDialog(loadingDialog);
                                if (aBoolean) {
                                    ToastUtil.showToast(getContext(), R.string.login_successfully);
                                    postLoginEvent();
                                    getBaseActivity().finishLogin();
                                } else {
                                    ToastUtil.showToast(getContext(), R.string.login_unsuccessfully);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                DialogUtil.dismissDialog(loadingDialog);
                                ToastUtil.showToast(getContext(), R.string.login_unsuccessfully);
                                if (Log.DEBUG) {
                                    Log.AppLog.error("AccountLoginFragment", "loginByWeibo", throwable);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Posts a RouterRequest after a successful login; onResume posts the same event each time the
     * fragment resumes.
     */
    private void postLoginEvent() {
        EventBus.post(new RouterRequest());
    }

    /**
     * Exchanges a Weixin authorization code for a login. Unlike the other flows, it subscribes on
     * the io scheduler and toasts through the application context, and it dismisses the dialog
     * after handling the result rather than before.
     */
    private void loginByWxCode(String code) {
        loadingDialog = DialogUtil.showLoadingDialog(getContext(), getString(R.string.account_logging_on), false);
        AccountManager.getInstance().loginWithWeixin(code).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    ToastUtil.showToast(AppContext.getContext(), R.string.login_successfully);
                    postLoginEvent();
                    getBaseActivity().finishLogin();
                } else {
                    ToastUtil.showToast(AppContext.getContext(), R.string.login_unsuccessfully);
                }
                DialogUtil.dismissDialog(loadingDialog);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ToastUtil.showToast(AppContext.getContext(), R.string.login_unsuccessfully);
                DialogUtil.dismissDialog(loadingDialog);
                if (Log.DEBUG) {
                    Log.DebugLog.error("AccountLoginFragment", "loginByWx", throwable);
                }
            }
        });
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_account_login, container, false);
    }

    /**
     * Third-party SDK activities return here. The Weixin value has no case and goes to the
     * superclass like an empty loginType; a Weibo or QQ result is dropped if its handler or
     * listener has not been created.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (TextUtils.isEmpty(loginType)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (loginType) {
                case "com.sinaweibo.account":
                    if (null != weiboHandler) {
                        weiboHandler.authorizeCallBack(requestCode, resultCode, data);
                    }
                    break;

                case "com.qq.account":
                    if (qqListener != null) {
                        Tencent.handleResultData(data, qqListener);
                    }
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        TitleBarLayout titleBar = getTitleBar();
        titleBar.setTitleBackground(0xc0);
        titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBar.setTitleText(getString(R.string.personal_main_login_flyme_account_number));
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitleEndButtonVisibility(View.GONE);
        titleBar.setTitleRightButtonVisibility(View.GONE);
        titleBar.setTitleLeftButtonVisibility(View.GONE);

        accountManager = AccountManager.getInstance();
        accountEdit = (EditText) rootView.findViewById(R.id.edtAccount);
        loginButton = (Button) rootView.findViewById(R.id.btnLogin);
        TextView registerLink = (TextView) rootView.findViewById(R.id.linkRegister);
        // Starts disabled; the afterTextChanged callbacks of both watchers enable it only while
        // the account and password fields are both non-empty.
        loginButton.setEnabled(false);
        accountEdit.addTextChangedListener(accountWatcher);
        passwordEdit = (EditText) rootView.findViewById(R.id.edtPwd);
        passwordEdit.addTextChangedListener(passwordWatcher);
        loginButton.setOnClickListener(this);
        registerLink.setOnClickListener(this);
        CheckBox passwordToggle = (CheckBox) rootView.findViewById(R.id.pswToggle);
        // 设置光标在文本末尾
        passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isShowText) {
                if (isShowText) {
                    // 显示明文
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable editable = passwordEdit.getText();
                    Selection.setSelection(editable, editable.length());
                } else {
                    // 隐藏明文
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable editable = passwordEdit.getText();
                    Selection.setSelection(editable, editable.length());
                }
            }
        });
        // The listener is already attached, but CompoundButton calls it only on a state change, so
        // this fires it only if the box was checked.
        passwordToggle.setChecked(false);
        DensityUtil.setInputType(accountEdit, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // pendingIntent is not cleared after use, so each onViewCreated with the same intent
        // repeats this Weixin login.
        if (null != pendingIntent) {
            String code = pendingIntent.getStringExtra("pass_wx_code");
            if (null != code && code.length() >= 0) {
                loginByWxCode(code);
            }
        }
    }

    /**
     * Stores the intent for onViewCreated; a call made after the view exists takes effect only
     * when the view is created again.
     */
    public void setIntent(Intent intent) {
        pendingIntent = intent;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.post(new RouterRequest());
    }


    @Override
    public void onStart() {
        super.onStart();

        // Observable.create runs this OnSubscribe when subscribe below is called, which stores the
        // subscriber so the @OnClick methods can emit buttons into it.
        Observable<Object> clickObservable = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                clickSubscriber = subscriber;
            }
        });

        // throttleFirst passes the first click and drops the rest for one second. For example,
        // clicks at 0 ms, 400 ms and 1200 ms start logins at 0 and 1200 only. The empty error
        // action swallows any error.
        clickSubscription = clickObservable.throttleFirst(1 * 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Dispatch compares identity with the bound button fields, so it depends
                        // on the exact objects the @OnClick handlers emit.
                        if (o == mBtnWeiXin) {
                            loginByWeixin();
                        } else if (o == mBtnQQ) {
                            loginByQq();
                        } else if (o == mBtnWeiBo) {
                            loginByWeibo();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Keeps a fixed domain suffix on account names that DensityUtil.isPhoneNumber rejects.
     * beforeTextChanged records where the suffix starts, onTextChanged re-adds it, and
     * afterTextChanged updates the login button.
     */
    private TextWatcher accountWatcher = new TextWatcher() {
        // Index where the suffix began in the text before the current edit, or -1 if that text did
        // not end with it.
        private int suffixStart = -1;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s)) {
                String account = s.toString();
                if (!DensityUtil.isPhoneNumber(account) && !account.endsWith("@account.example")) {
                    // An edit that reached into the suffix keeps only the text before the suffix
                    // plus what was typed; the suffix is then appended again by the nested call.
                    if (suffixStart >= 0 && start + before > suffixStart) {
                        String prefix = account.substring(0, Math.min(start, suffixStart)) + account.substring(start, start + count);
                        accountEdit.setText(prefix);
                        // Runs after the nested watcher calls have restored the suffix, so this
                        // index puts the cursor just before it.
                        accountEdit.setSelection(prefix.length());
                        return;
                    }
                    accountEdit.append("@account.example");
                    // append re-enters the watcher, where the text now ends with the suffix and is
                    // left alone; the cursor is then moved back to just before the suffix.
                    accountEdit.setSelection(accountEdit.length() - "@account.example".length());
                } else if (TextUtils.equals(account, "@account.example")) {
                    // Reached when everything before the suffix has been deleted and only the
                    // suffix remains; the box is emptied instead.
                    accountEdit.setText("");
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            suffixStart = s.toString().endsWith("@account.example") ? s.length() - "@account.example".length() : -1;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(passwordEdit.getText())
                    || TextUtils.isEmpty(accountEdit.getText())) {
                loginButton.setEnabled(false);
            } else {
                loginButton.setEnabled(true);
            }
        }
    };

    private TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // Same enabling rule as accountWatcher, so an edit in either box re-checks both fields.
        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(passwordEdit.getText())
                    || TextUtils.isEmpty(accountEdit.getText())) {
                loginButton.setEnabled(false);
            } else {
                loginButton.setEnabled(true);
            }
        }
    };

    /**
     * Completes the click stream and unsubscribes; the next onStart builds a new stream and
     * replaces clickSubscriber.
     */
    @Override
    public void onStop() {
        super.onStop();
        clickSubscriber.onCompleted();
        if (clickSubscription != null && !clickSubscription.isUnsubscribed()) {
            clickSubscription.unsubscribe();
            clickSubscription = null;
        }
    }

    /**
     * Runs whenever another activity covers this one, such as an SDK login screen or the register
     * page, so the dialog held at that moment is closed.
     */
    @Override
    public void onPause() {
        super.onPause();
        DialogUtil.dismissDialog(loadingDialog);
    }

    /**
     * Handles the account login button and the register link; the three social buttons go through
     * the click stream instead.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnLogin:
                loadingDialog = DialogUtil.showLoadingDialog(getContext(), getString(R.string.account_logging_on), false);
                // No subscribeOn is set, so the returned observable's own scheduling decides where
                // loginWithMeizu runs; only delivery moves to the main thread.
                accountManager.loginWithMeizu(accountEdit.getText().toString(), passwordEdit.getText().toString()).observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                DialogUtils.dismissDialog(loadingDialog);
                                if (aBoolean) {
                                    ToastUtil.showToast(getContext(), R.string.login_successfully);
                                    postLoginEvent();
                                    getBaseActivity().finishLogin();
                                } else {
                                    ToastUtil.showToast(getContext(), R.string.login_unsuccessfully);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // AuthException is tested before AccountException, so an exception
                                // matching both shows the fixed wrong-password message rather than
                                // its own text.
                                if (throwable instanceof AuthException) {
                                    ToastUtil.showLongToast(getContext(), R.string.account_invalid_password_or_username);
                                } else if (throwable instanceof AccountException) {
                                    ToastUtil.showLongToast(getContext(), throwable.getMessage());
                                } else {
                                    ToastUtil.showToast(getContext(), R.string.login_unsuccessfully);
                                }
                                DialogUtil.dismissDialog(loadingDialog);
                                if (Log.DEBUG) {
                                    Log.LoginLog.warn("AccountLoginFragment", "loginByFlyme", throwable);
                                }
                            }
                        });
                break;
            case R.id.linkRegister:
                // ActivityNotFoundException, thrown when no app can open the URL, is caught and
                // only printed.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://member.example/mregister.html"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Releases the Tencent instance created by the latest loginByQq, if there is one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != tencentApi) {
            tencentApi.releaseResource();
            tencentApi = null;
        }
    }

    /**
     * Each handler only emits its button into the throttled stream built in onStart; the login
     * itself starts in that stream's subscriber.
     */
    @OnClick(R.id.btnWeiXin)
    void weixinOnClick() {
        clickSubscriber.onNext(mBtnWeiXin);
    }

    @OnClick(R.id.btnQQ)
    void qqOnClick() {
        clickSubscriber.onNext(mBtnQQ);
    }

    @OnClick(R.id.btnWeiBo)
    void weiboOnClick() {
        clickSubscriber.onNext(mBtnWeiBo);
    }


}
