/*
 * Base activity that sends video events from handleEvent to an ActivityVideoPlayHelper created
 * before base onCreate. The helper also handles back presses and the fullscreen state on
 * orientation changes. Pause and resume status changes are passed on to overridable hooks.
 */
package net.fenrezo.android.common.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import net.fenrezo.android.media.play2.ActivityVideoPlayHelper;
import net.fenrezo.android.media.play2.util.IdleTextViewModel;
import net.fenrezo.android.media.play2.util.VideoPlayModel;

public abstract class XLBaseVideoActivity extends XLBaseActivity {

    protected ActivityVideoPlayHelper videoPlayHelper;

    @Override
    public boolean handleEvent(String action, Object arg) {
        // The base result is always false, so it is ignored.
        super.handleEvent(action, arg);
        if (TextUtils.equals(action, "ACTION_ACTIVITY_PLAY_VIDEO")) {
            // The argument must be a VideoPlayModel, and an IdleTextViewModel for the idle action;
            // any other type throws ClassCastException.
            VideoPlayModel model = (VideoPlayModel) arg;
            videoPlayHelper.playWithModel(this, model);
            return true;
        } else if (TextUtils.equals(action, "ACTION_ACTIVITY_IDLE_TXT")) {
            IdleTextViewModel model = (IdleTextViewModel) arg;
            videoPlayHelper.showIdleOverlay(model.vgDisplay, model.notifyText);
            return true;
        } else if (TextUtils.equals(action, "ACTION_VIDEO_STATUS_CHANGE")) {
            // The argument is unboxed to int, so a null or non-Integer argument throws here.
            int status = (int) arg;
            if (ActivityVideoPlayHelper.isPauseOrStop(status)) {
                onVideoPaused();
            } else if (ActivityVideoPlayHelper.isStartOrResume(status)) {
                onVideoResumed();
            }
        }
        // Status changes fall through to false even after a hook runs, as do unknown actions; only
        // the play and idle-text actions return true.
        return false;
    }

    protected void onVideoResumed() {

    }

    @Override
    public void onBackPressed() {
        // The player helper alone handles back, with no call to super.onBackPressed.
        videoPlayHelper.handleBack();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape means fullscreen, and any other orientation means not fullscreen.
        boolean fullscreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        videoPlayHelper.applyFullscreenState(fullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so that it is already set when the base setup,
        // setContentView and the event handlers run.
        videoPlayHelper = new ActivityVideoPlayHelper(this);
        super.onCreate(savedInstanceState);
    }

    protected void onVideoPaused() {
    }
}
