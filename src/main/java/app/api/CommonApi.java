package app.api;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.login.model.RE_SyncInfo;
import net.fenrezo.android.common.model.CorrectingQuestionModel;
import net.fenrezo.android.common.model.FeedBackDTO;
import net.fenrezo.android.common.model.RE_CorrectingQuestionModel;
import net.fenrezo.android.common.model.RE_FeedBackTypes;
import net.fenrezo.android.common.model.RE_GetClassList;
import net.fenrezo.android.common.model.RE_GetDomainUrl;
import net.fenrezo.android.common.model.RE_SaveIconCheck;
import net.fenrezo.android.common.model.RE_SolutionVipStatus;
import net.fenrezo.android.common.model.RE_UrlWhiteList;
import net.fenrezo.android.common.redenvelope.RE_OpenRedEnvelope;
import net.fenrezo.android.common.update.RE_Update;
import net.fenrezo.android.common.upload.model.RE_BatchCheckExist;
import net.fenrezo.android.common.upload.model.Re_BlockBatchCheck;
import net.fenrezo.android.common.upload.model.Re_BlockComplete;
import net.fenrezo.android.common.upload.model.Re_BlockInit;
import net.fenrezo.android.common.upload.model.Re_BlockUpload;
import net.fenrezo.android.common.upload.model.Re_FileUpload;
import net.fenrezo.android.common.upload.model.ResultJson;
import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.ApiClient;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.annotation.BaseUrl;
import net.fenrezo.android.core.http.annotation.Endpoint;
import net.fenrezo.android.core.http.annotation.FormField;
import net.fenrezo.android.core.http.annotation.ListField;
import net.fenrezo.android.core.http.annotation.Multipart;
import net.fenrezo.android.core.http.annotation.Path;
import net.fenrezo.android.core.http.annotation.Retry;

/**
 * 公共模块网络接口，实例由 {@link ApiClient} 创建。
 */
public interface CommonApi {

    /** 共享实例。 */
    CommonApi service = ApiClient.getInstance().getService(CommonApi.class);

    // ==================== 习题相关 ====================

    @Endpoint("exercise/feedback")
    ApiCall<RE_Result> submitExerciseFeedback(@FormField("bookId") String bookId,
                                               @FormField("feedbacks") List<FeedBackDTO> feedbacks,
                                               @FormField("model") String questionModel,
                                               @FormField("questionId") String questionId,
                                               @FormField("unitId") String unitId,
                                               @FormField("log") String logContent);

    @Endpoint("exercise/correct")
    ApiCall<RE_CorrectingQuestionModel> correctExercise(@FormField("correctingQuestions") List<CorrectingQuestionModel> correctingQuestions);

    @Endpoint("feedback/types")
    ApiCall<RE_FeedBackTypes> getFeedbackTypes(@FormField("hasAudio") boolean hasAudio,
                                               @FormField("hasSolution") boolean hasSolution,
                                               @FormField("questionType") int questionType);

    /**
     * Sends the same six form fields as submitExerciseFeedback but to a different endpoint. A
     * field change usually has to be made in both.
     */
    @Endpoint("feedback/submit")
    ApiCall<RE_Result> submitFeedback(@FormField("bookId") String bookId,
                                       @FormField("feedbacks") List<FeedBackDTO> feedbacks,
                                       @FormField("model") String questionModel,
                                       @FormField("questionId") String questionId,
                                       @FormField("unitId") String unitId,
                                       @FormField("log") String logContent);

    @BaseUrl("https://ul.eduapp.example/")
    @Retry(1)
    @Endpoint("upload/ExistFiles")
    ApiCall<RE_BatchCheckExist> checkExistFiles(@ListField("filekeys") List<String> filekeys);

    /**
     * Takes the same three fields as getFeedbackTypes but uses a different endpoint. Keep the two
     * signatures in step.
     */
    @Endpoint("exercise/feedback/types")
    ApiCall<RE_FeedBackTypes> getExerciseFeedbackTypes(@FormField("hasAudio") boolean hasAudio,
                                                       @FormField("hasSolution") boolean hasSolution,
                                                       @FormField("questionType") int questionType);

