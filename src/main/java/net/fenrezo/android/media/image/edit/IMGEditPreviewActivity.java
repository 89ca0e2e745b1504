/*
 * Previews homework images grouped by student: the pager shows the current student's images, and
 * prev and next switch between students. The pen button opens IMGEditActivity for the current
 * page. A successful edit result updates that resource's key and url, its thumb info and the
 * fragment's image, and marks the screen as edited. Closing an edited screen posts EditCloseEvent.
 * Builder puts the student list and the starting index into the intent that bindViews reads.
 */
package net.fenrezo.android.media.image.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.media.lib.common.R;
import app.bus.EventBusHelper;
import app.image.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.media.image.ImagePreviewBuilder;
import net.fenrezo.android.media.image.ThumbViewInfo;
import net.fenrezo.android.media.image.XLImagePreviewActivity;
import net.fenrezo.android.media.image.edit.event.EditCloseEvent;
import net.fenrezo.android.media.image.edit.model.M_HomeWorkImageResource;

public class IMGEditPreviewActivity extends XLImagePreviewActivity implements View.OnClickListener {

    /**
     * Used both to start the editor and to match its result in onActivityResult.
     */
    private static int REQUEST_EDIT = 1001;
    private static String PARAM_RESOURCE_KEY = "PARAM_RESOURCE_IMG";
    private static String PARAM_INDEX_KEY = "PARAM_USER_INDEX";
    private TextView indexView;
    private TextView nextButton;
    private TextView prevButton;

    private RelativeLayout topBar;
    private RelativeLayout bottomBar;

    private TextView userNameView;
    private TextView userClassView;
    private ImageView userAvatar;

    /**
     * Index of the student in resourceList; pageIndex is the image within that student.
     */
    private int currentPosition;
    private List<M_HomeWorkImageResource> resourceList;
    /**
     * Set by any successful edit result and never cleared, so closing afterwards always posts
     * EditCloseEvent.
     */
    private boolean edited = false;


    private M_HomeWorkImageResource currentResource() {
        return resourceList.get(currentPosition);
    }

    /**
     * Switching student rebuilds the pager data and always starts again at the first image.
     */
    private void showCurrentStudent() {
        setScrolling(true);
        M_HomeWorkImageResource imageResource = currentResource();
        imageCount = imageResource.resources.size();
        thumbInfos = buildThumbInfos(imageResource.resources);
        pageIndex = 0;
        viewPager.setCurrentItem(0);
        pagerAdapter.setDataList(thumbInfos);

        updateLabels();
        bindUser();
    }

    private void updateLabels() {
        // Shows the one-based page over the count, for example page index 0 of 3 images gives 1/3.
        indexView.setText(String.format("%d/%d", pageIndex + 1, imageCount));
        // With 5 students, position 4 gives 5 >= 5, so next is dimmed; position 0 dims prev. The
        // 4D prefix draws the same gray with lower alpha.
        boolean isNextDisabled = currentPosition + 1 >= resourceList.size();
        boolean isPrevDisabled = currentPosition == 0;

        nextButton.setTextColor(isNextDisabled ? Color.parseColor("#4D999999") : Color.parseColor("#999999"));
        prevButton.setTextColor(isPrevDisabled ? Color.parseColor("#4D999999") : Color.parseColor("#999999"));

        nextButton.setCompoundDrawablesWithIntrinsicBounds(0, isNextDisabled ? R.drawable.xm_ic_right_arrow_gray : R.drawable.xm_ic_right_arrow_white, 0, 0);
        prevButton.setCompoundDrawablesWithIntrinsicBounds(0, isPrevDisabled ? R.drawable.xm_ic_left_arrow_gray : R.drawable.xm_ic_left_arrow_white, 0, 0);
    }

    private void bindUser() {
        M_HomeWorkImageResource resource = resourceList.get(currentPosition);
        userNameView.setText(resource.stuName);
        userClassView.setText(resource.className);
        ImageLoader.loadUrl(userAvatar, resource.stuIcon);
    }

    /**
     * One thumb entry per resource, in the same order, so pager positions match resource indexes.
     */
    private List<ThumbViewInfo> buildThumbInfos(List<M_Resource> resources) {
        List<ThumbViewInfo> pool = new ArrayList<>(resources.size());
        for (M_Resource resource : resources) {
            pool.add(new ThumbViewInfo(resource.getUrl(), resource.getSmallUrl()));
        }
        return pool;
    }

