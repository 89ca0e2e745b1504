/*
 * Lays out a list of M_Resource items as CircleResourceView cells inside a FrameLayout, placing
 * each cell with left and top margins. setItems is the entry point; while containerWidth is
 * unknown it defers work with post until the view has been laid out. relayout runs computeColumns,
 * updateLayoutSize, layoutChildren and bindChildren in that order, because each later step uses
 * columnCount, columnWidth and itemHeight from the first, and binding needs the children to exist.
 * Clicks on cells come back to onClick, which opens either an image gallery through showPreview or
 * a generic PreviewBuilder preview.
 */
package net.fenrezo.android.ui.widget.resource;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.file.FileTypeUtils;
import app.preview.PreviewBuilder;
import app.media.resource.MediaResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ResourceUtils;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.media.image.ImagePreviewBuilder;
import net.fenrezo.android.media.image.ThumbViewInfo;
import net.fenrezo.android.media.image.ThumbViewUtils;
import net.fenrezo.android.media.image.XLImagePreviewActivity;

public class CircleResourceViewLayout extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    private static final int DEFAULT_COLUMN_COUNT = 3;
    protected List<M_Resource> items;
    protected String postId;
    /**
     * Pixel padding applied inside each cell when it is created.
     */
    public int itemSpace = ScreenAdapter.dpToPx(1.0F);
    private int columnWidth;
    /**
     * Cell height in single mode; otherwise rows are columnWidth tall.
     */
    private int itemHeight;
    private int columnCount = DEFAULT_COLUMN_COUNT;
    private boolean singleMode;
    private boolean canShowPreview = true;
    private int containerWidth;
    private boolean fixedSize;
    private boolean disablePopMenu;

    public CircleResourceViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CircleResourceViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleResourceViewLayout(@NonNull Context context) {
        super(context);
    }


    /**
     * Keeps existing children when the old and new counts share an arrangement, otherwise clears
     * them so that every cell gets new params. Then it adds the missing cells at the end or
     * removes extras from the tail. Example: 5 children and 3 items both use three columns, so
     * views 3 and 4 are removed; 2 children and 3 items differ, so all are cleared and 3 new cells
     * are created.
     */
    private void layoutChildren() {
        if (!canReuseChildren()) {
            removeAllViews();
        }
        int newCount = items.size();
        int childCount = getChildCount();
        int diff = newCount - childCount;
        if (diff == 0) {
            // Same count: only a lone child may need its height updated.
            adjustSingleChildHeight(childCount);
            return;
        }
        if (diff > 0) {
            for (int i = 0; i < diff; i++) {
                View itemView = createItemView();
                // Padding is set only at creation, so a later setItemSpace affects only cells
                // created after it.
                itemView.setPadding(itemSpace, itemSpace, itemSpace, itemSpace);
                // Index i + childCount places the new cells after the ones kept.
                addView(itemView, createLayoutParams(i + childCount));
            }
        } else {
            removeViews(newCount, Math.abs(diff));
        }
    }

    // adjust when single
    private void adjustSingleChildHeight(int childCount) {
        if (childCount != 1) {
            return;
        }
        if (fixedSize) {
            return;
        }
        if (getChildAt(0).getLayoutParams() == null) {
            return;
        }
        if (getChildAt(0).getMeasuredHeight() == itemHeight) {
            return;
        }
        getChildAt(0).getLayoutParams().height = itemHeight;
    }

    // existing children are kept when the old and new counts share the same column layout
    private boolean canReuseChildren() {
        // Fixed size always reuses. No children leaves nothing to lose, and equal counts match.
        // Counts 2 and 4 both use two columns, and 3 and 5 or more use three. Example: 4 to 2
        // keeps the cells, 1 to 3 clears them.
        if (fixedSize) {
            return true;
        }
        int childCount = getChildCount();
        if (childCount == 0) {
            return true;
        }
        int count = items.size();
        if (childCount == count) {
            return true;
        }
        if (isTwoColumns(childCount) && isTwoColumns(count)) {
            return true;
        }
        return isThreeOrMoreColumns(childCount) && isThreeOrMoreColumns(count);
    }

    /**
     * Height is rows times columnWidth, rounded up. Example: 5 items, 3 columns, width 300 gives
     * 5/3 = 1 row = 300, and remainder 2 adds 300 for 600. Single mode uses itemHeight instead.
     */
    private void updateLayoutSize() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int height;
        if (singleMode) {
            height = itemHeight;
        } else {
            height = items.size() / columnCount * columnWidth;
            if (items.size() % columnCount > 0) {
                height += columnWidth;
            }
        }
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        } else {
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = height;
        }
        setLayoutParams(layoutParams);
    }

    private void relayout() {
        computeColumns();
        updateLayoutSize();
        layoutChildren();
        bindChildren();
    }

    /**
     * Relies on layoutChildren having made the child count equal to items.size(), so child i shows
     * item i.
     */
    private void bindChildren() {
        for (int i = 0, size = items.size(); i < size; i++) {
            bindItemView(getChildAt(i), items.get(i), i);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on other views are ignored, and canShowPreview false blocks preview.
        if (v instanceof CircleResourceView) {
            if (!canShowPreview) {
                return;
            }
            handleItemClick(v, ((CircleResourceView) v).getResource());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    protected void handleItemClick(View v, M_Resource resource) {
        // Code "6" opens the gallery and returns. Code "4" first runs the onVideoSelected hook.
        // Every code except "6" then opens PreviewBuilder.
        String fileCode = FileTypeUtils.getFileTypeCode(MediaResourceUtils.getPathOrUrl(resource));
        if ("6".equals(fileCode)) {
            previewItem(v, resource);
            return;
        }
        // 视频
        if ("4".equals(fileCode)) {
            onVideoSelected();
        }
        PreviewBuilder.fromView(v)
                .setResource(resource)
                .show();
    }

    /**
     * 是否启用预览功能
     *
     * @param canShowPreview 启用否
     */
    public void setCanShowPreview(boolean canShowPreview) {
        this.canShowPreview = canShowPreview;
    }

    public void setContainerWidth(int containerWidth) {
        this.containerWidth = containerWidth;
    }

    public void setDisablePopMenu(boolean disable) {
        disablePopMenu = disable;
    }

    public void setFixedSize(boolean fixedSize) {
        this.fixedSize = fixedSize;
    }

    public void setItemSpace(int space) {
        this.itemSpace = space;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    // public entrance
    public void setItems(List<M_Resource> list) {
        // The list is stored by reference. A null or empty list hides the layout and skips
        // relayout.
        items = list;

        if (CollectionUtil2.isEmpty(items)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        if (containerWidth <= 0) {
            // The posted task reads the items field again when it runs, so a later setItems with
            // an empty list stops it. After this, containerWidth stays set and later calls lay out
            // synchronously.
            post(new Runnable() {
                @Override
                public void run() {
                    containerWidth = getWidth();
                    if (CollectionUtil2.isEmpty(items)) {
                        return;
                    }
                    relayout();
                }
            });
        } else {
            relayout();
        }
    }

    /**
     * Resets to three columns and no single mode, then derives sizes from the item count. Example
     * with containerWidth 1000: one video gives single mode, columnWidth 1000 and itemHeight 618,
     * while one other item gives 300. Two or four items give 2 columns of 500, and other counts
     * give 3 columns of 333. Fixed size always uses three columns and leaves itemHeight unchanged.
     */
    private void computeColumns() {
        singleMode = false;
        columnCount = DEFAULT_COLUMN_COUNT;
        if (CollectionUtil2.isEmpty(items)) {  // 没图片
            return;
        }

        int count = items.size();
        if (!fixedSize) {
            boolean isSpecial = false;
            if (count == 1) {
                singleMode = true;
                columnWidth = containerWidth;
                M_Resource resource = items.get(0);
                isSpecial = ResourceUtils.isAudioResource(resource) || ResourceUtils.isVideoResource(resource);
            } else if (isTwoColumns(count)) {   // 双栏
                columnCount = 2;
                columnWidth = containerWidth / 2;
            } else {        // 普通图片(单图除外)
                columnWidth = containerWidth / columnCount;
            }
            // 音频视频固定比率
            itemHeight = (int) (columnWidth * (isSpecial ? 0.618f : 0.3f));
        } else {
            columnWidth = containerWidth / columnCount;
            singleMode = false;
        }
    }

    /**
     * Example: index 4 with 3 columns and width 300 gives row 1, column 1, so left 300 and top
     * 300; rows advance by columnWidth.
     */
    private LayoutParams createLayoutParams(int childIndex) {
        int row = childIndex / columnCount;
        int col = childIndex % columnCount;
        int height = singleMode ? itemHeight : columnWidth;
        LayoutParams layoutParams = new LayoutParams(columnWidth, height);
        layoutParams.leftMargin = col * columnWidth;
        layoutParams.topMargin = row * columnWidth;
        return layoutParams;
    }

    protected View bindItemView(View child, M_Resource resource, int position) {
        CircleResourceView itemView = (CircleResourceView) child;
        // Single mode is passed before setResource because the cell reads it while binding.
        itemView.setShowBigIcon(singleMode);
        itemView.setResource(resource, items.size());
        return itemView;
    }

    protected View createItemView() {
        CircleResourceView itemView = new CircleResourceView(getContext());
        // This layout handles every cell's clicks and long clicks.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        return itemView;
    }

    void showPreview(List<M_Resource> items,
                     M_Resource resource, View view, Map<M_Resource, View> map) {
        // Sets the pop-menu flag before either preview starts. With no view map, it opens by URL
        // and starts at the index of the resource's URL in the display paths, or at 0 if it is
        // absent.
        ThumbViewUtils.setPopDisabled(disablePopMenu);

        if (CollectionUtil2.isEmpty(map)) {
            List<String> urls = MediaResourceUtils.getDisplayPaths(items);
            List<String> thumbUrls = MediaResourceUtils.getThumbnailPaths(items);

            int index = urls.indexOf(resource.getUrl());
            XLImagePreviewActivity.start((Activity) ViewUtils.getActivityOrContext(view),
                    view, urls, thumbUrls, index != -1 ? index : 0);
        } else {
            List<ThumbViewInfo> thumbViewInfoList = new ArrayList<>(items.size());
            int startIndex = 0;
            // Pairs each item with its mapped view; the start index is the last item whose URL
            // matches, or 0 if none does.
            for (int j = 0; j < items.size(); j++) {
                thumbViewInfoList.add(ThumbViewUtils.resourceThumbInfo(items.get(j), map.get(items.get(j))));
                if (CollectionUtil2.isSameUrl(resource.getUrl(), items.get(j).getUrl())) {
                    startIndex = j;
                }
            }
            new ImagePreviewBuilder(ViewUtils.getActivityOrContext(view))
                    .setThumbInfos(thumbViewInfoList)
                    .setStartIndex(startIndex)
                    .start();
        }
    }

    protected void previewItem(View itemView, M_Resource resource) {
        // Maps this layout's resources to their cell views so the preview can start from the
        // tapped thumbnail.
        showPreview(items, resource, itemView, ThumbViewUtils.mapResourceViews(this));
    }

    public boolean isTwoColumns(int count) {
        // Together with isThreeOrMoreColumns this covers every count of 2 or more; 0 and 1 fall in
        // neither.
        return count == 2 || count == 4;
    }

    /**
     * Empty hook run before a "4" resource is previewed; subclasses can override it.
     */
    protected void onVideoSelected() {

    }

    public boolean isThreeOrMoreColumns(int count) {
        return count == 3 || count > 4;
    }
}
