/*
 * A debounced search listener that owns a result list inside a SearchContentView and loads pages
 * through a DataLoadHelper. onAttached builds the list once. New queries and reloads load a fresh
 * first page, load-more fetches further pages, and clearing the query hides and empties the list.
 * Subclasses do the actual loading in bindResults.
 */
package net.fenrezo.android.extension.search;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import net.fenrezo.android.extension.recycler.DataLoadHelper;
import net.fenrezo.android.extension.recycler.XLBaseAdapter;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.extension.recycler.placeholder.PlaceholderView;

import app.kit.android.extension.R;

public abstract class SearchResultController<D> extends SearchListener.BaseSearchListener implements OnLoadMoreListener, PlaceholderView.OnReloadListener {

    @NonNull
    private final XLBaseAdapter<D, ? extends BaseViewHolder> adapter;

    protected XLRecyclerView resultView;
    private DataLoadHelper resultHelper;

    /**
     * Records that load-more was requested, so enableResults works whether it is called before or
     * after onAttached.
     */
    private boolean showPending = false;

    public SearchResultController(@NonNull XLBaseAdapter<D, ? extends BaseViewHolder> adapter, @Nullable LifecycleOwner lifecycle) {
        super(lifecycle);
        this.adapter = adapter;
    }


    @Override
    public void onAttached(@NonNull SearchContentView contentView) {
        // Repeat attachments are ignored, so the result layout is inflated only once.
        if (resultView != null) {
            return;
        }

        View.inflate(contentView.getContext(), R.layout.ext_search_result_xlrecycle, contentView);
        resultView = contentView.findViewById(R.id.xlrv_search_result);
        resultView.setEnableOverScrollDragAct(false);
        resultView.setErrorReloadListener(this);
        resultView.setAdapter(adapter);

        if (showPending) {
            enableResults();
        }

        // Until this runs, loadResults returns without loading, so queries that arrive before
        // attachment are dropped.
        resultHelper = createResultHelper(resultView, adapter, lifecycle);
    }

    @Override
    public void onReload() {
        // A reload after an error repeats the last stored query as a fresh first page.
        loadResults(query, true);
    }

    public SearchResultController<D> enableResults() {
        showPending = true;

        if (this.resultView != null) {
            this.resultView.setOnLoadMoreListener(this);
        }
        return this;
    }

    private void loadResults(@NonNull String search, boolean isRefresh) {
        if (resultHelper == null) {
            return;
        }

        resultView.setVisibility(View.VISIBLE);

        // true for a new query or reload and false for a next page from load-more; the helper
        // receives the mode before bindResults fills it.
        resultHelper.setRefreshing(isRefresh);
        bindResults(search, resultHelper);
    }

    protected abstract void bindResults(@NonNull String search, @NonNull DataLoadHelper loadHelper);

    @NonNull
    protected DataLoadHelper createResultHelper(@NonNull XLRecyclerView recyclerView, @NonNull XLBaseAdapter<D, ? extends BaseViewHolder> adapter, @Nullable LifecycleOwner lifecycle) {
        return new DataLoadHelper(recyclerView, adapter, lifecycle);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Continues the last stored query rather than a parameter, so it pages whatever was
        // searched most recently.
        loadResults(query, false);
    }


    @Override
    protected void onQueryCleared() {
        // Before attachment there is nothing to clear; afterwards the list is hidden, any running
        // request is cancelled and the data is emptied.
        if (resultHelper != null) {
            resultView.setVisibility(View.GONE);
            resultHelper.cancelRequest();
            resultHelper.replaceData(null, false);
        }
    }

    @Override
    protected void onQuery(@NonNull final String search) {
        loadResults(search, true);
    }

}
