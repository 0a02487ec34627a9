// Stand-in for the Weibo SDK's access token (outside code not served by any registry): holds what the auth result Bundle carries.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

    private String token;
    private String uid;
    private String refreshToken;
    private long expiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken result = new Oauth2AccessToken();
        if (bundle != null) {
            result.token = bundle.getString("access_token");
            result.uid = bundle.getString("uid");
            result.refreshToken = bundle.getString("refresh_token");
            result.expiresTime = bundle.getLong("expires_in");
        }
        return result;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
