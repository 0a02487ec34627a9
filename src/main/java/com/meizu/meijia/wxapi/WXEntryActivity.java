/*
 * Receives the result of a WeChat login request and passes it on to the account login screen.
 * onCreate builds the SDK handle with the configured app id, and onResume feeds the launching
 * intent to that handle with this activity as event handler. A successful auth response carrying a
 * non-empty code starts AccountLoginActivity with the code under "pass_wx_code".
 */
package com.meizu.meijia.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.meizu.meijia.R;
import com.meizu.router.lib.account.AccountManager;
import com.meizu.router.lib.base.BaseActivity;
import com.meizu.router.lib.net.Log;
import com.meizu.router.user.AccountLoginActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_auth);

        api = WXAPIFactory.createWXAPI(this, AccountManager.getInstance().getWxAppId(), false);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only a zero error code with an auth-type response is used; cancelled or failed attempts
        // skip straight to closing.
        if (baseResp != null && baseResp.errCode == 0 && baseResp instanceof SendAuth.Resp) {
            final SendAuth.Resp sendResp = (SendAuth.Resp) baseResp;
            if (sendResp.code != null && sendResp.code.length() > 0) {
                /** 使用微信登录 */
                Intent intent = new Intent(WXEntryActivity.this, AccountLoginActivity.class);
                intent.putExtra("pass_wx_code", sendResp.code);
                startActivity(intent);
            }
            if (Log.DEBUG) Log.LOGGER.debug("WXEntryActivity", "WX_CODE received");
        }

        close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        api.handleIntent(getIntent(), this);
        // Closes right after handing the intent to the SDK on every resume.
        close();
    }
}
