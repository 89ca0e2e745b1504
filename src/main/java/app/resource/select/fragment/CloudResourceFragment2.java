/*
 * Shows a paged list of the user's cloud-disk resources for the current lesson and lets the user
 * pick items into the host's shared selection. setDefaultBucketType reads the third-party type
 * from the arguments and the saved lesson from preferences, then registers on the event bus.
 * setupAdapter builds the lesson header and the adapter, and initViews starts loading the first
 * page. Each page from ResourceService is filtered into the static cloudResources list and then
 * matched against the host's chosen resources by disk id. Picking a lesson in SelectLessonActivity
 * posts a LessonUnitEvent that this fragment itself receives, which resets paging and reloads.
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

import app.R;
import app.file.FileTypeUtils;
import app.bus.EventBusHelper;
import app.prefs.AppPrefs;
import app.nornetra.ResourceService;
import app.nornetra.adapter.ThirdPartyAdapter;
import app.preview.PreviewBuilder;
import app.preview.ResourcePickers;
import app.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.widget.xrecyclerview.XRecyclerView;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.android.media.nornetra.activity.SelectLessonActivity;
import net.fenrezo.android.media.nornetra.activity.XLNorneTraActivity;
import net.fenrezo.android.media.nornetra.model.LessonUnitEvent;
import net.fenrezo.android.media.nornetra.model.M_LessonUnit;
import net.fenrezo.android.media.nornetra.model.RE_GetResources;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudResourceFragment2 extends NorneTraFragment implements ThirdPartyAdapter.OnResourceClickListener {
    /**
     * Static, so one list is shared by every instance of this class and outlives any single
     * fragment; loadResources clears it on page 1 and onLessonChange clears it before reloading.
     */
    public static ArrayList<M_Resource> cloudResources = new ArrayList<>();

    public static final String CLOUD_PARAM = "PARAM_CLOUD";
    public static final String LESSON_PARAM = "PARAM_LESSON";
    private static final int PAGE_SIZE = 30;

    private String thirdType;
    private ThirdPartyAdapter thirdPartyAdapter;
    /**
     * Host activity, cast in onAttach and nulled in onDetach; it holds the selection shared across
     * tabs and the count limits.
     */
    private SelectionListener listener3;
    private TextView lessonText;
    private ImageView changeView;
    private M_LessonUnit lessonUnit;
    private String lessonId;
    private final int selectLessonRequestCode = 100;
    /**
     * Resources picked on this tab, kept in step with the host's chosen list; its size decides
     * whether the preview button is enabled.
     */
    private ArrayList<M_Resource> selectedResources2 = new ArrayList<>();
    /**
     * 1-based page number; onLoadMore increments it before loading, and onError steps it back when
     * a later page fails.
     */
    private int pageIndex = 1;

    /**
     * Inserts the header at index 0 of the selection layout so it sits above the list; the lesson
     * text is filled only when a lesson is already known, since updateLessonText reads
     * lessonUnit's fields.
     */
    private void addLessonHeader() {
        LinearLayout group = findView(R.id.ll_select_resource);

        View header = View.inflate(activity, R.layout.header_cloud_select, null);
        changeView = header.findViewById(R.id.iv_change);
        lessonText = header.findViewById(R.id.tv_current_lesson);

        changeView.setOnClickListener(this);

        ViewUtils.setBackgroundsCompat(
                R.drawable.selector_transparent_gray,
                changeView,
                lessonText
        );

        if (lessonUnit != null) {
            updateLessonText();
        }
        group.addView(header, 0);
    }

    private void openLessonSelect() {
        SelectLessonActivity.launchForResult(this, selectLessonRequestCode);
    }

    private void reload() {
        loadResources();
    }

    private void loadResources() {
        // Page 1 means a fresh list, so earlier results are dropped before the request; later
        // pages append to what is there.
        if (pageIndex == 1 && !CollectionUtil2.isEmpty(cloudResources)) {
            cloudResources.clear();
        }

        if (pageIndex == 1) {
            // Only the first page shows the full-screen loading state; later pages rely on the
            // list's load-more footer.
            loadingView.showLoading();
        }

        ResourceService.api
                .getPageResources(lessonId, thirdType, pageIndex, PAGE_SIZE)
                .enqueueWithLifecycle(this, new DataCallback<RE_GetResources>() {
                    @Override
                    public void onSuccess(RE_GetResources response) {
                        loadingView.showSuccess();

                        if (activity != null) {
                            ((XLBaseActivity) activity).dismissLoading();
                        }
                        // An empty page ends paging; on page 1 it also means the user has no
                        // resources, so the empty state with its icon and text is shown.
                        if (!CollectionUtil2.isEmpty(response.getResources())) {
                            showResources(response.getResources());
                            recyclerView.loadMoreComplete();
                            // Runs after appending so newly loaded items that the host already
                            // holds are shown as selected.
                            markChosenResources();
                        } else {
                            recyclerView.noMoreLoading();
                            if (pageIndex == 1) {
                                loadingView.showEmpty();
                                loadingView.setEmptyIcon(R.mipmap.ic_gray_empty_cloud);
                                loadingView.setEmptyText("您还没有上传任何资源！");
                            }
                        }
                    }

                    @Override
                    public void onError(String message, String code) {
                        if (activity != null) {
                            ((XLNorneTraActivity) activity).dismissLoading();
                        }
                        // A failed first page shows the error view, whose retry goes to onRetry; a
                        // failed later page is undone, e.g. page 3 failing sets pageIndex back to
                        // 2 so the next load-more asks for page 3 again.
                        if (pageIndex == 1) {
                            loadingView.showErrorWithMessage(code, message);
                        } else {
                            pageIndex--;
                            ToastUtils.showFailure(message, code);
                        }
                    }
                });
    }


    private void updateLessonText() {
        lessonText.setText(String.format("当前课程：（%s）%s", lessonUnit.subjectName, lessonUnit.lessonName));
    }

    @Override
    public void initViews() {
        // Points the adapter at the shared static list before the first page is requested.
        thirdPartyAdapter.setResources(cloudResources);
        reload();
    }

    @Override
    protected void setupAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        // The header text appears only if lessonUnit is already set; otherwise it stays blank
        // until a lesson event arrives.
        addLessonHeader();

        thirdPartyAdapter = new ThirdPartyAdapter(activity, cloudResources);
        thirdPartyAdapter.setListener(this);
        recyclerView.setAdapter(thirdPartyAdapter);
        recyclerView.setLoadMoreListener(new XRecyclerView.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The page number is raised before the request so loadResources asks for the next
                // page.
                pageIndex++;
                loadResources();
            }
        });
    }

    @Override
    protected void setDefaultBucketType() {
        super.setDefaultBucketType();
        bottomBarVisible = false;
        bucketType = 3;

        // Without arguments the method returns before reading the lesson or registering on the
        // event bus, so lessonId stays null and lesson events are not received.
        if (getArguments() == null) {
            return;
        }
        thirdType = getArguments().getString("PARAM_THIRD_TYPE");
        String lessonString = AppPrefs.getLessonUnit();
        // The lesson is restored from JSON saved in preferences; if that yields null, lessonId
        // stays null and is passed to the request as null.
        lessonUnit = JsonUtils.fromJson(lessonString, M_LessonUnit.class);
        if (lessonUnit != null) {
            lessonId = lessonUnit.lessonId;
        }
        // Paired with the unregister in onDestroyView.
        EventBusHelper.register(this);
    }

    // Marks loaded resources that were already chosen as selected
    protected void markChosenResources() {
        rx.Observable<M_Resource> from = rx.Observable.from(cloudResources);
        // Set before the early return so the button state is refreshed even when the host holds
        // nothing.
        previewButton.setEnabled(selectedResources2.size() > 0);

        // Matching is by disk id, scanning the host's list once per loaded item; each match gets
        // isSelected set so the adapter shows it checked, and is added to selectedResources2 only
        // if not already there.
        final ArrayList<M_Resource> chosenResources = listener3.getChosenResources();
        if (chosenResources.size() <= 0) {
            return;
        }

        from.filter(chosenResource -> {
            for (M_Resource resource : chosenResources) {
                if (TextUtils.equals(chosenResource.getDiskId(), resource.getDiskId())) {
                    return true;
                }
            }
            return false;
        })
                .subscribe(chosenResource -> {
                    chosenResource.isSelected = true;
                    if (!selectedResources2.contains(chosenResource)) {
                        selectedResources2.add(chosenResource);
                    }
                });
        previewButton.setEnabled(selectedResources2.size() > 0);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_change) {
            openLessonSelect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the lesson picker's OK result is handled; the new lesson is posted as an event
        // rather than applied here, and onLessonChange receives it and does the reload.
        if (requestCode == selectLessonRequestCode
                && resultCode == Activity.RESULT_OK) {
            M_LessonUnit lessonUnit = (M_LessonUnit) data.getSerializableExtra(LESSON_PARAM);
            this.lessonUnit = lessonUnit;
            EventBusHelper.post(new LessonUnitEvent(lessonUnit));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLessonChange(LessonUnitEvent event) {
        M_LessonUnit lessonUnit = event.lessonUnit;
        if (lessonUnit != null) {
            this.lessonUnit = lessonUnit;
            this.lessonId = lessonUnit.lessonId;
            updateLessonText();

            // Resets paging: the list is cleared, the page goes back to 1 and load-more is turned
            // back on, since an earlier empty page may have stopped it through noMoreLoading.
            cloudResources.clear();
            pageIndex = 1;
            thirdPartyAdapter.setResources(cloudResources);
            recyclerView.setLoadingMoreEnabled(true);
            reload();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view goes away so no lesson event reaches views that are being
        // torn down.
        EventBusHelper.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener3 = null;
    }

    @Override
    public void onItemClick(ThirdPartyAdapter.ResourceViewHolder holder, int position, M_Resource resource) {
        String fileType = FileTypeUtils.getFileTypeCode(resource.getAvailablePathOrUrl());

        final ArrayList<M_Resource> chosenResources = listener3.getChosenResources();

        // The adapter has already set isSelected to the tapped state, so false means deselect: the
        // item is removed by disk id from both the host's list and this tab's list.
        if (!resource.isSelected) {
            ResourcePickers.removeByDiskId(chosenResources, resource);
            ResourcePickers.removeByDiskId(selectedResources2, resource);
        } else {
            // Selection is refused when the total limit is reached, or when type "6" has reached
            // the image limit or type "4" the video limit; the adapter then unchecks the item
            // again.
            if (listener3.getTotalCount() >= listener3.getMaxTotalCount()
                    || ("6".equals(fileType) && listener3.getImageCount() >= listener3.getMaxImageCount())
                    || ("4".equals(fileType) && listener3.getVideoCount() >= listener3.getMaxVideoCount())) {
                thirdPartyAdapter.selectItem(holder, resource, false);
                // Only the video limit gets its own message; the image and total limits share the
                // general one.
                if ("4".equals(fileType) && listener3.getVideoCount() >= listener3.getMaxVideoCount()) {
                    ToastUtils.show(getContext(), "已达到视频选择数量上限");
                } else {
                    ToastUtils.show(getContext(), "已达到资源选择数量上限");
                }
            } else {
                selectedResources2.add(resource);
                chosenResources.add(resource);
            }
        }
        // Refreshes the host's counter after every tap, whether the item was added, removed or
        // refused.
        listener3.updateCounts(listener3.getTotalCount(), listener3.getMaxTotalCount());
    }

    /**
     * The bundle is attached first and filled afterwards; this works because setArguments keeps a
     * reference to the same Bundle object.
     */
    public static CloudResourceFragment2 newInstance(String thirdType, String thirdLessionId) {
        CloudResourceFragment2 fragment = new CloudResourceFragment2();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        fragment.title = "云盘";

        bundle.putString("PARAM_THIRD_TYPE", thirdType);
        bundle.putString("PARAM_THIRD_LESSION_ID", thirdLessionId);
        return fragment;
    }

    @Override
    public void onSelectClick(ThirdPartyAdapter.ResourceViewHolder holder, int position, M_Resource resource) {
        PreviewBuilder.fromView(holder.thumbnail)
                .setResource(resource)
                .show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement SelectionListener; any other host fails at attach time instead
        // of on the first listener3 call.
        if (!(context instanceof SelectionListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        this.listener3 = (SelectionListener) context;
    }

    @Override
    public void onRetry() {
        reload();
    }

    private void showResources(List<M_Resource> list) {
        // Items with an empty URL are dropped before appending, so a page may add fewer than
        // PAGE_SIZE items; the adapter is then told the whole data set changed.
        rx.Observable.from(list).filter(m_resource -> !TextUtils.isEmpty(m_resource.getUrl()))
                .toList().subscribe(m_resources -> {
            cloudResources.addAll(m_resources);
            thirdPartyAdapter.notifyDataSetChanged();
        });
    }
}
