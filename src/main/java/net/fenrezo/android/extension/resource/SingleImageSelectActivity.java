/*
 * Shows the device's images as a list, lets the user mark at most one of them, and returns its
 * path to the calling activity. initData loads media buckets in the background, shows the first
 * bucket's resources and builds a filter popup from all buckets. onItemClick toggles the single
 * shared selectedPath, and convert reads that field to draw each row's check icon. onClick reads
 * the same field to return the path, open a preview or show a toast. start opens this screen for a
 * result only after the permission callback reports granted.
 */
package net.fenrezo.android.extension.resource;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.kit.android.extension.R;
import app.media.bucket.BucketPopupHelper;
import app.nornetra.bucket.BucketLoader;

import router.processor.Route;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.common.tools.AnchorPopup;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.core.concurrent.XLTask;
import net.fenrezo.android.extension.recycler.DataLoadHelper;
import net.fenrezo.android.extension.recycler.XLBaseAdapter;
import net.fenrezo.android.extension.recycler.XLBaseViewHolder;
import net.fenrezo.android.extension.recycler.XLRecyclerView;
import net.fenrezo.android.media.image.XLImagePreviewActivity;
import net.fenrezo.android.media.nornetra.model.ResourceBucket;

@Route("resource/pickSingleImage")
public class SingleImageSelectActivity extends XLBaseActivity implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Path of the one marked image, or null when nothing is marked; both the check icons and the
     * returned result come from this field.
     */
    private String selectedPath;

    XLBaseAdapter<M_Resource, XLBaseViewHolder> resourceAdapter;

    protected List<ResourceBucket> buckets;
    /**
     * Stays null until the bucket load succeeds with a non-empty first bucket; it is assigned in
     * the same branch as buckets, which the filter click checks first.
     */
    protected AnchorPopup filterPopup;
    protected TextView filterView;

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so every way of closing through finish, including the back and
        // confirm buttons, also calls applyTransition.
        applyTransition();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.title_left_image) {
            finish();

        } else if (id == R.id.title_right_image) {
            // Confirming with nothing marked shows a toast and keeps the screen open instead of
            // returning an empty result.
            if (TextUtils.isEmpty(selectedPath)) {
                ToastUtils.show("请选择需要上传的资源");
                return;
            }

            Intent data = new Intent();

            // The caller receives the chosen path under this extra key together with RESULT_OK.
            data.putExtra("PARAM_IMAGE_PATH", selectedPath);
            setResult(RESULT_OK, data);
            finish();
        } else if (id == R.id.tv_singleImageSelect_filter) {
            // Ignored until buckets have loaded, so the popup is never shown before it has been
            // built.
            if (!CollectionUtil2.isEmpty(buckets)) {
                filterPopup.showFullScreen();
            }
        } else if (id == R.id.tv_singleImageSelect_preview) {
            if (TextUtils.isEmpty(selectedPath)) {
                ToastUtils.show("请选择资源后进行预览");
                return;
            }
            XLImagePreviewActivity.start(this, selectedPath, v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.view_alpha_in, R.anim.view_alpha_out);
        setContentView(R.layout.single_image_select_activity);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.color_blue_light));
    }

    @Override
    protected void bindViews() {

    }

    @Override
    public void onItemClick(final BaseQuickAdapter adapter, View view, int position) {
        M_Resource resource = (M_Resource) adapter.getItem(position);
        if (resource == null) {
            return;
        }
        // Tapping the marked image again unmarks it, and tapping any other image moves the mark to
        // it, so at most one path is held.
        if (CollectionUtil2.isEqual(resource.getPath(), selectedPath)) {
            selectedPath = null;
        } else {
            selectedPath = resource.getPath();
        }

        // A full refresh is needed because both the previously marked row and the newly marked row
        // must redraw their check icons.
        resourceAdapter.notifyDataSetChanged();
    }


    @Override
    protected void initData() {
        XLRecyclerView recyclerView = findView(R.id.rv_singleImageSelect_list);
        ViewUtils.disableItemAnimator(recyclerView.getRecyclerView());

        findClickableView(R.id.tv_singleImageSelect_preview);

        filterView = findClickableView(R.id.tv_singleImageSelect_filter);

        (resourceAdapter = new XLBaseAdapter<M_Resource, XLBaseViewHolder>(R.layout.item_single_resource) {
            @Override
            protected void convert(XLBaseViewHolder holder, M_Resource item) {
                holder.loadImage(R.id.iv_singleImage_image, item.getPath());
                // Each bind compares the row's path with selectedPath, so marking follows the path
                // string rather than the row position.
                boolean isSelected = CollectionUtil2.isEqual(item.getPath(), selectedPath);
                holder.setViewVisibility(R.id.iv_singleImage_selectIcon, isSelected ? View.VISIBLE : View.GONE);
            }
        }).setOnItemClickListener(this);

        recyclerView.setAdapter(resourceAdapter);
        DataLoadHelper dataLoadHelper = new DataLoadHelper(recyclerView, resourceAdapter,this);

        // The loading state stays until onSuccess replaces it with either the first bucket's list
        // or the empty state.
        recyclerView.showLoadingState();
        (new XLTask<List<ResourceBucket>>() {

            @Override
            protected List<ResourceBucket> doInBackground() {
                return BucketLoader.getBuckets(SingleImageSelectActivity.this, 1);
            }

            @Override
            protected void onSuccess(List<ResourceBucket> resList) {
                // Only a non-empty first bucket counts as having images; an empty result or an
                // empty first bucket shows the empty state and leaves buckets and filterPopup
                // null.
                if (!CollectionUtil2.isEmpty(resList) && !CollectionUtil2.isEmpty(resList.get(0).getResList())) {
                    SingleImageSelectActivity.this.buckets = resList;
                    filterPopup = BucketPopupHelper.showBucketPopup(filterView, getResources().getDimensionPixelSize(R.dimen.resource_filter_height), buckets, 1, new BucketPopupHelper.BucketSelectListener() {
                        @Override
                        public void onBucketSelected(ResourceBucket bucket) {
                            // Choosing a bucket replaces the whole list and the filter label but
                            // keeps selectedPath, so an image marked in another bucket is still
                            // the one returned.
                            resourceAdapter.setAll(bucket.getResList());
                            filterView.setText(bucket.bucketName);
                        }
                    });
                    dataLoadHelper.setListData(resList.get(0).getResList());
                } else {
                    recyclerView.showEmptyState();
                }
            }
        }).executeDefault();
    }

    /**
     * Launches for a result only if the camera permission request reports granted; on denial
     * nothing happens and no result is delivered.
     */
    public static void start(final XLBaseActivity activity, final int requestCode) {


        PermissionRequester.requestCamera(activity.getRootView(), new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    Intent intent = new Intent(activity,SingleImageSelectActivity.class);
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        });

    }

}
