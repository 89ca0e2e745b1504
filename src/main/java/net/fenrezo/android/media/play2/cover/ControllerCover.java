/*
 * Draws the playback controls over the video: title, play/pause, time labels, a draggable seek
 * bar, a thin bottom progress bar, a screen switch button and a sliding speed panel. Timer ticks
 * and private event -201 feed updateProgress, which fills both bars and both labels. Releasing a
 * drag stops those ticks and posts a delayed seek on the main-thread handler. Group values steer
 * it: complete_show hides the controls and disables gestures, controller_top_enable and
 * data_source decide which bars show, and isLandscape swaps button images. Shown controls fade out
 * after five seconds unless a click reposts the hide message.
 */
package net.fenrezo.android.media.play2.cover;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;

import app.api.AppResources;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.media.play2.util.PlayerUtils;

public class ControllerCover extends BaseCover implements com.kk.taurus.playerbase.player.OnTimerUpdateListener,
        com.kk.taurus.playerbase.touch.OnTouchGestureListener, View.OnClickListener {
    public ControllerCover(Context context) {
        super(context);
    }

    private View topContainer;
    private View bottomContainer;
    private ImageView playStateButton;
    private TextView titleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView speedButton;
    private ImageView switchScreenButton;
    private SeekBar seekBar;

    private ViewGroup speedContainer;

    private ProgressBar bottomSeekBar;

    private ViewGroup bottomBar;

    /**
     * Treated as a percentage of duration: 40 with a duration of 60000 gives a buffered position
     * of 24000. It is reset to 0 on -99001.
     */
    private int bufferPercent;
    /**
     * Formatted total duration, passed to TimeUtil.getTime for both time labels. It is null after
     * -99001 until the next timer tick rebuilds it.
     */
    private String totalTimeText;

    // 是否显示 TopBar
    private boolean topEnabled;

    //顶部底部动画
    private ObjectAnimator bottomAnimator;
    private ObjectAnimator topAnimator;
    private ObjectAnimator speedAnimator;
    /**
     * Message what for the delayed hide; only postHideCallback sends it and removeHideCallback
     * clears it.
     */
    private final int MSG_HIDE_CONTROLS = 101;

    /**
     * Reset to 1 in onReceiverBind(); compared with the tapped button's parsed tag to skip a repeat
     * change.
     */
    private float playbackSpeed;

    /**
     * Cancels animators, the auto-hide message and a queued seek so none of them run against this
     * cover after onReceiverUnBind().
     */
    @Override
    public void onReceiverUnBind() {
        super.onReceiverUnBind();
        cancelTopAnimator();
        cancelBottomAnimator();
        getGroupValue().unregisterOnGroupValueUpdateListener(dataListener);
        removeHideCallback();
        handler.removeCallbacks(seekRunnable);
    }

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
        getGroupValue().registerOnGroupValueUpdateListener(dataListener);
        topContainer = findViewById(AppResources.IdRes.cover_player_controller_top_container);
        bottomContainer = findViewById(AppResources.IdRes.cover_player_controller_bottom_container);
        ImageView backIcon = (ImageView) findViewById(AppResources.IdRes.cover_player_controller_image_view_back_icon);
        titleView = (TextView) findViewById(AppResources.IdRes.cover_player_controller_text_view_video_title);
        playStateButton = (ImageView) findViewById(AppResources.IdRes.cover_player_controller_image_view_play_state);
        currentTimeView = (TextView) findViewById(AppResources.IdRes.cover_player_controller_text_view_curr_time);
        totalTimeView = (TextView) findViewById(AppResources.IdRes.cover_player_controller_text_view_total_time);
        switchScreenButton = (ImageView) findViewById(AppResources.IdRes.cover_player_controller_image_view_switch_screen);
        seekBar = (SeekBar) findViewById(AppResources.IdRes.cover_player_controller_seek_bar);
        bottomSeekBar = (ProgressBar) findViewById(AppResources.IdRes.cover_bottom_seek_bar);
        speedButton = (TextView) findViewById(AppResources.IdRes.tv_coverController_videoSpeed);
        speedContainer = (ViewGroup) findViewById(AppResources.IdRes.ll_coverController_videoSpeedContainer);
        speedButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        playStateButton.setOnClickListener(this);
        switchScreenButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(seekListener);
        playbackSpeed = 1f;
        // With a single end value, the start is read from the view's translationX when the
        // animator first runs. reverse() returns the panel there, and a translationX of 0 is what
        // toggleControls reads as open.
        speedAnimator = ObjectAnimator.ofFloat(speedContainer, View.TRANSLATION_X, 0).setDuration(400);
        bottomBar = (ViewGroup) findViewById(AppResources.IdRes.ll_videoControl_bottom);
        // Must follow the speedContainer lookup, since it walks that container's children.
        setupSpeedButtons();
    }

    /**
     * 注册感兴趣的数据 key 集合.
     */
    private IReceiverGroup.OnGroupValueUpdateListener dataListener = new IReceiverGroup.OnGroupValueUpdateListener() {
        @Override
        public String[] filterKeys() {
            return new String[]{
                    "complete_show",
                    "timer_update_enable",
                    "data_source",
                    "isLandscape",
                    "controller_top_enable"
            };
        }

        @Override
        public void onValueUpdate(String key, Object data) {
            switch (key) {
                case "complete_show":
                    boolean completeShown = (boolean) data;
                    if (completeShown) {
                        // Only true forces the controls hidden; false leaves them as they are but
                        // turns gestures back on.
                        setControlsShown(false);
                    }

                    // 如果播放完成，就不响应手势
                    setGestureEnabled(!completeShown);
                    break;

                case "controller_top_enable":
                    topEnabled = (boolean) data;
                    // This shows bottomSeekBar when the top bar is disabled, unless the current
                    // source is live.
                    refreshBottomMargin();
                    break;

                case "isLandscape":
                    // Only swaps the play and screen button images and records fullScreen; layout
                    // is not touched.
                    setFullScreen((boolean) data);
                    break;

                case "data_source":
                    DataSource dataSource = (DataSource) data;
                    // setBottomVisible reads topEnabled, so the thin bar stays hidden for live
                    // sources and while the top bar is enabled.
                    setBottomVisible(PlayerUtils.isM3u8Source(dataSource));
                    // Runs after setBottomVisible and only sets the title, ignoring a null source.
                    bindDataSource(dataSource);
                    break;

                case "timer_update_enable":
                    // Written false while a seek is pending and set back to true from here or from
                    // onPlayerEvent().
                    progressUpdatable = (boolean) data;
                    break;
            }
        }
    };

    @Override
    public View onCreateCoverView(Context context) {
        return View.inflate(context, AppResources.LayoutIds.layout_controller_cover, null);
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            // Clears buffer and time text, then zeroes both bars and labels before taking the new
            // title from the bundle's serializable_data.
            case -99001:
                bufferPercent = 0;
                totalTimeText = null;
                updateProgress(0, 0);
                bindDataSource((DataSource) bundle.getSerializable("serializable_data"));
                break;
            case -99031:
                int state = bundle.getInt("int_data");
                // Only states 4, 5 and 3 change the button, and any other state leaves its
                // selection alone. Selected means the next click requests a pause.
                if (state == 4 || state == 5) {
                    playStateButton.setSelected(true);
                } else if (state == 3) {
                    playStateButton.setSelected(false);
                }
                break;
            case -99015:
            case -99014:
                // 继续更新进度
                progressUpdatable = true;
                break;
        }
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onTimerUpdate(int position, int duration, int bufferPercent) {
        // While a seek is pending, ticks are dropped so they cannot move the thumb back from where
        // the user released it.
        if (!progressUpdatable) {
            return;
        }
        // The seek bar's max still holds the previous duration here, so the text is reformatted
        // only on the first tick or when the duration changes.
        if (totalTimeText == null || duration != seekBar.getMax()) {
            totalTimeText = com.kk.taurus.playerbase.utils.TimeUtil.getFormat(duration);
        }

        this.bufferPercent = bufferPercent;
        updateProgress(position, duration);
    }

    @Override
    public Bundle onPrivateEvent(int eventCode, Bundle bundle) {
        // -201 carries a position in int_arg1 and a duration in int_arg2, and a null bundle is
        // ignored. It applies even while progressUpdatable is false.
        if (eventCode == -201) {
            if (bundle != null) {
                updateProgress(bundle.getInt("int_arg1"),
                        bundle.getInt("int_arg2"));
            }
        }
        return null;
    }

    @Override
    public int getCoverLevel() {
        return levelMedium(1);
    }

    // 是否可以更新进度
    private boolean progressUpdatable = true;

    @Override
    protected void onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow();

        {
            // Rebinds the title from the current group value each time the cover is added.
            DataSource dataSource = (DataSource) getGroupValue().get("data_source");
            bindDataSource(dataSource);
        }

        // An absent key counts as false, and then the top bar is hidden at once without animation.
        topEnabled = getGroupValue().getBoolean("controller_top_enable", false);
        if (!topEnabled) {
            animateTopBar(false);
        }

        // An absent key counts as true, so the switch button shows unless it is turned off
        // explicitly.
        boolean switchEnabled = getGroupValue().getBoolean("screen_switch_enable", true);
        setSwitchVisible(switchEnabled);
    }

    @Override
    protected void onCoverDetachedToWindow() {
        super.onCoverDetachedToWindow();
        // Both bars are hidden directly, with no fade, and any pending hide message is dropped.
        topContainer.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
        removeHideCallback();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every click restarts the five-second hide timer. A speed click then calls
        // setControlsShown(false), which removes the message again.
        postHideCallback();
        if (id == AppResources.IdRes.cover_player_controller_image_view_back_icon) {
            // Same -100 code as CompleteCover's back icon.
            notifyReceiverEvent(-100, null);
        } else if (id == AppResources.IdRes.cover_player_controller_image_view_play_state) {
            // 根据当前状态，决定是暂停还是进行
            boolean isPlaying = playStateButton.isSelected();
            if (isPlaying) {
                requestPause(null);
            } else {
                requestResume(null);
            }
            // Flipped locally at once; the -99031 handling in onPlayerEvent() can overwrite it
            // later.
            playStateButton.setSelected(!isPlaying);
        } else if (id == AppResources.IdRes.cover_player_controller_image_view_switch_screen) {
            // 切换全屏状态
            notifyReceiverEvent(-104, null);
        } else if (id == AppResources.IdRes.tv_coverController_videoSpeed) {
            setControlsShown(false);
            speedAnimator.start();
        }
    }

    // 手势相关
    private boolean gestureEnabled = true;

    @Override
    public void onDoubleTap(MotionEvent event) {

    }

    @Override
    public void onDown(MotionEvent event) {

    }

    @Override
    public void onLongPress(MotionEvent event) {
        // Forwarded to the host only when the context is an XLBaseActivity; other hosts get
        // nothing.
        if (getContext() instanceof XLBaseActivity) {
            ((XLBaseActivity) getContext()).handleEvent("ACTION_ON_LONG_PRESS", null);
        }
    }

    @Override
    public void onScroll(MotionEvent firstEvent, MotionEvent lastEvent, float distanceX, float distanceY) {
        if (!gestureEnabled) {
            return;
        }
    }

    @Override
    public void onSingleTapConfirmed(MotionEvent event) {
        if (!gestureEnabled) {
            return;
        }
        toggleControls();
    }

    /**
     * Bound to the main looper, so the hide message and seekRunnable both run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE_CONTROLS:
                    setControlsShown(false);
                    break;
            }
        }
    };

    private void postHideCallback() {
        removeHideCallback();
        // Removing first keeps at most one hide message queued, timed 5000 ms from the latest
        // post.
        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 5_000);
    }

    private void removeHideCallback() {
        handler.removeMessages(MSG_HIDE_CONTROLS);
    }

    // 判断底部是否显示
    private boolean isBottomShown() {
        return bottomContainer.getVisibility() == View.VISIBLE;
    }

    boolean fullScreen;

    /**
     * 切换 Controller 的显示状态
     */
    private void toggleControls() {
        // A translationX of 0 is speedAnimator's end value. Panel open with bottom bar shown: the
        // panel closes and the controls hide. Panel open with bottom bar hidden: only the panel
        // closes. Panel closed: the controls toggle.
        boolean speedPanelOpen = speedContainer.getTranslationX() == 0;
        if (speedPanelOpen) {
            speedAnimator.reverse();
        }
        if (isBottomShown()) {
            setControlsShown(false);
        } else if (!speedPanelOpen) {
            setControlsShown(true);
        }
    }

    // 显示/隐藏 Controller
    private void setControlsShown(boolean shown) {
        // Showing arms the auto-hide timer; hiding cancels any pending one.
        if (shown) {
            postHideCallback();
        } else {
            removeHideCallback();
        }

        // animateTopBar hides the top bar straight away when topEnabled is false, whatever shown
        // is.
        animateTopBar(shown);
        animateBottomBar(shown);
    }

    private void setTitle(String title) {
        titleView.setText(title);
    }

    private void updateProgress(int currentTime, int duration) {
        updateSeekBar(currentTime, duration);
        updateBufferProgress(currentTime, duration);
        setCurrentTime(currentTime);
        setTotalTime(duration);
    }

    private void updateSeekBar(int currentTime, int duration) {
        // Max is set before progress because setProgress clamps to the current max. Setting
        // progress first could cut a new position down to the old duration.
        seekBar.setMax(duration);
        seekBar.setProgress(currentTime);
        // Example: bufferPercent 50 and duration 200000 give a secondary progress of 100000.
        float percent = bufferPercent * 1f / 100;
        final int position = (int) (duration * percent);
        setBufferProgress(position);
    }

    // 底部细进度条
    private void updateBufferProgress(int currentTime, int duration) {
        bottomSeekBar.setMax(duration);
        bottomSeekBar.setProgress(currentTime);
        // Same percentage-of-duration formula as updateSeekBar, applied to the thin bar.
        float bufferPosition = bufferPercent * 1.0F / 100.0F * duration;
        bottomSeekBar.setSecondaryProgress((int) bufferPosition);
    }

    private void setBufferProgress(int bufferPosition) {
        seekBar.setSecondaryProgress(bufferPosition);
    }

    private void setCurrentTime(int currentTime) {
        currentTimeView.setText(com.kk.taurus.playerbase.utils.TimeUtil.getTime(totalTimeText, currentTime));
    }

    private void setTotalTime(int totalTime) {
        totalTimeView.setText(com.kk.taurus.playerbase.utils.TimeUtil.getTime(totalTimeText, totalTime));
    }

    private void setSwitchVisible(boolean switchEnabled) {
        switchScreenButton.setVisibility(switchEnabled ? View.VISIBLE : View.GONE);
    }

    private void setFullScreen(boolean full) {
        fullScreen = full;
        playStateButton.setImageResource(full ? AppResources.DrawableRes.selector_play_full_state : AppResources.DrawableRes.selector_play_state);
        switchScreenButton.setImageResource(full ? AppResources.AppDrawables.ic_video_exit_full_screen : AppResources.AppDrawables.ic_video_full_screen);
    }

    private void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
    }

    @Override
    public void onEndGesture() {

    }

    private void cancelBottomAnimator() {
        if (bottomAnimator != null) {
            // cancel() still calls onAnimationEnd, so a cancelled hide still sets GONE. After
            // that, its listeners are removed so they cannot act on later runs.
            bottomAnimator.cancel();
            bottomAnimator.removeAllListeners();
            bottomAnimator.removeAllUpdateListeners();
        }
    }

    private void cancelTopAnimator() {
        if (topAnimator != null) {
            topAnimator.cancel();
            topAnimator.removeAllListeners();
            topAnimator.removeAllUpdateListeners();
        }
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags update the labels and bars live. setProgress calls from updateSeekBar
            // come through with fromUser false and return here, so updateProgress is not
            // re-entered.
            if (!fromUser) {
                return;
            }
            updateProgress(progress, seekBar.getMax());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek is requested only on release, not during the drag.
            scheduleSeek(seekBar.getProgress());
        }
    };

    /**
     * It starts at -1, and seekRunnable sends nothing while the value is negative.
     */
    private int seekTarget = -1;

    private Runnable seekRunnable = () -> {
        if (seekTarget >= 0) {
            Bundle bundle = com.kk.taurus.playerbase.event.BundlePool.obtain();
            bundle.putInt("int_data", seekTarget);
            requestSeek(bundle);
        }
    };

    private void scheduleSeek(int targetPosition) {
        // Ticks stay off until -99015 or -99014 in onPlayerEvent, or a true timer_update_enable,
        // turns them back on.
        progressUpdatable = false;
        seekTarget = targetPosition;
        // Each release replaces any queued seek, so releases less than 300 ms apart collapse into
        // one request for the last position.
        handler.removeCallbacks(seekRunnable);
        handler.postDelayed(seekRunnable, 300);
    }


    // 底部动画
    private void animateBottomBar(boolean shown) {
        // Ends any running fade first, whose end listener still runs, so only this animator's
        // listeners act from here on.
        bottomContainer.clearAnimation();
        cancelBottomAnimator();
        // Alpha runs 0 to 1 when showing and 1 to 0 when hiding. The container turns VISIBLE as a
        // show starts and GONE as a hide ends.
        bottomAnimator = ObjectAnimator.ofFloat(bottomContainer, "alpha", shown ? 0f : 1f, shown ? 1f : 0f);
        bottomAnimator.setDuration(300)
                .addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (shown) {
                            bottomContainer.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (!shown) {
                            bottomContainer.setVisibility(View.GONE);
                        }
                    }
                });
        bottomAnimator.start();
    }

    // 封面顶部动画
    private void animateTopBar(boolean shown) {
        // 不显示 Top bar，直接隐藏即可
        if (!topEnabled) {
            topContainer.setVisibility(View.GONE);
            return;
        }
        topContainer.clearAnimation();
        cancelTopAnimator();
        // Same fade and visibility rules as animateBottomBar, applied only while topEnabled is
        // true.
        topAnimator = ObjectAnimator.ofFloat(topContainer, "alpha", shown ? 0f : 1f, shown ? 1f : 0f);
        topAnimator.setDuration(300)
                .addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (shown) {
                            topContainer.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (!shown) {
                            topContainer.setVisibility(View.GONE);
                        }
                    }
                });
        topAnimator.start();
    }

    private void bindDataSource(DataSource dataSource) {
        if (dataSource != null) {
            setTitle(dataSource.getTitle());
        }
    }

    private void setupSpeedButtons() {
        View.OnClickListener listener = view -> {
            // Each child of speedContainer must be a TextView whose tag is a string
            // FileSizes.toFloat can turn into the speed.
            float speed = FileSizes.toFloat((String) view.getTag());
            // The toast and the panel closing happen even when the chosen speed is already active.
            ToastUtils.show(String.format("%sX切换成功", speed));
            speedAnimator.reverse();
            if (speed == playbackSpeed) {
                // 已经是要点的速度，不需要额外处理
                return;
            }
            playbackSpeed = speed;
            Bundle bundle = new Bundle();
            bundle.putFloat("KEY_VIDEO_SPEED", playbackSpeed);
            // Other receivers get the new speed under KEY_VIDEO_SPEED with event -112; the picked
            // button then turns blue and every other child turns white.
            notifyReceiverEvent(-112, bundle);
            ((TextView) view).setTextColor(view.getResources().getColor(AppResources.ColorRes.color_228AFF));
            for (int i = 0; i < speedContainer.getChildCount(); i++) {
                TextView textView = (TextView) speedContainer.getChildAt(i);
                if (textView != view) {
                    textView.setTextColor(Color.WHITE);
                }
            }
        };
        for (int i = 0; i < speedContainer.getChildCount(); i++) {
            TextView speedButton = (TextView) speedContainer.getChildAt(i);
            speedButton.setOnClickListener(listener);
        }
    }

    private void refreshBottomMargin() {
        // With the top bar enabled, the thin bar is removed and the bottom bar sits 8 dp above the
        // edge. Otherwise the margin is 0 dp.
        if (topEnabled) {
            bottomSeekBar.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams();
            layoutParams.bottomMargin = ScreenAdapter.dpToPx(8.0F);
        } else {
            // The thin bar follows the seek bar, which setBottomVisible makes INVISIBLE for live
            // sources, so it stays hidden for those.
            bottomSeekBar.setVisibility(seekBar.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams();
            layoutParams.bottomMargin = ScreenAdapter.dpToPx(0.0F);
        }
    }

    private void setBottomVisible(boolean isLive) {
        // INVISIBLE hides the seek bar, time labels and speed button for live sources but keeps
        // their layout space.
        int visibility = isLive ? View.INVISIBLE : View.VISIBLE;
        seekBar.setVisibility(visibility);
        currentTimeView.setVisibility(visibility);
        totalTimeView.setVisibility(visibility);
        speedButton.setVisibility(visibility);
        // The thin bar shows only for a non-live source while the top bar is disabled.
        bottomSeekBar.setVisibility(isLive || topEnabled ? View.GONE : View.VISIBLE);
    }
}
