/*
 * Full-screen pager of images that takes its ThumbViewInfo list out of MemoryStore, where
 * ImagePreviewBuilder put it, and its start index from the intent. onCreate draws a screenshot of
 * the top activity behind the content and builds the long-press menu; bindViews consumes the list,
 * and initData wires the ViewPager, whose fragments run the zoom-in on the start page. Closing
 * goes through requestClose, which lets the current fragment run its exit transition before a
 * delayed finish. The pager background fades with the zoom view's alpha. The long-press menu can
 * send the image to a chat route or save it to the gallery, both working from the bitmap currently
 * shown.
 */
package net.fenrezo.android.media.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import app.api.AppResources;
import account.session.AccountManager;
import account.session.AuthorityManager;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.base.BaseFragmentPagerAdapter;
import net.fenrezo.android.common.base.MemoryStore;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.dialog.BottomMenuDialog;
import net.fenrezo.android.common.model.BottomMenuOption;
import net.fenrezo.android.common.router.RouterUtils;
import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.MediaSaveUtils;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.ScreenCapture;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.widget.intro.IndicatorFactory;
import net.fenrezo.android.common.widget.intro.IndicatorView;
import net.fenrezo.android.core.concurrent.XLExecutor;

public class XLImagePreviewActivity extends XLBaseActivity implements ZoomImageView.AlphaListener {

    public static final String KEY_IMAGE_URL = "IMAGE_URL";
    public static final String KEY_SHOULD_DELETE = "SHOULD_DELETE";

    private static final int REQUEST_SHARE_IMAGE = 123;

    /**
     * startIndex and currentIndex both hold the launch page. Paging never changes currentIndex, so
     * it keeps naming the page that was zoomed in on entry.
     */
    protected int startIndex;
    protected int currentIndex;
    /**
     * Updated only in onPageSelected; the send option reads it to pick the url.
     */
    protected int pageIndex;

    private Rect centerRect;
    private String shareImageUrl;
    /**
     * "1" when the shared file is a copy saved just for sharing, "0" when it is the caller's own
     * local file; it is passed to the share route.
     */
    private String shouldDelete;

    protected ViewPager viewPager;
    private IndicatorView indicatorView;
    protected int imageCount;
    /**
     * Set each time the long-press menu is requested; the menu actions read the shown bitmap from
     * it.
     */
    protected WeakReference<ZoomImageView> currentZoomView;

    protected BaseFragmentPagerAdapter<ThumbViewInfo, ImagePreviewFragment> pagerAdapter;
    @NonNull
    protected List<ThumbViewInfo> thumbInfos;

    /**
     * Guards requestClose, so repeated back presses or taps start only one exit.
     */
    private boolean closing = false;

    /**
     * Set through setScrolling; while it is true, newly created fragments are not zoomed in.
     */
    protected boolean pagerScrolling = false;

    protected BottomMenuDialog.Builder menuBuilder;
    protected BottomMenuDialog menuDialog;
    /**
     * Read once at start from the one-shot flag in ThumbViewUtils.
     */
    private boolean popDisabled;

    /**
     * A 1 by 1 pixel rect at screen center, used as the thumb rect when a page has none, so the
     * zoom grows from the middle. For example, a 1080 by 1920 display gives (540, 960, 541, 961).
     * It is computed once and cached.
     */
    private Rect getCenterRect() {
        if (centerRect == null) {
            int halfWidth = ScreenAdapter.getDisplayWidth() / 2;
            int halfHeight = ScreenAdapter.getDisplayHeight() / 2;
            centerRect = new Rect(halfWidth, halfHeight, halfWidth + 1, halfHeight + 1);
        }
        return centerRect;
    }

    private void readIntentArgs() {
        imageCount = thumbInfos.size();
        // A missing extra means the first page.
        currentIndex = getIntent().getIntExtra(ImagePreviewBuilder.PARAM_IMAGE_INDEX_KEY, 0);
        startIndex = currentIndex;

        // Consumes the flag, so it affects only this preview.
        popDisabled = ThumbViewUtils.isPopDisabled();
    }

