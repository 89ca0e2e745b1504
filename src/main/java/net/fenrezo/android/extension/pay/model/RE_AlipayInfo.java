/*
 * Response carrying the Alipay order string that payByAlipay expects.
 */
package net.fenrezo.android.extension.pay.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_AlipayInfo extends RE_Result {

    public String orderInfo;
}
