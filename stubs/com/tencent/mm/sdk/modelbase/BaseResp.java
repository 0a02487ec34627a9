// Stand-in for the WeChat SDK's response base (outside code not served by any registry).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;
}
