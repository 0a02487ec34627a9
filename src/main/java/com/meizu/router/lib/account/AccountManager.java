/*
 * Singleton that logs users in with a password or with Weixin, Weibo or QQ tokens, stores the
 * resulting account in the account database, and keeps one current account cached in memory with
 * its id in preferences. Each login chains Rx requests: a token or profile is fetched, its JSON is
 * parsed into a UserAccount, the row is inserted, and then saveAccount caches it and posts an
 * event the first time the cache fills. getCurrentAccount restores the session lazily from the
 * stored id, and the constructor does this once and reloads the profile in the background.
 * fetchAccount refreshes the token according to the account type and lets concurrent callers share
 * one refresh. A failed refresh clears the account, which posts an event with Toggle.NO.
 */
package com.meizu.router.lib.account;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.meizu.meijia.R;
import com.meizu.router.lib.account.api.AccountApiImpl;
import com.meizu.router.lib.account.db.AccountDatabase;
import com.meizu.router.lib.account.error.AccountException;
import com.meizu.router.lib.account.error.AuthException;
import com.meizu.router.lib.account.model.UserAccount;
import com.meizu.router.lib.account.request.AccountRequestProxy;
import com.meizu.router.lib.base.BaseManager;
import com.meizu.router.lib.constant.Toggle;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.lib.net.ToastUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.openapi.RefreshTokenApi;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AccountManager extends BaseManager {
    /**
     * Created lazily by getInstance. It is volatile so that the double-checked lock there hands
     * other threads a fully constructed manager.
     */
    private static volatile AccountManager instance;

    public static final String[] accountTypes = { "com.meizu.account" };

    /**
     * Credentials are chosen by package name in initAppIds. They stay null when the running
     * package matches neither branch.
     */
    private String appKey;
    private String appSecret;

    private String wxAppId;
    private String wxAppSecret;

    private String qqAppId;

    private String weiboAppKey;

    private AccountDatabase accountDao;
    private AccountRequestProxy accountApi;

    /**
     * The current account. It is filled by getCurrentAccount or saveAccount and emptied by
     * clearAccount, and each of these does so under the lock on this.
     */
    private volatile UserAccount cachedAccount;

    /**
     * True while a fetchAccount refresh is running. It is guarded, together with listeners, by the
     * lock on listeners and reset only in notifyListeners.
     */
    private boolean refreshing;
    /**
     * Callers of fetchAccount that arrived while a refresh was running. Each one gets that
     * refresh's outcome once and is then removed.
     */
    private final List<AccountCallback> listeners = new ArrayList<>();

    /**
     * Order matters here: credentials come first because the request proxy and the profile reload
     * use them. The database must exist before restoreSession, because getCurrentAccount queries
     * it by the stored id.
     */
    private AccountManager() {
        initAppIds();
        accountDao = AccountDatabase.getInstance(context);
        accountApi = new AccountRequestProxy(context, Volley.newRequestQueue(context));
        restoreSession();
    }

    /**
     * Result of fetchAccount. onSuccess receives the refreshed account, which is null when an
     * empty Weixin refresh response was returned. onFailure follows a missing account, an unusable
     * account or a failed refresh.
     */
    public interface AccountCallback {
        void onSuccess(UserAccount user);
        void onFailure();
    }

    /**
     * Double-checked locking: only the first caller to find instance null builds the manager, and
     * later calls skip the lock.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the account saved from an earlier session, if any, and starts a background profile
     * reload for it. With no stored id, nothing is requested.
     */
    private void restoreSession() {
        synchronized (this) {
            UserAccount account = getCurrentAccount();
            if (account != null) {
                updateAccount(account);
            }
        }
    }

    /**
     * Picks the app credentials by comparing the running package name with two fixed names. Any
     * other package leaves every credential null.
     */
    private void initAppIds() {
        if (TextUtils.equals("com.meizu.meijia", context.getPackageName())) {
            appKey = "YOUR_ACCOUNT_APP_KEY";
            appSecret = "YOUR_ACCOUNT_APP_SECRET";
            wxAppId = "YOUR_HOME_WX_APP_ID";
            wxAppSecret = "YOUR_HOME_WX_APP_SECRET";
            qqAppId = "YOUR_HOME_QQ_APP_ID";
            weiboAppKey = "YOUR_HOME_WEIBO_APP_KEY";
        } else if (TextUtils.equals("com.meizu.router", context.getPackageName())) {
            // router
            appKey = "YOUR_ACCOUNT_APP_KEY";
            appSecret = "YOUR_ACCOUNT_APP_SECRET";
            wxAppId = "YOUR_ROUTER_WX_APP_ID";
            wxAppSecret = "YOUR_ROUTER_WX_APP_SECRET";
            qqAppId = "YOUR_ROUTER_QQ_APP_ID";
            weiboAppKey = "YOUR_ROUTER_WEIBO_APP_KEY";
        }
    }

    /**
     * A null token returns false without any network call. Otherwise the Weibo profile is fetched
     * with the token's uid, and token, refresh token, expiry and uid are copied onto the parsed
     * nickname and avatar before the account is stored.
     */
    public Observable<Boolean> loginWithWeibo(final Oauth2AccessToken info) {
        if (info == null) {
            return Observable.just(false);
        }

        return accountApi.getWeiboUser(weiboAppKey, info.getToken(), info.getUid())
                .concatMap(new Func1<String, Observable<UserAccount>>() {
                    @Override
                    public Observable<UserAccount> call(String result) {
                        try {
                            return Observable.just(parseWeiboUser(result));
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }
                    }
                })
                .concatMap(new Func1<UserAccount, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(UserAccount account) {
                        if (account != null) {
                            account.setAccountType("com.sinaweibo.account");
                            account.setAccessToken(info.getToken());
                            account.setRefreshToken(info.getRefreshToken());
                            account.setExpiresAt(info.getExpiresTime());
                            account.setOpenId(info.getUid());
                            // The row is inserted before saveAccount caches the account and writes
                            // its id to preferences.
                            accountDao.insertAccount(account);
                            saveAccount(account);
                            return Observable.just(true);
                        } else {
                            return Observable.just(false);
                        }
                    }
                });
    }

    /**
     * Exchanges a Weixin authorization code for tokens, then loads the profile with them. A null
     * or empty code returns false at once.
     */
    public Observable<Boolean> loginWithWeixin(String code) {
        if (code == null || code.length() <= 0)
            return Observable.just(false);

        return accountApi.getWeixinAccessToken(code)
                .concatMap(new Func1<String, Observable<? extends UserAccount>>() {
                    @Override
                    public Observable<? extends UserAccount> call(String result) {
                        // An empty token response becomes a null account, which the next stage
                        // turns into false rather than an error.
                        if (result == null || result.length() <= 0)
                            return Observable.just(null);

                        UserAccount userObj = null;
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            // The token response has three outcomes. With access_token present, a
                            // partial account is built. With errcode present, login fails with
                            // AccountException. With neither, userObj stays null and login ends
                            // with false.
                            if (!jsonObj.isNull("access_token")) {
                                String token = jsonObj.getString("access_token");
                                String refreshToken = jsonObj.getString("refresh_token");
                                String openId = jsonObj.getString("openid");

                                userObj = new UserAccount();
                                userObj.setAccessToken(token);
                                userObj.setRefreshToken(refreshToken);
                                userObj.setOpenId(openId);
                                userObj.setAccountType("com.weixin.account");
                            } else if (!jsonObj.isNull("errcode")) {
                                return Observable.error(new AccountException());
                            }
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }
                        return Observable.just(userObj);
                    }
                })
                .concatMap(new Func1<UserAccount, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(final UserAccount account) {
                        if (account == null) {
                            return Observable.just(false);
                        }
                        // The second request uses the token and openid from the first. The
                        // nickname and avatar it returns are merged into the account that holds
                        // the tokens.
                        return accountApi.getWeixinUser(account.getAccessToken(), account.getOpenId()).concatMap(new Func1<String, Observable<? extends Boolean>>() {
                            @Override
                            public Observable<? extends Boolean> call(String result) {
                                try {
                                    UserAccount weixinUser = parseWxUser(result);
                                    account.mergeFrom(weixinUser);
                                    account.setAccountType("com.weixin.account");
                                    accountDao.insertAccount(account);
                                    saveAccount(account);
                                    return Observable.just(true);
                                } catch (JSONException e) {
                                    return Observable.error(e);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Two requests run in order: a password login that yields the tokens, then a profile request
     * made with the new access token.
     */
    public Observable<Boolean> loginWithMeizu(final String username, String password) {
        return accountApi.loginWithPassword(username, password)
                .concatMap(new Func1<String, Observable<? extends UserAccount>>() {
                    @Override
                    public Observable<? extends UserAccount> call(String result) {
                        UserAccount account;
                        try {
                            account = parseAccount(result);
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }
                        account.setUserName(username);
                        account.setAccountType("com.meizu.account");
                        return Observable.just(account);
                    }
                })
                .concatMap(new Func1<UserAccount, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(final UserAccount account) {
                        return accountApi.getAccountUser(account.getAccessToken())
                                .concatMap(new Func1<String, Observable<Boolean>>() {
                                    @Override
                                    public Observable<Boolean> call(String result) {
                                        try {
                                            UserAccount meizu = parseMeizuUser(result);
                                            account.mergeFrom(meizu);
                                            // The username and type are set again after the merge,
                                            // so the stored account keeps the login name whatever
                                            // the profile response contained.
                                            account.setUserName(username);
                                            account.setAccountType("com.meizu.account");
                                            accountDao.insertAccount(account);
                                            saveAccount(account);
                                            return Observable.just(true);
                                        } catch (JSONException | AccountException e) {
                                            return Observable.error(e);
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Builds a Tencent client from the QQ app id. If creation returns null, login fails with
     * AccountException before any request is made.
     */
    public Observable<Boolean> loginWithQq(final String accessToken, final String openId, final String expiresIn) {
        Tencent tencent = Tencent.createInstance(qqAppId, context);
        if (tencent == null) {
            return Observable.error(new AccountException());
        }

        // The token and openid must be set on the client before fetchQqUserInfo runs, because the
        // profile request is built from tencent.getQQToken().
        tencent.setAccessToken(accessToken, expiresIn);
        tencent.setOpenId(openId);

        return fetchQqUserInfo(tencent).concatMap(new Func1<UserAccount, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(UserAccount account) {
                if (account != null) {
                    account.setAccountType("com.qq.account");
                    account.setAccessToken(accessToken);
                    // expiresIn must be a decimal string. For example, "7200" gives expiresAt
                    // 7200, while null or "abc" makes Long.valueOf throw NumberFormatException.
                    account.setExpiresAt(Long.valueOf(expiresIn));
                    account.setOpenId(openId);
                    accountDao.insertAccount(account);
                    saveAccount(account);
                    return Observable.just(true);
                } else {
                    return Observable.just(false);
                }
            }
        });
    }

    /**
     * Profile-only request used by updateAccount. A failed or non-200 response ends the stream
     * with an error.
     */
    private Observable<UserAccount> fetchMeizuUserInfo(String token) {
        return accountApi.getAccountUser(token)
                .concatMap(new Func1<String, Observable<? extends UserAccount>>() {
                    @Override
                    public Observable<? extends UserAccount> call(String result) {
                        try {
                            return Observable.just(parseMeizuUser(result));
                        } catch (JSONException | AccountException e) {
                            return Observable.error(e);
                        }
                    }
                });
    }

    /**
     * Exchanges the stored refresh token for new tokens and merges them into the given account,
     * then updates its row and the cache.
     */
    private Observable<UserAccount> refreshMeizuToken(final UserAccount account) {
        return accountApi.refreshAccountToken(account.getRefreshToken())
                .concatMap(new Func1<String, Observable<? extends UserAccount>>() {
                    @Override
                    public Observable<? extends UserAccount> call(String result) {
                        UserAccount newUser;
                        try {
                            newUser = parseAccount(result);
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }
                        // fetchAccount passes in the object returned by getCurrentAccount, so this
                        // merge changes the cached account directly, and saveAccount then merges
                        // that object into itself.
                        account.mergeFrom(newUser);
                        accountDao.updateAccount(account);
                        saveAccount(account);
                        return Observable.just(account);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends UserAccount>>() {
                    @Override
                    public Observable<? extends UserAccount> call(Throwable e) {
                        // Only AuthException clears the session at this point, but every error is
                        // rethrown, and fetchAccount's error handler clears the account in all
                        // cases.
                        if (e instanceof AuthException) {
                            ToastUtil.show(context, R.string.account_invalid_refresh_token, Toast.LENGTH_LONG);
                            clearAccount();
                        }
                        return Observable.error(e);
                    }
                });
    }

    private Observable<UserAccount> fetchWxUserInfo(final String accessToken, final String openId) {
        return accountApi.getWeixinUser(accessToken, openId)
                .concatMap(new Func1<String, Observable<? extends UserAccount>>() {
                    @Override
                    public Observable<? extends UserAccount> call(String result) {
                        try {
                            return Observable.just(parseWxUser(result));
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }
                    }
                });
    }

    /**
     * Refreshes a Weixin token. An empty response and an error both clear the session, but only an
     * error reaches fetchAccount's failure path.
     */
    private Observable<UserAccount> refreshWxToken(final UserAccount account) {
        return accountApi.refreshWeixinToken(account.getRefreshToken())
                .concatMap(new Func1<String, Observable<? extends UserAccount>>() {
                    @Override
                    public Observable<? extends UserAccount> call(String ret) {
                        // A non-empty body must contain both access_token and refresh_token, or
                        // getString throws and the stream fails.
                        if (ret != null && ret.length() > 0) {
                            UserAccount newUser;
                            try {
                                JSONObject json = new JSONObject(ret);
                                newUser = new UserAccount();
                                String accessToken = json.getString("access_token");
                                String refreshToken = json.getString("refresh_token");
                                newUser.setAccessToken(accessToken);
                                newUser.setRefreshToken(refreshToken);
                            } catch (JSONException e) {
                                return Observable.error(e);
                            }
                            return Observable.just(newUser);
                        } else {
                            // An empty body emits null, and the next stage treats null as an
                            // invalid refresh.
                            if (Log.enabled) Log.tracer.trace("AccountManager", "ResponseStr is NULL");
                            return Observable.just(null);
                        }
                    }
                })
                .concatMap(new Func1<UserAccount, Observable<? extends UserAccount>>() {
                    @Override
                    public Observable<? extends UserAccount> call(UserAccount newUser) {
                        // Null here shows a toast and clears the account, yet still emits null.
                        // fetchAccount then calls onSuccess(null) instead of onFailure.
                        if (newUser == null) {
                            ToastUtil.show(context, R.string.account_invalid_refresh_token, Toast.LENGTH_LONG);
                            clearAccount();
                            return Observable.just(null);
                        } else {
                            account.mergeFrom(newUser);
                            accountDao.updateAccount(account);
                            saveAccount(account);

                            return Observable.just(account);
                        }
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends UserAccount>>() {
                    @Override
                    public Observable<? extends UserAccount> call(Throwable throwable) {
                        // Any error clears the account, not just an authorization error as in
                        // refreshMeizuToken, and is then rethrown to fetchAccount.
                        ToastUtil.show(context, R.string.account_invalid_refresh_token, Toast.LENGTH_LONG);
                        clearAccount();
                        if (Log.enabled) Log.tracer.trace("AccountManager", "refreshWxToken", throwable);
                        return Observable.error(throwable);
                    }
                });
    }

    /**
     * Wraps the listener-based QQ profile call in an Observable. Each listener outcome ends the
     * subscriber exactly once, and a 20-second timeout fails the stream if no listener method is
     * ever called.
     */
    private Observable<UserAccount> fetchQqUserInfo(final Tencent tencent) {
        return Observable.create(new Observable.OnSubscribe<UserAccount>() {
            @Override
            public void call(final Subscriber<? super UserAccount> sub) {
                new UserInfo(context, tencent.getQQToken())
                        .getUserInfo(new IUiListener() {
                            @Override
                            public void onComplete(Object response) {
                                try {
                                    // The profile counts only when the response is a JSONObject
                                    // with ret equal to 0. Any other ret value, or another
                                    // response type, gives AccountException, and a missing ret
                                    // gives JSONException.
                                    if (response instanceof JSONObject && ((JSONObject) response).getInt("ret") == 0) {
                                        UserAccount userObj = new UserAccount();
                                        userObj.setAccountType("com.qq.account");
                                        userObj.setNickname(((JSONObject) response).optString("nickname"));
                                        userObj.setAvatar(((JSONObject) response).optString("figureurl_qq_2"));
                                        sub.onNext(userObj);
                                        sub.onCompleted();
                                    } else {
                                        sub.onError(new AccountException());
                                        if (Log.enabled) Log.logger.debug("AccountManager", "get qq user info: " + response);
                                    }
                                } catch (JSONException e) {
                                    sub.onError(e);
                                }
                            }

                            @Override
                            public void onCancel() {
                                sub.onError(new AccountException());
                            }

                            @Override
                            public void onError(UiError uiError) {
                                sub.onError(new AccountException());
                            }
                        });
            }
        }).timeout(20, TimeUnit.SECONDS);
    }

    /**
     * Refreshes a Weibo token through the SDK callback API and merges the result into the account
     * before emitting it. On any error, the account is cleared and the error is rethrown.
     */
    private Observable<UserAccount> refreshWeiboToken(final UserAccount account) {
        return Observable.create(new Observable.OnSubscribe<UserAccount>() {
            @Override
            public void call(final Subscriber<? super UserAccount> sub) {
                RefreshTokenApi.create(context).refreshToken(weiboAppKey, account.getRefreshToken(), new RequestListener() {
                    @Override
                    public void onWeiboException(WeiboException error) {
                        sub.onError(error);
                    }

                    @Override
                    public void onComplete(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            UserAccount newAccount = new UserAccount();
                            newAccount.setAccessToken(json.getString("access_token"));
                            newAccount.setRefreshToken(json.optString("refresh_token"));
                            // optString and optLong default to an empty string and 0 when a key is
                            // absent. Only access_token is required.
                            newAccount.setExpiresAt(json.optLong("expires_in"));
                            account.mergeFrom(newAccount);
                            accountDao.updateAccount(account);
                            saveAccount(account);

                            sub.onNext(account);
                            sub.onCompleted();
                        } catch (JSONException e) {
                            sub.onError(e);
                        }
                    }
                });
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<? extends UserAccount>>() {
            @Override
            public Observable<? extends UserAccount> call(Throwable throwable) {
                ToastUtil.show(context, R.string.account_invalid_refresh_token, Toast.LENGTH_LONG);
                clearAccount();
                if (Log.enabled) Log.logger.error("AccountManager", "refreshWeiboToken", throwable);
                return Observable.error(throwable);
            }
        });
    }

    /**
     * Never returns null, because optString gives an empty string for a missing screen_name or
     * avatar_large. Only malformed JSON throws.
     */
    private UserAccount parseWeiboUser(String result) throws JSONException {
        JSONObject json = new JSONObject(result);

        UserAccount user = new UserAccount();
        user.setNickname(json.optString("screen_name"));
        user.setAvatar(json.optString("avatar_large"));
        return user;
    }

    /**
     * Copies only the keys present, so absent fields stay unset on the new account. expires_in is
     * stored unchanged: 7200 gives expiresAt 7200.
     */
    private static UserAccount parseAccount(String result) throws JSONException {
        UserAccount account = new UserAccount();
        JSONObject json = new JSONObject(result);
        if (json.has("open_id")) {
            account.setOpenId(json.getString("open_id"));
        }
        if (json.has("access_token")) {
            account.setAccessToken(json.getString("access_token"));
        }
        if (json.has("refresh_token")) {
            account.setRefreshToken(json.getString("refresh_token"));
        }
        if (json.has("expires_in")) {
            account.setExpiresAt(json.getLong("expires_in"));
        }
        return account;
    }

    /**
     * Requires code 200 and a value object holding icon and nickname. Any other code throws
     * AccountException carrying the raw response, and a missing field throws JSONException.
     */
    private static UserAccount parseMeizuUser(String result) throws AccountException, JSONException {
        JSONObject json = new JSONObject(result);
        if (200 == json.getInt("code")) {
            JSONObject value = json.getJSONObject("value");
            UserAccount user = new UserAccount();
            user.setAvatar(value.getString("icon"));
            user.setNickname(value.getString("nickname"));
            return user;
        } else {
            throw new AccountException(result);
        }
    }

    /**
     * isNull is true both for absent keys and for JSON null, so either case leaves that field
     * unset instead of throwing.
     */
    private static UserAccount parseWxUser(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        UserAccount user = new UserAccount();
        if (!json.isNull("headimgurl")) {
            user.setAvatar(json.getString("headimgurl"));
        }
        if (!json.isNull("nickname")) {
            user.setNickname(json.getString("nickname"));
        }
        return user;
    }

    // Reloads the profile of a restored account in the background
    private void updateAccount(final UserAccount account) {
        if (account == null) {
            return;
        }
        
        // Chooses the profile request by account type. An unrecognised type leaves usr null, and
        // nothing is fetched.
        Observable<UserAccount> usr = null;
        if ("com.meizu.account".equals(account.getAccountType())) {
            usr = fetchMeizuUserInfo(account.getAccessToken());
        } else if ("com.weixin.account".equals(account.getAccountType())) {
            usr = fetchWxUserInfo(account.getAccessToken(), account.getOpenId());
        } else if ("com.qq.account".equals(account.getAccountType())) {
            Tencent mTencent = Tencent.createInstance(qqAppId, context);
            // The QQ client takes the stored expiry as a string, so 7200 is passed as "7200".
            mTencent.setAccessToken(account.getAccessToken(), String.valueOf(account.getExpiresAt()));
            mTencent.setOpenId(account.getOpenId());
            usr = fetchQqUserInfo(mTencent);
        } else if ("com.sinaweibo.account".equals(account.getAccountType())) {
            usr = fetchWeiboUserInfo(account.getAccessToken(), account.getOpenId());
        }
        if (usr != null) {
            // Subscribes on the io scheduler. Errors are ignored, so a failed reload simply keeps
            // the profile already stored.
            usr.subscribeOn(Schedulers.io())
                    .subscribe(new Action1<UserAccount>() {
                        @Override
                        public void call(UserAccount newUser) {
                            // Merges into the restored account and rewrites its row. saveAccount
                            // is not called, so no event is posted.
                            account.mergeFrom(newUser);
                            accountDao.updateAccount(account);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * A null account is ignored. The first account saved into an empty cache becomes the cached
     * object, and later saves merge into that existing object instead of replacing it.
     */
    private void saveAccount(UserAccount account) {
        if (account == null) {
            return;
        }

        boolean accountChanged = false;
        synchronized (this) {
            if (cachedAccount == null) {
                cachedAccount = account;
                accountChanged = true;
            } else {
                cachedAccount.mergeFrom(account);
            }
            // getCurrentAccount uses this stored id to reload the account later. A value of 0 or
            // below means no session.
            Preferences.getInstance().setUserId(cachedAccount.getId());
        }
        if (accountChanged) {
            // Posted outside the lock, and only when the cache went from empty to filled, so
            // repeated saves post one event.
            EventBus.post(new AccountApiImpl(Toggle.YES));
        }
    }

    /**
     * Parses the Weibo profile fetched with the stored token and uid. Used only by updateAccount.
     */
    private Observable<UserAccount> fetchWeiboUserInfo(String access_token, String uid) {
        return accountApi.getWeiboUser(weiboAppKey, access_token, uid)
                .concatMap(new Func1<String, Observable<UserAccount>>() {
                    @Override
                    public Observable<UserAccount> call(String result) {
                        try {
                            return Observable.just(parseWeiboUser(result));
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }
                    }
                });
    }

    /**
     * Refreshes the current account's token. Calls made during a running refresh are queued and
     * answered by that refresh's result, so at most one refresh runs at a time.
     */
    public void fetchAccount(final AccountCallback callback) {
        final UserAccount account;
        synchronized (listeners) {
            // A queued callback is answered only through notifyListeners. It is never called
            // directly.
            if (refreshing) {
                listeners.add(callback);
                return;
            } else {
                refreshing = true;
            }

            account = getCurrentAccount();
            // Without an account, the caller fails at once. notifyListeners then fails any queued
            // callers and resets refreshing so the next call can start.
            if (account == null) {
                callback.onFailure();
                notifyListeners(false, null);
                return;
            } else if (TextUtils.isEmpty(account.getRefreshToken())){
                ToastUtil.show(context, R.string.account_invalid_refresh_token, Toast.LENGTH_LONG);
                clearAccount();
                callback.onFailure();
                notifyListeners(false, null);
                return;
            }
        }
        Observable<UserAccount> update;
        // Only the three types below can be refreshed. Any other type, including "com.qq.account",
        // falls to the default branch and clears the account.
        switch (account.getAccountType()) {
            case "com.meizu.account":
                update = refreshMeizuToken(account);
                break;
            case "com.sinaweibo.account":
                update = refreshWeiboToken(account);
                break;
            case "com.weixin.account":
                update = refreshWxToken(account);
                break;
            default:
                ToastUtil.show(context, R.string.account_invalid_refresh_token, Toast.LENGTH_LONG);
                clearAccount();
                callback.onFailure();
                notifyListeners(false, null);
                return;
        }
        // The first caller is answered before the queued callers. notifyListeners runs last and
        // resets refreshing for the next refresh.
        update.subscribe(new Action1<UserAccount>() {
                    @Override
                    public void call(UserAccount newAccount) {
                        callback.onSuccess(newAccount);
                        notifyListeners(true, newAccount);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // By the time this runs, refreshMeizuToken, refreshWxToken or
                        // refreshWeiboToken may already have cleared the account. clearAccount
                        // then finds the cache empty and posts no second event.
                        ToastUtil.show(context, R.string.account_invalid_refresh_token, Toast.LENGTH_LONG);
                        clearAccount();
                        callback.onFailure();
                        notifyListeners(false, null);
                    }
                });
    }

    /**
     * Delivers one outcome to every queued callback, then empties the queue and resets refreshing
     * under the same lock, so a later call starts a fresh refresh.
     */
    private void notifyListeners(boolean success, UserAccount account) {
        synchronized (listeners) {
            if (success) {
                for (AccountCallback listener : listeners) {
                    listener.onSuccess(account);
                }
            } else {
                for (AccountCallback listener : listeners) {
                    listener.onFailure();
                }
            }
            listeners.clear();
            if (refreshing) {
                refreshing = false;
            }
        }
    }

    /**
     * Returns the cached account, or else loads it from the database by the id in preferences. An
     * id of 0 or below, such as the -1 written by clearAccount, means no account and gives null.
     */
    public UserAccount getCurrentAccount() {
        synchronized (this) {
            if (cachedAccount != null) {
                return cachedAccount;
            } else {
                int accountId = Preferences.getInstance().getUserId();
                if (accountId > 0) {
                    cachedAccount = accountDao.queryById(accountId);
                    if (cachedAccount == null) {
                        clearAccount();
                    }
                    return cachedAccount;
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * Empties the cache and writes -1 as the stored id. The event is posted outside the lock, and
     * only when an account was actually cached, so repeated calls post once.
     */
    public void clearAccount() {
        boolean accountChanged = false;
        synchronized (this) {
            if (cachedAccount != null) {
                cachedAccount = null;
                accountChanged = true;
                Preferences.getInstance().setUserId(-1);
            }
        }
        if (accountChanged) {
            EventBus.post(new AccountApiImpl(Toggle.NO));
        }
    }

    /**
     * The credential getters return the values initAppIds chose for the running package, or null
     * when neither package name matched.
     */
    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public String getWxAppSecret() {
        return wxAppSecret;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public String getWeiboAppKey() {
        return weiboAppKey;
    }
}
