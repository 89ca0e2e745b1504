package app.nornetra;

import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.ApiClient;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.annotation.ApiParam;
import net.fenrezo.android.core.http.annotation.ApiPath;
import net.fenrezo.android.media.nornetra.model.RE_AiClassResource;
import net.fenrezo.android.media.nornetra.model.RE_GetResources;
import net.fenrezo.android.media.nornetra.model.RE_GetUnits;
import net.fenrezo.android.media.webview.model.RE_DetailUrl;

public interface ResourceService {

    /**
     * Built once, when the interface is first loaded, from the shared ApiClient; every caller uses
     * this instance.
     */
    ResourceService api = ApiClient.getInstance().getService(ResourceService.class);

    @ApiPath("teacherWork/v3/getUnits")
    ApiCall<RE_GetUnits> getUnits(
            @ApiParam("bookId") String bookId);

    @ApiPath("cloudteach/GetPageResources")
    ApiCall<RE_GetResources> getPageResources(
            @ApiParam("lessonId") String lessonId,
            @ApiParam("type") String resType,
            @ApiParam("page") int page,
            @ApiParam("pageSize") int pageSize);

    @ApiPath("cloudteach/colessonplan/bjurl")
    ApiCall<RE_DetailUrl> getBjUrl(
            @ApiParam("bjType") int bjType,
            @ApiParam("lessonPlanId") String lessonPlanId,
            @ApiParam("type") int type);

    @ApiPath("cloudteach/guidance/see")
    ApiCall<RE_Result> markResourceSeen(
            @ApiParam("resourceId") String resourceId,
            @ApiParam("fileType") int fileType,
            @ApiParam("fileKey") String fileKey);

    @ApiPath("cloudteach/guidance/updateDuration")
    ApiCall<RE_Result> updateDuration(
            @ApiParam("duration") long time,
            @ApiParam("resourceId") String resourceId,
            @ApiParam("fileKey") String fileKey);

    @ApiPath("cloudteach/guidance/getAIClassResources")
    ApiCall<RE_AiClassResource> getAiClassResources(
            @ApiParam("unitId") String unitId);

    @ApiPath("teacherWork/v3/correctAnswerPic")
    ApiCall<RE_Result> correctAnswerPic(
            @ApiParam("workId") String workId,
            @ApiParam("answerId") String answerId,
            @ApiParam("oldFileKey") String oldFileKey,
            @ApiParam("newFileKey") String newFileKey);

}
