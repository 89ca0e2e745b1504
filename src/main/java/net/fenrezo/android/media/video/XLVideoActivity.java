/*
 * Plays a single video in its own activity through the shared GlobalVideoController. Callers
 * launch it with start or with VideoBuilder, which put url, title, file key and resource id into
 * the Intent. bindViews reads those extras back, and initData stops audio, finds the player
 * container and calls startPlayback. The activity registers itself as the controller's
 * PlayEventListener, so switch-screen and back taps arrive here. The controller is paused in
 * onStop and released on back and in onDestroy, which also reports duration when both resource id
 * and file key are set.
 */
package net.fenrezo.android.media.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.api.AppResources;
import app.media.preview.ReportTracker;
import app.player.AudioPlayerManager;
import app.prefs.AppPrefs;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.NetworkUtils;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.TextFormatUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.media.play2.controller.GlobalVideoController;
import net.fenrezo.android.media.play2.util.PlayEventListener;

/**
 * wrapper {@link GlobalVideoController}
 * 独立的播放视频的Activity
 */

public class XLVideoActivity extends XLBaseActivity implements PlayEventListener{

    /**
     * Playback source passed to the controller. XLVideoBottomMenuActivity replaces it with a
     * downloaded path before restarting.
     */
    protected String url;
    protected String title;
    /**
     * Used with resourceId when onDestroy reports duration; the report is skipped if either is
     * empty.
     */
    protected String fileKey;
    protected String resourceId;

    private ViewGroup playerContainer;

    public static final  int      REQUEST_CODE_VIDEO       = 3333;
    public static final  String   EXTRA_URL                = "PARAM_URL";
    public static final  String   EXTRA_TITLE              = "PARAM_TITLE";
    public static final  String   EXTRA_FILE_KEY           = "PARAM_FILE_KEY";
    public static final  String   EXTRA_RESOURCE_ID        = "PARAM_RESOURCE_ID";

