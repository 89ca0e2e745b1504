/*
 * Drives paged loading for an XLRecyclerView and its XLBaseAdapter: it enqueues an ApiCall bound
 * to a lifecycle owner, wraps the caller's callback so each success advances the page counter, and
 * routes list results and failures into the adapter and the list's loading, empty and error
 * states. The refreshing flag set by setRefreshing decides whether results replace or append,
 * whether a failure becomes a full error page or a short tip, and whether a success is written to
 * the cache. setRefreshing(true) also resets the page to 1. loadFromCache reads a stored value on
 * an XLTask and feeds it through setListData, but only while the adapter is empty.
 */
package net.fenrezo.android.extension.recycler;

import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import java.util.List;

import app.util.CommonUtils;
import i.a.a.b.storage.StorageHelper;
import net.fenrezo.android.common.tools.ActivityUtil;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.concurrent.XLTask;
import net.fenrezo.android.core.file.FileType;
import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.callback.DataCallback;

public class DataLoadHelper {
    /**
     * Used as the title when showErrorPage gets none, and as the toast text when a failure happens
     * while items are already shown.
     */
    private static final String loadFailedMessage = "数据加载失败";
    private XLBaseAdapter adapter;
    private XLRecyclerView recyclerView;
    /**
     * One-based page number: wrapCallback captures it when the callback is built and, on success,
     * stores the captured value plus one.
     */
    private int page = 1;
    /**
     * The default only hides the list's indicator. It runs from finishLoading in refresh mode,
     * from showErrorPage and from replaceData, and setRefreshCallback can replace it.
     */
    private ResetAction refreshCallback = new ResetAction() {
        @Override
        public void reset() {
            if (recyclerView != null) {
                recyclerView.hideIndicator();
            }
        }
    };
    private boolean refreshing;
    /**
     * Holds the handle from the latest enqueueWithLifecycle call. It stays set after that call
     * completes, so isRequesting depends on isStreaming.
     */
    private ApiCall request;
    private LifecycleOwner lifecycleOwner;
    /**
     * When non-empty, refresh-mode successes are stored under this key, and loadFromCache reads
     * from it.
     */
    private String cacheKey;

    /**
     * Takes the lifecycle owner from the activity that ActivityUtil resolves from the list's
     * context.
     */
    @Deprecated
    public DataLoadHelper(XLRecyclerView recyclerView, XLBaseAdapter adapter) {
        this(recyclerView, adapter, ActivityUtil.getActivity(recyclerView.getContext()));
    }

