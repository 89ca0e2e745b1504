/*
 * Order-creation response with amount, pay code, app type, user name and product icon and name. It
 * implements Serializable, so it can travel in Intent extras.
 */
package net.fenrezo.android.extension.pay.model;

import java.io.Serializable;

import net.fenrezo.android.core.http.RE_Result;

/**
 * 创建订单
 */
public class RE_CreateOrderInfo extends RE_Result implements Serializable {

    public String money;
    public String payCode;
    public String appType;
    public String userName;
    public String productionIcon;
    public String productionName;
}
