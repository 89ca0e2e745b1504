/*
 * Response model whose wrapper holds a WeChat Pay order as a parsed WXPayModel rather than a raw
 * string.
 */
package net.fenrezo.xbzc.vip.model;

import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.extension.pay.wxpay.WXPayModel;

public class RE_HappyWXPayInfo extends RE_Result {

    public Wrapper wrapper;

    public static class Wrapper {

        public WXPayModel orderInfoJson;
    }
}
