/*
 * Shows a grid of M_Resource attachments and keeps an add button as the footer row while there are
 * fewer than maxCount items. Tapping the button opens a picker chosen by account role, and tapping
 * an item opens a preview. The delete button only reports the row position to an OnDeleteListener.
 * Per-item notifications are switched off in RecyclerAdapter, so each mutating override calls
 * notifyDataSetChanged and then adds or removes the footer to match the new count.
 */
package net.fenrezo.android.extension.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.ColorRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.Collection;
import java.util.List;

import account.session.AccountManager;
import app.file.FileTypeIcons;
import app.file.FileTypeUtils;
import app.file.FileUtils;
import app.media.preview.PreviewLauncher;
import app.media.resource.MediaResourceUtils;
import app.preview.ResourcePickers;
import app.image.ImageLoader;
import app.base.core.ui.R;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.media.image.ThumbViewProviders;
import net.fenrezo.android.media.image.ThumbViewUtils;

public class NorneTraAdapter extends HeaderFooterAdapter<M_Resource> {
    /**
     * Read on every bind for delete-button visibility, and when a holder is created for its
     * compact layout.
     */
    private boolean editable;
    private final Activity activity;
    private View addButtonView;
    private final boolean showAddButton;
    /**
     * Upper bound on data items. Once it is reached, the footer is removed and openPicker shows
     * maxCountHint instead of a picker.
     */
    private int maxCount = 9;
    private int itemBackgroundRes = 0;
    private final ViewGroup.MarginLayoutParams addButtonParams;
    /**
     * Handed to the preview through ResourceViewHolder.create; stays null unless setLayoutManager
     * was called.
     */
    private LinearLayoutManager layoutManager;

    private boolean showPreview;

    private boolean clickDisabled;

    private final String maxCountHint;

    private OnDeleteListener deleteListener;
    /**
     * Static, so shared by every instance; passed to both pickers as the request code.
     */
    public static int requestCode = 5;

    public NorneTraAdapter(Activity activity, List<M_Resource> dataList, boolean editable) {
        // The add button is shown exactly when the list is editable, with a limit of 9.
        this(activity, dataList, editable, editable, 9);
    }

    public NorneTraAdapter(Activity activity, List<M_Resource> dataList, boolean showAddButton, boolean editable) {
        this(activity, dataList, showAddButton, editable, 9);
    }

    public NorneTraAdapter setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    public NorneTraAdapter(Activity activity, List<M_Resource> dataList, boolean showAddButton, boolean editable, int maxCount) {
        super(dataList);
        this.activity = activity;
        this.editable = editable;
        this.showAddButton = showAddButton;
        this.maxCount = maxCount;
        addButtonParams = new ViewGroup.MarginLayoutParams(ScreenAdapter.dpToPx(104.0F), ScreenAdapter.dpToPx(80.0F));
        // The overrides below send notifyDataSetChanged instead of RecyclerAdapter's per-item
        // notifications.
        setNotifyChanges(false);

        maxCountHint = String.format("最多%d个资源", this.maxCount);

        if (showAddButton) {
            addAddButton();
        }
    }