    @Endpoint("whiteList")
    ApiCall<RE_UrlWhiteList> getUrlWhiteList();

    // ==================== 会员相关 ====================

    @Endpoint("stuCoach/tagMooc")
    ApiCall<RE_SolutionVipStatus> getSolutionVipStatus(@FormField("studentId") String studentId);

    // ==================== 分享相关 ====================

    @Endpoint("circle/sharePostMark")
    ApiCall<RE_Result> markPostShared(@FormField("postId") String postId,
                                      @FormField("shareType") int shareType);

    @Endpoint("system/getDomainUrl")
    ApiCall<RE_GetDomainUrl> getDomainUrl();

    // ==================== 登录相关 ====================

    @Endpoint("member/saveIconCheck")
    ApiCall<RE_SaveIconCheck> checkSaveIcon();

    /**
     * All fourteen int flags are positional and have the same type. Swapping two arguments still
     * compiles and silently sends the wrong values under the wrong form keys, so keep the order
     * exactly as declared.
     */
    @Endpoint("asynchronous/asynchronousInfo")
    ApiCall<RE_SyncInfo> getSyncInfo(@FormField("uniqueDeviceId") String uniqueDeviceId,
                                      @FormField("saveLogin") int saveLogin,
                                      @FormField("limitCode") int limitCode,
                                      @FormField("verified") int verified,
                                      @FormField("serverTime") int serverTime,
                                      @FormField("spaceSize") int spaceSize,
                                      @FormField("shortcut") int shortcut,
                                      @FormField("ad") int ad,
                                      @FormField("teachingAuthority") int teachingAuthority,
                                      @FormField("showGuidanceMenu") int showGuidanceMenu,
                                      @FormField("eyeMinute") int eyeMinute,
                                      @FormField("userIconUrl") int userIconUrl,
                                      @FormField("liveDeviceType") int liveDeviceType,
                                      @FormField("allowCode") int allowCode);

    // ==================== 上传相关 ====================

    @Retry(1)
    @BaseUrl("https://ul.eduapp.example/")
    @Multipart
    @Endpoint("upload")
    ApiCall<Re_FileUpload> uploadFile(@FormField("FileHash") String fileHash,
                                       @FormField("FileSize") long fileSize,
                                       @FormField("Filedata") File fileData,
                                       @FormField("FileType") String fileType,
                                       @FormField("Expiration") long expiration);

    /**
     * Sends only the file, with no hash, size or expiration, unlike uploadFile.
     */
    @BaseUrl("https://ul.eduapp.example/")
    @Multipart
    @Retry(1)
    @Endpoint("tempfiles/upload")
    ApiCall<Re_FileUpload> uploadTempFile(@FormField("Filedata") File fileData);

    /**
     * Shares the block/bput endpoint with uploadBlock. This one takes the block as bytes and an
     * int BlockIndex, and the other takes a File and a long index. The form keys come from the
     * annotations, so the different argument order does not change the request.
     */
    @Retry(1)
    @Multipart
    @Endpoint("block/bput")
    ApiCall<Re_BlockUpload> uploadBlockBytes(@Path String key,
                                               @FormField("SaveToken") String saveToken,
                                               @FormField("BlockHash") String blockHash,
                                               @FormField("BlockIndex") int blockIndex,
                                               @FormField("Filedata") byte[] blockData,
                                               @FormField("Expiration") long expiration);

    /**
     * FileSize and FileBlocks are long, so sizes above 2,147,483,647 bytes still fit.
     */
    @BaseUrl("https://ul.eduapp.example/")
    @Retry(1)
    @Endpoint("block/init")
    ApiCall<Re_BlockInit> initBlockUpload(@FormField("FileSize") long fileSize,
                                           @FormField("FileBlocks") long blockCount,
                                           @FormField("FileHash") String fileHash,
                                           @FormField("FileType") String fileType,
                                           @FormField("Expiration") long expiration);

