/*
 * Fetches a detail URL from ResourceService.api.getBjUrl and opens it in JiaoAnWebViewActivity,
 * from either a fragment or an activity. Each overload shows a loading message and passes the
 * given LifecycleOwner to enqueueWithLifecycle. On either outcome it dismisses the loading message
 * first. Success starts the web activity for a result with REQUEST_CODE_WEB, and failure shows the
 * error code as a toast.
 */
package net.fenrezo.android.media.webview.launcher;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import app.nornetra.ResourceService;

import net.fenrezo.android.common.base.BaseFragment;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.android.media.webview.JiaoAnWebViewActivity;
import net.fenrezo.android.media.webview.model.RE_DetailUrl;

public class WebViewLauncher {
    /**
     * Both overloads pass this to JiaoAnWebViewActivity.start, so the caller's result handler
     * matches on this value to recognise the return from the web page.
     */
    public static final int REQUEST_CODE_WEB = 2652;

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    public static final int SUB_TYPE_ONE = 1;
    public static final int SUB_TYPE_TWO = 2;

    /**
     * The fragment must be a BaseFragment, because the loading and dismiss calls cast it; any
     * other Fragment fails with a ClassCastException at the first line. The index goes to the
     * request as an int and to the activity as its decimal string, e.g. 3 becomes "3".
     */
    public static void loadAndOpen(final int type, LifecycleOwner observer, final Fragment fragment, final int index, final String id) {
        ((BaseFragment) fragment).showLoadingMessage("加载中...");
        ResourceService.api
                .getBjUrl(type, id, index)
                .enqueueWithLifecycle(observer, new DataCallback<RE_DetailUrl>() {

                    @Override
                    public void onSuccess(RE_DetailUrl result) {
                        ((BaseFragment) fragment).dismissLoading();
                        JiaoAnWebViewActivity.start(fragment, result.wrapper, id, String.valueOf(index), REQUEST_CODE_WEB);
                    }

                    @Override
                    public void onError(String errorMessage, String errorCode) {
                        ((BaseFragment) fragment).dismissLoading();
                        ToastUtils.show(errorCode);
                    }
                });

    }


    /**
     * Same flow as the fragment overload, using the activity's own loading methods and starting
     * the web activity from it.
     */
    public static void loadAndOpen(final int type, LifecycleOwner observer, final XLBaseActivity activity, final int index, final String id) {
        activity.showLoadingMessage("加载中...");
        ResourceService.api
                .getBjUrl(type, id, index)
                .enqueueWithLifecycle(observer, new DataCallback<RE_DetailUrl>() {

                    @Override
                    public void onSuccess(RE_DetailUrl result) {
                        activity.dismissLoading();
                        JiaoAnWebViewActivity.start(activity, result.wrapper, id, String.valueOf(index), REQUEST_CODE_WEB);
                    }

                    @Override
                    public void onError(String errorMessage, String errorCode) {
                        activity.dismissLoading();
                        ToastUtils.show(errorCode);
                    }
                });
    }
}
