/*
 * Shows one M_Resource as a grid cell, either as a thumbnail loaded through ImageLoader or as a
 * file card with name, size and type icon. setResource stores the resource and the list size, then
 * calls bindContent right away, which picks the branch from the file type code of the resource's
 * path or URL. setShowBigIcon has to be called before setResource, because the file card reads
 * showBigIcon while binding; CircleResourceViewLayout.bindItemView calls them in that order.
 */
package net.fenrezo.android.ui.widget.resource;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.AppResources;
import app.file.FileTypeIcons;
import app.file.FileTypeUtils;
import app.file.FileUtils;
import app.image.ImageLoader;
import app.image.options.RequestOptions;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.common.tools.ResourceUtils;
import net.fenrezo.android.media.image.ThumbViewUtils;

public class CircleResourceView extends FrameLayout implements ThumbViewUtils.ResourceSource {
    ImageView thumbView;
    ImageView playIcon;
    FrameLayout videoContainer;
    TextView fileNameView;
    ImageView fileTypeIcon;
    TextView fileSizeView;
    View fileContainer;
    M_Resource resource;
    /**
     * Total number of items in the list this cell belongs to, set by setResource.
     */
    int itemCount;
    /**
     * False by default: the file card then shows a small icon beside the size text instead of the
     * medium type icon.
     */
    private boolean showBigIcon;

    public CircleResourceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CircleResourceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public CircleResourceView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Inflates the layout into this frame and caches its children; every constructor runs it, and
     * each bind method dereferences these fields.
     */
    private void initViews() {
        View.inflate(getContext(), AppResources.LayoutIds.resource_item_view, this);
        thumbView = findViewById(AppResources.IdRes.iv_video);
        playIcon = findViewById(AppResources.IdRes.iv_video_play);
        videoContainer = findViewById(AppResources.IdRes.fl_video_container);
        fileNameView = findViewById(AppResources.IdRes.tv_file_name);
        fileTypeIcon = findViewById(AppResources.IdRes.iv_file_type_big);
        fileSizeView = findViewById(AppResources.IdRes.tv_file_size);
        fileContainer = findViewById(AppResources.IdRes.rl_file_container);
    }

    /**
     * Needs resource to be set, since getType dereferences it; codes "6" and "4" get a thumbnail,
     * every other code, null included, gets the file card.
     */
    public void bindContent() {
        String fileTypeCode = getType();
        if (isMediaType(fileTypeCode)) {
            showImage(fileTypeCode);
        } else {
            showFileInfo(fileTypeCode);
        }
    }

    private String getType() {
        return FileTypeUtils.getFileTypeCode(resource.getAvailablePathOrUrl());
    }

    /**
     * equals is called on the literal, so a null code gives false rather than throwing.
     */
    private boolean isMediaType(String fileTypeCode) {
        return "6".equals(fileTypeCode) || "4".equals(fileTypeCode);
    }

    /**
     * Visibility of both containers is set on every bind because cells are reused for other
     * resources.
     */
    private void showFileInfo(String fileTypeCode) {
        videoContainer.setVisibility(GONE);
        fileContainer.setVisibility(VISIBLE);

        fileNameView.setText(resource.getDecodedFileName());
        long size = FileSizes.parseSize(resource.getFileSize());
        // A negative parsed size shows the fixed placeholder text instead of a formatted size.
        fileSizeView.setText(size < 0 ? "未知" : FileUtils.formatSize(size));

        // The unused icon style is cleared in each branch, so a reused cell never shows both the
        // medium icon and the small drawable.
        if (showBigIcon) {
            fileTypeIcon.setVisibility(VISIBLE);
            fileTypeIcon.setImageResource(FileTypeIcons.getMediumIcon(fileTypeCode));
            fileSizeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            fileTypeIcon.setVisibility(GONE);
            int smallIconRes = FileTypeIcons.getSmallIcon(fileTypeCode);
            fileSizeView.setCompoundDrawablesWithIntrinsicBounds(smallIconRes, 0, 0, 0);
        }
    }

    /**
     * Loads only from cache without cross-fade; the placeholder, error image and play icon depend
     * on the code, and the play icon appears only for "4".
     */
    private void showImage(String fileTypeCode) {
        videoContainer.setVisibility(VISIBLE);
        fileContainer.setVisibility(GONE);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.setTransformType(RequestOptions.TransformType.Default);
        requestOptions.setCrossFadeEnabled(false);
        requestOptions.setOnlyRetrieveFromCache(true);

        if ("6".equals(fileTypeCode)) {
            requestOptions.setPlaceholderId(AppResources.AppDrawables.ic_default_image);
            requestOptions.setErrorId(AppResources.AppDrawables.ic_default_image);
            playIcon.setVisibility(GONE);
        } else if ("4".equals(fileTypeCode)) {
            requestOptions.setPlaceholderId(AppResources.AppDrawables.ic_default_video);
            requestOptions.setErrorId(AppResources.AppDrawables.ic_default_video);
            playIcon.setVisibility(VISIBLE);
        }

        // Prefers the small URL and falls back to the full URL when it is null or empty.
        String url = TextUtils.isEmpty(resource.getSmallUrl()) ? resource.getUrl() : resource.getSmallUrl();
        // itemCount receives the list size from CircleResourceViewLayout.bindItemView, so 1 means
        // this is the only item. Audio shown alone always loads the full url.
        if (itemCount == 1 && ResourceUtils.isAudioResource(resource)) {
            url = resource.getUrl();
        }
        ImageLoader.loadUrlWithOptions(getContext(), thumbView, url, requestOptions);
    }

    public M_Resource getResource() {
        return resource;
    }

    /**
     * Layout params change only when the mode flips: the name gets weight 0 in big mode and 1
     * otherwise. This does not rebind, so the new mode shows at the next bindContent.
     */
    public void setShowBigIcon(boolean showBig) {
        if (showBigIcon != showBig) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fileNameView.getLayoutParams();

            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            layoutParams.weight = showBig ? 0 : 1;

            fileNameView.setLayoutParams(layoutParams);
        }

        showBigIcon = showBig;
    }

    public void setResource(M_Resource resource, int itemCount) {
        this.resource = resource;
        this.itemCount = itemCount;
        bindContent();
    }

    /**
     * Serves ThumbViewUtils.ResourceSource by returning the same resource as getResource.
     */
    @Override
    public M_Resource getResource2() {
        return getResource();
    }
}
