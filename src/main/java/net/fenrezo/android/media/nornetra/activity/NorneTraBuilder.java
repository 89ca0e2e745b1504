/*
 * Collects the options for the resource picker through chained setters, and putLandscapeExtra
 * writes them as intent extras that XLNorneTraActivity reads back under the same keys. The count
 * and size defaults here (9 items, 1 video, 500 MB) are the same fallbacks the activity uses when
 * an extra is absent. start is overridden so that a launch always goes through a storage
 * permission request first.
 */
package net.fenrezo.android.media.nornetra.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.ui.base.ActivityIntentBuilder;
import app.nornetra.type.MediaType;

import java.util.ArrayList;
import java.util.Collection;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.common.tools.CollectionUtil2;

/**
 * 选择资源 Intent Builder
 */
public class NorneTraBuilder extends ActivityIntentBuilder {
    /**
     * Total number of items the picker allows, shown by the activity as the denominator of its "完成
     * (n/max)" title.
     */
    private int maxCount = 9;
    private int maxVideoCount = 1;

    /**
     * With this default, the activity builds an album tab and a video tab.
     */
    private MediaType selectType = MediaType.IMAGE_AND_VIDEO;
    /**
     * Stays null when the caller passes nothing. The activity then starts from an empty list.
     */
    private ArrayList<M_Resource> selectedResources = null;
    private boolean forceReturnResModel = false;
    private boolean hideAddIcon = false;
    /**
     * A value of zero or less turns off the size check that the activity runs when the user
     * confirms.
     */
    private long fileSizeLimitMb = 500;
    /**
     * An empty thirdType reaches the activity as empty, and the activity replaces it with "0".
     */
    private String thirdLessonId = "";
    private String thirdType = "";
    private boolean forceSystemVideoRecord;
    private String extra;
    /**
     * When this is left null or empty, the activity hides its local-file button.
     */
    private String[] localFileExtensions;

    public NorneTraBuilder(Fragment fragment) {
        super(fragment);
    }

    public static NorneTraBuilder fromFragment(Fragment fragment) {
        return new NorneTraBuilder(fragment);
    }

    public NorneTraBuilder(Activity activity) {
        super(activity);
    }

    public static NorneTraBuilder fromActivity(Activity activity) {
        return new NorneTraBuilder(activity);
    }

    @Override
    protected Class<? extends Activity> defaultActivityClass() {
        return XLNorneTraActivity.class;
    }

    @Override
    public NorneTraBuilder setRequestCode(int requestCode) {
        super.setRequestCode(requestCode);
        return this;
    }

    public NorneTraBuilder setSelectType(MediaType selectType) {
        this.selectType = selectType;
        return this;
    }

    public NorneTraBuilder setTheMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public NorneTraBuilder setTheMaxVideoCount(int maxVideoCount) {
        this.maxVideoCount = maxVideoCount;
        return this;
    }

    public NorneTraBuilder setSelectedResources(Collection<M_Resource> resources) {
        // Copying into a new ArrayList means that later changes to the caller's collection do not
        // reach the intent. A null or empty collection is stored as null, so no preselection is
        // sent.
        if (!CollectionUtil2.isEmpty(resources)) {
            this.selectedResources = new ArrayList<>(resources);
        } else {
            selectedResources = null;
        }
        return this;
    }

    public NorneTraBuilder setForceReturnResModel(boolean forceReturnResModel) {
        this.forceReturnResModel = forceReturnResModel;
        return this;
    }

    public NorneTraBuilder setHideAddIcon(boolean hideAddIcon) {
        this.hideAddIcon = hideAddIcon;
        return this;
    }

    public NorneTraBuilder setFileSizeLimitMb(long fileSizeLimitMb) {
        this.fileSizeLimitMb = fileSizeLimitMb;
        return this;
    }

    /**
     * 设置第三方数据的我的课程类型
     *
     * @param thirdType 我的课程类型
     * @return NorneTraBuilder
     */
    public NorneTraBuilder setThirdType(String thirdType) {
        this.thirdType = thirdType;
        return this;
    }


    /**
     * 设置第三方的thirdLessionId
     *
     * @return NorneTraBuilder
     */
    public NorneTraBuilder setThirdLessonId(String thirdLessonId) {
        this.thirdLessonId = thirdLessonId;
        return this;
    }

    public NorneTraBuilder setForceSystemVideoRecord(boolean forceSystemVideoRecord) {
        this.forceSystemVideoRecord = forceSystemVideoRecord;
        return this;
    }

    public NorneTraBuilder setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public NorneTraBuilder setLocalFileExtensions(String[] extensions) {
        this.localFileExtensions = extensions;
        return this;
    }

    @Override
    protected void putLandscapeExtra(@NonNull Intent intent) {
        super.putLandscapeExtra(intent);
        // These keys must match those read in XLNorneTraActivity.bindViews. A mismatched key
        // silently falls back to the activity's default.
        intent.putExtra("PARAM_MAX_COUNT", maxCount);
        intent.putExtra("PARAM_VIDEO_MAX_COUNT", maxVideoCount);
        // MediaType goes in as a Serializable. bindViews casts it back, and a missing value there
        // falls back to the album-only tab set.
        intent.putExtra("PARAM_SELECT_TYPE", selectType);
        intent.putExtra("PARAM_THIRD_TYPE", thirdType);
        intent.putExtra("PARAM_THIRD_LESSION_ID", thirdLessonId);
        // This key uses the activity's constant instead of a literal string, so both sides stay in
        // step.
        intent.putExtra(XLNorneTraActivity.RQ_SELECTED_LIST_KEY, selectedResources);
        intent.putExtra("PARAM_FORCE_RETURN_RES_MODEL", forceReturnResModel);
        intent.putExtra("PARAM_HIDE_ADD_ICON", hideAddIcon);
        intent.putExtra("PARAM_FILE_SIZE_LIMIT_MB", fileSizeLimitMb);
        intent.putExtra("PARAM_FORCE_SYSTEM_VIDEO_RECORD", forceSystemVideoRecord);
        intent.putExtra("PARAM_EXTRA", extra);
        // A null array here leaves the extra null on the other side, which hides the local-file
        // entry.
        intent.putExtra("PARAM_LOCAL_FILE_EXTENSIONS", localFileExtensions);
    }

    /**
     * rootView may be null, as it is when called from start. When permission is denied, nothing
     * happens: no activity is launched and no callback reaches the caller.
     */
    public void startWithPermission(@Nullable View rootView) {
        PermissionRequester.requestStorage(rootView, new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(boolean allowed) {
                if (allowed) {
                    // NorneTraBuilder.super.start() calls the base class start directly. Calling
                    // this.start() here would loop back into startWithPermission.
                    NorneTraBuilder.super.start();
                }
            }
        });
    }

    @Override
    public void start() {
        // Every plain start call is routed through the permission request, with no root view.
        startWithPermission(null);
    }
}
