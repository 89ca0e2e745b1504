package account.session;

import net.fenrezo.android.common.login.model.RE_GetChildByParentId;
import net.fenrezo.android.common.login.model.RE_GetUserInfo;
import net.fenrezo.android.common.login.model.RE_Login;
import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.ApiClient;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.annotation.ApiParam;
import net.fenrezo.android.core.http.annotation.ApiPath;

public interface AccountApi {
    AccountApi service = ApiClient.getInstance().getService(AccountApi.class);

    @ApiPath("system/login")
    ApiCall<RE_Login> login(@ApiParam("userId") String userId, @ApiParam("password") String password, @ApiParam("sourceType") String sourceType, @ApiParam("sourceDesc") String sourceDesc,@ApiParam("uniqueDeviceId") String uniqueDeviceId);

    @ApiPath("member/getChildByParentId")
    ApiCall<RE_GetChildByParentId> getChildrenByParent(@ApiParam("parentId") String parentId);

    @ApiPath("member/getChildByParentId")
    ApiCall<RE_GetChildByParentId> getChildrenByToken(@ApiParam("token") String token, @ApiParam("userId") String userId, @ApiParam("parentId") String parentId);

    @ApiPath("system/logout")
    ApiCall<RE_Result> logout(@ApiParam("identifyingCode") String identifyingCode);

    @ApiPath("member/getUserInfo")
    ApiCall<RE_GetUserInfo> getUserInfo();

    @ApiPath("family/switchCurrentKid")
    ApiCall<RE_Result> switchCurrentKid(@ApiParam("studentId") String studentId);
}
