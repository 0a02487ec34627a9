// Stand-in for the Weibo SDK's token refresh call (outside code not served by any registry): Weibo is not installed, so every refresh fails.
package com.sina.weibo.sdk.net.openapi;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class RefreshTokenApi {

    private RefreshTokenApi() {
    }

    public static RefreshTokenApi create(Context context) {
        return new RefreshTokenApi();
    }

    public void refreshToken(String appKey, String refreshToken, RequestListener listener) {
        listener.onWeiboException(new WeiboException("Weibo SDK not installed"));
    }
}
