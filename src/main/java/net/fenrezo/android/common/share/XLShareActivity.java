/*
 * Share screen that opens and closes without transition animations. Callers usually build a
 * request with Builder, which stores an optional bitmap in MemoryStore and calls launch to pack
 * the other fields into Intent extras. bindViews reads the extras and the bitmap back. initData
 * wires ShareEnterListLayout and hides a group based on shareType. Each platform tap may report
 * the share, then hands the content to ShareHelper; the space button goes through
 * ShareCircleBuilder instead. A ShareLoadingEvent can replace the content or close the screen, and
 * onDestroy clears the stored bitmap.
 */
package net.fenrezo.android.common.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import app.api.CommonApi;
import lib.app.base.core.R;
import lib.app.base.core.event.ShareLoadingEvent;
import app.prefs.AppPrefs;
import app.base.lib.common.config.AppDrawables;

import java.util.ArrayList;
import java.util.HashMap;

import net.fenrezo.android.common.base.MemoryStore;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.base.XLBaseEventBusActivity;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.core.http.callback.ValueCallback;

import org.greenrobot.eventbus.Subscribe;

public class XLShareActivity extends XLBaseEventBusActivity implements ShareEnterListLayout.ShareCallback {

    /**
     * Extra keys are written by launch and read by loadIntentExtras; a field survives the hop only
     * if both sides use the same key.
     */
    public static final String EXTRA_TITLE = "PARAM_TITLE";
    public static final String EXTRA_CONTENT = "PARAM_CONTENT";
    public static final String EXTRA_TARGET_URL = "PARAM_TARGET_URL";
    public static final String EXTRA_IMAGE_URL = "PARAM_IMAGE_URL";
    public static final String EXTRA_SHARE_TYPE = "PARAM_SHARE_TYPE";
    public static final String EXTRA_SPACE_SOURCE_LOAD = "PARAM_SPACE_SOURCE_LOAD";
    public static final String EXTRA_SPACE_POST_SHARE_TYPE = "PARAM_SPACE_POST_SHARE_TYPE";
    public static final String EXTRA_SPACE_PID = "PARAM_SPACE_PID";
    public static final String EXTRA_SPACE_CLASS_IDS = "PARAM_SPACE_CLASS_IDS";
    public static final String EXTRA_SHOW_LOADING = "PARAM_SHOW_LOADING";
    /**
     * Private, unlike the other keys, so only launch writes the user text extra.
     */
    private static final String EXTRA_USER_TEXT = "PARAM_USER_TEXT";
    public static final String EXTRA_DOT_SHARE = "PARAM_DOT_SHARE";


    /**
     * Used as the post or challenge id in reportShare and passed to ShareCircleBuilder; it falls
     * back to targetUrl when the extra is empty.
     */
    private String spacePid;

    private String title;

    private String content;

    private String targetUrl;

    private String imageUrl;

    private Bitmap shareBitmap;

    /**
     * Resource id passed to ShareHelper with every platform share.
     */
    private int defaultShareSource = AppDrawables.DEFAULT_SHARE_ICON;

    /**
     * Controls which group initData hides, and value 3 makes buildTargetUrl append "&os=1".
     */
    private int shareType;

    private String spaceSourceLoad;

    private String spacePostShareType;

    private ArrayList<String> spaceClassIds;

    /**
     * Request code passed to ShareCircleBuilder as its share type; onActivityResult treats a
     * result carrying this code as the end of the share.
     */
    private static final int REQUEST_CODE = 101;

    //分享进行中视图
    private boolean showLoading;

    /**
     * Found in initData and hidden by a successful ShareLoadingEvent; null until initData runs.
     */
    private ProgressBar progressBar;

    /**
     * MemoryStore key used by Builder.share (put), getShareBitmap (get) and onDestroy (remove), so
     * the bitmap travels outside the intent.
     */
    public static final String SHARE_BITMAP_KEY = "KEY_SHARE_BITMAP";

    private String userText;

    /**
     * When false, reportShare sends nothing.
     */
    private boolean dotShare;

    /**
     * Collects launch arguments. Unset fields stay null, false or 0, except requestCode, which
     * defaults to NO_VALUE.
     */
    public static class Builder {

        /**
         * -1 is passed unchanged as the request code when setRequestCode is never called.
         */
        private static final int NO_VALUE = -1;

        private Activity activity;

        private int shareType = 0;

        private boolean dotShare;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setShareType(int shareType) {
            this.shareType = shareType;
            return this;
        }

        private int requestCode = NO_VALUE;

        private String title;

        private String content;

        private String targetUrl;

        private String imageUrl;

        private String spaceSourceLoad;

        private String spacePostShareType;

        private String spacePid;

        private String userText;

        private Bitmap bitmap;

        private ArrayList<String> classIds;

        private boolean showLoading;

        public Builder setSpacePid(String spacePid) {
            this.spacePid = spacePid;
            return this;
        }

        public Builder setUserText(String userText) {
            this.userText = userText;
            return this;
        }

