/*
 * Builds the Intent that opens a web page activity. Chained setters collect the display and
 * behavior options, and putLandscapeExtra writes each one into the Intent as an extra under a
 * "PARAM_..." key. The three constructors take whichever host (Activity, Context or Fragment) the
 * base builder works from. Each constructor seeds both colors from the static defaultBackground,
 * so that field must be set before a builder is created. Options the caller never sets stay false,
 * or null for url and args.
 */
package net.fenrezo.android.common.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.ColorInt;
import androidx.fragment.app.Fragment;

import app.ui.base.ActivityIntentBuilder;

import java.util.HashMap;

public class CommonWebViewBuilder extends ActivityIntentBuilder {

    /**
     * Shared by every instance and read only in the constructors, so changing it later leaves
     * existing builders with the old color.
     */
    public static int defaultBackground;

    @ColorInt
    private int background;
    @ColorInt
    private int titleBackground;
    private boolean hide;
    private String url;
    private boolean openCache;
    private boolean limitShare;
    private boolean leftButtonClose;
    private boolean showCloseButton;
    private boolean enablePullRefresh;

    private HashMap<String, String> args;

    public CommonWebViewBuilder(Activity activity) {
        super(activity);
        titleBackground = defaultBackground;
        background = defaultBackground;
    }

    public CommonWebViewBuilder(Context context) {
        super(context);
        titleBackground = defaultBackground;
        background = defaultBackground;
    }

    public CommonWebViewBuilder(Fragment fragment) {
        super(fragment);
        titleBackground = defaultBackground;
        background = defaultBackground;
    }

    @Override
    protected Class<? extends Activity> defaultActivityClass() {
        // Returned to the base builder as the activity class the Intent targets by default.
        return CommonWebViewActivity.class;
    }

    public CommonWebViewBuilder setHide(boolean hide) {
        this.hide = hide;
        return this;
    }

    /**
     * Sets only the title bar color; setBackground sets the other color.
     */
    public CommonWebViewBuilder setTitleBackground(@ColorInt int titleBackground) {
        this.titleBackground = titleBackground;
        return this;
    }

    public CommonWebViewBuilder setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
        return this;
    }

    public CommonWebViewBuilder setLeftButtonClose(boolean close) {
        this.leftButtonClose = close;
        return this;
    }

    public CommonWebViewBuilder setOpenCache(boolean openCache) {
        this.openCache = openCache;
        return this;
    }

    public CommonWebViewBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public CommonWebViewBuilder setBackground(@ColorInt int background) {
        this.background = background;
        return this;
    }

    public CommonWebViewBuilder setLimitShare(boolean limitShare) {
        this.limitShare = limitShare;
        return this;
    }

    /**
     * The map is kept as given, not copied; if it is never set, the "PARAM_ARGS" extra is written
     * as null.
     */
    public CommonWebViewBuilder setArgs(HashMap<String, String> args) {
        this.args = args;
        return this;
    }

    public CommonWebViewBuilder setEnablePullRefresh(boolean enablePullRefresh) {
        this.enablePullRefresh = enablePullRefresh;
        return this;
    }

    @Override
    protected void putLandscapeExtra(@NonNull Intent intent) {
        // The receiving activity must read these same keys. Every field is written even when
        // unset, so the receiver sees false, null or the constructor colors rather than a missing
        // extra.
        intent.putExtra("PARAM_URL", url);
        intent.putExtra("PARAM_HIDE", hide);
        intent.putExtra("PARAM_ARGS", args);
        intent.putExtra("PARAM_BACKGROUND", background);
        intent.putExtra("PARAM_IS_LEFT_BTN_CLOSE", leftButtonClose);
        intent.putExtra("PARAM_IS_OPEN_CACHE", openCache);
        intent.putExtra("PARAM_TITLE_BACKGROUND", titleBackground);
        intent.putExtra("PARAM_IS_SHOW_CLOSE_BTN", showCloseButton);
        intent.putExtra("PARAM_ENABLE_PULL_REFRESH", enablePullRefresh);
        intent.putExtra("PARAM_IS_LIMIT_SHARE", limitShare);
    }

}
