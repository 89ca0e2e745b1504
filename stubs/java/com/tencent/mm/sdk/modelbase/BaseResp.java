// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp: a response from WeChat (none comes in this build).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
}
