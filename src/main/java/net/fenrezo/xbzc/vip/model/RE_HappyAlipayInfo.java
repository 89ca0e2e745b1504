/*
 * Response model carrying an Alipay order info string and a pay code.
 */
package net.fenrezo.xbzc.vip.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_HappyAlipayInfo extends RE_Result {

    public Wrapper wrapper;

    public static class Wrapper {

        public String orderInfo;
        public String payCode;
    }
}
