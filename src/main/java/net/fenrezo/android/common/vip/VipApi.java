package net.fenrezo.android.common.vip;

import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.ApiClient;
import net.fenrezo.android.core.http.annotation.ApiParam;
import net.fenrezo.android.core.http.annotation.ApiUrl;

public interface VipApi {
    /**
     * Interface fields are static and final, so one service is built when VipApi loads and every
     * caller shares it.
     */
    VipApi api = ApiClient.getInstance().getService(VipApi.class);

    /**
     * 会员本地服务列表
     *
     * @param schoolId 学校id
     */
    @ApiUrl("memberService/serviceDetail")
    ApiCall<ServiceDetailListDTO> getServiceDetail(@ApiParam("schoolId") String schoolId,
                                                   @ApiParam("serviceType") int serviceType,
                                                   @ApiParam("studentId") String studentId,
                                                   @ApiParam("subjectId") String subjectId);

    /**
     * 会员价格
     *
     * @param schoolId 学校id
     * @param asId     套餐id
     */
    @ApiUrl("memberService/servicePrice")
    ApiCall<ServicePriceDTO> getServicePrice(@ApiParam("asId") String asId,
                                             @ApiParam("serviceType") int serviceType,
                                             @ApiParam("schoolId") String schoolId,
                                             @ApiParam("studentId") String studentId,
                                             @ApiParam("subjectId") String subjectId
    );


    @ApiUrl("voucher/mobile/query")
    ApiCall<Re_QueryVoucher> queryVoucher(@ApiParam("voucherId") String voucherId);

    /**
     * serviceType is an Integer here, unlike the int used by the other calls, so it may be passed
     * as null.
     */
    @ApiUrl("pay/getPayHisByPage")
    ApiCall<RE_GetPayHisByPage> getPayHistory(@ApiParam("studentId") String studentId,
                                              @ApiParam("serviceType") Integer serviceType);
}
