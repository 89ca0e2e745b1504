/*
 * Video tab of the resource picker: it lists videos, lets the user toggle them into the host's
 * selection within the video and total limits, and can record a new video. A capture tap checks
 * both limits and launches the recorder with REQUEST_VIDEO_RECORD, and onActivityResult hands the
 * returned path to saveRecordedVideo, which merges it into the host's selection. Item taps play a
 * video, while select taps update both this tab's selectedResources and the host's list.
 */
package app.resource.select.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.DrawableRes;

import app.R;
import app.media.resource.MediaResourceUtils;
import app.nornetra.adapter.ResourceGridAdapter;

import java.io.File;
import java.util.ArrayList;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.MediaSaveUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.media.video.XLVideoActivity;
import net.fenrezo.android.media.video.XLVideoRecordEnterActivity;

public class VideoResourceFragment extends NorneTraFragment {
    /**
     * Read from the arguments in setDefaultBucketType and passed to the recorder on each capture.
     */
    private boolean forceSystemRecord = false;

    /**
     * Builds the new selection from the host's selected list, then its chosen list, then the
     * recorded video with type "4", and replaces the host's selection with that list; the media
     * scanner is told about the new file.
     */
    private void saveRecordedVideo(String videoPath) {
        File file = new File(videoPath);

        ArrayList<M_Resource> resources = new ArrayList<>();
        resources.addAll(listener.getSelectedResources());
        resources.addAll(listener.getChosenResources());

        M_Resource video = new M_Resource();
        video.setPath(file);
        video.setFileType("4");
        resources.add(video);

        MediaSaveUtils.notifyMediaScanner(activity, file.getAbsolutePath());
        listener.setSelectedResources(resources);
    }

    public static VideoResourceFragment newInstance(boolean forceSystemRecord) {
        VideoResourceFragment fragment = new VideoResourceFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("PARAM_FORCE_SYSTEM_VIDEO_RECORD", forceSystemRecord);

        fragment.setArguments(bundle);
        fragment.title = "视频";
        return fragment;
    }

    @Override
    public void onCaptureClick(ResourceGridAdapter.GridViewHolder holder) {
        // The video limit is checked before the total limit, so when both are reached the video
        // message is shown.
        if (listener.getVideoCount() >= listener.getMaxVideoCount()) {
            ToastUtils.showText("已达到视频选择数量上限");
        } else if (listener.getTotalCount() >= listener.getMaxTotalCount()) {
            ToastUtils.showText("已达到资源选择数量上限");
        } else {
            XLVideoRecordEnterActivity.launchForResult(this, forceSystemRecord, REQUEST_VIDEO_RECORD);
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // The preview button is hidden on this tab.
        previewButton.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(ResourceGridAdapter.GridViewHolder holder, int position, M_Resource resource) {
        XLVideoActivity.builder(activity).play(resource.getAvailablePathOrUrl());
    }

    public void setVideoIconRes(@DrawableRes int videoIconRes) {
        this.videoIconRes = videoIconRes;
    }

    @Override
    protected void setDefaultBucketType() {
        super.setDefaultBucketType();
        // A missing argument or missing key both fall back to false.
        bucketType = 2;

        if (getArguments() != null) {
            forceSystemRecord = getArguments().getBoolean("PARAM_FORCE_SYSTEM_VIDEO_RECORD", false);
        } else {
            forceSystemRecord = false;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_preview) {
            // Plays only the first selected video.
            XLVideoActivity.builder(activity).play(selectedResources.get(0).getAvailablePathOrUrl());
        }
    }

    private static final int REQUEST_VIDEO_RECORD = 3301;

    @Override
    public void onSelectClick(ResourceGridAdapter.GridViewHolder holder, int position, M_Resource resource) {
        // Same toggle rule as the cloud tab, except that every item counts against the video limit
        // and removal goes through MediaResourceUtils; here the host list is getSelectedResources.
        final ArrayList<M_Resource> chosenResources = listener.getSelectedResources();

        if (!resource.isSelected) {
            MediaResourceUtils.removeResource(selectedResources, resource);
            MediaResourceUtils.removeResource(chosenResources, resource);
        } else {
            if (listener.getTotalCount() >= listener.getMaxTotalCount()
                    || listener.getVideoCount() >= listener.getMaxVideoCount()) {
                resourceAdapter.selectItem(holder, resource, false);
                if (listener.getVideoCount() >= listener.getMaxVideoCount()) {
                    ToastUtils.show(getContext(), "已达到视频选择数量上限");
                } else {
                    ToastUtils.show(getContext(), "已达到资源选择数量上限");
                }
            } else {
                selectedResources.add(resource);
                chosenResources.add(resource);
            }
        }
        previewButton.setEnabled(selectedResources.size() > 0);
        listener.updateCounts(listener.getTotalCount(), listener.getMaxTotalCount());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the recorder is saved; its video path is read from the result
        // intent.
        if (requestCode == REQUEST_VIDEO_RECORD
                && resultCode == Activity.RESULT_OK) {
            saveRecordedVideo(data.getStringExtra("ARG_VIDEO_PATH"));
        }
    }
}
