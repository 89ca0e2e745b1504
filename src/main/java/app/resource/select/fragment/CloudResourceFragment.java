/*
 * Picker page that lists a lesson's cloud resources instead of local media buckets, reusing the
 * base fragment's loading view and preview button. The lesson comes from saved preferences at
 * creation or from a selection screen. That screen's result is broadcast as a LessonUnitEvent, and
 * the handler clears the static resources2 list and reloads from the network. Loaded resources are
 * filtered to those with a URL and shown through ThirdPartyAdapter. They are marked selected when
 * their file key matches the activity's selection. Taps update both a fragment-local list and the
 * activity's chosen list, within the total, image and video caps the activity reports.
 */
package app.resource.select.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.api.AppResources;
import app.bus.EventBusHelper;
import app.file.FileTypeUtils;
import app.prefs.AppPrefs;
import app.util.JsonUtils;
import app.nornetra.ResourceService;
import app.nornetra.adapter.ThirdPartyAdapter;
import app.preview.PreviewBuilder;
import app.preview.ResourcePickers;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.android.media.nornetra.activity.SelectLessonActivity;
import net.fenrezo.android.media.nornetra.activity.XLNorneTraActivity;
import net.fenrezo.android.media.nornetra.model.LessonUnitEvent;
import net.fenrezo.android.media.nornetra.model.M_LessonUnit;
import net.fenrezo.android.media.nornetra.model.RE_AiClassResource;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

public class CloudResourceFragment extends NorneTraFragment implements ThirdPartyAdapter.OnResourceClickListener {

    /**
     * Intent extra key under which the lesson selection screen returns the chosen M_LessonUnit.
     */
    public static final String PARAM_LESSON_KEY = "PARAM_LESSON";

    private ArrayList<M_Resource> chosenResources = new ArrayList<>();
    private static final int MAX_SELECT_COUNT = 30;
    /**
     * Static, so its contents are shared by every instance and outlive a single fragment; the
     * adapter, the loader and the selection marking all work on this one list.
     */
    public static ArrayList<M_Resource> resources2 = new ArrayList<>();
    private String lessonId;
    private ThirdPartyAdapter adapter;

    private TextView currentLessonView;

    private ImageView changeButton;
    /**
     * The host activity held as SelectionListener in this class's own field; set in onAttach and
     * cleared in onDetach.
     */
    private SelectionListener listener2;
    /**
     * Request code passed to the lesson selection screen and matched again in onActivityResult.
     */
    private final int requestCode = 100;

    private M_LessonUnit currentLesson;

    public static CloudResourceFragment newInstance(String lessonId) {
        CloudResourceFragment fragment = new CloudResourceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.title = "授课资料";
        args.putString("PARAM_THIRD_LESSION_ID", lessonId);
        return fragment;
    }

    /**
     * Inserts the lesson header at index 0 of the container so it sits above the list. The title
     * is filled only when a lesson was already restored in setDefaultBucketType, which runs from
     * onCreate; otherwise it stays blank until a LessonUnitEvent arrives.
     */
    private void addLessonHeader() {
        LinearLayout layout = findView(AppResources.IdRes.ll_select_resource);
        View view = View.inflate(activity, AppResources.LayoutIds.header_cloud_select, null);
        changeButton = view.findViewById(AppResources.IdRes.iv_change);
        currentLessonView = view.findViewById(AppResources.IdRes.tv_current_lesson);
        changeButton.setOnClickListener(this);
        ViewUtils.setBackgroundsCompat(
                AppResources.DrawableRes.selector_transparent_gray,
                new View[]{changeButton, currentLessonView}
        );
        if (currentLesson != null) {
            updateLessonTitle();
        }
        layout.addView(view, 0);
    }

    private void openLessonSelect() {
        SelectLessonActivity.launchForResult(this, requestCode);
    }


    /**
     * Gate for every load path (initViews, lesson change, retry): with no lesson id the loading
     * view shows an error asking for a lesson, and no request is sent.
     */
    private void checkLessonAndLoad() {
        if (TextUtils.isEmpty(lessonId)) {
            loadingView.showErrorWithMessage("请先选择教材与课程", null);
        } else {
            loadCloudResources();
        }
    }

    private void loadCloudResources() {

        // The call is tied to this fragment's lifecycle through enqueueWithLifecycle. On success
        // the list is filled before selections are matched, because markSelectedCloudResources
        // walks resources2.
        ResourceService.api.getAiClassResources(lessonId).enqueueWithLifecycle(CloudResourceFragment.this, new DataCallback<RE_AiClassResource>() {
            @Override
            public void onSuccess(RE_AiClassResource aiClassResource) {
                loadingView.showSuccess();
                if (activity != null) {
                    ((XLBaseActivity) activity).dismissLoading();
                }
                // An empty wrapper switches the loading view to its empty state with a cloud icon
                // instead of leaving a blank list.
                if (!CollectionUtil2.isEmpty(aiClassResource.wrapper)) {
                    showCloudResources(aiClassResource.wrapper);
                    markSelectedCloudResources();
                } else {
                    loadingView.showEmpty();
                    loadingView.setEmptyIcon(AppResources.AppDrawables.ic_gray_empty_cloud);
                    loadingView.setEmptyText("您还没有上传任何资源！");
                }
            }

            @Override
            public void onError(String message, String errorCode) {
                if (activity != null) {
                    ((XLNorneTraActivity) activity).dismissLoading();
                }
                loadingView.showErrorWithMessage(message, errorCode);
            }
        });
    }