    private void setBlurredBackground() {
        final Activity activity = ActivityStack.getTopActivity();
        if (activity == null) {
            return;
        }

        XLExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The top activity is captured as RGB_565 and set as the content background; a
                    // null capture or any exception leaves the background as it was.
                    Bitmap bitmap = ScreenCapture.captureActivityWithConfig(activity, Bitmap.Config.RGB_565);

                    if (bitmap == null) {
                        return;
                    }

                    findViewById(android.R.id.content).setBackgroundDrawable(new BitmapDrawable(bitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initIndicator() {
        // A single image gets no indicator. The indicator view is created once and reused.
        if (imageCount == 1) {
            //仅一张 不用展示多图效果
            return;
        }

        if (indicatorView == null) {
            indicatorView = IndicatorFactory.create(findViewById(AppResources.IdRes.imagePreview_indicator), imageCount);
        }
    }

    private void shareToChat() {
        HashMap<String, String> params = new HashMap<>(2);
        params.put(KEY_IMAGE_URL, shareImageUrl);
        params.put(KEY_SHOULD_DELETE, shouldDelete);
        // The request code lets onActivityResult recognize a completed share.
        RouterUtils.request("space/shareImage", params).setRequestCode(REQUEST_SHARE_IMAGE).start(this);
    }

    public void finishDelayed() {
        // The window is first forced out of fullscreen, and the activity finishes 300 ms later.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        //延迟退出
        XLExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                XLImagePreviewActivity.this.finish();
            }
        }, 300);
    }

    //activity 结束退场动画
    protected void requestClose() {
        if (closing) {
            return;
        }
        closing = true;
        // Without a pager or a live fragment there is nothing to animate, so the activity just
        // finishes after the delay.
        if (viewPager == null) {
            finishDelayed();
            return;
        }
        ImagePreviewFragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());

