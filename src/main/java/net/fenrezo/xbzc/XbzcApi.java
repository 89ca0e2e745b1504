/*
 * Declares the app's server endpoints as one interface that ApiClient turns into a callable
 * service. Each method maps an @ApiPath relative path to an ApiCall typed with the reply model.
 * Each @Param string is the key the server receives, and it can differ from the Java parameter
 * name. Callers such as ProtocolManager enqueue the returned call with a callback, and
 * UserSession.saveLogin takes an RE_QJLogin, the reply type of login and register. The relative
 * paths resolve against the base URL that XbzcApp.initNetwork sets on the same ApiClient.
 */
package net.fenrezo.xbzc;

import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.ApiClient;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.annotation.ApiPath;
import net.fenrezo.android.core.http.annotation.Param;
import net.fenrezo.xbzc.diagnose.model.M_C2UserAnswer;
import net.fenrezo.xbzc.diagnose.model.RE_CoachQuestion;
import net.fenrezo.xbzc.diagnose.model.RE_ImproveBasicBookList;
import net.fenrezo.xbzc.diagnose.model.RE_ImproveBasicGradeList;
import net.fenrezo.xbzc.diagnose.model.RE_ListUnits;
import net.fenrezo.xbzc.diagnose.model.Re_SubmitAnswer;
import net.fenrezo.xbzc.user.model.RE_DefaultIcon;
import net.fenrezo.xbzc.user.model.RE_FreeTimes;
import net.fenrezo.xbzc.user.model.RE_GetBannerList;
import net.fenrezo.xbzc.user.model.RE_QJLogin;
import net.fenrezo.xbzc.user.model.RE_RecordModel;
import net.fenrezo.xbzc.user.model.RE_UserProtocol;
import net.fenrezo.xbzc.vip.model.RE_GetPayResult;
import net.fenrezo.xbzc.vip.model.RE_HappyAlipayInfo;
import net.fenrezo.xbzc.vip.model.RE_HappyWXPayInfo;
import net.fenrezo.xbzc.vip.model.RE_IndexMainSubject;
import net.fenrezo.xbzc.vip.model.RE_JudgeMember;
import net.fenrezo.xbzc.vip.model.RE_OrderList;

public interface XbzcApi {

    /**
     * Interface fields are implicitly static and final, so this service is built once, when
     * XbzcApi is first touched, and every caller shares it.
     */
    XbzcApi api = ApiClient.getInstance().getService(XbzcApi.class);

    /**
     * No credential is passed as a parameter here, and the reply is the generic RE_Result rather
     * than the RE_QJLogin that login returns.
     */
    @ApiPath("testevaluation/user/tokenLogin")
    ApiCall<RE_Result> tokenLogin(@Param("sourceType") int sourceType);

    /**
     * The Java userName is sent under the key mobile, so the value must be the phone number;
     * UserSession.saveLogin checks the user id in the RE_QJLogin reply before storing the token.
     */
    @ApiPath("testevaluation/user/login")
    ApiCall<RE_QJLogin> login(@Param("mobile") String userName,
                              @Param("password") String password, @Param("sourceType") int sourceType);

    /**
     * The code goes under mobileCode and the chosen password under newPassword, the same keys that
     * resetPassword uses.
     */
    @ApiPath("testevaluation/user/register")
    ApiCall<RE_QJLogin> register(@Param("mobile") String userName, @Param("mobileCode") String mobileCode, @Param("newPassword") String checkPassword);

    @ApiPath("testevaluation/user/registerCode")
    ApiCall<RE_Result> sendRegisterCode(@Param("mobile") String mobile);

    @ApiPath("testevaluation/user/pwd/code")
    ApiCall<RE_Result> sendPasswordCode(@Param("mobile") String mobile);

    /**
     * updateName, updateSex and updateIcon all send identityId and studentId along with the
     * changed value; updateIcon sends a fileKey string, not image data.
     */
    @ApiPath("testevaluation/user/updateName")
    ApiCall<RE_Result> updateName(@Param("name") String name, @Param("identityId") String identityId, @Param("studentId") String studentId);

    @ApiPath("testevaluation/user/updateSex")
    ApiCall<RE_Result> updateSex(@Param("sex") int sex, @Param("identityId") String identityId, @Param("studentId") String studentId);

    @ApiPath("testevaluation/user/updateIcon")
    ApiCall<RE_Result> updateIcon(@Param("fileKey") String fileKey, @Param("identityId") String identityId, @Param("studentId") String studentId);

    @ApiPath("testevaluation/user/pwd/forgot")
    ApiCall<RE_Result> resetPassword(@Param("mobile") String userName, @Param("mobileCode") String code, @Param("newPassword") String password);

    @ApiPath("testevaluation/user/updatePw")
    ApiCall<RE_Result> updatePassword(@Param("newPassword") String password, @Param("oldPassword") String oldPassword);