    /**
     * The ExistBlocks list field carries block hashes, not file keys.
     */
    @BaseUrl("https://ul.eduapp.example/")
    @Retry(1)
    @Endpoint("block/ExistBlocks")
    ApiCall<Re_BlockBatchCheck> checkExistBlocks(@ListField("ExistBlocks") List<String> blockHashes);

    /**
     * The key goes into the path while SaveToken goes into the form. This is not multipart, unlike
     * the block/bput calls.
     */
    @Retry(1)
    @Endpoint("block/mkfile")
    ApiCall<Re_BlockComplete> makeBlockFile(@Path String fileKey,
                                             @FormField("SaveToken") String saveToken,
                                             @FormField("Expiration") long expiration);

    /**
     * BlockHash and SaveToken come in the opposite order from uploadBlockBytes, and both are
     * Strings. Check the order at call sites, because a swap still compiles.
     */
    @Retry(1)
    @Multipart
    @Endpoint("block/bput")
    ApiCall<ResultJson> uploadBlock(@Path String key,
                                     @FormField("BlockHash") String blockHash,
                                     @FormField("BlockIndex") long blockIndex,
                                     @FormField("SaveToken") String saveToken,
                                     @FormField("Filedata") File blockFile,
                                     @FormField("Expiration") long expiration);

    /**
     * Uses the same five fields as uploadFile but a separate host, and returns ResultJson instead
     * of Re_FileUpload.
     */
    @BaseUrl("https://avatar.eduapp.example/")
    @Multipart
    @Retry(1)
    @Endpoint("icons/SaveIconMobile")
    ApiCall<ResultJson> saveIcon(@FormField("FileHash") String fileHash,
                                  @FormField("FileSize") long fileSize,
                                  @FormField("Filedata") File iconFile,
                                  @FormField("FileType") String fileType,
                                  @FormField("Expiration") long expiration);

    // ==================== 版本更新相关 ====================

    @BaseUrl("https://www.eduportal.example/")
    @Endpoint("wisdom/common/version/index")
    ApiCall<RE_Update> checkVersion(@FormField("platform") String platform,
                                     @FormField("ver") String versionCode,
                                     @FormField("appId") String appId);

    /**
     * Uses the same fields as checkVersion, sent to the open API host. The ver value is passed as
     * a String.
     */
    @BaseUrl("https://openapi.eduapp.example/openapi/")
    @Endpoint("version/index")
    ApiCall<RE_Update> checkOpenApiVersion(@FormField("platform") String platform,
                                            @FormField("ver") String versionCode,
                                            @FormField("appId") String appId);

    // ==================== 日志/报告相关 ====================

    @BaseUrl("https://www.eduportal.example/")
    @Endpoint("wisdom/common/log")
    ApiCall<RE_Result> logAction(@FormField("actionId") String actionId,
                                  @FormField("map") HashMap<String, Object> data);

    /**
     * The map goes under the key data here but under map in logAction. Do not reuse one caller's
     * key for the other.
     */
    @Endpoint("coachTask/BJDot")
    ApiCall<RE_Result> reportCoachDot(@FormField("actionId") String actionId,
                                       @FormField("data") HashMap<String, Object> data);

    // ==================== 推送相关 ====================

    @Endpoint("notify2/dealPushToken")
    ApiCall<RE_Result> submitPushToken(@FormField("userToken") String userToken,
                                        @FormField("identifyingCode") String identifyingCode,
                                        @FormField("type") String type);

    // ==================== 红包相关 ====================

    @Endpoint("redenvelope/getOne")
    ApiCall<RE_OpenRedEnvelope> getOpenRedEnvelope(@FormField("actionType") int actionType,
                                                    @FormField("operating") Integer operating);

    // ==================== 班级管理相关 ====================

    @Endpoint("member/teacher/queryTeacherClassNoCount")
    ApiCall<RE_GetClassList> getTeacherClassList();
}
