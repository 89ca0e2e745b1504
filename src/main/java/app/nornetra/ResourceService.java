/*
 * Declares the server endpoints the feature calls, one method for each path, and sends each
 * argument under the name given in its @Param annotation. Callers go through the shared api
 * instance and get back an ApiCall typed to that endpoint's response model.
 */
package app.nornetra;

import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.ApiClient;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.annotation.Param;
import net.fenrezo.android.core.http.annotation.ApiPath;
import net.fenrezo.android.media.nornetra.model.RE_AiClassResource;
import net.fenrezo.android.media.nornetra.model.RE_GetResources;
import net.fenrezo.android.media.nornetra.model.RE_GetUnits;
import net.fenrezo.android.media.webview.model.RE_DetailUrl;

public interface ResourceService {

    /**
     * Interface fields are implicitly static and final, so this service object is built once from
     * the ApiClient singleton and every caller shares it.
     */
    ResourceService api = ApiClient.getInstance().getService(ResourceService.class);

    @ApiPath("teacherWork/v3/getUnits")
    ApiCall<RE_GetUnits> getUnits(
            @Param("bookId") String bookId);

    /**
     * The Java parameter resType goes out on the wire as type, and page and pageSize are passed
     * through unchanged.
     */
    @ApiPath("cloudteach/GetPageResources")
    ApiCall<RE_GetResources> getPageResources(
            @Param("lessonId") String lessonId,
            @Param("type") String resType,
            @Param("page") int page,
            @Param("pageSize") int pageSize);

    @ApiPath("cloudteach/colessonplan/bjurl")
    ApiCall<RE_DetailUrl> getBjUrl(
            @Param("bjType") int bjType,
            @Param("lessonPlanId") String lessonPlanId,
            @Param("type") int type);

    @ApiPath("cloudteach/guidance/see")
    ApiCall<RE_Result> markResourceSeen(
            @Param("resourceId") String resourceId,
            @Param("fileType") int fileType,
            @Param("fileKey") String fileKey);

    /**
     * The Java parameter is named time but is sent as duration, and no unit is set here.
     */
    @ApiPath("cloudteach/guidance/updateDuration")
    ApiCall<RE_Result> updateDuration(
            @Param("duration") long time,
            @Param("resourceId") String resourceId,
            @Param("fileKey") String fileKey);

    @ApiPath("cloudteach/guidance/getAIClassResources")
    ApiCall<RE_AiClassResource> getAiClassResources(
            @Param("unitId") String unitId);

    /**
     * The work id, the answer id and both the old and new file keys all travel in one request.
     */
    @ApiPath("teacherWork/v3/correctAnswerPic")
    ApiCall<RE_Result> correctAnswerPic(
            @Param("workId") String workId,
            @Param("answerId") String answerId,
            @Param("oldFileKey") String oldFileKey,
            @Param("newFileKey") String newFileKey);

}
