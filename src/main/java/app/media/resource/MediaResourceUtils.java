/*
 * Static helpers for M_Resource lists. They choose which of path, URL or small URL to show, count
 * images and videos by stored type code, and turn a picker result Intent into resources merged
 * with earlier ones. They also find or remove entries by available path or URL, ask for
 * confirmation before uploading images on a mobile network, and check with the server before
 * letting the user pick an icon image.
 */
package app.media.resource;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.api.CommonApi;
import app.file.FileTypeChecker;
import app.file.FileTypeUtils;
import app.prefs.AppPrefs;
import app.preview.ResourcePickers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fenrezo.android.common.base.BaseFragment;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.model.RE_SaveIconCheck;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.NetworkUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.callback.DataCallback;

import rx.Observable;
import rx.functions.Action1;

public class MediaResourceUtils {
    /**
     * The checkStatus value that lets both save-icon checks open the image picker. Any other value
     * shows the server's message instead.
     */
    private static int expectedCheckStatus = 1;

    /**
     * Prefers the small URL. When it is empty, this falls back to getPathOrUrl, so the local path
     * and then the URL. A null resource gives null.
     */
    public static String getThumbnailUrl(M_Resource resource) {
        if (resource == null) {
            return null;
        }
        final String smallUrl = resource.getSmallUrl();
        return TextUtils.isEmpty(smallUrl) ? getPathOrUrl(resource) : smallUrl;
    }

