/*
 * Wraps a WeChat SDK BaseResp in one public field set by the constructor.
 */
package net.fenrezo.android.extension.pay.event;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WxResponseWrapper {
    public BaseResp resp;

    public WxResponseWrapper(BaseResp resp) {
        this.resp = resp;
    }
}
