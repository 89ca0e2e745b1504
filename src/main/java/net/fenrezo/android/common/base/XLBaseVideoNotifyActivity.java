/*
 * Adds notification routing to the video base activity by building NotifyExtras from this activity
 * during bindViews. Subclasses that override bindViews must call super before using the router
 * getters, which all read from it.
 */
package net.fenrezo.android.common.base;

import net.fenrezo.android.common.router.NotifyExtras;

/**
 * 含有视频播放功能 和 Router 路由的基类
 */
public abstract class XLBaseVideoNotifyActivity extends XLBaseVideoActivity {

    protected boolean routerFlag;
    protected NotifyExtras router;

    @Override
    protected void bindViews() {
        router = new NotifyExtras(this);
        // routerFlag shows whether this launch carried routing extras.
        routerFlag = router.hasExtras;
    }

    protected String getRouteUrl() {
        return router.getNotifyId();
    }

    protected <T> T getRouterObject(String key, Class<T> type) {
        return router.getTypedExtra(key, type);
    }

    protected String getRouterString(String key) {
        return router.getExtra(key);
    }
}
