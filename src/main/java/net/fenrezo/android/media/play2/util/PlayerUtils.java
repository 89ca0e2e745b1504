package net.fenrezo.android.media.play2.util;

import android.content.Context;
import android.text.TextUtils;

import com.kk.taurus.exoplayer.ExoMediaPlayer;
import com.kk.taurus.playerbase.receiver.GroupValue;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;

import app.util.AppContext;
import net.fenrezo.android.media.play2.cover.CompleteCover;
import net.fenrezo.android.media.play2.cover.ControllerCover;
import net.fenrezo.android.media.play2.cover.ErrorCover;
import net.fenrezo.android.media.play2.cover.LoadingCover;

public class PlayerUtils {

    public static final String ACTION_ON_LONG_PRESS = "ACTION_ON_LONG_PRESS";

    public static void initExoPlayer() {
        ExoMediaPlayer.init(AppContext.getApplication());
    }

    /**
     * Prefers getUri() over getData() when getUri() is non-null. Only the m3u8 test is lower-cased,
     * so "A.M3U8" matches. The dot test scans the whole string, so "live/abc" counts as a stream
     * and "a.mp4" does not.
     */
    public static boolean isM3u8Source(com.kk.taurus.playerbase.entity.DataSource dataSource) {
        if (dataSource == null) {
            return false;
        }
        String url;
        if (dataSource.getUri() != null) {
            url = dataSource.getUri().toString();
        } else {
            url = dataSource.getData();
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // a url without any extension is treated as a stream as well
        return url.toLowerCase().contains(".m3u8") || !url.contains(".");
    }

    public static boolean isEmptySource(com.kk.taurus.playerbase.entity.DataSource dataSource) {
        if (dataSource == null) {
            return true;
        }

        // Empty only when getData() is empty and getUri() is null; either one alone makes the
        // source non-empty.
        return !(!TextUtils.isEmpty(dataSource.getData()) || dataSource.getUri() != null);
    }

    public static ReceiverGroup createDefaultCoverGroup(Context context) {
        return createCoverGroup(context, null);
    }

    /**
     * Registers the four covers under fixed string keys in this order; a null listener is passed
     * through as is.
     */
    public static ReceiverGroup createCoverGroup(Context context, GroupValue onCloseClickListener) {
        ReceiverGroup coverGroup = new ReceiverGroup(onCloseClickListener);
        coverGroup.addReceiver("loading_cover", new LoadingCover(context));
        coverGroup.addReceiver("controller_cover", new ControllerCover(context));
        coverGroup.addReceiver("complete_cover", new CompleteCover(context));
        coverGroup.addReceiver("error_cover", new ErrorCover(context));
        return coverGroup;
    }

}
