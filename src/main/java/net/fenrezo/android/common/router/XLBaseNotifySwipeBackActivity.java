/*
 * Gives swipe-back activities the same access to notification parameters. bindViews first runs the
 * base class's binding, then reads the intent into NotifyExtras and stores whether it held any
 * parameters. notifyExtras has package access, so subclasses in other packages can reach it only
 * through the protected getters.
 */
package net.fenrezo.android.common.router;

import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;

public class XLBaseNotifySwipeBackActivity extends XLBaseSwipeBackActivity {

    NotifyExtras notifyExtras;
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

    @Override
    protected void bindViews() {
        super.bindViews();
        notifyExtras = new NotifyExtras(this);
        hasNotifyExtras = notifyExtras.hasExtras;
    }
}