    @Override
    public void finishDelayed() {
        // Both bars are hidden before the base class's delayed finish runs.
        bottomBar.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
        super.finishDelayed();
    }

    @Override
    protected void requestClose() {
        // EditCloseEvent is posted only when at least one edit was saved during this screen's
        // life.
        if (edited) {
            EventBusHelper.post(new EditCloseEvent(true));
        }
        super.requestClose();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_img_edit_preview;
    }

    @Override
    protected void onPageChanged(int position) {
        super.onPageChanged(position);
        // Keeps the index label and button states in step with the pager.
        updateLabels();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            edited = true;
            M_Resource resource = (M_Resource) data.getSerializableExtra(IMGEditActivity.EXTRA_IMAGE_RESOURCE_KEY);
            // The position is an index into the current student's resources, because the editor
            // was started with pageIndex of currentResource.
            int position = data.getIntExtra(IMGEditActivity.PARAM_POSITION_KEY, 0);
            // The resource is changed in place, so the student list carries the new key and url
            // from then on.
            M_Resource original = currentResource().resources.get(position);
            original.setFileKey(resource.getFileKey());
            original.setUrl(resource.getPath());
            thumbInfos.get(position).setUrl(original.getUrl());
            // The visible page is reloaded from the uploaded resource's path rather than through
            // the pager.
            pagerAdapter.getFragment(position).loadImage(resource.getPath());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_image_edit_pen) {
            M_HomeWorkImageResource imageResource = currentResource();
            // Passes the page index so the editor can return it with the result.
            IMGEditActivity.start(this, pageIndex, imageResource, imageResource.resources.get(pageIndex), REQUEST_EDIT);
        } else if (id == R.id.tv_image_edit_prev) {
            // Does nothing at the first student. showCurrentStudent runs only after a real move.
            if (currentPosition > 0) {
                currentPosition--;
                showCurrentStudent();
            }
        } else if (id == R.id.tv_image_edit_next) {
            // Next does nothing at the last student; showCurrentStudent runs only after a real
            // move.
            if (currentPosition < resourceList.size() - 1) {
                currentPosition++;
                showCurrentStudent();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Builder puts this list only when it is non-null; the index defaults to 0.
        resourceList = (List<M_HomeWorkImageResource>) getIntent().getSerializableExtra(PARAM_RESOURCE_KEY);
        currentPosition = getIntent().getIntExtra(PARAM_INDEX_KEY, 0);
    }

    @Override
    protected void initData() {
        indexView = findViewById(R.id.tv_image_edit_index);
        findClickableView(R.id.tv_image_edit_pen);

        prevButton = findClickableView(R.id.tv_image_edit_prev);
        nextButton = findClickableView(R.id.tv_image_edit_next);

        userNameView = findViewById(R.id.tv_image_edit_userName);
        userClassView = findViewById(R.id.tv_image_edit_userClass);
        userAvatar = findViewById(R.id.iv_image_edit_userImg);

        topBar = findViewById(R.id.rl_image_edit_top);
        bottomBar = findViewById(R.id.rl_image_edit_bottom);

        // The base page indicator is hidden; tv_image_edit_index shows the count instead.
        findViewById(R.id.imagePreview_indicator).setVisibility(View.GONE);
        // Labels and student info are filled only after super.initData, using the list and index
        // read in bindViews.
        super.initData();
        updateLabels();
        bindUser();
    }


    /**
     * Builds the intent for this screen, carrying the student list and the starting student index
     * with the base preview extras.
     */
    public static class Builder extends ImagePreviewBuilder {

        /**
         * Starts as an empty list; setResources may replace it with null, in which case the list
         * extra is left out.
         */
        private List<M_HomeWorkImageResource> resources = new ArrayList<M_HomeWorkImageResource>();
        private int position;

        public Builder(Context context) {
            super(context);
        }

        @Override
        protected Class<? extends Activity> defaultActivityClass() {
            return IMGEditPreviewActivity.class;
        }

        public Builder setStudentIndex(int index) {
            position = index;
            return this;
        }

        public Builder setResources(List<M_HomeWorkImageResource> resources) {
            this.resources = resources;
            return this;
        }

        @Override
        protected void putLandscapeExtra(@NonNull Intent intent) {
            super.putLandscapeExtra(intent);
            if (resources != null) {
                // The list is passed as Serializable, so the list passed to setResources must be
                // serializable.
                intent.putExtra(PARAM_RESOURCE_KEY, (Serializable) resources);
            }
            intent.putExtra(PARAM_INDEX_KEY, position);
        }
    }
}
