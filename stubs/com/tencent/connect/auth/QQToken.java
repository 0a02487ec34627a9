// Stand-in for the QQ SDK's token holder (outside code not served by any registry).
package com.tencent.connect.auth;

public class QQToken {

    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public void setOpenId(String openId) {
    }
}
