/*
 * Hosts the resource picker screen: bindViews reads the options that NorneTraBuilder wrote into
 * the intent, and initData finds the views and builds one tab fragment per title. The page
 * fragments reach this activity through the NorneTraFragment.SelectionListener methods, which
 * expose limits and counts and accept the final selection. Two lists hold the current selection:
 * selectedResources for local items, and thirdResources for items that carry a disk id, moved
 * there at startup. returnSelection merges both lists, waits for the mobile-network confirmation,
 * then finishes with a result whose payload type depends on forceReturnResModel and selectType.
 */
package net.fenrezo.android.media.nornetra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.client.core.common.R;
import app.file.FileTypeUtils;
import app.resource.select.fragment.CloudResourceFragment;
import app.resource.select.fragment.CloudResourceFragment2;
import app.resource.select.fragment.ImageResourceFragment;
import app.resource.select.fragment.NorneTraFragment;
import app.resource.select.fragment.VideoResourceFragment;
import app.nornetra.type.MediaType;
import app.media.resource.MediaResourceUtils;
import app.preview.ResourcePickers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

import net.fenrezo.android.common.base.BaseFragment;
import net.fenrezo.android.common.base.PresetCountPagerAdapter;
import net.fenrezo.android.common.base.XLBaseSwipeBackActivity;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.FilePickerUtils;
import net.fenrezo.android.common.tools.FileOpener;
import net.fenrezo.android.common.tools.ResourceUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.widget.XLActionbarLayout;
import net.fenrezo.android.common.widget.XLTabLayout;

/**
 * 一般的“选择资源 (资源选择)”
 */
public class XLNorneTraActivity extends XLBaseSwipeBackActivity implements NorneTraFragment.SelectionListener {
    /**
     * 返回结果中已选资源列表的 key
     */
    public final static String RE_SELECTED_LIST_KEY = "PARAM_RE_SELECTED_LIST";
    /**
     * Request key for the resources the caller has already chosen. It is written by
     * NorneTraBuilder and read in bindViews.
     */
    static final String RQ_SELECTED_LIST_KEY = "PARAM_RQ_SELECTED_LIST";

    /**
     * Read first in bindViews because buildTabTitles depends on it. It is null when the launcher
     * sent no type.
     */
    protected MediaType selectType;

    /**
     * Never null after bindViews. The initial value comes from the intent, and entries with a disk
     * id are then removed by mergeDiskResources.
     */
    protected ArrayList<M_Resource> selectedResources;
    /**
     * Holds the preselected resources that have a non-empty disk id. getChosenResources hands this
     * same list out to the fragments.
     */
    protected ArrayList<M_Resource> thirdResources;
    protected int maxCount;
    protected int maxVideoCount;
    protected String thirdType;
    protected String thirdLessonId;
    protected boolean forceReturnResModel;
    protected boolean hideAddIcon;
    protected long fileSizeLimitMb;
    protected String extra;
    private boolean forceSystemVideoRecord;
    private String[] localFileExtensions;

    /**
     * The same value is used to launch the local file picker in onClick and to recognise its
     * result in onActivityResult.
     */
    private final int requestCode = 3;

    /**
     * These titles are both the tab text and the key that createPageFragment uses to choose a
     * fragment, so changing a title's text changes which fragment is built for it.
     */
    public static final String ALBUM_TAB = "相册";
    public static final String VIDEO_TAB = "视频";
    public static final String CLOUD_TAB = "云盘";
    public static final String LESSON_TAB = "授课资料";

    /**
     * Fixed once in bindViews. The pager adapter's page count and its page titles both come from
     * this array.
     */
    private String[] tabTitles;

    protected XLActionbarLayout titleBar;
    protected XLTabLayout tabLayout;
    protected ViewPager viewPager;

    /**
     * Updated on every page change, starting at 0 for the first tab.
     */
    protected int currentPage = 0;

