/*
 * Pay-result response model. PayResultCallback compares payStatus against these constants, and
 * endTime is the expiry shown on success.
 */
package net.fenrezo.xbzc.vip.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_GetPayResult extends RE_Result {

    public GetPayResultDTO wrapper;
    public final static int STATUS_FAIL = 0; //失败
    public final static int STATUS_SUCCESS = 1; //成功
    public final static int STATUS_RUNNING = 2; //未响应

    public static class GetPayResultDTO {

        public int payStatus;
        public long endTime;
    }
}
