/*
 * Declares the payment endpoints as an annotated interface. The static api field gets an
 * implementation from ApiClient. Each method maps to its @ApiPath and sends its arguments under
 * the @Param names, returning an ApiCall typed with its response model. The payCode argument
 * shares its name with the field returned by createOrder.
 */
package net.fenrezo.android.extension.pay.api;

import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.ApiClient;
import net.fenrezo.android.core.http.annotation.ApiPath;
import net.fenrezo.android.core.http.annotation.Param;
import net.fenrezo.android.extension.pay.model.RE_AlipayInfo;
import net.fenrezo.android.extension.pay.model.RE_CreateOrderInfo;
import net.fenrezo.android.extension.pay.model.RE_PayResult;
import net.fenrezo.android.extension.pay.model.RE_WXPayInfo;

public interface PayApi {

    PayApi api = ApiClient.getInstance().getService(PayApi.class);

    /**
     * Returns the order string used for an Alipay payment.
     */
    @ApiPath("pay/alipay")
    ApiCall<RE_AlipayInfo> getAlipayInfo(@Param("payCode") String payCode,
                                         @Param("voucherId") String voucherId);

    /**
     * Returns an RE_PayResult for the given payCode.
     */
    @ApiPath("pay/ispaied")
    ApiCall<RE_PayResult> checkPaid(@Param("payCode") String payCode);

    @ApiPath("pay/createOrder")
    ApiCall<RE_CreateOrderInfo> createOrder(@Param("studentId") String studentId,
                                            @Param("productionId") String productionId,
                                            @Param("type") String type,
                                            @Param("priceId") String priceId,
                                            @Param("voucherId") String voucherId,
                                            @Param("subjectId") String subjectId);

    /**
     * Returns the WXPayModel parameters used for a WeChat payment.
     */
    @ApiPath("pay/wxpay")
    ApiCall<RE_WXPayInfo> getWxPayInfo(@Param("payCode") String payCode, @Param("voucherId") String voucherId);

}