    /**
     * 根据选择类型确定各标签页的标题
     */
    private String[] buildTabTitles() {
        // Example: AICLASS_IMAGE_VIDEO_THIRDPART gives four tabs, with the lesson tab at position
        // 0. A null or unlisted type gets the album tab only.
        if (selectType == MediaType.VIDEO) {
            return new String[]{VIDEO_TAB};
        } else if (selectType == MediaType.IMAGE_AND_VIDEO) {
            return new String[]{ALBUM_TAB, VIDEO_TAB};
        } else if (selectType == MediaType.THIRDPARTY) {
            return new String[]{CLOUD_TAB};
        } else if (selectType == MediaType.IMAGE_VIDEO_THIRDPART) {
            return new String[]{ALBUM_TAB, VIDEO_TAB, CLOUD_TAB};
        } else if (selectType == MediaType.AICLASS_IMAGE_VIDEO_THIRDPART) {
            return new String[]{LESSON_TAB, ALBUM_TAB, VIDEO_TAB, CLOUD_TAB};
        }
        return new String[]{ALBUM_TAB};
    }

    private void setupViewPager() {
        // The page count is fixed from tabTitles.length, and each page's fragment is produced by
        // createPageFragment for that position.
        PresetCountPagerAdapter<BaseFragment> pagerAdapter = new PresetCountPagerAdapter<BaseFragment>(getSupportFragmentManager(), tabTitles.length) {

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }

            @NonNull
            @Override
            protected BaseFragment createFragment(int position) {
                return createPageFragment(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Switching tabs re-runs refreshCounts, so subclasses that override it can react
                // per page.
                currentPage = position;
                refreshCounts();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setupWithViewPager(viewPager);
        // With a single tab, the tab strip is hidden and only the pager content shows.
        if (tabTitles.length == 1) {
            tabLayout.setVisibility(View.GONE);
        }
        // This needs titleBar and both selection lists to already exist. Example: 2 local items
        // plus 1 disk item with maxCount 9 shows "完成 (3/9)".
        updateCounts(getTotalCount(), maxCount);
    }

    /**
     * 判断是否有超过文件大小限制的资源
     *
     * @return true：有超出大小限制的资源
     */
    private boolean exceedsFileSizeLimit() {
        // A limit of zero or less means no limit. Only selectedResources is passed to the check,
        // not thirdResources.
        if (fileSizeLimitMb <= 0) {
            return false;
        }
        return ResourceUtils.exceedsVideoSizeLimit(selectedResources, fileSizeLimitMb);
    }

    /**
     * 把存放本地的资源，通过diskId转移到第三方
     */
    private void collectDiskResources() {
        // This needs selectedResources to be non-null and thirdResources to be created, which is
        // why bindViews sets both before calling it.
        Observable.from(selectedResources)
                .filter(new Func1<M_Resource, Boolean>() {
                    @Override
                    public Boolean call(M_Resource resource) {
                        return !TextUtils.isEmpty(resource.getDiskId());
                    }
                })
                .toList()
                .subscribe(new Action1<List<M_Resource>>() {
                    @Override
                    public void call(List<M_Resource> resources) {
                        // The disk-id items are added to thirdResources, then taken out of
                        // selectedResources by mergeDiskResources, so the same item is not counted
                        // in both lists.
                        thirdResources.addAll(resources);
                        mergeDiskResources(resources);
                    }
                });
    }

    /**
     * 定制动作回掉
     */
    protected void refreshCounts() {
        updateCounts(getTotalCount(), maxCount);
    }

    /**
     * 去上传
     */
    public void returnSelection() {
        // The result is a new list with the local items first and the disk items after them, so
        // neither field is changed.
        ArrayList<M_Resource> list = new ArrayList<>();
        list.addAll(selectedResources);
        list.addAll(thirdResources);
        setSelectedResources(list);
    }

    @Override
    public int getMaxVideoCount() {
        return maxVideoCount;
    }

    @Override
    public ArrayList<M_Resource> getSelectedResources() {
        // Returns the live list, not a copy. Fragments that change it change what getTotalCount
        // and returnSelection see.
        return selectedResources;
    }

    /**
     * 获取最大可选择数量
     *
     * @return 最大可选择数量
     */
    @Override
    public int getMaxImageCount() {
        return maxCount;
    }

    @Override
    public int getTotalCount() {
        int totalCount;
        // Counts both lists, so the title and the limit checks include items moved to
        // thirdResources.
        totalCount = selectedResources.size() + thirdResources.size();
        return totalCount;
    }

    @Override
    public void updateCounts(int current, int maxCount) {
        // This formats with the default locale. The maxCount parameter hides the field of the same
        // name.
        titleBar.setRightText(String.format(Locale.getDefault(), "完成 (%d/%d)", current, maxCount));
    }

    /**
     * 根据Title确定创建哪种ResourceSelectFragment
     *
     * @param position position
     * @return NorneTraFragment
     */
    protected BaseFragment createPageFragment(int position) {
        String currentPageTitle = tabTitles[position];
        NorneTraFragment selectFragment;
        // Titles are matched by value. Any title other than video, cloud or lesson, including the
        // album title, gets an ImageResourceFragment.
        if (CollectionUtil2.isEqual(currentPageTitle, VIDEO_TAB)) {
            selectFragment = VideoResourceFragment.newInstance(forceSystemVideoRecord);
        } else if (CollectionUtil2.isEqual(currentPageTitle, CLOUD_TAB)) {
            selectFragment = CloudResourceFragment2.newInstance(thirdType, thirdLessonId);
        } else if (CollectionUtil2.isEqual(currentPageTitle, LESSON_TAB)) {
            selectFragment = CloudResourceFragment.newInstance(thirdLessonId);
        } else {
            selectFragment = ImageResourceFragment.newInstance();
        }
        if (selectFragment != null) {
            // Each created fragment receives the hideAddIcon value through setMultiSelectEnabled.
            selectFragment.setMultiSelectEnabled(hideAddIcon);
        }
        return selectFragment;
    }

    @Override
    public int getVideoCount() {
        // Counts items in both lists whose file type string equals "4". getImageCount does the
        // same for "6".
        int count = 0;
        ArrayList<M_Resource> list = new ArrayList<>();
        list.addAll(selectedResources);
        list.addAll(thirdResources);
        for (M_Resource resource : list) {
            if ("4".equals(resource.getFileType())) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getMaxTotalCount() {
        return maxCount;
    }

    private void finishWithResult(
            ArrayList<M_Resource> actualSelected) {
        Intent data = new Intent();
        data.putExtra("PARAM_THIRD_LESSION_ID", thirdLessonId);
        data.putExtra("PARAM_EXTRA", extra);
        // When forceReturnResModel is set, the M_Resource objects are always returned. Otherwise,
        // the two third-party types also return objects, and every other type returns one path or
        // URL string per item. Example: IMAGE_AND_VIDEO without the flag returns a list of strings
        // under RE_SELECTED_LIST_KEY.
        if (forceReturnResModel) {
            data.putExtra(RE_SELECTED_LIST_KEY, actualSelected);
        } else {
            if (selectType == MediaType.THIRDPARTY || selectType == MediaType.IMAGE_VIDEO_THIRDPART) {
                data.putExtra(RE_SELECTED_LIST_KEY, actualSelected);
            } else {
                ArrayList<String> paths = new ArrayList<>();
                for (M_Resource selected : actualSelected) {
                    String availablePathUrl = selected.getAvailablePathOrUrl();
                    paths.add(availablePathUrl);
                }
                data.putExtra(RE_SELECTED_LIST_KEY, paths);
            }
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void setSelectedResources(final ArrayList<M_Resource> actualSelected) {
        // finishWithResult runs only from the onConfirmed callback. If the user does not confirm,
        // the activity stays open and the selection is unchanged.
        MediaResourceUtils.confirmUploadOnMobile(this, rootView, actualSelected, getString(R.string.alert_net_work_upload), new MediaResourceUtils.ConfirmCallback() {
            @Override
            public void onConfirmed() {
                finishWithResult(actualSelected);
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    final @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other request codes, and canceled picks, are ignored here after the base
        // class has handled them.
        if (requestCode != this.requestCode || resultCode != RESULT_OK) {
            return;
        }
        // The picked content Uri is turned into a file path. An empty path, or an extension
        // outside localFileExtensions, stops the flow with a toast.
        final String filePath = FilePickerUtils.getFilePath(this, data.getData());
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.show("您的手机不支持选择文件");
            return;
        }
        if (!FileTypeUtils.isExtensionIn(filePath, localFileExtensions)) {
            ToastUtils.show("不支持的文件格式");
            return;
        }
        M_Resource resource = ResourceUtils.createFileResource(filePath);
        // The local file joins the selection and the activity returns immediately, without waiting
        // for the user to press the title button.
        selectedResources.add(resource);
        returnSelection();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_text) {
            // When the size check reports an oversized resource, the click is dropped and the
            // picker stays open.
            if (exceedsFileSizeLimit()) {
                return;
            }
            returnSelection();
        } else if (id == R.id.title_left_image) {
            // Finishing without setResult leaves the caller with no selection data.
            finish();
        } else if (id == R.id.tv_resource_bottomLocal) {
            // The file picker result comes back through onActivityResult with this requestCode.
            FileOpener.openLocalFile(this, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_select);
        setStatusBarColor(getResources().getColor(R.color.blue));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getImageCount() {
        int imageCount = 0;
        ArrayList<M_Resource> list = new ArrayList<>();
        list.addAll(selectedResources);
        list.addAll(thirdResources);
        for (M_Resource resource : list) {
            if ("6".equals(resource.getFileType())) {
                imageCount++;
            }
        }
        return imageCount;
    }

    @Override
    public ArrayList<M_Resource> getChosenResources() {
        //第三方和已上传的
        return thirdResources;
    }


    @Override
    protected void bindViews() {
        // A missing or non-MediaType extra leaves selectType null, and buildTabTitles then falls
        // back to the album tab.
        selectType = (MediaType) getIntent().getSerializableExtra("PARAM_SELECT_TYPE");
        tabTitles = buildTabTitles();
        // These fallbacks match the defaults in NorneTraBuilder, so a launch without the builder
        // behaves the same way.
        maxCount = getIntent().getIntExtra("PARAM_MAX_COUNT", 9);
        maxVideoCount = getIntent().getIntExtra("PARAM_VIDEO_MAX_COUNT", 1);
        selectedResources = (ArrayList<M_Resource>) getIntent()
                .getSerializableExtra(RQ_SELECTED_LIST_KEY);
        forceReturnResModel = getIntent().getBooleanExtra("PARAM_FORCE_RETURN_RES_MODEL", false);
        hideAddIcon = getIntent().getBooleanExtra("PARAM_HIDE_ADD_ICON", false);
        fileSizeLimitMb = getIntent().getLongExtra("PARAM_FILE_SIZE_LIMIT_MB", 500);
        forceSystemVideoRecord = getIntent().getBooleanExtra("PARAM_FORCE_SYSTEM_VIDEO_RECORD", false);
        extra = getIntent().getStringExtra("PARAM_EXTRA");
        localFileExtensions = getIntent().getStringArrayExtra("PARAM_LOCAL_FILE_EXTENSIONS");
        // The empty list must be in place before collectDiskResources, which iterates over
        // selectedResources.
        if (selectedResources == null) {
            selectedResources = new ArrayList<>();
        }
        thirdResources = new ArrayList<>();
        collectDiskResources();
        thirdType = getIntent().getStringExtra("PARAM_THIRD_TYPE");
        // An empty or missing third type becomes "0" before it reaches CloudResourceFragment2.
        if (TextUtils.isEmpty(thirdType)) {
            thirdType = "0";
        }
        thirdLessonId = getIntent().getStringExtra("PARAM_THIRD_LESSION_ID");
        if (thirdLessonId == null) {
            thirdLessonId = "";
        }
        if (thirdResources == null) {
            thirdResources = new ArrayList<>();
        }
    }

    @Override
    protected void initData() {
        titleBar = findView(R.id.xlab_titlebar_resource_select);
        tabLayout = findView(R.id.tabLayout_resource_select);
        viewPager = findView(R.id.vp_resource_select);
        findClickableView(R.id.tv_resource_bottomLocal)
                .setVisibility(CollectionUtil2.isEmpty(localFileExtensions) ? View.GONE : View.VISIBLE);

        // setupViewPager needs the views found above as well as the tab titles and lists prepared
        // in bindViews.
        setupViewPager();
    }

    private void mergeDiskResources(List<M_Resource> resources) {
        // Nothing is removed when either list is empty. Otherwise each disk resource is passed to
        // ResourcePickers.removeByDiskId to take its match out of selectedResources.
        if (CollectionUtil2.isEmpty(selectedResources)) {
            return;
        }
        if (CollectionUtil2.isEmpty(resources)) {
            return;
        }
        for (M_Resource each : resources) {
            ResourcePickers.removeByDiskId(selectedResources, each);
        }
    }
}
