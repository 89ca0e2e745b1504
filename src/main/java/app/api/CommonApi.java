/*
 * Declares the common module's HTTP endpoints as annotated methods. ApiClient builds the shared
 * service instance from them when the interface is first initialized. Each method only describes a
 * request: @ApiPath gives the path, each @Param names one field, @Path passes a value into the
 * path, @Multipart marks calls that carry a File or byte array, @Retry(1) sets a retry count, and
 * @BaseUrl replaces the host for that one call. Calls return ApiCall wrappers typed with their
 * response model. Some methods name a host with @BaseUrl, including some but not all of the
 * block-upload calls, while the rest set no host here.
 */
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
import net.fenrezo.android.core.http.annotation.ApiPath;
import net.fenrezo.android.core.http.annotation.Param;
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

    @ApiPath("exercise/feedback")
    ApiCall<RE_Result> submitExerciseFeedback(@Param("bookId") String bookId,
                                               @Param("feedbacks") List<FeedBackDTO> feedbacks,
                                               @Param("model") String questionModel,
                                               @Param("questionId") String questionId,
                                               @Param("unitId") String unitId,
                                               @Param("log") String logContent);

    /**
     * Sends the whole list under the single key correctingQuestions and, unlike the feedback
     * submissions, gets back a typed RE_CorrectingQuestionModel rather than RE_Result.
     */
    @ApiPath("exercise/correct")
    ApiCall<RE_CorrectingQuestionModel> correctExercise(@Param("correctingQuestions") List<CorrectingQuestionModel> correctingQuestions);

    /**
     * Has the same three parameters, keys and result type as getExerciseFeedbackTypes, and only
     * the path differs, so calling the wrong one still compiles.
     */
    @ApiPath("feedback/types")
    ApiCall<RE_FeedBackTypes> getFeedbackTypes(@Param("hasAudio") boolean hasAudio,
                                               @Param("hasSolution") boolean hasSolution,
                                               @Param("questionType") int questionType);

    /**
     * The parameter list, keys and RE_Result match submitExerciseFeedback exactly, and only the
     * path differs; logContent goes out under the key log.
     */
    @ApiPath("feedback/submit")
    ApiCall<RE_Result> submitFeedback(@Param("bookId") String bookId,
                                       @Param("feedbacks") List<FeedBackDTO> feedbacks,
                                       @Param("model") String questionModel,
                                       @Param("questionId") String questionId,
                                       @Param("unitId") String unitId,
                                       @Param("log") String logContent);

    /**
     * Checks a batch of file keys in one request on the same host as uploadFile. The key is
     * lowercase filekeys while other fields on that host, such as FileHash, are capitalized, so
     * keep each key as written.
     */
    @BaseUrl("https://ul.eduapp.example/")
    @Retry(1)
    @ApiPath("upload/ExistFiles")
    ApiCall<RE_BatchCheckExist> checkExistFiles(@Param("filekeys") List<String> filekeys);

    /**
     * This path is nested under exercise/ while getFeedbackTypes is not; questionType is a plain
     * int, so any code can be passed.
     */
    @ApiPath("exercise/feedback/types")
    ApiCall<RE_FeedBackTypes> getExerciseFeedbackTypes(@Param("hasAudio") boolean hasAudio,
                                                       @Param("hasSolution") boolean hasSolution,
                                                       @Param("questionType") int questionType);

    @ApiPath("whiteList")
    ApiCall<RE_UrlWhiteList> getUrlWhiteList();

    // ==================== 会员相关 ====================

    @ApiPath("stuCoach/tagMooc")
    ApiCall<RE_SolutionVipStatus> getSolutionVipStatus(@Param("studentId") String studentId);

    // ==================== 分享相关 ====================

    @ApiPath("circle/sharePostMark")
    ApiCall<RE_Result> markPostShared(@Param("postId") String postId,
                                      @Param("shareType") int shareType);

    @ApiPath("system/getDomainUrl")
    ApiCall<RE_GetDomainUrl> getDomainUrl();

    // ==================== 登录相关 ====================

    @ApiPath("member/saveIconCheck")
    ApiCall<RE_SaveIconCheck> checkSaveIcon();

    @ApiPath("asynchronous/asynchronousInfo")
    ApiCall<RE_SyncInfo> getSyncInfo(@Param("uniqueDeviceId") String uniqueDeviceId,
                                      @Param("saveLogin") int saveLogin,
                                      @Param("limitCode") int limitCode,
                                      @Param("verified") int verified,
                                      @Param("serverTime") int serverTime,
                                      @Param("spaceSize") int spaceSize,
                                      @Param("shortcut") int shortcut,
                                      @Param("ad") int ad,
                                      @Param("teachingAuthority") int teachingAuthority,
                                      @Param("showGuidanceMenu") int showGuidanceMenu,
                                      @Param("eyeMinute") int eyeMinute,
                                      @Param("userIconUrl") int userIconUrl,
                                      @Param("liveDeviceType") int liveDeviceType,
                                      @Param("allowCode") int allowCode);

    // ==================== 上传相关 ====================

    @Retry(1)
    @BaseUrl("https://ul.eduapp.example/")
    @Multipart
    @ApiPath("upload")
    ApiCall<Re_FileUpload> uploadFile(@Param("FileHash") String fileHash,
                                       @Param("FileSize") long fileSize,
                                       @Param("Filedata") File fileData,
                                       @Param("FileType") String fileType,
                                       @Param("Expiration") long expiration);

    /**
     * Among the multipart uploads this is the only one that sends nothing but the file, with none
     * of the hash, size, type or expiration fields that uploadFile and saveIcon send.
     */
    @BaseUrl("https://ul.eduapp.example/")
    @Multipart
    @Retry(1)
    @ApiPath("tempfiles/upload")
    ApiCall<Re_FileUpload> uploadTempFile(@Param("Filedata") File fileData);

    @Retry(1)
    @Multipart
    @ApiPath("block/bput")
    ApiCall<Re_BlockUpload> uploadBlockBytes(@Path String key,
                                               @Param("SaveToken") String saveToken,
                                               @Param("BlockHash") String blockHash,
                                               @Param("BlockIndex") int blockIndex,
                                               @Param("Filedata") byte[] blockData,
                                               @Param("Expiration") long expiration);

    /**
     * Sends the same fields as uploadFile, except that Filedata is replaced by FileBlocks, taken
     * from the long blockCount.
     */
    @BaseUrl("https://ul.eduapp.example/")
    @Retry(1)
    @ApiPath("block/init")
    ApiCall<Re_BlockInit> initBlockUpload(@Param("FileSize") long fileSize,
                                           @Param("FileBlocks") long blockCount,
                                           @Param("FileHash") String fileHash,
                                           @Param("FileType") String fileType,
                                           @Param("Expiration") long expiration);

    /**
     * The block hash list is sent under ExistBlocks, the same word as the path segment, on the
     * uploadFile host with one retry.
     */
    @BaseUrl("https://ul.eduapp.example/")
    @Retry(1)
    @ApiPath("block/ExistBlocks")
    ApiCall<Re_BlockBatchCheck> checkExistBlocks(@Param("ExistBlocks") List<String> blockHashes);

    @Retry(1)
    @ApiPath("block/mkfile")
    ApiCall<Re_BlockComplete> makeBlockFile(@Path String fileKey,
                                             @Param("SaveToken") String saveToken,
                                             @Param("Expiration") long expiration);

    /**
     * Arguments run key, BlockHash, BlockIndex, then SaveToken, whereas uploadBlockBytes puts
     * SaveToken before BlockHash, so positional calls cannot be copied between the two unchanged.
     */
    @Retry(1)
    @Multipart
    @ApiPath("block/bput")
    ApiCall<ResultJson> uploadBlock(@Path String key,
                                     @Param("BlockHash") String blockHash,
                                     @Param("BlockIndex") long blockIndex,
                                     @Param("SaveToken") String saveToken,
                                     @Param("Filedata") File blockFile,
                                     @Param("Expiration") long expiration);

    /**
     * Sends the same five fields as uploadFile, but to its own host rather than the uploadFile
     * host, and returns ResultJson instead of Re_FileUpload.
     */
    @BaseUrl("https://avatar.eduapp.example/")
    @Multipart
    @Retry(1)
    @ApiPath("icons/SaveIconMobile")
    ApiCall<ResultJson> saveIcon(@Param("FileHash") String fileHash,
                                  @Param("FileSize") long fileSize,
                                  @Param("Filedata") File iconFile,
                                  @Param("FileType") String fileType,
                                  @Param("Expiration") long expiration);

    // ==================== 版本更新相关 ====================

    @BaseUrl("https://www.eduportal.example/")
    @ApiPath("wisdom/common/version/index")
    ApiCall<RE_Update> checkVersion(@Param("platform") String platform,
                                     @Param("ver") String versionCode,
                                     @Param("appId") String appId);

    /**
     * Has the same parameters, keys and RE_Update result as checkVersion, and only the host and
     * path differ; versionCode goes out as a String under ver.
     */
    @BaseUrl("https://openapi.eduapp.example/openapi/")
    @ApiPath("version/index")
    ApiCall<RE_Update> checkOpenApiVersion(@Param("platform") String platform,
                                            @Param("ver") String versionCode,
                                            @Param("appId") String appId);

    // ==================== 日志/报告相关 ====================

    @BaseUrl("https://www.eduportal.example/")
    @ApiPath("wisdom/common/log")
    ApiCall<RE_Result> logAction(@Param("actionId") String actionId,
                                  @Param("map") HashMap<String, Object> data);

    /**
     * Sends its map under the key data, while logAction sends the same HashMap type under map and
     * to its own host.
     */
    @ApiPath("coachTask/BJDot")
    ApiCall<RE_Result> reportCoachDot(@Param("actionId") String actionId,
                                       @Param("data") HashMap<String, Object> data);

    // ==================== 推送相关 ====================

    @ApiPath("notify2/dealPushToken")
    ApiCall<RE_Result> submitPushToken(@Param("userToken") String userToken,
                                        @Param("identifyingCode") String identifyingCode,
                                        @Param("type") String type);

    // ==================== 红包相关 ====================

    @ApiPath("redenvelope/getOne")
    ApiCall<RE_OpenRedEnvelope> getOpenRedEnvelope(@Param("actionType") int actionType,
                                                    @Param("operating") Integer operating);

    // ==================== 班级管理相关 ====================

    @ApiPath("member/teacher/queryTeacherClassNoCount")
    ApiCall<RE_GetClassList> getTeacherClassList();
}