    /**
     * Launches the activity for a result with the four extras that bindViews reads back; null
     * arguments arrive as null fields.
     */
    public static void start(Activity activity, String url, String title, String fileKey, String resourceId, int requestCode) {
        Intent intent = new Intent(activity, XLVideoActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_FILE_KEY, fileKey);
        intent.putExtra(EXTRA_RESOURCE_ID, resourceId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The context must be an Activity, because it is cast directly; any other context throws
     * ClassCastException.
     */
    public static VideoBuilder builder(Context context) {
        return new VideoBuilder((Activity) context);
    }

    /**
     * Reads url, title and playerContainer, so bindViews and the container lookup in initData must
     * come first. It sets this activity as the listener before playing, so the callbacks from this
     * run come here.
     */
    public void startPlayback() {
        //注册事件监听
        GlobalVideoController.getInstance().setPlayEventListener(this);
        GlobalVideoController.getInstance().playVideo(this, playerContainer, url, title);
        // Set after playVideo on every call, including the restart after a download in the
        // subclass.
        GlobalVideoController.getInstance().setGroupValue("controller_top_enable", true);
    }

    public void stopVideo() {
        GlobalVideoController.getInstance().stop();
    }

    @Override
    public void onSwitchScreenClicked() {
        // Flips the requested orientation on each tap of the switch-screen button. Landscape
        // becomes portrait, and anything else becomes landscape.
        if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            //横屏 --> 纵屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            //纵屏 --> 横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Finishes the activity and then releases the shared controller. onDestroy releases it again
     * later on this path.
     */
    @Override
    public void onBackClicked() {
        finish();
        GlobalVideoController.releaseInstance();
    }

    /**
     * Play events are received but not acted on here.
     */
    public void onPlayEvent(int event, Bundle bundle) {
    }

    /**
     * Keeps the controller's isLandscape value in step with the real orientation, including after
     * onSwitchScreenClicked flips it.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //横竖屏变化
        GlobalVideoController.getInstance().setGroupValue("isLandscape",newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the base activity setup happens with cutout mode already
        // applied.
        StatusBarUtil.enableCutoutMode(this);
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.xl_video_activity);
    }

    @Override
    protected void onDestroy() {
        // Released before reporting so the player is torn down before super.onDestroy.
        GlobalVideoController.releaseInstance();

        // Both ids must be non-empty. For example, a null fileKey skips the report.
        if (!TextUtils.isEmpty(resourceId) && !TextUtils.isEmpty(fileKey)){
            ReportTracker.getInstance().reportDuration(resourceId, fileKey);
        }

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses the shared player once the host has stopped, after the base stop runs.
        GlobalVideoController.pausePlayer();
    }

    /**
     * Missing extras leave the matching field null. A null url still goes on to startPlayback.
     */
    @Override
    protected void bindViews() {
        url = getIntent().getStringExtra(EXTRA_URL);
        title=getIntent().getStringExtra(EXTRA_TITLE);
        fileKey=getIntent().getStringExtra(EXTRA_FILE_KEY);
        resourceId=getIntent().getStringExtra(EXTRA_RESOURCE_ID);
    }

    @Override
    protected void initData() {
        //关闭音频播放
        AudioPlayerManager.getInstance().stop();

        // Audio playback was stopped just above so it does not overlap the video. The container
        // must be found before startPlayback uses it.
        playerContainer=findViewById(AppResources.IdRes.fl_litePlayer_container);
        // Runs after the audio stop and the container lookup, and depends on both.
        startPlayback();
    }

    /**
     * Fluent launcher. title, fileKey and resourceId are optional and stay null unless set. play
     * and playWithNetworkCheck finish by calling startPlayer, which subclasses can override.
     */
    public static class VideoBuilder {
        /**
         * Request code used by play; callers that need another code call playWithNetworkCheck
         * directly.
         */
        public static final int REQUEST_CODE = 123;
        protected Activity activity;
        protected String title;
        String fileKey;
        String resourceId;

        public VideoBuilder(Activity activity) {
            this.activity = activity;
        }

        public VideoBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public VideoBuilder setFileKey(String fileKey) {
            this.fileKey = fileKey;
            return this;
        }

        public VideoBuilder setResourceId(String resourceId){
            this.resourceId=resourceId;
            return this;
        }

        public void play(String path) {
            playWithNetworkCheck(path, REQUEST_CODE);
        }

        /**
         * An empty or null path shows an error toast and launches nothing. Otherwise the video
         * starts right away unless all three hold: the path is an HTTP URL, the device is on
         * mobile data, and AppPrefs.lessonGuideShown is true. For example, a local file path
         * starts at once even on mobile data.
         */
        public void playWithNetworkCheck(final String path, final int requestCode) {
            if (TextUtils.isEmpty(path)) {
                ToastUtils.showError("播放失败，无效文件");
                return;
            }
            if (!TextFormatUtils.isHttpUrl(path) || !NetworkUtils.isMobileNetwork(activity)||!AppPrefs.lessonGuideShown) {
                startPlayer(path, requestCode);
            } else {
                // The popup is attached to the caller's decor view, so the caller must still have
                // a window when this runs.
                AlertPopup popup = new AlertPopup.AlertPopupBuilder(activity, activity.getWindow().getDecorView())
                        .setTitle("您正在使用移动网络")
                        .setMessage(activity.getString(AppResources.PermissionNames.alert_net_work_video))
                        .setNegativeText("取消")
                        .setPositiveText("继续观看")
                        .setButtonListener(new AlertPopup.ButtonClickListener() {
                            @Override
                            public void onButtonClick(View view, boolean right) {
                                // Only the right-hand button continues; the negative button closes
                                // without starting.
                                if (right) {
                                    startPlayer(path, requestCode);
                                    // Clearing the flag makes the third condition in the check
                                    // above true, so later HTTP plays on mobile data start without
                                    // the popup while it stays false.
                                    AppPrefs.lessonGuideShown = false;
                                }
                            }
                        })
                        .build();
                popup.show();
            }
        }

        /**
         * Default launch target is XLVideoActivity; BottomMenuBuilder overrides this to carry a
         * resource.
         */
        protected void startPlayer(final String path, final int requestCode) {
            start(activity, path, title, fileKey, resourceId, requestCode);
        }
    }
}
