/*
 * Static helpers that configure NorneTraBuilder to open the media picker from an activity or
 * fragment. Each picker call sets a select type, count limits and a request code, sometimes adds
 * preselected resources, and ends with startWithPermission(view). List helpers treat a resource
 * with a non-empty fileKey as uploaded and one without as local, and split, count or remove items
 * on that basis. pickImagesAndVideos(Fragment, View, int, List) combines the two: uploaded items
 * use up slots from the nine-item cap, and only local items are passed as preselected.
 */
package app.preview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.file.FileTypeUtils;
import app.media.resource.MediaResourceUtils;
import app.nornetra.type.MediaType;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.BaseFragment;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.FileChecker;
import net.fenrezo.android.media.nornetra.activity.NorneTraBuilder;

public class ResourcePickers {

    /**
     * MAX_MIXED_COUNT reuses this value, so changing the image cap also changes the mixed cap.
     */
    public static final int MAX_IMAGE_COUNT = 9;
    public static final int MAX_VIDEO_COUNT = 1;
    public static final int MAX_MIXED_COUNT = MAX_IMAGE_COUNT;

    /**
     * 选择图片
     */
    public static void pickImages(Activity activity, View view, int code, int max) {
        // The same max is given as both the overall limit and the video limit, even though this
        // select type only offers images.
        NorneTraBuilder.fromActivity(activity)
                .setSelectType(MediaType.IMAGE)
                .setTheMaxCount(max)
                .setTheMaxVideoCount(max)
                .setRequestCode(code)
                .startWithPermission(view);
    }

    /**
     * 第三方媒体选择
     */
    public static void pickThirdPartMedia(XLBaseActivity activity, View view, int code, String sourceType, String sourceLessonId, int maxVideoNum, int maxNum) {
        // The third-party variants add the source type and lesson id. The overloads differ only in
        // their host (activity or fragment) and in whether resources are preselected.
        NorneTraBuilder.fromActivity(activity)
                .setRequestCode(code)
                .setSelectType(MediaType.IMAGE_VIDEO_THIRDPART)
                .setTheMaxVideoCount(maxVideoNum)
                .setTheMaxCount(maxNum)
                .setThirdType(sourceType)
                .setThirdLessonId(sourceLessonId)
                .startWithPermission(view);
    }

    /**
     * 第三方媒体选择
     */
    public static void pickThirdPartMedia(BaseFragment fragment, View view, int code, String sourceType, String sourceLessonId, int maxVideoNum, int maxNum) {
        NorneTraBuilder.fromFragment(fragment)
                .setRequestCode(code)
                .setSelectType(MediaType.IMAGE_VIDEO_THIRDPART)
                .setTheMaxVideoCount(maxVideoNum)
                .setTheMaxCount(maxNum)
                .setThirdType(sourceType)
                .setThirdLessonId(sourceLessonId)
                .startWithPermission(view);
    }

    /**
     * 第三方媒体选择
     */
    public static void pickThirdPartMedia(XLBaseActivity activity, View view, int code, String sourceType, String sourceLessonId, int maxVideoNum, int maxNum, List<M_Resource> resources) {
        NorneTraBuilder.fromActivity(activity)
                .setRequestCode(code)
                .setSelectType(MediaType.IMAGE_VIDEO_THIRDPART)
                .setSelectedResources(resources)
                .setTheMaxVideoCount(maxVideoNum)
                .setTheMaxCount(maxNum)
                .setThirdType(sourceType)
                .setThirdLessonId(sourceLessonId)
                .startWithPermission(view);
    }


    /**
     * 第三方媒体选择2
     */
    public static void pickThirdPartMedia2(XLBaseActivity activity, View view, int code, String sourceType, String sourceLessonId, int maxVideoNum, int maxNum, List<M_Resource> resources) {
        // Differs from pickThirdPartMedia in its select type, in allowing every extension in
        // FileTypeUtils.ALL_EXTS for local files, and in passing 0 to setFileSizeLimitMb.
        NorneTraBuilder.fromActivity(activity)
                .setRequestCode(code)
                .setSelectType(MediaType.AICLASS_IMAGE_VIDEO_THIRDPART)
                .setLocalFileExtensions(FileTypeUtils.ALL_EXTS)
                .setSelectedResources(resources)
                .setFileSizeLimitMb(0)
                .setTheMaxVideoCount(maxVideoNum)
                .setTheMaxCount(maxNum)
                .setThirdType(sourceType)
                .setThirdLessonId(sourceLessonId)
                .startWithPermission(view);
    }

