/*
 * Activity that closes through a swipe gesture handled by SwipeBackHelper, which is created and
 * set up before base onCreate runs. A layout listener on the decor view sends navigation-bar
 * height changes to the helper and is removed in onDestroy. Back presses go through the helper and
 * are ignored mid-swipe. When the helper asks for a background, a screenshot of the current top
 * activity is drawn into the supplied ImageView on the main thread.
 */
package net.fenrezo.android.common.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.xuele.ui.swipeback.ScreenUtils;
import android.xuele.ui.swipeback.SwipeBackHelper;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenCapture;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.core.concurrent.XLExecutor;

/**
 * 通用手势滑动关闭
 */
@Deprecated
public class XLBaseSwipeBackActivity extends XLBaseActivity implements SwipeBackHelper.Delegate {

    /**
     * Set in onCreate before any other setup, so the methods that use it assume it is not null
     * from then on.
     */
    protected SwipeBackHelper swipeBackLayout;

    private static boolean isOlderThanP() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
    }

    /**
     * Returns null when the stack is empty. If the top activity is finishing, the one below it is
     * returned instead, which may also be null.
     */
    private Activity getCurrentActivity() {
        Activity ret = ActivityStack.getTopActivity();
        if (ret == null) return null;
        if (ret.isFinishing()) ret = ActivityStack.getPreviousActivity();
        return ret;
    }

    /**
     * Swipe and shadow are on, as is parallax, while the animation is off. The swipe threshold is
     * 0.35, and the helper is told whether the device runs below Android P.
     */
    private void initSwipeBack() {
        swipeBackLayout = new SwipeBackHelper(this, this);
        swipeBackLayout.setBelowAndroidP(isOlderThanP());
        swipeBackLayout.setSwipeEnabled(true);
        swipeBackLayout.setShadowEnabled(true);
        swipeBackLayout.setParallaxEnabled(true);
        swipeBackLayout.setThreshold(0.35f);
        swipeBackLayout.setAnimationEnabled(false);
    }

    public SwipeBackHelper getSwipeBackHelper() {
        return swipeBackLayout;
    }

    public void addIgnoredViews(View... views) {
        swipeBackLayout.addIgnoredViews(views);
    }

    @Override
    public void onBackPressed() {
        // Back presses during a swipe are dropped. Otherwise the helper decides how to close, and
        // super.onBackPressed is not called here.
        if (swipeBackLayout.isSwiping()) return;
        swipeBackLayout.handleBack();
    }

    @Override
    public void onSwipeReleased() {
    }

    @Override
    public void onSwipeProgress(float progress) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The helper is built before super.onCreate, so it already exists while the base setup and
        // setContentView run.
        initSwipeBack();
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Each decor layout change re-reads the navigation bar height and passes it to the helper, so
     * the swipe area follows the bar when it shows, hides or moves.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            boolean nav = ViewUtils.isNavigationBarAdjusted();
            int naviHeight = ScreenUtils.getNavigationBarHeight(XLBaseSwipeBackActivity.this, nav);
            swipeBackLayout.onNavigationBarChanged(naviHeight, nav);
        }
    };

    @Override
    protected void onDestroy() {
        View decorView = getWindow().getDecorView();
        // The listener is removed before base teardown so that no later layout pass calls into the
        // helper.
        if (decorView != null) {
            decorView.removeOnLayoutChangeListener(layoutChangeListener);
        }
        super.onDestroy();
    }

    @Override
    public void scrollToFinish() {
        swipeBackLayout.scrollToFinishActivity();
    }

    @Override
    protected void bindViews() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void setBackgroundScreenshot(final WeakReference<ImageView> imageRef) {
        // The activity is resolved now, when the helper asks for a background, not when the posted
        // task runs.
        final Activity activity = getCurrentActivity();
        if (activity == null)
            return;

        // The capture and the bitmap both go to views, so they run on the main thread.
        XLExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap screenshot = ScreenCapture.captureActivity(activity);
                    if (screenshot == null)
                        return;

                    // The bitmap is set only if the weak reference still holds a live ImageView.
                    // Any error from the capture is printed and swallowed, so a failed screenshot
                    // leaves the background unchanged.
                    if (CollectionUtil2.isAlive(imageRef))
                        imageRef.get().setImageBitmap(screenshot);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
