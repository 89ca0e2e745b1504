/*
 * Base picker page that shows local media as a four-column grid grouped into buckets, and reports
 * selections to the host activity through SelectionListener. On attach it takes the host as both
 * activity and listener. bindListeners finds the views and calls setupAdapter, and initViews runs
 * BucketLoader on a background task, then builds the bucket popup and shows the first bucket. That
 * bucket's items are flagged selected by matching paths against the activity's selection before
 * the adapter receives them. Subclasses override the click callbacks, setupAdapter and
 * setDefaultBucketType to change what is loaded and how taps behave.
 */
package app.resource.select.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.DrawableRes;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import app.api.AppResources;
import app.nornetra.adapter.ResourceGridAdapter;
import app.nornetra.bucket.BucketLoader;
import app.media.bucket.BucketPopupHelper;
import app.media.resource.MediaResourceUtils;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.BaseFragment;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.AnchorPopup;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.widget.LoadingIndicatorView;
import net.fenrezo.android.common.widget.xrecyclerview.XRecyclerView;
import net.fenrezo.android.core.concurrent.XLTask;
import net.fenrezo.android.media.nornetra.model.ResourceBucket;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Base grid of local media grouped into buckets. Subclasses choose bucketType and bottomBarVisible
 * in setDefaultBucketType, which runs from onCreate() before views are bound.
 */
public class NorneTraFragment extends BaseFragment implements ResourceGridAdapter.OnItemActionListener, LoadingIndicatorView.ErrorRetryListener {

    /**
     * Event name handled by handleEvent; its data is inserted as an M_Resource at the top of the
     * list.
     */
    public static final String ACTION_INSERT = "ACTION_INSERT_RESOURCE";

    protected List<ResourceBucket> buckets;
    /**
     * Points at the first bucket's list only; picking another bucket in the popup changes the
     * adapter's items but not this field.
     */
    public List<M_Resource> resources;
    public ResourceGridAdapter resourceAdapter;

    protected View bottomBar;
    protected TextView bucketChooseView;
    protected TextView previewButton;
    protected AnchorPopup bucketPopup;
    protected XRecyclerView recyclerView;
    protected LoadingIndicatorView loadingView;
    protected FragmentActivity activity;

    /**
     * When true the adapter hides its capture cell; read once in setupAdapter.
     */
    protected boolean multiSelectEnabled;

    public String title = "";
    /**
     * Selections made on this page, separate from the activity's list returned by
     * listener.getSelectedResources().
     */
    protected ArrayList<M_Resource> selectedResources = new ArrayList<>();
    public SelectionListener listener;
    /**
     * BucketLoader queries images for 1 and videos for 2; other values yield no query.
     */
    protected int bucketType = 1;

    protected boolean bottomBarVisible = true;

    @DrawableRes
    public Integer photoIconRes = null;

    @DrawableRes
    public Integer videoIconRes = null;

    private void setupBucketTabs() {
        // The popup receives the buckets, bucketType and the tab height. Choosing a bucket swaps
        // the adapter items and the label without updating resources or re-marking selection.
        bucketPopup = BucketPopupHelper.showBucketPopup(
                bottomBar,
                getResources().getDimensionPixelSize(AppResources.DimenRes.norneTra_tabHeight),
                buckets,
                bucketType,
                new BucketPopupHelper.BucketSelectListener() {
                    @Override
                    public void onBucketSelected(ResourceBucket bucket) {
                        resourceAdapter.setItems(bucket.getResList());
                        bucketChooseView.setText(bucket.bucketName);
                    }
                });

        // Index 0 is the combined bucket that BucketLoader puts first, so the page opens on all
        // items. markSelectedResources runs before setItems so the adapter binds with the flags
        // already set.
        ResourceBucket firstBucket = CollectionUtil2.isEmpty(buckets) ? null : buckets.get(0);
        if (firstBucket != null) {
            resources = firstBucket.getResList();
            markSelectedResources();
            resourceAdapter.setItems(resources);
            bucketChooseView.setText(firstBucket.bucketName);
        }
    }

    private void loadBuckets() {
        loadingView.showLoading();
        // The MediaStore query runs in doInBackground; onSuccess builds the popup and ends the
        // loading state. The task is tied to the fragment's lifecycle.
        new XLTask<List<ResourceBucket>>() {
            @Override
            protected List<ResourceBucket> doInBackground() {
                return BucketLoader.getBuckets(activity, bucketType);
            }

            @Override
            protected void onSuccess(List<ResourceBucket> bucketList) {
                buckets = bucketList;
                setupBucketTabs();
                loadingView.showSuccess();
            }
        }.executeWithLifecycle(this);
    }

    @Override
    public void initViews() {
        loadBuckets();
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutIds.fragment_resource_select;
    }