        if (fragment == null) {
            finishDelayed();
            return;
        }
        fragment.setZoomListener(new ZoomImageView.TransformListener() {
            @Override
            public void onTransformEnd(ZoomImageView.Mode mode) {
                // Only the end of the OUT transition finishes the activity.
                if (mode == ZoomImageView.Mode.OUT) {
                    finishDelayed();
                }
            }
        });
    }

    /*
   * 资源文件索引
   */

    protected int getLayoutId() {
        return AppResources.LayoutIds.activity_image_preview;
    }

    protected void initMenu() {
        menuBuilder = BottomMenuDialog.newBuilder(this);
        // The send option is left out for education and school manager roles, while saving is
        // offered to everyone.
        if (!AccountManager.getInstance().isEducationManagerRole() && !AccountManager.getInstance().isSchoolManagerRole()) {
            menuBuilder.addOption("发送给朋友", new BottomMenuOption.BottomMenuClickListener() {
                @Override
                public void onClick() {
                    // A restricted authority code blocks sending, with a toast.
                    if (AuthorityManager.getInstance().isCodeRestricted("902020")) {
                        ToastUtils.showError(AppResources.PermissionNames.communication_chat_closed_by_school);
                        return;
                    }

                    // imageCount stays 0 when bindViews found no images.
                    if (imageCount <= 0) {
                        ToastUtils.showError("发送失败");
                        return;
                    }

                    String url = thumbInfos.get(pageIndex).getUrl();
                    // Urls that do not start with http are treated as local files and shared as
                    // they are. Anything else is first saved from the shown bitmap, and that saved
                    // copy is flagged for deletion.
                    boolean isLocalFile = !TextUtils.isEmpty(url) && !url.startsWith("http");
                    if (isLocalFile) {
                        shouldDelete = "0";
                        shareImageUrl = url;
                        shareToChat();
                    } else {
                        saveImageTo(getWindow().getDecorView(), new MediaSaveUtils.SaveCallback() {
                            @Override
                            public void onResult(String path) {
                                if (!TextUtils.isEmpty(path)) {
                                    shareImageUrl = path;
                                    shouldDelete = "1";
                                    shareToChat();
                                } else {
                                    ToastUtils.showError("发送失败，请检查手机可用空间，并清理后台");
                                }
                            }
                        });
                    }
                }
            });
        }

        menuBuilder.addOption("保存到手机", new BottomMenuOption.BottomMenuClickListener() {
            @Override
            public void onClick() {
                // Needs the zoom view recorded by handleEvent; it is held weakly and may already
                // be gone.
                if (currentZoomView.get() == null) {
                    return;
                }
                saveImageTo(getWindow().getDecorView(), new MediaSaveUtils.SaveCallback() {
                    @Override
                    public void onResult(String path) {
                        if (!TextUtils.isEmpty(path)) {
                            ToastUtils.showSuccess("已保存到系统相册");
                        } else {
                            ToastUtils.showError("保存失败，请检查手机可用空间，并清理后台");
                        }
                    }
                });
            }
        });
    }

    public void setScrolling(boolean scrolling) {
        pagerScrolling = scrolling;
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations mean finishing shows no system transition after the zoom-out.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SHARE_IMAGE && resultCode == RESULT_OK) {
            ToastUtils.showSuccess("发送成功");
            // Reset only on a successful share; a cancelled share keeps the last url.
            shareImageUrl = "";
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the exit transition instead of finishing at once.
        requestClose();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.enableCutoutMode(this);
        setBlurredBackground();
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // The builder is made once here, and each long press builds a new dialog from it.
        initMenu();
    }

    @Override
    protected void bindViews() {
        // removeAndGet consumes the list, so it is handed over only once, and a second preview
        // needs a new builder call.
        thumbInfos = (List<ThumbViewInfo>) MemoryStore.getInstance().removeAndGet(ImagePreviewBuilder.PARAM_THUMB_VIEW_INFO_KEY);

        if (CollectionUtil2.isEmpty(thumbInfos)) {
            //没有图片时退出
            finish();
            // An empty list replaces null, so later code keeps a non-null list while the activity
            // finishes.
            if (thumbInfos == null) {
                thumbInfos = Collections.emptyList();
            }
            // readIntentArgs is skipped, so imageCount stays 0.
            return;
        }

        readIntentArgs();
    }

    @Override
    protected void initData() {
        /*
         * 初始化指示器 viewpager
         */
        initIndicator();
        viewPager = findViewById(AppResources.IdRes.imagePreview_viewPager);
        pagerAdapter = new BaseFragmentPagerAdapter<ThumbViewInfo, ImagePreviewFragment>(getSupportFragmentManager()) {
            @NonNull
            @Override
            public ImagePreviewFragment createFragment(int position, ThumbViewInfo thumbViewInfo) {
                // The list entry is used rather than the adapter's argument, and a missing thumb
                // rect is written back into that shared entry.
                ThumbViewInfo currentThumbInfo = thumbInfos.get(position);
                if (currentThumbInfo.getThumbRect() == null) {
                    currentThumbInfo.setThumbRect(getCenterRect());
                }

                ImagePreviewFragment fragment = ImagePreviewFragment.newInstance(currentThumbInfo);

                //仅将 viewpager 当前的fragment 激活缩放
                if (!pagerScrolling && position == currentIndex) {
                    // Called before the fragment has a view, so the fragment defers the animation
                    // to onViewCreated.
                    fragment.activateZoom();
                }
                return fragment;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (indicatorView != null) {
                    indicatorView.select(position);
                }

                pageIndex = position;

                // 切换页面时, 重置起始页面的缩放
                ImagePreviewFragment fragment = pagerAdapter.getFragment(currentIndex);
                // currentIndex never changes after start, so every page selection resets only the
                // launch page.
                if (fragment != null) {
                    fragment.deactivateZoom();
                }

                onPageChanged(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A 10 dp gap between pages.
        int pageMargin = ScreenAdapter.dpToPx(10f);
        viewPager.setPageMargin(pageMargin);
        pagerAdapter.setDataList(thumbInfos);
        // Set after the data, so the pager opens on the start page.
        viewPager.setCurrentItem(currentIndex);
    }


    @Deprecated
    public static void start(Activity activity, List<String> urlList, int index) {
        // Urls only, with no thumbnails, so every info has a null small url.
        new ImagePreviewBuilder(activity).setLegacyPaths(urlList).setStartIndex(index).start();
    }

    @Deprecated
    public static void start(Activity activity, List<String> urlList, List<String> thumbList, int index) {
        // Thumbnails are paired only when thumbList has the same size as urlList.
        new ImagePreviewBuilder(activity).setLegacyPaths(urlList).addLegacyPaths(thumbList).setStartIndex(index).start();
    }

    @Deprecated
    public static void start(Activity activity, View sourceView, String beforeChoseImgUrl, String thumbnailUrl) {
        new ImagePreviewBuilder(activity).setLegacyPath(beforeChoseImgUrl).addLegacyPath(thumbnailUrl).start();
    }

    @Deprecated
    public static void start(Activity activity, View sourceView, List<String> beforeChoseImgUrlList, List<String> thumbnailUrlList, int index) {
        new ImagePreviewBuilder(activity).setLegacyPaths(beforeChoseImgUrlList).addLegacyPaths(thumbnailUrlList).setStartIndex(index).start();
    }

    public static void start(final Activity activity, String url, View sourceView) {
        if (activity == null) {
            return;
        }

        // A single image with no small url; the thumb rect is the source view's screen rect.
        new ImagePreviewBuilder(activity)
                .setThumbInfo(new ThumbViewInfo(url, null, ViewUtils.getLocationRect(sourceView, false)))
                .start();

    }

    @Override
    public boolean handleEvent(String action, Object args) {
        // Both branches, and any other action, return false.
        if ("ACTION_CLOSE_IMMEDIATE".equals(action)) {
            // 单击退出
            requestClose();
        } else if ("ACTION_SHOW_MENU_IMMEDIATE".equals(action)) {
            // popDisabled suppresses the long-press menu for the whole of this preview.
            if (popDisabled) {
                return false;
            }
            //触摸时长超过长按判定时长
            if (args instanceof ZoomImageView) {
                // 长按拉起菜单之前确认旧的是否消失
                if (menuDialog != null && menuDialog.isShowing()) {
                    return false;
                }

                ZoomImageView imageView = (ZoomImageView) args;
                // Remembered weakly, so the menu actions save from the view that was pressed.
                currentZoomView = new WeakReference<>(imageView);
                showLongPressMenu(imageView);
            }
        }
        return false;
    }

    protected void onPageChanged(int position) {
    }

    protected void showLongPressMenu(@NonNull ZoomImageView imageView) {
        // The menu shows only while the view still reports a long press and its image has finished
        // loading; Boolean.TRUE.equals treats a missing or false tag as not loaded.
        if (!imageView.getLongPressState()) {
            return;
        }
        if (Boolean.TRUE.equals(imageView.getTag(AppResources.IdRes.media_zoom_image_raw_data_state))) {
            menuDialog = menuBuilder.build();
            menuDialog.show();
        }
    }

    private void saveImageTo(View view, MediaSaveUtils.SaveCallback callback) {
        // Only a BitmapDrawable can be saved; any other drawable, or none, gives an error toast.
        Drawable currentDrawable = currentZoomView.get().getDrawable();
        Bitmap bitmap = null;
        if (currentDrawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) currentDrawable).getBitmap();
        }
        if (bitmap == null) {
            ToastUtils.showError("保存失败");
            return;
        }
        MediaSaveUtils.saveBitmapWithPermission(this, view, bitmap, true, callback);
    }

    @Override
    public void onAlphaChanged(float alpha) {
        if (viewPager == null) {
            return;
        }
        // Maps alpha 0..1 onto 0..255 and clamps it, e.g. 0.5 gives 127 and 1.2 gives 255. The
        // result becomes the alpha byte of black, so 0.5 gives 0x7F000000.
        int alphaRamge = (int) (alpha * 255);
        alphaRamge = Math.min(255, alphaRamge);
        alphaRamge = Math.max(0, alphaRamge);
        int pagerColor = 0 + (alphaRamge << 24);
        viewPager.setBackgroundColor(pagerColor);
    }

}