    private void updateLessonTitle() {
        currentLessonView.setText(String.format("当前课程：（%s）%s", currentLesson.subjectName, currentLesson.lessonName));
    }

    @Override
    public void initViews() {
        // Does not call super.initViews, so no local buckets are queried; the list comes only from
        // the network.
        adapter.setResources(resources2);
        checkLessonAndLoad();
    }

    @Override
    public void onItemClick(ThirdPartyAdapter.ResourceViewHolder holder, int pos, M_Resource item) {
        String fileType = FileTypeUtils.getFileTypeCode(item.getAvailablePathOrUrl());
        ArrayList<M_Resource> selectedResources = listener2.getChosenResources();
        if (!item.isSelected) {
            ResourcePickers.removeResource(selectedResources, item);
            ResourcePickers.removeResource(chosenResources, item);
        } else if (listener2.getTotalCount() >= listener2.getMaxTotalCount() ||
                ("6".equals(fileType) && listener2.getImageCount() >= listener2.getMaxImageCount()) ||
                ("4".equals(fileType) && listener2.getVideoCount() >= listener2.getMaxVideoCount())) {
            adapter.selectItem(holder, item, false);
            if ("4".equals(fileType) && listener2.getVideoCount() >= listener2.getMaxVideoCount()) {
                ToastUtils.show("已达到视频选择数量上限");
            } else {
                ToastUtils.show("已达到资源选择数量上限");
            }
        } else {
            chosenResources.add(item);
            selectedResources.add(item);
        }
        listener2.updateCounts(listener2.getTotalCount(), listener2.getMaxTotalCount());
    }


    @Override
    protected void setupAdapter() {
        // Replaces the base grid with a vertical list; the EventBus registration here is balanced
        // by unregister in onDestroy.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        addLessonHeader();
        adapter = new ThirdPartyAdapter(activity, resources2);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        EventBusHelper.register(this);
    }

    @Override
    protected void setDefaultBucketType() {
        super.setDefaultBucketType();
        // Hides the bucket bar. bucketType 3 is neither the image (1) nor the video (2) type that
        // BucketLoader queries.
        bottomBarVisible = false;
        bucketType = 3;
        // When getArguments() returns null, the saved lesson is not read and lessonId stays null.
        // checkLessonAndLoad then shows the pick-a-lesson error.
        if (getArguments() == null) {
            return;
        }
        // Restores the last saved lesson from preferences as JSON; if that yields null, lessonId
        // stays unset.
        M_LessonUnit lessonUnit = JsonUtils.fromJson(AppPrefs.getLessonUnit(), M_LessonUnit.class);
        currentLesson = lessonUnit;
        if (lessonUnit != null) {
            lessonId = lessonUnit.lessonId;
        }
    }

    protected void markSelectedCloudResources() {
        // The local list is cleared first so a reload does not keep entries from the previous
        // lesson; matching below is by file key rather than by path.
        chosenResources.clear();
        previewButton.setEnabled(chosenResources.size() > 0);
        final ArrayList<M_Resource> selectedResourcesParam = listener2.getSelectedResources();
        if (selectedResourcesParam.size() <= 0) {
            return;
        }
        // Observable.from without a scheduler runs synchronously, so the flags and the list are
        // complete before the preview button is updated below.
        Observable.from(resources2).filter(resource -> {
            for (M_Resource resourceParam : selectedResourcesParam) {
                if (TextUtils.equals(resource.getFileKey(), resourceParam.getFileKey())) {
                    return true;
                }
            }
            return false;
        }).subscribe(resource -> {
            resource.isSelected = true;
            chosenResources.add(resource);
        });
        previewButton.setEnabled(chosenResources.size() > 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == AppResources.IdRes.iv_change) {
            openLessonSelect();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLessonChange(LessonUnitEvent event) {
        M_LessonUnit lessonUnit = event.lessonUnit;
        if (lessonUnit != null) {
            currentLesson = lessonUnit;
            lessonId = lessonUnit.lessonId;
            updateLessonTitle();
            resources2.clear();
            adapter.setResources(resources2);
            recyclerView.setLoadingMoreEnabled(true);
            checkLessonAndLoad();
        }
    }

    @Override
    public void onDestroy() {
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener2 = null;
    }

    @Override
    public void onSelectClick(ThirdPartyAdapter.ResourceViewHolder holder, int pos, M_Resource item) {
        PreviewBuilder.fromView(holder.thumbnail)
                .setResource(item)
                .show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement SelectionListener; any other host fails at attach time.
        if (!(context instanceof SelectionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        listener2 = (SelectionListener) context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is not applied to the list here. Posting LessonUnitEvent routes it through
        // onLessonChange and to any other registered subscriber.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            M_LessonUnit lesson = (M_LessonUnit) data.getSerializableExtra(PARAM_LESSON_KEY);
            currentLesson = lesson;
            LessonUnitEvent lessonUnitEvent = new LessonUnitEvent(lesson);
            EventBusHelper.post(lessonUnitEvent);
        }
    }

    @Override
    public void onRetry() {
        checkLessonAndLoad();
    }

    /**
     * Drops entries with an empty URL, then replaces the contents of resources2 in place and
     * refreshes the adapter.
     */
    private void showCloudResources(List<M_Resource> netResources) {
        Observable.from(netResources)
                .filter(resource -> !TextUtils.isEmpty(resource.getUrl()))
                .toList()
                .subscribe(availableResources -> {
                    resources2.clear();
                    resources2.addAll(availableResources);
                    adapter.notifyDataSetChanged();
                });
    }
}