        public Builder setSpaceSourceLoad(String spaceSourceLoad) {
            this.spaceSourceLoad = spaceSourceLoad;
            return this;
        }

        public Builder setSpacePostShareType(String spacePostShareType) {
            this.spacePostShareType = spacePostShareType;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
            return this;
        }

        public Builder setShowLoading(boolean showLoading) {
            this.showLoading = showLoading;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setClassIds(ArrayList<String> classIds) {
            this.classIds = classIds;
            return this;
        }

        public Builder setDotShare(boolean dotShare) {
            this.dotShare = dotShare;
            return this;
        }

        /**
         * The bitmap, possibly null, is stored before launching so the new activity finds it in
         * bindViews. launch calls overridePendingTransition on the activity, so setActivity must
         * have received a non-null one.
         */
        public void share() {
            MemoryStore.getInstance().put(SHARE_BITMAP_KEY, bitmap);
            launch(activity, requestCode, shareType, dotShare, title, content, targetUrl, imageUrl, spaceSourceLoad, spacePostShareType, spacePid, classIds, showLoading, userText);
        }
    }

    public static Builder builder(Activity activity) {
        return (new Builder()).setActivity(activity);
    }

    private String buildTargetUrl() {
        String targetUrl = this.targetUrl;
        if (shareType == 3) {
            targetUrl += "&os=1";
        }
        return targetUrl;
    }

    /**
     * Space share path: it forwards title, content, image and the space fields to
     * ShareCircleBuilder, without the bitmap or buildTargetUrl, and without calling reportShare.
     */
    private void shareInternal() {
        ShareCircleBuilder.from(this).setShareType(REQUEST_CODE)
                .setTitle(title)
                .setContent(content)
                .setImageUrl(imageUrl)
                .setSourceLoad(spaceSourceLoad)
                .setPostShareType(spacePostShareType)
                .setPid(spacePid)
                .setClassIds(spaceClassIds)
                .setUserText(userText)
                .share();
    }