    public DataLoadHelper(XLRecyclerView recyclerView, XLBaseAdapter adapter, LifecycleOwner lifecycleOwner) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.lifecycleOwner = lifecycleOwner;
        // 默认是刷新样式
        setRefreshing(true);
    }

    /**
     * Counts as active whenever a handle exists and that handle reports that it is not streaming.
     */
    private boolean isRequesting() {
        return request != null && !request.isStreaming();
    }

    /**
     * Loading always ends first. With an empty message and items already shown, the failure is
     * dropped so the current content stays visible.
     */
    public void showError(String title, String errorMessage) {
        finishLoading();
        if (CollectionUtil2.isEmptyString(errorMessage) && adapter.dataSize() > 0) {
            return;
        }
        handleFailure(title, errorMessage);
    }

    /**
     * The loading state appears only for an empty list with no pull refresh running, so a user's
     * pull keeps its own indicator.
     */
    public void checkEmptyState() {
        if (!recyclerView.isRefreshing() && adapter.dataSize() <= 0) {
            recyclerView.showLoadingState();
        }
    }

    public void showErrorPage(String title, String errorMessage) {
        title = TextUtils.isEmpty(title) ? loadFailedMessage : title;
        refreshCallback.reset();
        adapter.clear();
        recyclerView.showLoadError(title, errorMessage);
    }

    public void handleFailure(String title, String errorMessage) {
        if (refreshing) {
            showErrorPage(title, errorMessage);
        } else {
            showErrorTip(title, errorMessage);
        }
    }

    public void loadRequest(ApiCall request, DataCallback callback) {
        startRequest(request, callback, true);
    }

    /**
     * With ignoreOld false, a new request is dropped while another is active. With true, the old
     * one is cancelled and the new one is enqueued.
     */
    public void startRequest(ApiCall request, DataCallback callback, boolean ignoreOld) {
        if (isRequesting()) {
            if (!ignoreOld) {
                return;
            }
            this.request.cancel();
        }
        checkEmptyState();
        this.request = request.enqueueWithLifecycle(lifecycleOwner, wrapCallback(callback));
    }

    /**
     * Hook for an empty first page that subclasses can override.
     */
    protected void handleEmpty() {
        recyclerView.showEmptyState();
    }

    public void cancelRequest() {
        if (isRequesting()) {
            request.cancel();
        }
    }

    /**
     * Capturing page here ties the next page to the page this request was built for. For example,
     * a request built at page 3 sets page to 4 on success, even if page changed in between.
     */
    public DataCallback wrapCallback(DataCallback callback) {
        final int currentPage = page;
        return new DataCallback() {
            @Override
            public void onSuccess(Object data) {
                // The caller's callback runs before the increment, so getPage inside it still
                // returns the requested page.
                callback.onSuccess(data);
                page = currentPage + 1;
                // Refreshing is read at success time, so only refresh-mode results, which start at
                // page 1, are cached.
                if (hasCacheKey() && refreshing) {
                    StorageHelper.putObjectAsync(FileType.Cache, cacheKey, data);
                }
            }

            @Override
            public void onError(String title, String errorMessage) {
                callback.onError(title, errorMessage);
            }
        };
    }

    public boolean hasCacheKey() {
        return !TextUtils.isEmpty(cacheKey);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    // replaceData
    public <T> void refreshData(List<T> data) {
        replaceData(data, true);
    }

    /**
     * With items on screen a toast appears and the list is kept. Otherwise the error is shown
     * inside the list.
     */
    public void showErrorTip(String title, String errorMessage) {
        recyclerView.resetScrollState();
        if (adapter.dataSize() > 0) {
            ToastUtils.show(title, loadFailedMessage);
        } else {
            recyclerView.showLoadError(title, errorMessage);
        }
    }

    public void finishLoading() {
        if (refreshing) {
            refreshCallback.reset();
        } else {
            recyclerView.resetScrollState();
        }
    }

    /**
     * The adapter is cleared before anything else. An empty list shows the empty state only when
     * checkEmpty is true. Refresh is re-enabled only when items were added.
     */
    public <T> void replaceData(List<T> data, boolean checkEmpty) {
        adapter.clear();
        recyclerView.showDataState();
        refreshCallback.reset();
        recyclerView.resetScrollState();
        if (checkEmpty && CollectionUtil2.isEmpty(data)) {
            handleEmpty();
            return;
        }
        if (!CollectionUtil2.isEmpty(data)) {
            adapter.addAll(data);
            recyclerView.setRefreshEnabled(true);
        }
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            page = 1;
        }
        this.refreshing = refreshing;
    }

    public void setRefreshCallback(ResetAction refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    public <T> void appendData(List<T> data) {
        addData(data, true);
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    /**
     * An empty page with checkEmpty tells the list there are no more pages. Nothing is cleared
     * either way.
     */
    public <T> void addData(List<T> data, boolean checkEmpty) {
        recyclerView.resetScrollState();
        if (checkEmpty && CollectionUtil2.isEmpty(data)) {
            recyclerView.finishRefreshNoMore();
            return;
        }
        if (!CollectionUtil2.isEmpty(data)) {
            adapter.addAll(data);
        }
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    /**
     * Refresh mode replaces the list and load-more mode appends, in both cases with the empty
     * check on.
     */
    public <T> void setListData(List<T> data) {
        if (refreshing) {
            refreshData(data);
        } else {
            appendData(data);
        }
    }

    public interface ResetAction {
        void reset();
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /**
     * Returns at once without a key, or when the adapter already has data, so cached content never
     * overwrites loaded items.
     */
    public <E> void loadFromCache(final DataConverter<E> converter) {
        if (!hasCacheKey()) {
            return;
        }
        if (adapter.dataSize() > 0) {
            return;
        }
        try {
            (new XLTask<Object>() {
                @Override
                protected Object doInBackground() {
                    // The class passed to storage is the component type of the type resolved from
                    // the converter's class. A stored value of any other class yields null, and
                    // nothing is shown.
                    Class arrayClazz = CommonUtils.resolveGenericType(converter.getClass()).getComponentType();
                    Object result = StorageHelper.getObjectValue(FileType.Cache, cacheKey, arrayClazz);
                    if (!arrayClazz.isInstance(result))
                        return null;
                    return result;
                }

                @Override
                protected void onSuccess(Object result) {
                    if (result == null)
                        return;
                    List list = converter.convert((E) result);
                    if (CollectionUtil2.isEmpty(list)) {
                        return;
                    }
                    // Goes through setListData, so in refresh mode the cached list replaces the
                    // (empty) content.
                    setListData(list);
                }
            }).executeDefault();
        } catch (Throwable e) {
            // Exceptions thrown while starting the task are printed and swallowed, and the list is
            // left unchanged.
            e.printStackTrace();
        }
    }

    public interface DataConverter<T> {
        List convert(T data);
    }
}
