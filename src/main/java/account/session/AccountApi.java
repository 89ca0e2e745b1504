/*
 * Declares the account endpoints as ApiCall methods: login, logout, fetching user info, listing a
 * parent's children and switching the current child. The shared ApiClient turns the interface into
 * a service, and AccountManager and ChildManager make their requests through the static service
 * field.
 */
package account.session;

import net.fenrezo.android.common.login.model.RE_GetChildByParentId;
import net.fenrezo.android.common.login.model.RE_GetUserInfo;
import net.fenrezo.android.common.login.model.RE_Login;
import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.ApiClient;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.annotation.Param;
import net.fenrezo.android.core.http.annotation.ApiPath;

public interface AccountApi {
    /**
     * Built when the interface is first initialized, so every caller shares this one service
     * object.
     */
    AccountApi service = ApiClient.getInstance().getService(AccountApi.class);

    @ApiPath("system/login")
    ApiCall<RE_Login> login(@Param("userId") String userId, @Param("password") String password, @Param("sourceType") String sourceType, @Param("sourceDesc") String sourceDesc,@Param("uniqueDeviceId") String uniqueDeviceId);

    @ApiPath("member/getChildByParentId")
    ApiCall<RE_GetChildByParentId> getChildrenByParent(@Param("parentId") String parentId);

    /**
     * Same path as getChildrenByParent, but the token and user id are sent explicitly.
     * ChildManager uses it right after login, with the token taken from the login response.
     */
    @ApiPath("member/getChildByParentId")
    ApiCall<RE_GetChildByParentId> getChildrenByToken(@Param("token") String token, @Param("userId") String userId, @Param("parentId") String parentId);

    @ApiPath("system/logout")
    ApiCall<RE_Result> logout(@Param("identifyingCode") String identifyingCode);

    @ApiPath("member/getUserInfo")
    ApiCall<RE_GetUserInfo> getUserInfo();

    @ApiPath("family/switchCurrentKid")
    ApiCall<RE_Result> switchCurrentKid(@Param("studentId") String studentId);
}