    @Override
    protected void bindListeners() {
        bottomBar = findClickableView(AppResources.IdRes.rv_bottom_resource_select);
        bucketChooseView = (TextView) findClickableView(AppResources.IdRes.tv_bucket_choose);
        previewButton = (TextView) findClickableView(AppResources.IdRes.tv_preview);
        recyclerView = findView(AppResources.IdRes.rv_list_resource_select);
        loadingView = findView(AppResources.IdRes.load_more_view);
        loadingView.addHookViews(this, recyclerView);
        // Set before setupAdapter; the cloud subclass replaces it with a linear layout in its
        // override.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        ViewUtils.disableItemAnimator(recyclerView);
        ViewUtils.setBackgroundCompat(bucketChooseView, AppResources.DrawableRes.selector_transparent_gray);
        // bottomBarVisible is applied only here; setDefaultBucketType sets it from onCreate, while
        // setBottomBarVisible called after binding changes only the field.
        bottomBar.setVisibility(bottomBarVisible ? View.VISIBLE : View.GONE);
        recyclerView.setPullRefreshEnabled(false);
        setupAdapter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultBucketType();
    }

    protected void setDefaultBucketType() {
        bucketType = 1;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The popup opens only once buckets have loaded and the popup exists, so earlier taps do
        // nothing.
        if (id == AppResources.IdRes.tv_bucket_choose && bucketPopup != null && !CollectionUtil2.isEmpty(buckets)) {
            bucketPopup.showFullScreen();
        }
    }

    @Override
    public void onItemClick(ResourceGridAdapter.GridViewHolder holder, int pos, M_Resource item) {
    }

    protected void markSelectedResources() {
        // Enables preview from this page's own list first, then returns early when the activity
        // has nothing selected.
        previewButton.setEnabled(selectedResources.size() > 0);
        final ArrayList<M_Resource> selectedResourcesParam = listener.getSelectedResources();
        if (selectedResourcesParam.size() <= 0) {
            return;
        }
        Observable.from(resources).filter(new Func1<M_Resource, Boolean>() {
            @Override
            public Boolean call(M_Resource resource) {
                // Matches by path or URL against any entry in the activity's list.
                return MediaResourceUtils.containsPath(selectedResourcesParam, resource.getAvailablePathOrUrl());
            }
        }).subscribe(new Action1<M_Resource>() {
            @Override
            public void call(M_Resource resource) {
                resource.isSelected = true;
                selectedResources.add(resource);
            }
        });
        previewButton.setEnabled(selectedResources.size() > 0);
    }

    @Override
    public void onCaptureClick(ResourceGridAdapter.GridViewHolder holder) {
    }

    @Override
    public void onSelectClick(ResourceGridAdapter.GridViewHolder holder, int pos, M_Resource item) {
    }

    protected void setupAdapter() {
        resourceAdapter = new ResourceGridAdapter(activity, resources, bucketType);
        resourceAdapter.setListener(this);
        // The capture cell is hidden in multi-select mode; icon overrides apply only if they were
        // set before this runs.
        resourceAdapter.setHideCaptureItem(multiSelectEnabled);
        if (photoIconRes != null) {
            resourceAdapter.setPhotoIconRes(photoIconRes);
        }
        if (videoIconRes != null) {
            resourceAdapter.setVideoIconRes(videoIconRes);
        }
        recyclerView.setAdapter(resourceAdapter);
    }

    @Override
    public void onRetry() {

    }

    public void setMultiSelectEnabled(boolean multiSelectEnabled) {
        this.multiSelectEnabled = multiSelectEnabled;
    }

    public void setBottomBarVisible(boolean visible) {
        bottomBarVisible = visible;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both references are dropped on detach; onAttach sets them again on the next attach.
        activity = null;
        listener = null;
    }

    @Override
    public boolean handleEvent(String eventName, Object eventData) {
        // Inserts at index 0 of resources, which is the first bucket's list, and returns false in
        // every case.
        if (CollectionUtil2.isEqual(eventName, ACTION_INSERT)) {
            if (resources != null) {
                resources.add(0, (M_Resource) eventData);
                resourceAdapter.notifyDataSetChanged();
            }
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof SelectionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        listener = (SelectionListener) context;
        activity = (FragmentActivity) context;
    }

    /**
     * Contract the host activity implements: the selection lists plus the per-kind counts and caps
     * every picker page checks.
     */
    public interface SelectionListener {
        ArrayList<M_Resource> getSelectedResources();

        void setSelectedResources(ArrayList<M_Resource> resources);

        void updateCounts(int totalCount, int maxTotalCount);

        int getTotalCount();

        int getVideoCount();

        int getImageCount();

        int getMaxTotalCount();

        int getMaxImageCount();

        int getMaxVideoCount();

        /**
         * List the cloud page adds its picks to; the camera result merges it with
         * getSelectedResources.
         */
        ArrayList<M_Resource> getChosenResources();
    }
}