    @ApiPath("testevaluation/common/getBannerList")
    ApiCall<RE_GetBannerList> getBannerList();

    @ApiPath("testevaluation/book/getLastlyMyBookListBySubjectId")
    ApiCall<RE_IndexMainSubject> getLastlyMyBookList();

    @ApiPath("testevaluation/book/getBookList")
    ApiCall<RE_ImproveBasicBookList> getBookList(@Param("grade") Integer grade, @Param("subjectId") String subjectId);

    @ApiPath("testevaluation/common/getGradeList")
    ApiCall<RE_ImproveBasicGradeList> getGradeList(@Param("subjectId") String subjectId);

    /**
     * payByAli and payByWx take the same bookId but return different payment-info models;
     * getPayResult looks a payment up by payCode.
     */
    @ApiPath("testevaluation/pay/payByAli")
    ApiCall<RE_HappyAlipayInfo> payByAli(@Param("bookId") String bookId);

    @ApiPath("testevaluation/pay/payByWx")
    ApiCall<RE_HappyWXPayInfo> payByWx(@Param("bookId") String bookId);

    @ApiPath("testevaluation/pay/getPayResult")
    ApiCall<RE_GetPayResult> getPayResult(@Param("payCode") String payCode);

    @ApiPath("testevaluation/pay/judgeMember")
    ApiCall<RE_JudgeMember> judgeMember(@Param("bookId") String bookId);

    @ApiPath("testevaluation/pay/getMyOrder")
    ApiCall<RE_OrderList> getMyOrder();

    @ApiPath("testevaluation/pay/redeem/record")
    ApiCall<RE_RecordModel> getRedeemRecord();

    @ApiPath("testevaluation/goldenCoinStore/buyGoods")
    ApiCall<RE_Result> buyGoods(@Param("goodsId") String goodsId);

    /**
     * The whole image list goes as one parameter under mActivityFeedbackImgS; this interface
     * leaves its encoding to ApiClient.
     */
    @ApiPath("testevaluation/user/addFeedback")
    ApiCall<RE_Result> addFeedback(@Param("content") String content, @Param("mActivityFeedbackImgS") List<M_Resource> feedbackImgS);

    /**
     * getCoachQuestion and detailAnswers share the RE_CoachQuestion reply; the first asks by book
     * and unit, the second by an existing diacrisisId.
     */
    @ApiPath("testevaluation/diacrisis/challenge")
    ApiCall<RE_CoachQuestion> getCoachQuestion(@Param("bookId") String bookId, @Param("unitId") String unitId);

    @ApiPath("testevaluation/diacrisis/detailAnswers")
    ApiCall<RE_CoachQuestion> detailAnswers(@Param("diacrisisId") String diacrisisId);

    /**
     * The Java parameter diacrisisId is sent under the key challengeId, while detailAnswers and
     * getDiagnoseResult use the key diacrisisId. The answers go under answerJson, and the reply
     * type is the same one getDiagnoseResult returns.
     */
    @ApiPath("testevaluation/diacrisis/submit")
    ApiCall<Re_SubmitAnswer> submitAnswer(@Param("answerJson") List<M_C2UserAnswer> answerList, @Param("bookId") String bookId, @Param("challengeId") String diacrisisId);

    @ApiPath("testevaluation/user/freeTimes")
    ApiCall<RE_FreeTimes> getFreeTimes();

    @ApiPath("testevaluation/user/icons")
    ApiCall<RE_DefaultIcon> getIcons(@Param("identityId") String identityId);

    @ApiPath("testevaluation/diacrisis/result")
    ApiCall<Re_SubmitAnswer> getDiagnoseResult(@Param("diacrisisId") String DiagnoseId);

    /**
     * UserSession.clearSession passes this call to AccountManager.logout.
     */
    @ApiPath("testevaluation/security/logout")
    ApiCall<RE_Result> logout();

    @ApiPath("testevaluation/user/updateUserInfo")
    ApiCall<RE_Result> updateUserInfo(@Param("name") String rolename, @Param("grade") int grade);

    //我的课本接口
    @ApiPath("testevaluation/book/getMyBookList")
    ApiCall<RE_IndexMainSubject> getMyBookList(@Param("subjectId") String subjectId);

    @ApiPath("testevaluation/book/addMyBook")
    ApiCall<RE_Result> addMyBook(@Param("bookId") String bookId);

    /**
     * Removal is keyed by userBookId, not by the bookId that addMyBook takes.
     */
    @ApiPath("testevaluation/book/deleteMyBook")
    ApiCall<RE_Result> deleteMyBook(@Param("userBookId") String userBookId);

    @ApiPath("testevaluation/book/listUnits")
    ApiCall<RE_ListUnits> listUnits(@Param("bookId") String bookId);

    /**
     * ProtocolManager.loadProtocols reads this to fill the agreement links it caches.
     */
    @ApiPath("testevaluation/user/protocol")
    ApiCall<RE_UserProtocol> getUserProtocol();
}
