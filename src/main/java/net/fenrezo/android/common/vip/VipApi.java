package net.fenrezo.android.common.vip;

import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.ApiClient;
import net.fenrezo.android.core.http.annotation.Param;
import net.fenrezo.android.core.http.annotation.ApiPath;

/**
 * Declarative HTTP service for membership data. Each method pairs an ApiPath with named Params and
 * returns an ApiCall typed to its response model. Arguments are bound by name, but the parameter
 * order differs between methods (getServicePrice takes asId first), so check positions when
 * calling.
 */
public interface VipApi {
    /**
     * Fields in an interface are implicitly public static final, so this shared service is built
     * once from ApiClient when VipApi is first initialised.
     */
    VipApi api = ApiClient.getInstance().getService(VipApi.class);

    /**
     * 会员本地服务列表
     *
     * @param schoolId 学校id
     */
    @ApiPath("memberService/serviceDetail")
    ApiCall<ServiceDetailListDTO> getServiceDetail(@Param("schoolId") String schoolId,
                                                   @Param("serviceType") int serviceType,
                                                   @Param("studentId") String studentId,
                                                   @Param("subjectId") String subjectId);

    /**
     * 会员价格
     *
     * @param schoolId 学校id
     * @param asId     套餐id
     */
    @ApiPath("memberService/servicePrice")
    ApiCall<ServicePriceDTO> getServicePrice(@Param("asId") String asId,
                                             @Param("serviceType") int serviceType,
                                             @Param("schoolId") String schoolId,
                                             @Param("studentId") String studentId,
                                             @Param("subjectId") String subjectId
    );


    /**
     * Takes a single voucher id. The answer is a Re_QueryVoucher whose wrapper carries the
     * validity flag and the voucher list.
     */
    @ApiPath("voucher/mobile/query")
    ApiCall<Re_QueryVoucher> queryVoucher(@Param("voucherId") String voucherId);

    /**
     * serviceType is a boxed Integer here, unlike the int used by the other calls, so a caller can
     * pass null.
     */
    @ApiPath("pay/getPayHisByPage")
    ApiCall<RE_GetPayHisByPage> getPayHistory(@Param("studentId") String studentId,
                                              @Param("serviceType") Integer serviceType);
}
