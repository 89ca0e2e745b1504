/*
 * Overlays an error or network message with a retry button, and publishes whether it is shown
 * under the group value error_show. Error events show it, and so do KEY_IDLE_WITH_TXT values, with
 * text only and no button. handleNetworkState also shows it for a negative network state and for
 * other states above 1, and hides it for state 1. errorType records which case filled the cover so
 * the button knows what to request. savedPosition, taken from player event -99019, rides along
 * with every retry or pause request.
 */
package net.fenrezo.android.media.play2.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;

import app.api.AppResources;
import app.prefs.AppPrefs;
import net.fenrezo.android.media.play2.util.PlayerUtils;

public class ErrorCover extends BaseCover implements View.OnClickListener {

    public ErrorCover(Context context) {
        super(context);
    }

    private TextView errorText;
    private TextView retryButton;
    /**
     * Kept equal to the cover's visibility; only setErrorVisible writes it.
     */
    private boolean errorShown;

    /**
     * Last int_arg1 from -99019, reset to 0 on -99001.
     */
    private int savedPosition;
    /**
     * errorType picks the retry action: UNKNOWN and FAILED hide the cover and pass savedPosition
     * to requestRetry(bundle), MOBILE also clears lessonGuideShown and uses requestPause(bundle),
     * NORMAL does nothing.
     */
    private final int STATE_UNKNOWN = -1;
    private final int STATE_NORMAL = 0;
    private final int STATE_MOBILE = 1;
    private final int STATE_FAILED = 2;

    /**
     * Set back to NORMAL on every hide, so a stale type cannot drive a later retry click.
     */
    private int errorType = STATE_NORMAL;

    @Override
    public void onReceiverUnBind() {
        super.onReceiverUnBind();
        getGroupValue().unregisterOnGroupValueUpdateListener(idleListener);
    }

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
        errorText = (TextView) findViewById(AppResources.IdRes.tv_error_info);
        retryButton = (TextView) findViewById(AppResources.IdRes.tv_retry);
        retryButton.setOnClickListener(this);
        getGroupValue().registerOnGroupValueUpdateListener(idleListener);
    }

    @Override
    public int getCoverLevel() {
        // The highest layer value among these covers, so the error sits above loading, complete
        // and controller covers.
        return levelHigh(0);
    }

    private final IReceiverGroup.OnGroupValueUpdateListener idleListener = new IReceiverGroup.OnGroupValueUpdateListener() {
        @Override
        public String[] filterKeys() {
            return new String[]{"KEY_IDLE_WITH_TXT"};
        }

        @Override
        public void onValueUpdate(String key, Object value) {
            switch (key) {
                case "KEY_IDLE_WITH_TXT":
                    // showError hides the retry button, so this message offers no action and
                    // errorType is left as it was.
                    showError((String) value);
                    break;
            }
        }
    };

    @Override
    protected void onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow();

        {
            // 获得网络状态，之后根据收到的网络事件再进行处理
            int networkState = getNetworkState();
            handleNetworkState(networkState);
        }
    }

    @Override
    public View onCreateCoverView(Context context) {
        return View.inflate(context, AppResources.LayoutIds.layout_error_cover, null);
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
        // 先恢复为默认错误类型
        errorType = STATE_UNKNOWN;

        // An error already on screen keeps its text, but errorType was still reset to UNKNOWN, so
        // retry takes the requestRetry(bundle) path.
        if (errorShown) {
            return;
        }

        String errorText ="出错了!";
        // The live-or-not test reads the current data_source group value, not anything in the
        // error bundle.
        com.kk.taurus.playerbase.entity.DataSource dataSource = (com.kk.taurus.playerbase.entity.DataSource) getGroupValue().get("data_source");

        if (PlayerUtils.isM3u8Source(dataSource)) {
            setErrorText("直播通道异常");
        } else {
            setErrorText(errorText);
        }
        setRetryText("重试");
        // Made visible explicitly because showError may have hidden it.
        retryButton.setVisibility(View.VISIBLE);
        setErrorVisible(true);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case -99019:
                // 记录位置，重试时使用
                savedPosition = bundle.getInt("int_arg1");
                break;

            case -99001:
                savedPosition = 0;
                // Rechecks the network for the new source after clearing the saved position.
                handleNetworkState(getNetworkState());
                break;
        }
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onProducerData(String key, Object value) {
        super.onProducerData(key, value);

        if ("network_state".equals(key)) {
            int state = (int) value;
            // With an error shown, state 1 passes savedPosition to requestRetry(bundle) before
            // handleNetworkState hides the cover.
            if (state == 1 && errorShown) {
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_data", savedPosition);
                requestRetry(bundle);
            }

            // Every state is passed on: a negative one shows the no-network message, 1 hides the
            // cover, and others may show the mobile warning.
            handleNetworkState(state);
        }
    }

    private void onRetryClick() {
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("int_data", savedPosition);
        switch (errorType) {
            case STATE_UNKNOWN:
            case STATE_FAILED:
                setErrorVisible(false);
                requestRetry(bundle);
                break;

            case STATE_MOBILE:
                // With lessonGuideShown false, handleNetworkState returns early for states above 1,
                // so the mobile warning does not come back.
                AppPrefs.lessonGuideShown = false;
                setErrorVisible(false);
                requestPause(bundle);
                break;
        }
    }

    private int getNetworkState() {
        try {
            // Any Throwable falls back to -1, which handleNetworkState treats like a negative
            // state and shows the no-network message for.
            return com.kk.taurus.playerbase.utils.NetworkUtils.getNetworkState(getContext());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return STATE_UNKNOWN;
    }

    void showError(String message) {
        setErrorText(message);
        retryButton.setVisibility(View.GONE);
        setErrorVisible(true);
    }

    private void handleNetworkState(int state) {
        // network_resource false, with true as the default, turns off every network check and
        // leaves the cover as it is.
        final boolean networkResourceEnabled = getGroupValue().getBoolean("network_resource", true);
        if (!networkResourceEnabled) {
            return;
        }
        if (state < 0) {
            // 网络不可用
            errorType = STATE_FAILED;
            setErrorText("无法连接网络");
            setRetryText("重试");
            retryButton.setVisibility(View.VISIBLE);
            setErrorVisible(true);
        } else if (state == 1) {
            if (errorShown) {
                setErrorVisible(false);
            }
        } else {
            // While lessonGuideShown is false, a state above 1 leaves the cover and errorType
            // untouched.
            if (!AppPrefs.lessonGuideShown) {
                return;
            }
            errorType = STATE_MOBILE;
            setErrorText("你正在使用移动网络，请注意流量消耗");
            setRetryText("继续");
            retryButton.setVisibility(View.VISIBLE);
            setErrorVisible(true);
        }
    }

    // 设置错误文本
    private void setErrorText(String msg) {
        errorText.setText(msg);
    }

    private void setRetryText(String text) {
        retryButton.setText(text);
    }

    private void setErrorVisible(boolean show) {
        // Hiding resets errorType to NORMAL; showing tells other receivers with -111 and no
        // bundle. error_show is written either way.
        errorShown = show;
        setCoverVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            errorType = STATE_NORMAL;
        } else {
            notifyReceiverEvent(-111, null);
        }

        getGroupValue().putBoolean("error_show", show);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.tv_retry) {
            onRetryClick();
        }
    }
}
