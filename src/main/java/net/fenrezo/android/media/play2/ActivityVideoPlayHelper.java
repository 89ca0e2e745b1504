/*
 * Lets a page built on XLBaseActivity play video through the shared GlobalVideoController and move
 * it between an inline container and a full-screen overlay. playVideo records the inline container
 * and registers this helper as both player listener and play event listener. Player events are
 * then passed to the activity as VIDEO_STATUS_ACTION, and the switch-screen and back buttons come
 * back as onSwitchScreenClicked and onBackClicked. Lifecycle callbacks pause the shared player
 * when the page pauses and release it when the page is destroyed. The static startVideo and
 * showIdleText only hand a model to the hosting activity's handleEvent and do not touch the
 * player.
 */
package net.fenrezo.android.media.play2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.kk.taurus.playerbase.event.OnPlayerEventListener;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.media.play2.controller.GlobalVideoController;
import net.fenrezo.android.media.play2.util.IdleTextViewModel;
import net.fenrezo.android.media.play2.util.PlayEventListener;
import net.fenrezo.android.media.play2.util.VideoPlayModel;

/**
 * 通过{@link GlobalVideoController} 管理全局播放器，处理页面内的播放及全屏切换
 * <p>
 * 也可以不通过此类，直接调用{@link GlobalVideoController#playVideo(Context, ViewGroup, String, String)}
 * <p>
 * Note：
 * <ol>
 * <li>使用时，将此类的实例作为{@link XLBaseActivity}的成员变量，返回时调用{@link #handleBack()}</li>
 * <li>播放时调用{@link #playVideo(Context, ViewGroup, String, String)}
 * 或者调用{@link #playWithModel(Context, VideoPlayModel)}</li>
 * <li>需要暂停播放时，调用{@link #pauseVideo()}</li>
 * </ol>
 */

public class ActivityVideoPlayHelper implements LifecycleObserver, PlayEventListener, OnPlayerEventListener {
    /**
     * Lifecycle source being observed; kept so the observer can be removed on destroy.
     */
    private LifecycleOwner mOwner;

    /**
     * Inline container from the last playVideo call; applyFullscreenState(false) moves the player
     * back here.
     */
    private ViewGroup playContainer;

    private XLBaseActivity activity;

    /**
     * When true, full screen means moving the player into the overlay; when false, it means hiding
     * the system bars and forcing landscape orientation.
     */
    private boolean landscapeMode;

    /**
     * Overlay created by the first enterFullscreen and reused afterwards; it stays in the content
     * view after exit.
     */
    private ViewGroup fullscreenContainer;

    public static final String PLAY_VIDEO_ACTION = "ACTION_ACTIVITY_PLAY_VIDEO";
    public static final String IDLE_TEXT_ACTION = "ACTION_ACTIVITY_IDLE_TXT";
    public static final String VIDEO_STATUS_ACTION = "ACTION_VIDEO_STATUS_CHANGE";

    /***
     * @param owner 宿主页面，暂停时暂停播放，销毁时释放播放器
     */
    public ActivityVideoPlayHelper(XLBaseActivity owner) {
        this.mOwner = owner;
        // Registering here makes the pause and destroy callbacks below fire without the activity
        // forwarding them.
        this.mOwner.getLifecycle().addObserver(this);
        activity = owner;
    }

    @Override
    public void onSwitchScreenClicked() {
        // Toggles on whether the player is currently inside the overlay, a state that only
        // applyFullscreenState(true) brings about.
        if (isVideoAttached()) {
            exitFullscreen();
        } else {
            enterFullscreen();
        }
    }

    public void setLandscapeMode(boolean mode) {
        landscapeMode = mode;
    }

