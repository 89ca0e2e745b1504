/*
 * WeChat payment parameters plus a payCode; most field names are lowercase, unlike the camelCase
 * parameters of payByWechat.
 */
package net.fenrezo.android.extension.pay.wxpay;

public class WXPayModel {

    public String appid;
    public String noncestr;
    public String packageValue;

    public String partnerid;
    public String prepayid;

    public String sign;
    public String timestamp;

    public String payCode;
}
