/*
 * Image page of the local media picker. It loads image buckets through the base fragment and adds
 * camera capture, single-image preview, and selection within caps. Selection is kept in two lists.
 * This fragment's selectedResources drives the preview button and the multi-image preview, and the
 * activity's shared list drives the counts. A captured photo is merged with the activity's
 * selected and chosen lists into a new list handed back to the activity, and the media scanner is
 * told about the file.
 */
package app.resource.select.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.DrawableRes;

import app.api.AppResources;
import video.compress.ThumbCache;
import app.nornetra.adapter.ResourceGridAdapter;
import app.media.resource.MediaResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.FileOpener;
import net.fenrezo.android.common.tools.MediaSaveUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.media.image.XLImagePreviewActivity;

public class ImageResourceFragment extends NorneTraFragment {

    public static final int CAMERA_REQUEST_CODE = 1;
    private String cameraFilePath; // 拍照后的图像地址


    public static ImageResourceFragment newInstance() {
        ImageResourceFragment fragment = new ImageResourceFragment();
        fragment.title = "图片";
        return fragment;
    }

    @Override
    public void onCaptureClick(ResourceGridAdapter.GridViewHolder holder) {
        // Both the image cap and the total cap are checked before opening the camera.
        if (listener.getImageCount() >= listener.getMaxImageCount()) {
            ToastUtils.show("已达到图片选择数量上限");
        } else if (listener.getTotalCount() >= listener.getMaxTotalCount()) {
            ToastUtils.show("已达到资源选择数量上限");
        } else {
            // The returned path is kept so onActivityResult can build the resource once the camera
            // returns.
            cameraFilePath = FileOpener.takePhoto(this, holder.itemView, CAMERA_REQUEST_CODE);
        }
    }

    @Override
    public void onItemClick(ResourceGridAdapter.GridViewHolder holder, int pos, M_Resource item) {
        // Item taps only preview the single image; selection is handled in onSelectClick.
        XLImagePreviewActivity.start(activity, holder.thumbnail, item.getAvailablePathOrUrl(), null);
    }

    /**
     * Only takes effect if called before setupAdapter, which reads photoIconRes once when it
     * builds the adapter.
     */
    public void setPhotoIconRes(@DrawableRes int photoIconRes) {
        this.photoIconRes = photoIconRes;
    }

    @Override
    protected void setDefaultBucketType() {
        super.setDefaultBucketType();
        bucketType = 1;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == AppResources.IdRes.tv_preview) {
            List<String> previews = new ArrayList<>();
            // The preview lists only this fragment's selections, starting at the first.
            for (M_Resource resource : selectedResources) {
                previews.add(resource.getAvailablePathOrUrl());
            }
            XLImagePreviewActivity.start(activity, previews, 0);
        }
    }

    @Override
    public void onSelectClick(ResourceGridAdapter.GridViewHolder holder, int pos, M_Resource item) {
        final ArrayList<M_Resource> selectedResources = listener.getSelectedResources();
        if (!item.isSelected) {
            MediaResourceUtils.removeResource(this.selectedResources, item);
            MediaResourceUtils.removeResource(selectedResources, item);
            ThumbCache.getInstance().remove(item.getAvailablePathOrUrl());
        } else if (listener.getTotalCount() >= listener.getMaxTotalCount() || listener.getImageCount() >= listener.getMaxImageCount()) {
            resourceAdapter.selectItem(holder, item, false);
            if (listener.getImageCount() >= listener.getMaxImageCount()) {
                ToastUtils.show(getContext(), "已达到图片选择数量上限");
            } else {
                ToastUtils.show(getContext(), "已达到资源选择数量上限");
            }
        } else {
            this.selectedResources.add(item);
            ThumbCache.getInstance().enqueue(item.getAvailablePathOrUrl());
            selectedResources.add(item);
        }
        previewButton.setEnabled(this.selectedResources.size() > 0);
        listener.updateCounts(listener.getTotalCount(), listener.getMaxTotalCount());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Caps are not checked again here; onCaptureClick checked them before launching. The new
        // list holds the activity's selected and chosen entries plus the photo, typed "6", and
        // replaces the selection through setSelectedResources.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (!TextUtils.isEmpty(cameraFilePath)) {
                ArrayList<M_Resource> curSelectedResources = new ArrayList<>();
                curSelectedResources.addAll(listener.getSelectedResources());
                curSelectedResources.addAll(listener.getChosenResources());

                File file = new File(cameraFilePath);
                M_Resource resource = new M_Resource();
                resource.setPath(file);
                resource.setFileType("6");
                curSelectedResources.add(resource);
                listener.setSelectedResources(curSelectedResources);
                // Scanning makes the new file visible to MediaStore queries such as those in
                // BucketLoader.
                MediaSaveUtils.notifyMediaScanner(activity, file.getAbsolutePath());
            }
        }
    }
}