    /**
     * Packs every field into extras; classIds goes in as a Serializable ArrayList. The bitmap is
     * not part of this call, so calling launch directly leaves whatever MemoryStore holds under
     * SHARE_BITMAP_KEY.
     */
    public static void launch(Activity activity, int requestCode, int shareType, boolean dotShare, String title, String content,
                              String targetUrl, String imageUrl, String spaceSourceLoad, String spacePostShareType,
                              String spacePid, ArrayList<String> classIds, boolean showLoading, String userText) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DOT_SHARE, dotShare);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_TARGET_URL, targetUrl);
        intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
        intent.putExtra(EXTRA_SHARE_TYPE, shareType);
        intent.putExtra(EXTRA_SPACE_SOURCE_LOAD, spaceSourceLoad);
        intent.putExtra(EXTRA_SPACE_POST_SHARE_TYPE, spacePostShareType);
        intent.putExtra(EXTRA_SPACE_PID, spacePid);
        intent.putExtra(EXTRA_SPACE_CLASS_IDS, classIds);
        intent.putExtra(EXTRA_SHOW_LOADING, showLoading);
        intent.putExtra(EXTRA_USER_TEXT, userText);
        XLBaseActivity.startClassForResult(activity, requestCode, intent, XLShareActivity.class);
        // Zero animation ids suppress the opening transition.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * bindViews calls this with the launch intent, and the loading event calls it with null; with
     * null only the spacePid fallback below runs.
     */
    private void loadIntentExtras(@Nullable Intent intent) {
        if (intent != null) {
            title = intent.getStringExtra(EXTRA_TITLE);
            content = intent.getStringExtra(EXTRA_CONTENT);
            targetUrl = intent.getStringExtra(EXTRA_TARGET_URL);
            imageUrl = intent.getStringExtra(EXTRA_IMAGE_URL);
            shareType = intent.getIntExtra(EXTRA_SHARE_TYPE, 0);
            spaceSourceLoad = intent.getStringExtra(EXTRA_SPACE_SOURCE_LOAD);
            spacePostShareType = intent.getStringExtra(EXTRA_SPACE_POST_SHARE_TYPE);
            spacePid = intent.getStringExtra(EXTRA_SPACE_PID);
            // The cast holds because launch stores an ArrayList of strings; a missing extra yields
            // null.
            spaceClassIds = (ArrayList<String>) intent.getSerializableExtra(EXTRA_SPACE_CLASS_IDS);
            showLoading = intent.getBooleanExtra(EXTRA_SHOW_LOADING, false);
            userText = intent.getStringExtra(EXTRA_USER_TEXT);
            dotShare = intent.getBooleanExtra(EXTRA_DOT_SHARE,false);

        }
        // After a loading event this picks up the new targetUrl only if spacePid is still empty.
        if (TextUtils.isEmpty(spacePid)) {
            //pid为空时使用目标链接
            spacePid = targetUrl;
        }
    }

    /**
     * Returns the bitmap put by Builder.share, which may be null when the caller supplied none.
     */
    public Bitmap getShareBitmap() {
        return MemoryStore.getInstance().get(SHARE_BITMAP_KEY);
    }

    /**
     * Fills the fields that initData later reads, notably shareType and showLoading.
     */
    @Override
    protected void bindViews() {
        Intent intent = getIntent();
        loadIntentExtras(intent);

        shareBitmap = getShareBitmap();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        StatusBarUtil.setTranslucent(this);
    }

    /**
     * The container and cancel views both close the screen through onClick. The progress bar is
     * also registered as clickable, but onClick ignores its id.
     */
    @Override
    protected void initData() {
        findClickableView(R.id.ll_container_share);
        progressBar = findClickableView(R.id.pb_share);
        if (showLoading) {
            progressBar.setVisibility(View.VISIBLE);
        }

        findClickableView(R.id.tv_share_cancel);

        ShareEnterListLayout shareEnterListLayout = findView(R.id.ll_share_enterLayout);
        shareEnterListLayout.setShareCallback(XLShareActivity.this);
        // -2 hides the share-in group and -1 hides the share-out group; any other value, including
        // the Builder default 0, shows both.
        switch (shareType) {
            case -2:
                shareEnterListLayout.getViewShareIn().setVisibility(View.GONE);
                break;
            case -1:
                shareEnterListLayout.getViewShareOut().setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the entry before teardown keeps the bitmap from outliving this screen in
        // MemoryStore.
        MemoryStore.getInstance().remove(SHARE_BITMAP_KEY);
        super.onDestroy();
    }

    /**
     * Reads the current fields at tap time, so content replaced by a loading event is what gets
     * shared.
     */
    private void shareTo(ShareHelper.SharePlatform sharePlatform) {
        ShareHelper.share(XLShareActivity.this, sharePlatform, title, content, buildTargetUrl(), imageUrl, shareBitmap, defaultShareSource);
    }

    /**
     * Zero animation ids make the close instant, matching how launch opens the screen.
     */
    public void finishWithoutAnimation() {
        this.finish();
        overridePendingTransition(0, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with REQUEST_CODE is passed back to the caller with the same resultCode and
        // closes this screen; every other request code is handed to ShareHelper.
        if (requestCode == REQUEST_CODE) {
            setResult(resultCode);
            finishWithoutAnimation();
        } else {
            ShareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Tapping the cancel label or the outer container closes the screen; other registered
     * clickables do nothing here.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_share_cancel || id == R.id.ll_container_share) {
            finishWithoutAnimation();
        }
    }

    /**
     * On success the bar is hidden, the four content fields are replaced, and spacePid is
     * recomputed; on failure the screen closes. progressBar must already be set by initData.
     */
    @Subscribe
    public void onStopShareLoadingEvent(ShareLoadingEvent loadingEvent) {
        if (loadingEvent.success) {
            progressBar.setVisibility(View.GONE);

            title = loadingEvent.title;
            content = loadingEvent.content;
            targetUrl = loadingEvent.targetUrl;
            imageUrl = loadingEvent.imageUrl;
            //继续初始化
            loadIntentExtras(null);
        } else {
            finishWithoutAnimation();
        }
    }

    @Override
    public void onSpaceShare() {
        // Unlike the platform handlers, the space share never calls reportShare.
        shareInternal();
    }

    @Override
    public void onQzoneShare() {
        // Each platform passes its own source number before sharing: WeiXin 1, WeiXin circle 2,
        // Weibo 3, QQ 4, Qzone 5.
        reportShare(5);
        shareTo(ShareHelper.SharePlatform.Qzone);
    }

    @Override
    public void onWeixinShare() {
        reportShare(1);
        shareTo(ShareHelper.SharePlatform.WeiXin);
    }

    @Override
    public void onWeiboShare() {
        reportShare(3);
        shareTo(ShareHelper.SharePlatform.Weibo);
    }

    @Override
    public void onWeixinCircleShare() {
        reportShare(2);
        shareTo(ShareHelper.SharePlatform.WeiXin_Circle);
    }

    @Override
    public void onQQShare() {
        reportShare(4);
        shareTo(ShareHelper.SharePlatform.QQ);
    }

    /**
     * Sends nothing unless dotShare is set and spacePid is non-empty. For app type "15" it logs an
     * action under spaceSourceLoad with challengeId and shareAppId; otherwise it marks the post
     * shared. Both calls are enqueued with a null callback, so the result is not handled.
     */
    private void reportShare(int shareSource) {
        if (!dotShare) {
            return;
        }
        if (TextUtils.isEmpty(spacePid)) {
            return;
        }
        if (AppPrefs.getAppType().equals("15")) {
            HashMap<String, Object> param = new HashMap<>();
            param.put("challengeId", spacePid);
            param.put("shareAppId", shareSource);
            CommonApi.service.logAction(spaceSourceLoad, param).enqueue((ValueCallback) null);
        } else {
            CommonApi.service.markPostShared(spacePid, shareSource).enqueue((ValueCallback) null);
        }
    }
}