    private void addAddButton() {
        addButtonView = LayoutInflater.from(activity).inflate(R.layout.open_image_select, null);
        addButtonView.setLayoutParams(addButtonParams);
        addButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPicker(addButtonView);
            }
        });
        setFooterView(addButtonView);
    }


    @Override
    public void add(M_Resource resource) {
        super.add(resource);
        notifyDataSetChanged();

        // Example: with maxCount 9, adding the ninth item removes the footer, so the add button
        // disappears.
        if (getBaseItemCount() >= maxCount) {
            removeFooter();
        }
    }

    @Override
    public void addAll(Collection<? extends M_Resource> items) {
        // Adds straight to the list from getItems() instead of going through super.addAll; the
        // full refresh follows.
        getItems().addAll(items);
        notifyDataSetChanged();

        if (getBaseItemCount() >= maxCount) {
            removeFooter();
        }
    }

    @Override
    public void removeAt(int position) {
        super.removeAt(position);
        notifyDataSetChanged();

        // The footer returns only when the button is enabled, the list is under the limit and no
        // header is set.
        if (showAddButton && getBaseItemCount() < maxCount && !hasHeader()) {
            setFooterView(addButtonView);
        }
    }

    @Override
    public void clear() {
        // RecyclerAdapter.clear notifies whatever setNotifyChanges says, so only the footer check
        // remains.
        super.clear();

        if (showAddButton && getBaseItemCount() < maxCount && !hasHeader()) {
            setFooterView(addButtonView);
        }
    }

    @Override
    public int getLayoutId(int viewType) {
        // Every data row uses this one layout and ResourceViewHolder, whatever the viewType.
        return R.layout.item_notify_resouce;
    }

    @Override
    public Class<? extends BaseViewHolder2<? extends M_Resource>> getViewHolderClass(int viewType) {
        return ResourceViewHolder.class;
    }

    public void openPicker(@Nullable View anchor) {
        // Only exact equality with the limit shows the hint; otherwise a picker opens and receives
        // the current items.
        if (maxCount - getBaseItemCount() == 0) {
            ToastUtils.showToast(activity, maxCountHint);
        } else {
            // isTeacherRole selects the third-party media picker, which requires the activity to
            // be an XLBaseActivity; other roles get the image-and-video picker.
            if (AccountManager.getInstance().isTeacherRole()) {
                ResourcePickers.pickThirdPartMedia((XLBaseActivity) activity, anchor, requestCode, "0", "", 1, 9, getItems());
            } else {
                ResourcePickers.pickImagesAndVideos(activity, anchor, requestCode, 1, 9, getItems());
            }
        }
    }

    public void setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
    }

    public void setClickDisabled(boolean clickDisabled) {
        this.clickDisabled = clickDisabled;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * An inner class, not a static one, so each holder reads the adapter's current flags,
     * listener, items and layout manager.
     */
    public class ResourceViewHolder extends BaseViewHolder2<M_Resource> implements ThumbViewProviders.ThumbViewProviderFactory {

        private final ImageView typeIcon;
        private final ImageButton deleteButton;
        private final TextView sizeText;
        private final TextView nameText;
        private final ImageView thumbnailView;
        private final ImageView playIcon;
        private final FrameLayout thumbnailContainer;
        private GridLayoutManager.LayoutParams gridParams;
        private FrameLayout.LayoutParams contentParams;
        private View contentView;

        public ResourceViewHolder(View itemView) {
            super(itemView);

            thumbnailContainer = findView(R.id.fl_resource_thumbnail);
            typeIcon = findView(R.id.iv_resource_type);
            typeIcon.setAdjustViewBounds(true);
            deleteButton = findView(R.id.bt_delete_select);
            sizeText = findView(R.id.tv_resource_size);
            nameText = findView(R.id.tv_resource_name);
            thumbnailView = findView(R.id.iv_resource_thumbnail);
            playIcon = findView(R.id.iv_video_play);

            // Read at creation time, so a later setItemBackgroundRes only reaches holders created
            // afterwards.
            if (itemBackgroundRes != 0) {
                findView(R.id.rl_content).setBackgroundResource(itemBackgroundRes);
            }

            if (!editable) {
                // The cast requires a GridLayoutManager whenever the adapter is not editable.
                gridParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
                gridParams.setMargins(0, ScreenAdapter.dpToPx(5.0F), ScreenAdapter.dpToPx(5.0F), 0);
                itemView.setLayoutParams(gridParams);

                contentView = findView(R.id.rl_content);
                // The same params object is also given to the thumbnail container, so both views
                // share one size and margin set.
                contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                contentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                contentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                contentParams.setMargins(0, 0, 0, 0);
                contentView.setLayoutParams(contentParams);
                thumbnailContainer.setLayoutParams(contentParams);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at click time, so setClickDisabled takes effect on existing rows at
                    // once.
                    if (clickDisabled) {
                        return;
                    }
                    // showPreview is applied just before each preview. The holder is passed as the
                    // factory whose create() supplies the thumb view provider.
                    ThumbViewUtils.setPopDisabled(showPreview);
                    PreviewLauncher.openPreview(getData(),
                            getItems(),
                            getContext2(),
                            ResourceViewHolder.this, v);
                }
            });
        }

        @Override
        protected void onBindData(Context context, M_Resource data) {
            String filePathOrUrl = MediaResourceUtils.getPathOrUrl(data);
            nameText.setText(data.getDecodedFileName());
            // The raw size goes through FileSizes.toLongSize before FileUtils formats it for
            // display.
            sizeText.setText(FileUtils.formatSize(FileSizes.toLongSize(data.getFileSize())));
            String fileTypeCode = FileTypeUtils.getFileTypeCode(filePathOrUrl);
            // Branches on the type code. "6" loads the path or url through the overridable
            // loadImage and hides the play icon. "4" shows the play icon and loads
            // getAvailablePathOrUrl through ImageLoader. Any other code hides the thumbnail and
            // shows the small type icon.
            if (fileTypeCode.equals("6")) {
                thumbnailContainer.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.GONE);
                loadImage(thumbnailView, filePathOrUrl);
            } else if (fileTypeCode.equals("4")) {
                thumbnailContainer.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadUrl(thumbnailView, data.getAvailablePathOrUrl());
            } else {
                thumbnailContainer.setVisibility(View.GONE);
                typeIcon.setImageResource(FileTypeIcons.getSmallIcon(fileTypeCode));
            }
            deleteButton.setVisibility(editable ? View.VISIBLE : View.GONE);
            // Re-attached on every bind; the position is read when the click happens.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the adapter position, which counts a header row if one is set;
                    // without a header it equals the data index.
                    int adapterPosition = getAdapterPosition();
                    // A negative value means the holder has no current adapter position, so the
                    // delete is refused with a retry toast.
                    if (adapterPosition < 0) {
                        ToastUtils.showToast("删除失败，请重试");
                        return;
                    }

                    if (deleteListener != null) {
                        deleteListener.onDelete(adapterPosition);
                    }
                }
            });
        }

        @NonNull
        @Override
        public ThumbViewProviders.ThumbViewProvider create() {
            return ThumbViewProviders.layoutManagerProvider(layoutManager);
        }
    }

    /**
     * The adapter removes nothing itself. A listener can call removeAt, which also brings the
     * footer back once there is room.
     */
    public interface OnDeleteListener {
        void onDelete(int position);
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setItemBackgroundRes(@ColorRes int itemBackgroundRes) {
        this.itemBackgroundRes = itemBackgroundRes;
    }

}
