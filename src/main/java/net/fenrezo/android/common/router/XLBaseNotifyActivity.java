/*
 * When bindViews runs, builds a NotifyExtras from this activity's intent, and gives subclasses
 * typed accessors over it. Each accessor dereferences notifyExtras, so calling one before
 * bindViews throws NullPointerException.
 */
package net.fenrezo.android.common.router;

import androidx.annotation.CallSuper;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.FileSizes;

/**
 * 在 bindViews 中解析 intent 携带的通知参数
 */
public abstract class XLBaseNotifyActivity extends XLBaseActivity {
    protected NotifyExtras notifyExtras;
    protected boolean hasNotifyExtras;

    protected String getNotifyId() {
        return notifyExtras.getNotifyId();
    }

    protected <T> T getTypedExtra(String key, Class<T> type) {
        return notifyExtras.getTypedExtra(key, type);
    }

    protected String getExtraString(String key) {
        return notifyExtras.getExtra(key);
    }

    protected int getExtraInt(String key) {
        // Passes the raw string, which per NotifyExtras.getExtra may be "" or null, to
        // FileSizes.parseInt.
        return FileSizes.parseInt(getExtraString(key));
    }

    @CallSuper
    @Override
    protected void bindViews() {
        // @CallSuper lets lint flag an override that skips this call, since skipping it would
        // leave notifyExtras null.
        notifyExtras = new NotifyExtras(this);
        hasNotifyExtras = notifyExtras.hasExtras;
    }
}
