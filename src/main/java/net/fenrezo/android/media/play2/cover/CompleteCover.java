/*
 * Shows an end-of-playback overlay and mirrors whether it is shown into the group value
 * complete_show. Player event -99016 shows it, and -99015 or -99001 hide it. Every show or hide
 * from an event or a tap goes through setCompleteShown, which sets the cover visibility and the
 * flag together. The group value listener ties the back icon's visibility to
 * controller_top_enable. On each data_source update it also switches between the complete icon and
 * the live icon.
 */
package net.fenrezo.android.media.play2.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;

import app.api.AppResources;
import net.fenrezo.android.media.play2.util.PlayerUtils;

public class CompleteCover extends BaseCover {

    public CompleteCover(Context context) {
        super(context);
    }

    /**
     * Found in onReceiverBind(); they are null before it, and the listeners and updateIcons that
     * write to them rely on bind having run.
     */
    private ImageView backIcon;
    private ImageView completeIcon;
    private TextView liveIcon;

    /**
     * Pairs with onReceiverBind(): dataListener goes to
     * getGroupValue().registerOnGroupValueUpdateListener there and to
     * getGroupValue().unregisterOnGroupValueUpdateListener here, so the two calls must stay
     * matched.
     */
    @Override
    public void onReceiverUnBind() {
        super.onReceiverUnBind();
        getGroupValue().unregisterOnGroupValueUpdateListener(dataListener);
    }

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
        backIcon= (ImageView) findViewById(AppResources.IdRes.iv_videoCover_completeBack);
        // The back icon and the root share one click listener, which tells them apart by view id.
        backIcon.setOnClickListener(clickListener);
        completeIcon = (ImageView) findViewById(AppResources.IdRes.iv_videoCover_completeIcon);
        liveIcon = (TextView) findViewById(AppResources.IdRes.tv_videoCover_completeLiveIcon);
        findViewById(AppResources.IdRes.rl_completeCover_root).setOnClickListener(clickListener);
        // Registered last, after every view that onValueUpdate writes to has been found.
        getGroupValue().registerOnGroupValueUpdateListener(dataListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == AppResources.IdRes.rl_completeCover_root) {
                // A tap on the root does nothing for an m3u8 source; otherwise it calls
                // requestReplay(null) and hides the cover, which also writes complete_show as
                // false.
                boolean isLive= PlayerUtils.isM3u8Source((DataSource) getGroupValue().get("data_source"));
                if (isLive) {
                    return;
                }
                requestReplay(null);
                setCompleteShown(false);
            } else if (id == AppResources.IdRes.iv_videoCover_completeBack) {
                // -100 goes out with no bundle; ControllerCover's back icon sends the same code,
                // so both covers lead back the same way.
                notifyReceiverEvent(-100, null);
            }
        }
    };

    /**
     * 注册感兴趣的数据 key 集合.
     */
    private IReceiverGroup.OnGroupValueUpdateListener dataListener = new IReceiverGroup.OnGroupValueUpdateListener() {
        @Override
        public String[] filterKeys() {
            // Only these two keys reach onValueUpdate(key, data); any other key falls through the
            // switch without effect.
            return new String[]{
                    "controller_top_enable",
                    "data_source"
            };
        }

        @Override
        public void onValueUpdate(String key, Object data) {
            switch (key) {
                case "controller_top_enable":
                    // A disabled top bar removes the back icon with GONE rather than INVISIBLE, so
                    // it takes no layout space.
                    backIcon.setVisibility(((Boolean) data) ? View.VISIBLE : View.GONE);
                    break;
                case "data_source":
                    DataSource dataSource = (DataSource) data;
                    updateIcons(PlayerUtils.isM3u8Source(dataSource));
                    break;
            }
        }
    };

    @Override
    public View onCreateCoverView(Context context) {
        return View.inflate(context, AppResources.LayoutIds.layout_complete_cover, null);
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            // Both branches write complete_show through setCompleteShown. A true value makes
            // ControllerCover hide its controls and stop reacting to gestures.
            case -99016:
                setCompleteShown(true);
                break;
            case -99015:
            case -99001:
                setCompleteShown(false);
                break;
        }
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public int getCoverLevel() {
        // The layer value BaseCover orders covers by; the other covers use levelLow(1) for
        // loading, levelMedium(1) for the controller and levelHigh(0) for errors.
        return levelLow(20);
    }

    @Override
    protected void onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow();

        // 复用 Complete 的显示状态，每次添加到容器之后判断一下是否该显示
        if (getGroupValue().getBoolean("complete_show")) {
            setCompleteShown(true);
        }
    }

    @Override
    protected void onCoverDetachedToWindow() {
        super.onCoverDetachedToWindow();

        // Hides on removal without resetting complete_show, so onCoverAttachedToWindow() can show
        // the cover again after it is re-added.
        setCoverVisibility(View.GONE);
    }

    // 更新 Complete Cover 的 Icon
    private void updateIcons(boolean isLive) {
        // Exactly one of the two icons is visible after each call.
        if (isLive) {
            completeIcon.setVisibility(View.GONE);
            liveIcon.setVisibility(View.VISIBLE);
        } else {
            completeIcon.setVisibility(View.VISIBLE);
            liveIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The single path for showing or hiding through events and taps, so visibility and
     * complete_show agree. onCoverDetachedToWindow is the exception: it hides without writing the
     * flag.
     */
    private void setCompleteShown(boolean show) {
        setCoverVisibility(show ? View.VISIBLE : View.GONE);

        // ControllerCover 监听此状态；重新添加时 onCoverAttachedToWindow() 据此决定是否显示
        getGroupValue().putBoolean("complete_show", show);
    }

}