    /**
     * Keeps a resource only when its URL is judged an image, yet adds its path when one is set,
     * else the URL. A null list gives null, and an empty one gives an empty list.
     */
    public static <T extends M_Resource> List<String> getDisplayPaths(List<T> resources) {
        if (resources == null) {
            return null;
        }

        final int size = resources.size();
        List<String> targetList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            final M_Resource resource = resources.get(i);
            if (FileTypeUtils.isImage(resource.getUrl())) {
                targetList.add(getPathOrUrl(resource));
            }
        }
        return targetList;
    }

    /**
     * Counts by the stored file type code, not by the path. A null list gives 0.
     */
    public static int countImages(List<M_Resource> resources) {
        if (resources == null) {
            return 0;
        }

        int count = 0;
        for (M_Resource resource : resources) {
            if (FileTypeChecker.isImageType(resource.getFileType())) {
                count++;
            }
        }
        return count;
    }

    /**
     * True when some entry whose type, derived from its available path or URL, is an image has an
     * empty disk id. Other types never count.
     */
    private static boolean hasPendingUpload(List<M_Resource> resources) {
        if (CollectionUtil2.isEmpty(resources)) {
            return false;
        }
        for (M_Resource resource : resources) {
            if (!FileTypeChecker.isImageType(FileTypeUtils.getFileTypeCode(resource.getAvailablePathOrUrl()))) {
                continue;
            }
            if (TextUtils.isEmpty(resource.getDiskId())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Old resources are first reduced by ResourcePickers.filterUploadedResources, and the new
     * picks are appended to that list. With no old resources, the new picks are returned alone,
     * which is null when data is null.
     */
    public static ArrayList<M_Resource> mergeSelectedResources(Intent data, List<M_Resource> oldResources) {
        ArrayList<M_Resource> newResources = getSelectedResourcesOfType(data, null);
        if (!CollectionUtil2.isEmpty(oldResources)) {
            ArrayList<M_Resource> initializerResourcesForPicker = ResourcePickers.filterUploadedResources(oldResources);
            if (newResources != null) {
                initializerResourcesForPicker.addAll(newResources);
            }
            return initializerResourcesForPicker;
        }
        return newResources;
    }

    /**
     * Image type is judged from the small URL, or from the local path when the small URL is empty.
     * The local path is used only when the small URL is empty. A null list gives null.
     */
    public static <T extends M_Resource> List<String> getThumbnailPaths(List<T> resources) {

        if (resources == null) {
            return null;
        }

        List<String> targetList = new ArrayList<>(resources.size());
        int size = resources.size();

        for (int i = 0; i < size; i++) {

            final M_Resource resource = resources.get(i);
            if (FileTypeUtils.isImage(TextUtils.isEmpty(resource.getSmallUrl()) ? resource.getPath() : resource.getSmallUrl())) {

                if (TextUtils.isEmpty(resource.getSmallUrl())) {
                    targetList.add(resource.getPath());
                } else {
                    targetList.add(resource.getSmallUrl());
                }
            }
        }

        return targetList;
    }

    public static ArrayList<M_Resource> getSelectedResources(Intent data) {
        return getSelectedResourcesOfType(data, null);
    }

    /**
     * Null data gives null, and a missing or empty extra gives a new empty list. The first element
     * decides the form. M_Resource items are returned as the same list, cast, with fileType set on
     * each when it is non-empty. Otherwise every item is treated as a file path string and wrapped
     * in a new M_Resource.
     */
    public static ArrayList<M_Resource> getSelectedResourcesOfType(Intent data, String fileType) {
        if (data == null) {
            return null;
        }

        ArrayList<Object> selectedList = (ArrayList<Object>) data.getSerializableExtra("PARAM_RE_SELECTED_LIST");

        if (CollectionUtil2.isEmpty(selectedList)) {
            return new ArrayList<>(0);
        }

        if (selectedList.get(0) instanceof M_Resource) {
            if (!TextUtils.isEmpty(fileType)) {
                // With no scheduler, RxJava 1 runs this subscription synchronously, so every type
                // is set before the return below.
                Observable.from(selectedList).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        ((M_Resource) o).setFileType(fileType);
                    }
                });
            }
            return (ArrayList<M_Resource>) (ArrayList) selectedList;
        }

        ArrayList<M_Resource> temp = new ArrayList<>();

        // For path strings, fileType is ignored, and each type code is derived from the path
        // itself.
        for (String path : (ArrayList<String>) (ArrayList) selectedList) {
            M_Resource res = new M_Resource();
            res.setPath(new File(path));
            res.setFileType(FileTypeUtils.getFileTypeCode(path));
            temp.add(res);
        }

        return temp;
    }

    /**
     * True as soon as one entry's available path or URL equals targetPath, compared with
     * equalsSafe. An empty or null list gives false.
     */
    public static boolean containsPath(List<M_Resource> sourceResources, String targetPath) {
        if (CollectionUtil2.isEmpty(sourceResources)) return false;

        for (M_Resource resource : sourceResources) {
            if (CollectionUtil2.equalsSafe(resource.getAvailablePathOrUrl(), targetPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by available path or URL rather than identity, removes only the first match, and
     * returns whether one was removed. A null target or empty list gives false.
     */
    public static boolean removeResource(List<M_Resource> sourceResources, M_Resource target) {
        if (target == null || CollectionUtil2.isEmpty(sourceResources)) return false;

        Iterator<M_Resource> iterator = sourceResources.iterator();
        while (iterator.hasNext()) {
            M_Resource resource = iterator.next();
            if (CollectionUtil2.equalsSafe(resource.getAvailablePathOrUrl(), target.getAvailablePathOrUrl())) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Counts by the stored file type code. A null list gives 0.
     */
    public static int countVideos(List<M_Resource> resources) {
        if (resources == null) {
            return 0;
        }

        int count = 0;
        for (M_Resource resource : resources) {
            if (FileTypeChecker.isVideoType(resource.getFileType())) {
                count++;
            }
        }
        return count;
    }

    /**
     * The local path wins over the URL whenever the path is non-empty.
     */
    public static String getPathOrUrl(M_Resource resource) {
        if (resource == null) {
            return null;
        }
        return TextUtils.isEmpty(resource.getPath()) ? resource.getUrl() : resource.getPath();
    }

    /**
     * The callback runs at once unless three things hold: the flag is set, the network is mobile,
     * and an image still lacks a disk id. Only then is the prompt shown. Continuing clears the
     * flag, so later calls skip the prompt while it stays false. Cancelling calls nothing.
     */
    public static void confirmUploadOnMobile(Context context, View anchorView, List<M_Resource> mediaList,
                                             final String confirmMessage,
                                             final ConfirmCallback callback) {
        if (!AppPrefs.questionGuideShown
                || !NetworkUtils.isMobileNetwork(context)
                || !hasPendingUpload(mediaList)) {
            if (callback != null) {
                callback.onConfirmed();
            }
            return;
        }
        new AlertPopup.AlertPopupBuilder(context, anchorView)
                .setTitle("您正在使用移动网络")
                .setMessage(confirmMessage)
                .setNegativeText("取消")
                .setPositiveText("继续上传")
                .setButtonListener(new AlertPopup.ButtonClickListener() {
                    @Override
                    public void onButtonClick(View clickView, boolean isPositive) {
                        if (isPositive) {
                            AppPrefs.questionGuideShown = false;
                            if (callback != null) {
                                callback.onConfirmed();
                            }
                        }
                    }
                })
                .build()
                .show();
    }

    public interface ConfirmCallback {
        void onConfirmed();
    }

    /**
     * Shows a loading indicator, asks the server about saving the icon, and hides the indicator on
     * both success and error. Only a matching checkStatus opens the image picker, passing 1 and
     * the server message; any other status shows that message as a toast.
     */
    public static void checkSaveIcon(final XLBaseActivity activity,
                                     final View anchor,
                                     final int requestCode) {

        activity.showDefaultLoading();

        CommonApi.service.checkSaveIcon().enqueueWithLifecycle(activity, new DataCallback<RE_SaveIconCheck>() {
            @Override
            public void onSuccess(RE_SaveIconCheck data) {
                activity.dismissLoading();

                if (data.wrapper.checkStatus == expectedCheckStatus) {
                    ResourcePickers.pickImages(activity, anchor, requestCode, 1, data.wrapper.message);
                } else {
                    ToastUtils.showToast(data.wrapper.message);
                }
            }

            @Override
            public void onError(String message, String errorCode) {
                activity.dismissLoading();
                ToastUtils.showError(message, errorCode);
            }
        });
    }

    /**
     * Same flow as checkSaveIcon, with the fragment in place of the activity for the loading
     * indicator, the request and the picker.
     */
    public static void checkSaveIconFragment(final BaseFragment fragment,
                                             final View anchor,
                                             final int requestCode) {

        fragment.showDefaultLoading();

        CommonApi.service.checkSaveIcon().enqueueWithLifecycle(fragment, new DataCallback<RE_SaveIconCheck>() {
            @Override
            public void onSuccess(RE_SaveIconCheck data) {
                fragment.dismissLoading();

                if (data.wrapper.checkStatus == expectedCheckStatus) {
                    ResourcePickers.pickImages(fragment, anchor, requestCode, 1, data.wrapper.message);
                } else {
                    ToastUtils.showToast(data.wrapper.message);
                }
            }

            @Override
            public void onError(String message, String errorCode) {
                fragment.dismissLoading();
                ToastUtils.showError(message, errorCode);
            }
        });
    }
}
