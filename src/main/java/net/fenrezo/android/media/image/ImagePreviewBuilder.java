/*
 * Collects images for the full-screen preview, either as ThumbViewInfo objects or as deprecated
 * parallel lists of image urls and thumbnail paths, plus a start position. Each setter first
 * empties what it replaces. setThumbInfos and setThumbInfo wipe all three lists, the legacy url
 * setters empty the url list and thumbInfoList, and the legacy thumbnail adders reset the
 * thumbnail list and thumbInfoList. When the intent is filled, legacy pairs become ThumbViewInfo
 * objects and the whole list goes into the MemoryStore singleton under PARAM_THUMB_VIEW_INFO_KEY;
 * only the start index travels in the intent. The preview activity takes the list back out with
 * removeAndGet.
 */
package net.fenrezo.android.media.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.ui.base.ActivityIntentBuilder;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.MemoryStore;
import net.fenrezo.android.common.tools.CollectionUtil2;

public class ImagePreviewBuilder extends ActivityIntentBuilder {

    /**
     * Thumbnail paths, paired by position with legacyUrls.
     */
    @Deprecated/* 【新接口】 net.fenrezo.android.media.image.ThumbViewInfo */
    @Nullable
    private ArrayList<String> legacyThumbPaths;

    @Deprecated/* 【新接口】 net.fenrezo.android.media.image.ThumbViewInfo */
    @NonNull
    private final ArrayList<String> legacyUrls;    //url路径

    @NonNull
    private final ArrayList<ThumbViewInfo> thumbInfoList;

    /**
     * Page shown first. setStartIndex keeps it at 0 or above, and no upper bound is checked here.
     */
    private int startIndex;             //起始位置

    public static final String PARAM_THUMB_VIEW_INFO_KEY = "PARAM_THUMB_VIEW_INFO";
    public static final String PARAM_IMAGE_INDEX_KEY = "PARAM_IMAGE_INDEX";

    {
        legacyUrls = new ArrayList<>();
        thumbInfoList = new ArrayList<>();
        startIndex = 0;
    }

    public ImagePreviewBuilder(Fragment fragment) {
        super(fragment);
    }

    public ImagePreviewBuilder(Activity activity) {
        super(activity);
    }

    public ImagePreviewBuilder(Context context) {
        super(context);
    }

    /**
     * Empties thumbInfoList and the thumbnail list, creating the thumbnail list with the given
     * capacity on first use, and returns it for the caller to fill. legacyUrls is left as it is,
     * so urls set earlier survive.
     */
    @NonNull
    private List<String> resetLegacyList(int capacity) {
        thumbInfoList.clear();

        if (legacyThumbPaths == null) {
            legacyThumbPaths = new ArrayList<>(capacity);
        } else {
            legacyThumbPaths.clear();
        }
        return legacyThumbPaths;
    }

    /**
     * Leaves legacyThumbPaths alone, so thumbnails added before a url setter are still paired with
     * the new urls when the counts match.
     */
    private void clearLegacyPaths() {
        legacyUrls.clear();
        thumbInfoList.clear();
    }

    /**
     * Empties every source, so a ThumbViewInfo setter starts from nothing.
     */
    private void clearAll() {
        thumbInfoList.clear();
        clearLegacyPaths();
        if (legacyThumbPaths != null) {
            legacyThumbPaths.clear();
        }
    }

    @Override
    protected Class<? extends Activity> defaultActivityClass() {
        return XLImagePreviewActivity.class;
    }

    public ImagePreviewBuilder setStartIndex(int startIndex) {
        // Negative values become 0, e.g. -3 gives 0; larger values pass through unchanged.
        this.startIndex = startIndex < 0 ? 0 : startIndex;
        return this;
    }

    public ImagePreviewBuilder setThumbInfos(List<ThumbViewInfo> thumbInfos) {
        clearAll();

        thumbInfoList.clear();

        if (!CollectionUtil2.isEmpty(thumbInfos)) {
            thumbInfoList.addAll(thumbInfos);
        }
        return this;
    }

    public ImagePreviewBuilder setThumbInfo(ThumbViewInfo thumbViewInfo) {
        clearAll();

        if (thumbViewInfo != null) {
            thumbInfoList.add(thumbViewInfo);
        }
        return this;

    }

    @Deprecated
    public ImagePreviewBuilder setLegacyPaths(@Nullable List<String> paths) {
        clearLegacyPaths();

        if (paths != null) {
            legacyUrls.addAll(paths);
        }
        return this;
    }

    @Deprecated
    public ImagePreviewBuilder setLegacyPath(String path) {
        clearLegacyPaths();

        if (!TextUtils.isEmpty(path)) {
            legacyUrls.add(path);
        }
        return this;
    }

    @Deprecated
    public ImagePreviewBuilder addLegacyPaths(@Nullable List<String> thumbPathList) {
        if (thumbPathList != null) {
            resetLegacyList(thumbPathList.size()).addAll(thumbPathList);
        } else {
            resetLegacyList(1);
        }
        return this;
    }

    @Deprecated
    public ImagePreviewBuilder addLegacyPath(String thumbUrl) {
        // Replaces rather than appends, so any earlier thumbnails are dropped; an empty or null
        // url leaves the list empty.
        List<String> legacyThumbPaths = resetLegacyList(1);
        if (!TextUtils.isEmpty(thumbUrl)) {
            legacyThumbPaths.add(thumbUrl);
        }

        return this;
    }

    @Override
    protected void putLandscapeExtra(@NonNull Intent intent) {
        super.putLandscapeExtra(intent);
        ArrayList<ThumbViewInfo> infos = new ArrayList<>(thumbInfoList);
        if (!legacyUrls.isEmpty()) {
            // Legacy paths are appended to a copy of thumbInfoList. For example, 3 urls with 2 thumbnails
            // give 3 infos with null small urls.
            int size = legacyUrls.size();
            // Thumbnails are matched to urls by position, so they are only used when the two
            // counts are equal.
            boolean matchThumb = this.legacyThumbPaths != null && this.legacyThumbPaths.size() == size;
            for (int i = 0; i < size; i++) {
                infos.add(new ThumbViewInfo(legacyUrls.get(i), matchThumb ? legacyThumbPaths.get(i) : null));
            }
        }

        // A copy of the list is stored, so later builder changes do not affect it.
        MemoryStore.getInstance().put(PARAM_THUMB_VIEW_INFO_KEY, infos);

        // Only the index rides in the intent, and the activity reads it with a default of 0.
        intent.putExtra(PARAM_IMAGE_INDEX_KEY, startIndex);

    }
}
