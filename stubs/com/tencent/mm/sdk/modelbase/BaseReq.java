// Stand-in for the WeChat SDK's request base (outside code not served by any registry).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
