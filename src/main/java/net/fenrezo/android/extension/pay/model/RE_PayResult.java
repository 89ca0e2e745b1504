package net.fenrezo.android.extension.pay.model;

import net.fenrezo.android.core.http.RE_Result;

/**
 * 提前验证付款结果
 */
public class RE_PayResult extends RE_Result {
    /**
     * 支付成功
     */
    public static final String SUCCESS = "1";
    //支付失败
    public static final String FAILURE = "0";
    /**
     * 支付结果等待中
     */
    public static final String WAITING = "2";

    /**
     * 商品名字
     */
    public String productionName;

    /**
     * 时间戳
     */
    public long endTime;

    /**
     * 0代表未支付
     * 1代表已经支付
     */
    public String payStatus;
}
