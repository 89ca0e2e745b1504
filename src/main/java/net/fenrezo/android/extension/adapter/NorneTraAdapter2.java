/*
 * Shows the selected resources as same-sized tiles, each with a name, a size, a type icon and a
 * delete button when deletable is true. In deletable mode an add button sits in the footer. It
 * opens a picker with the current items and maxCount: a third-party media picker for teacher
 * accounts, an image and video picker otherwise. add and removeAt keep that footer in step with
 * the count: it is dropped when the list reaches maxCount and restored when the list falls below
 * it. Deleting a tile removes it, refreshes the adapter and reports the old position to an
 * optional OnItemDeleteListener.
 */
package net.fenrezo.android.extension.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.network.api.AppResources;
import account.session.AccountManager;
import app.file.FileTypeIcons;
import app.file.FileTypeUtils;
import app.file.FileUtils;
import app.preview.PreviewBuilder;
import app.preview.ResourcePickers;
import app.media.resource.MediaResourceUtils;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.ToastUtils;

/**
 * 已选资源的列表，可在末尾显示添加按钮
 */
public class NorneTraAdapter2 extends HeaderFooterAdapter<M_Resource> {

    /**
     * Static, so every instance of this adapter shares one value, which is handed to both pickers
     * as their request code.
     */
    public static int requestCode = 5;
    private Activity activity;
    /**
     * Upper bound on items. The four-argument constructor always overwrites it, and the
     * three-argument one passes 9.
     */
    private int maxCount = 9;
    private boolean deletable;
    private String limitHint;
    /**
     * Footer add button. It is only created when deletable is true, so in read-only mode it stays
     * null.
     */
    private View addButtonView;
    private OnItemDeleteListener listener;

    public NorneTraAdapter2(Activity activity, List<M_Resource> data, boolean deletable) {
        this(activity, data, deletable, 9);
    }

    private void initAddButton() {
        addButtonView = LayoutInflater.from(activity).inflate(AppResources.LayoutRes.resource_image_select, null);
        setItemLayoutParams(addButtonView);
        addButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remaining slots are maxCount minus the current item count. With 9 of 9 selected
                // that is 0, so the limit hint is shown instead of opening a picker.
                if (maxCount - getBaseItemCount() == 0) {
                    ToastUtils.show(activity, limitHint);
                    return;
                }
                // Teacher accounts get the third-party media picker and others the image and video
                // picker. Both get the current items and maxCount, so the picker can start from
                // the existing selection.
                if (AccountManager.getInstance().isTeacherRole()) {
                    ResourcePickers.pickThirdPartMedia((XLBaseActivity) activity, addButtonView, requestCode, "0", "", 1, maxCount, getItems());
                } else {
                    ResourcePickers.pickImagesAndVideos(activity, addButtonView, requestCode, 1, maxCount, getItems());
                }
            }
        });

        // Attached at once, so a new adapter that starts below the limit shows the add button.
        setFooterView(addButtonView);
    }

    public NorneTraAdapter2(Activity activity, List<M_Resource> data, boolean deletable, int maxCount) {
        super(data);
        this.activity = activity;
        this.deletable = deletable;
        this.maxCount = maxCount;
        // The delete handler below calls notifyDataSetChanged itself after removeAt.
        setNotifyChanges(false);

        // Built after maxCount is assigned so the hint carries the real limit, for example 9 with
        // the three-argument constructor.
        limitHint = String.format("最多%d个资源", this.maxCount);

        // All fields are set first because initAddButton reads activity, and its click handler
        // reads maxCount and limitHint.
        if (this.deletable) {
            initAddButton();
        }
    }

    private void setItemLayoutParams(View itemView) {
        // The square's side is 28% of the display width: on a 1080px-wide screen, (int) (1080 *
        // 0.28f) = 302px. Margins are 5dp left and right and 8dp top and bottom. Tiles and the add
        // button share these values so they line up.
        int size = (int) (ScreenAdapter.getDisplayWidth() * 0.28f);
        ViewGroup.MarginLayoutParams params =
                new ViewGroup.MarginLayoutParams(size, size);
        int margin8 = ScreenAdapter.dpToPx(8);
        params.setMargins(ScreenAdapter.dpToPx(5), margin8, ScreenAdapter.dpToPx(5), margin8);
        itemView.setLayoutParams(params);
    }

    @Override
    public void removeAt(int index) {
        super.removeAt(index);
        // Brings the add button back once the count drops below maxCount. For example, with
        // maxCount 9, deleting one of 9 items leaves 8 and the footer returns. Nothing is restored
        // while a header is present.
        if (this.getBaseItemCount() < maxCount && !this.hasHeader()) {
            setFooterView(addButtonView);
        }
    }

    @Override
    public void add(M_Resource item) {
        super.add(item);
        // At the limit the footer is removed, so no add button is offered when nothing more can be
        // added.
        if (this.getBaseItemCount() >= maxCount) {
            removeFooter();
        }
    }

    @Override
    public Class<? extends BaseViewHolder2<? extends M_Resource>> getViewHolderClass(int viewType) {
        // There is only one item type, so viewType is ignored here and in getLayoutId.
        return ResourceViewHolder.class;
    }

    @Override
    public int getLayoutId(int viewType) {
        return AppResources.LayoutRes.item_resouce_selected;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        this.listener = listener;
    }

    public interface OnItemDeleteListener {
        void onItemDelete(int position);
    }

    public class ResourceViewHolder extends BaseViewHolder2<M_Resource> {

        public ImageView imageView;
        public ImageButton deleteButton;
        public TextView sizeView;
        public TextView nameView;

        public ResourceViewHolder(View itemView) {
            super(itemView);
            // Tiles get the same square size and margins as the add button.
            setItemLayoutParams(itemView);

            imageView = findView(AppResources.IdRes.iv_resource_type);
            imageView.setAdjustViewBounds(true);
            deleteButton = findView(AppResources.IdRes.bt_delete_select);
            sizeView = findView(AppResources.IdRes.tv_resource_size);
            nameView = findView(AppResources.IdRes.tv_resource_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a tile opens a preview of the resource bound to this holder.
                    PreviewBuilder.fromView(v)
                            .setResource(getData())
                            .show();
                }
            });
        }

        @Override
        protected void onBindData(Context context, M_Resource item) {
            // Used for both the name fallbacks and the file type lookup below.
            String path = MediaResourceUtils.getPathOrUrl(item);

            // The stored file name wins. Otherwise, if the item has a local path, the name is cut
            // from that path; failing both, it is taken from the URL form of the path.
            String name;
            if (!TextUtils.isEmpty(item.getFileName())) {
                name = item.getFileName();
            } else if (!TextUtils.isEmpty(item.getPath())) {
                name = FileUtils.getFileName(path);
            } else {
                name = FileUtils.getUrlFileName(path);
            }
            nameView.setText(name);

            // The stored size is converted by FileSizes.toDisplaySize before it is formatted for
            // display.
            sizeView.setText(FileUtils.formatSize(FileSizes.toDisplaySize(item.getFileSize())));
            imageView.setImageResource(FileTypeIcons.getSmallIcon(FileTypeUtils.getFileTypeCode(path)));

            deleteButton.setVisibility(deletable
                    ? View.VISIBLE
                    : View.GONE);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read before removal and passed unchanged to the listener, so the listener
                    // receives the index the item had before it was deleted.
                    int position = getAdapterPosition();
                    removeAt(position);
                    NorneTraAdapter2.this.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemDelete(position);
                    }
                }
            });
        }
    }
}