    /**
     * Identical to the four-argument activity pickImages, except that fileKey is passed through
     * setExtra.
     */
    public static void pickImages(Activity activity, View view, int code, int max, String fileKey) {
        NorneTraBuilder.fromActivity(activity)
                .setSelectType(MediaType.IMAGE)
                .setTheMaxCount(max)
                .setTheMaxVideoCount(max)
                .setRequestCode(code)
                .setExtra(fileKey)
                .startWithPermission(view);
    }

    /**
     * 选择图片
     */
    public static void pickImages(Activity activity, View view, int code, int max, List<M_Resource> uploadedData) {
        // The given list is passed as preselected, and max is used as given, not reduced by the
        // list's size.
        NorneTraBuilder.fromActivity(activity)
                .setRequestCode(code)
                .setSelectType(MediaType.IMAGE)
                .setSelectedResources(uploadedData)
                .setTheMaxCount(max)
                .setTheMaxVideoCount(max)
                .startWithPermission(view);
    }

    public static void pickImages(Fragment fragment, View view, int code, int max) {
        NorneTraBuilder.fromFragment(fragment)
                .setRequestCode(code)
                .setSelectType(MediaType.IMAGE)
                .setTheMaxCount(max)
                .setTheMaxVideoCount(max)
                .startWithPermission(view);
    }

    public static void pickImages(Fragment fragment, View view, int code, int max, List<M_Resource> uploadData) {
        NorneTraBuilder.fromFragment(fragment)
                .setRequestCode(code)
                .setSelectType(MediaType.IMAGE)
                .setSelectedResources(uploadData)
                .setTheMaxCount(max)
                .setTheMaxVideoCount(max)
                .startWithPermission(view);
    }

    public static void pickImages(Fragment fragment, View view, int code, int max, String fileKey) {
        NorneTraBuilder.fromFragment(fragment)
                .setRequestCode(code)
                .setSelectType(MediaType.IMAGE)
                .setTheMaxCount(max)
                .setTheMaxVideoCount(max)
                .setExtra(fileKey)
                .startWithPermission(view);
    }


    /**
     * This uses the literal 9 rather than MAX_IMAGE_COUNT and counts every item, uploaded or not.
     * For example, 4 resources give 5 and 11 give -2; a null list throws NullPointerException.
     */
    public static int remainingCount(List<M_Resource> resources) {
        return 9 - resources.size();
    }

    public static void pickVideo(Activity activity, View view, int code, int max) {
        pickVideo(activity, view, code, max, false);
    }

    /**
     * 选择视频
     */
    public static void pickVideo(Activity activity, View view, int code, int max, boolean onlyVideo) {
        // onlyVideo is passed straight to setForceSystemVideoRecord, and the same max limits both
        // the overall and the video count.
        NorneTraBuilder.fromActivity(activity)
                .setRequestCode(code)
                .setSelectType(MediaType.VIDEO)
                .setTheMaxCount(max)
                .setTheMaxVideoCount(max)
                .setForceSystemVideoRecord(onlyVideo)
                .startWithPermission(view);
    }

    /**
     * 混合选择
     */
    public static void pickImagesAndVideos(Activity activity, View view, int code, int maxVideoCount, int maxImageCount) {

        // The arguments arrive as the video count first, then the image count; the image count
        // becomes the overall maximum.
        NorneTraBuilder.fromActivity(activity)
                .setRequestCode(code)
                .setSelectType(MediaType.IMAGE_AND_VIDEO)
                .setTheMaxCount(maxImageCount)
                .setTheMaxVideoCount(maxVideoCount)
                .startWithPermission(view);
    }

    /**
     * 混合选择
     */
    public static void pickImagesAndVideos(Fragment fragment, View view, int code, int maxVideoCount, int maxImageCount) {

        NorneTraBuilder.fromFragment(fragment)
                .setRequestCode(code)
                .setSelectType(MediaType.IMAGE_AND_VIDEO)
                .setTheMaxCount(maxImageCount)
                .setTheMaxVideoCount(maxVideoCount)
                .startWithPermission(view);
    }

    /**
     * 混合选择
     */
    public static void pickImagesAndVideos(Activity activity, View view, int code, int maxVideoCount, int maxImageCount, List<M_Resource> uploadData) {
        NorneTraBuilder.fromActivity(activity)
                .setRequestCode(code)
                .setSelectType(MediaType.IMAGE_AND_VIDEO)
                .setSelectedResources(uploadData)
                .setTheMaxVideoCount(maxVideoCount)
                .setTheMaxCount(maxImageCount)
                .startWithPermission(view);
    }

