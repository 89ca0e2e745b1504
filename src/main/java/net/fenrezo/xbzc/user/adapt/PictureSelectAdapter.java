/*
 * Shows a list of image resources with a delete button on each item, plus an add footer that is
 * present only while there are fewer than maxCount images. add and removeAt keep the footer in
 * step with the item count. The footer and every item share one MarginLayoutParams sized from the
 * display width. In local mode the footer opens the image picker with the current items; otherwise
 * footer clicks do nothing and images load with default request options. Deleting an item removes
 * it, refreshes the whole list and reports the old position to ItemRemoveListener.
 */
package net.fenrezo.xbzc.user.adapt;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.List;

import app.image.ImageLoader;
import app.preview.ResourcePickers;
import app.media.resource.MediaResourceUtils;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.extension.adapter.BaseViewHolder2;
import net.fenrezo.android.extension.adapter.HeaderFooterAdapter;
import net.fenrezo.xbzc.R;

public class PictureSelectAdapter extends HeaderFooterAdapter<M_Resource> {
    private final Activity activity;
    /**
     * When true, the footer opens the picker and images load without extra options; when false,
     * the footer is inert.
     */
    private final boolean localImages;
    /**
     * A single instance is shared by the footer and every item view, so they all get the same size
     * and margins.
     */
    private final ViewGroup.MarginLayoutParams itemLayoutParams;
    private int itemSize = 0;

    private View footerView;

    /**
     * The default of 9 is always replaced by the constructor argument; the three-argument
     * constructor passes 9.
     */
    private int maxCount = 9;
    private final String maxHint;

    public PictureSelectAdapter(Activity activity, List<M_Resource> images, boolean local) {
        this(activity, images, local, 9);
    }

    private ItemRemoveListener listener;

    private void initFooter() {
        footerView = LayoutInflater.from(activity).inflate(R.layout.ha, null);
        footerView.setLayoutParams(itemLayoutParams);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the number of free slots. For example, with maxCount 9 and 9 items it is
                // 0 and the hint toast shows; with 4 items it is 5 and the picker opens with
                // request code 18 and the current items.
                int leftSize = maxCount - getBaseItemCount();
                if (localImages) {
                    if (leftSize == 0) {
                        ToastUtils.showMessage(activity, maxHint);
                    } else {
                        ResourcePickers.pickImages(activity, v, 18, maxCount, getItems());
                    }
                }
            }
        });
        setFooterView(footerView);
    }

    public PictureSelectAdapter(Activity activity, List<M_Resource> images, boolean local, int maxCount) {
        super(images);
        this.activity = activity;
        this.localImages = local;
        this.maxCount = maxCount;

        // Each square item side is 28% of the display width; for example, 1080 px gives 302 px
        // after truncation. The margins are 4dp top and bottom, 8dp right and none on the left.
        this.itemSize = (int) (ScreenAdapter.getDisplayWidth() * 0.28f);
        itemLayoutParams = new ViewGroup.MarginLayoutParams(itemSize, itemSize);
        int margin = ScreenAdapter.dpToPx(4);
        itemLayoutParams.setMargins(0, margin, margin * 2, margin);
        setNotifyChanges(false);
        // The hint is formatted once with the final maxCount, so its number matches the limit
        // passed in.
        maxHint = String.format("最多%d张图片", this.maxCount);
        // The footer is built last because it uses itemLayoutParams and maxHint set above.
        initFooter();
    }


    @Override
    public void add(M_Resource item) {
        super.add(item);
        // The footer is removed once the count reaches maxCount, so the add slot disappears at the
        // limit.
        if (getBaseItemCount() >= maxCount) {
            removeFooter();
        }
    }


    @Override
    public void removeAt(int position) {
        super.removeAt(position);
        // The footer is put back only when the count drops below maxCount and the adapter has no
        // header.
        if (getBaseItemCount() < maxCount && !hasHeader()) {
            setFooterView(footerView);
        }
    }


    @Override
    public Class<? extends BaseViewHolder2<? extends M_Resource>> getViewHolderClass(int viewType) {
        return PictureViewHolder.class;
    }

    public class PictureViewHolder extends BaseViewHolder2<M_Resource> {
        public ImageView imageView;
        public ImageButton deleteButton;

        public PictureViewHolder(View v) {
            super(v);
            // 设置大小
            v.setLayoutParams(itemLayoutParams);

            imageView = findView(R.id.l_);
            imageView.setAdjustViewBounds(true);
            deleteButton = findView(R.id.d1);
        }

        @Override
        protected void onBindData(Context baseContext, final M_Resource data) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            //-- 显示图片
            String url = MediaResourceUtils.getPathOrUrl(data);
            if (localImages) {
                ImageLoader.loadUrl(imageView, url);
            } else {
                ImageLoader.loadUrlWithOptions(imageView, url, ImageLoader.getDefaultOptions().getDefaultOptions());
            }

            //-- 删除按钮
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read before removal; the listener receives that old index
                    // after the list has been refreshed.
                    int position = getAdapterPosition();
                    PictureSelectAdapter.this.removeAt(position);
                    PictureSelectAdapter.this.notifyDataSetChanged();
                    listener.onItemRemoved(position);
                }
            });
        }
    }

    public void setListener(ItemRemoveListener listener) {
        this.listener = listener;
    }

    public interface ItemRemoveListener {
        public void onItemRemoved(int position);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.h_;
    }
}
