/*
 * Declares the app's remote endpoints as an annotated service interface, and each method returns
 * an ApiCall typed to its response model. The endpoint path comes from @ApiPath, and arguments are
 * bound through the @Param and @Path annotations. Callers reach the implementation through the
 * shared API constant.
 */
package app.network.api;

import net.fenrezo.android.common.model.RE_UnReadCount;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.ApiClient;
import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.annotation.ApiPath;
import net.fenrezo.android.core.http.annotation.Param;
import net.fenrezo.android.core.http.annotation.Path;
import net.fenrezo.android.extension.helper.SplashHelper;
import net.fenrezo.android.extension.model.GradeListDTO;
import net.fenrezo.android.extension.model.RE_Classes;
import net.fenrezo.android.extension.model.RE_UrlResult;

public interface CloudApi {

    /**
     * Initialized once, when the interface is first used, by asking the ApiClient singleton for an
     * implementation of this interface.
     */
    CloudApi API = ApiClient.getInstance().getService(CloudApi.class);

    // 获取开屏界面图片
    @ApiPath("system/startupImage")
    ApiCall<SplashHelper.RE_SplashImage> fetchStartupImage(@Path String systemType, @Param("size") int size);

    @ApiPath("message2/getUnreadCount")
    ApiCall<RE_UnReadCount> fetchUnreadCount(@Param("messageType") String messageType);

    /**
     * The chapterId argument is sent under the parameter name lessonId.
     */
    @ApiPath("teacherWork/v3/setLastLessonId")
    ApiCall<RE_Result> setLastLessonId(@Param("lessonId") String chapterId);

    @ApiPath("classManager/getGrades")
    ApiCall<GradeListDTO> fetchGrades(@Param("schoolId") String schoolId);

    @ApiPath("classManager/getClassesOfGrade")
    ApiCall<RE_Classes> fetchClassesOfGrade(@Param("year") String year);

    /**
     * Takes no arguments, so the request carries only the path.
     */
    @ApiPath("cloudteach/aiclasshelper/buildUrl")
    ApiCall<RE_UrlResult> fetchBuildUrl();
}