    /**
     * 混合选择
     */
    public static void pickImagesAndVideos(Fragment fragment, View view, int code, List<M_Resource> uploadData) {
        // Only uploaded items use up slots. With 3 uploaded and 2 local resources, remaining is 9
        // - 3 = 6, and the 2 local ones are passed on as preselected.
        int remaining = MAX_IMAGE_COUNT - countUploaded(uploadData);

        // Null when uploadData is null, and that null is then passed to setSelectedResources.
        List<M_Resource> localResources = filterLocalResources(uploadData);
        NorneTraBuilder.fromFragment(fragment)
                .setRequestCode(code)
                .setSelectType(MediaType.IMAGE_AND_VIDEO)
                .setSelectedResources(localResources)
                .setTheMaxVideoCount(MAX_VIDEO_COUNT)
                .setTheMaxCount(remaining)
                .startWithPermission(view);
    }

    /**
     * Keeps the resources whose fileKey is empty, in their original order. Null input gives null
     * rather than an empty list, unlike filterUploadedResources.
     */
    public static List<M_Resource> filterLocalResources(List<M_Resource> uploadData) {
        if (uploadData == null) {
            return null;
        }
        ArrayList<M_Resource> localResources = new ArrayList<>();
        for (M_Resource resource : uploadData) {
            if (TextUtils.isEmpty(resource.getFileKey())) {
                localResources.add(resource);
            }
        }

        return localResources;
    }


    /**
     * 统计已上传的内容
     */
    public static int countUploaded(List<M_Resource> uploadData) {
        if (FileChecker.isEmpty(uploadData)) {
            return 0;
        }
        // For fileKeys "a", "", null and "b", the count is 2, because an empty or null key counts
        // as not uploaded.
        int count = 0;
        for (M_Resource data : uploadData) {
            // 只要已上传的
            if (!TextUtils.isEmpty(data.getFileKey())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Keeps the items with a non-empty fileKey, the opposite of filterLocalResources. It returns a
     * new list every time, and an empty one for null input.
     */
    public static ArrayList<M_Resource> filterUploadedResources(List<M_Resource> uploadedResource) {
        if (uploadedResource == null) {
            return new ArrayList<>();
        }
        ArrayList<M_Resource> uploaded = new ArrayList<>();
        for (M_Resource resource : uploadedResource) {
            if (TextUtils.isEmpty(resource.getFileKey())) {
                continue;
            }
            uploaded.add(resource);
        }
        return uploaded;
    }

    public static void pickVideo(Activity activity, View view, int code, int maxVideoCount, List<M_Resource> uploadData) {

        // The same number limits both the overall and the video count, and the given list is
        // passed as preselected.
        NorneTraBuilder.fromActivity(activity)
                .setRequestCode(code)
                .setSelectType(MediaType.VIDEO)
                .setSelectedResources(uploadData)
                .setTheMaxCount(maxVideoCount)
                .setTheMaxVideoCount(maxVideoCount)
                .startWithPermission(view);

    }

    /**
     * The result can be negative: if countVideos reports 2, the result is 1 - 2 = -1.
     */
    public static int remainingVideoCount(List<M_Resource> uploadData) {
        return MAX_VIDEO_COUNT - MediaResourceUtils.countVideos(uploadData);
    }

    /**
     * For example, if countImages reports 3, the result is 9 - 3 = 6; above nine images it goes
     * negative.
     */
    public static int remainingImageCount(List<M_Resource> uploadData) {
        return MAX_IMAGE_COUNT - MediaResourceUtils.countImages(uploadData);
    }

    /**
     * Removes the first item whose diskId equals the selected one, changing the given list in
     * place and returning that same list. A selected resource with no diskId, or an empty or null
     * list, leaves the list as it was.
     */
    public static List<M_Resource> removeByDiskId(List<M_Resource> uploadData, M_Resource selectResource) {
        if (!TextUtils.isEmpty(selectResource.getDiskId())) {
            if (!FileChecker.isEmpty(uploadData)) {
                for (int i = 0; i < uploadData.size(); i++) {
                    M_Resource resource = uploadData.get(i);
                    if (!TextUtils.equals(resource.getDiskId(), selectResource.getDiskId())) {
                        continue;
                    }
                    // Returning right after the removal means the indexes that shifted down are
                    // never visited, so at most one item is removed.
                    uploadData.remove(i);
                    return uploadData;
                }
            }
        }
        return uploadData;
    }

    public static List<M_Resource> removeResource(List<M_Resource> uploadData, M_Resource selectResource) {
        // Matching is by fileKey, so a selected resource without a key is never removed. A null
        // uploadData is not checked here, so it reaches the loop and throws NullPointerException.
        if (TextUtils.isEmpty(selectResource.getFileKey())) {
            return uploadData;
        }
        for (M_Resource uploaded : uploadData) {
            if (TextUtils.equals(uploaded.getFileKey(), selectResource.getFileKey())) {
                // Breaking immediately after remove stops the for-each before it advances over the
                // changed list, which would otherwise risk ConcurrentModificationException.
                uploadData.remove(uploaded);
                break;
            }
        }
        return uploadData;

    }
}