    public void enterFullscreen() {
        if (fullscreenContainer == null) {
            // Added to android.R.id.content with MATCH_PARENT, so it covers the whole content area
            // and is drawn after the page's own views.
            ViewGroup decorView = activity.findViewById(android.R.id.content);
            fullscreenContainer = new FrameLayout(activity);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            decorView.addView(fullscreenContainer, layoutParams);
        }

        if (landscapeMode) {
            applyFullscreenState(true);
        } else {
            StatusBarUtil.setFullScreen(activity);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void exitFullscreen() {
        if (landscapeMode) {
            applyFullscreenState(false);
        } else {
            StatusBarUtil.clearFullScreen(activity);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onBackClicked() {
        handleBack();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onOwnerDestroy() {
        // Removes itself first, then destroys the shared controller; the next getInstance call
        // builds a new one.
        mOwner.getLifecycle().removeObserver(this);
        GlobalVideoController.releaseInstance();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onOwnerResume() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onOwnerPause() {
        GlobalVideoController.pausePlayer();
    }

    public void pauseVideo() {
        GlobalVideoController.pausePlayer();
    }


    public void handleBack() {
        // Back first leaves the overlay; only when the player is not in it does the page finish
        // and the shared player get released.
        if (isVideoAttached()) {
            exitFullscreen();
        } else {
            activity.finish();
            GlobalVideoController.releaseInstance();
        }
    }

    @Override
    public void onPlayEvent(int eventCode, Bundle bundle) {


    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        XLBaseActivity activity = this.activity;
        if (activity != null) {
            // Passes only the event code; the bundle is dropped.
            activity.handleEvent(VIDEO_STATUS_ACTION, eventCode);
        }
    }

    public static void startVideo(ViewGroup container, String url, String title) {
        dispatchActivityEvent(container, PLAY_VIDEO_ACTION, new VideoPlayModel(container, url, title));
    }

    public static void showIdleText(ViewGroup container, String idleText) {
        dispatchActivityEvent(container, IDLE_TEXT_ACTION, new IdleTextViewModel(container, idleText));
    }

    private static void dispatchActivityEvent(ViewGroup container, String actionType, Object data) {
        // Resolves the activity hosting the container; containers outside an XLBaseActivity are
        // ignored without error.
        Activity activity = ViewUtils.getActivity(container);
        if (!(activity instanceof XLBaseActivity)) {
            return;
        }
        ((XLBaseActivity) activity).handleEvent(actionType, data);
    }

    public void applyFullscreenState(boolean enable) {
        // Both group values follow enable; setGroupValue does nothing while the controller has no
        // receiver group.
        GlobalVideoController.getInstance().setGroupValue("controller_top_enable", enable);
        GlobalVideoController.getInstance().setGroupValue("isLandscape", enable);
        if (enable) {
            if (fullscreenContainer != null) {
                // Attached without clipping; a null target container leaves the player where it
                // is.
                GlobalVideoController.getInstance().attachView(fullscreenContainer, false);
            }
        } else {
            if (playContainer != null) {
                GlobalVideoController.getInstance().attachView(playContainer, false);
            }
        }
    }

    private boolean isVideoAttached() {
        // True only when the overlay is the direct parent of the player's container, as
        // isPlayerInContainer checks.
        return fullscreenContainer != null && GlobalVideoController.getInstance().isPlayerInContainer(fullscreenContainer);
    }

    public void showIdleOverlay(ViewGroup container, String text) {
        // The activity serves as context so that a default receiver group can be created if none
        // exists before the text is shown.
        GlobalVideoController.getInstance().prepareIdle(activity, container, text);
    }

    public void playWithModel(Context context, VideoPlayModel model) {
        playVideo(context, model.container, model.url, model.title);
    }

    public void playVideo(Context context, ViewGroup container, String url, String title) {
        // Safe to repeat on every play: addPlayerListener skips duplicates and
        // setPlayEventListener replaces any earlier listener.
        GlobalVideoController.getInstance().addPlayerListener(this);
        GlobalVideoController.getInstance().setPlayEventListener(this);
        // Recorded before playing so that leaving full screen has a container to return to.
        playContainer = container;
        GlobalVideoController.getInstance().playVideo(context, container, url, title);
    }

    /**
     * Exact matches only: pause -99005, stop -99007, start -99004, resume -99006.
     */
    public static boolean isPauseOrStop(int eventCode) {
        return eventCode == -99005 || eventCode == -99007;
    }

    public static boolean isStartOrResume(int eventCode) {
        return eventCode == -99004 || eventCode == -99006;
    }
}
