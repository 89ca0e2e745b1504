/*
 * Response whose orderInfoJson holds the WeChat payment parameters as a WXPayModel.
 */
package net.fenrezo.android.extension.pay.model;

import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.extension.pay.wxpay.WXPayModel;

public class RE_WXPayInfo extends RE_Result {

    public WXPayModel orderInfoJson;

}
