/*
 * Base FabController that holds the floating action button by weak reference, set by bindFab, and
 * checks that reference before each use. Subclasses supply showFab and hideFab, and applyState
 * always runs hide and then show. update posts a show to the button's queue and raises
 * updatePending, so show()'s onShown callback skips a second update while one is queued.
 * isFabEnabled returns false here, so update does nothing unless a subclass overrides it.
 */
package app.ui.host;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;

import net.fenrezo.android.common.base.BaseFragment;
import net.fenrezo.android.common.tools.CommonUtil;

/**
 * FabController 的通用实现，以弱引用持有 fab
 */
public abstract class BaseFabStub implements FabController {
    public static final String TAG = "MainFabStubImpl";
    private WeakReference<FloatingActionButton> fabRef;

    /**
     * Raised when update posts its runnable and lowered after that runnable has run.
     */
    private boolean updatePending;//正在更新

    /**
     * Stays -1 until setBadgeValue is first called, so subclasses can tell "never set" from a
     * count of 0.
     */
    private int badgeCount = -1;//记住badgeCount值

    /**
     * Shows the button and never hides it. Because it keeps isFabEnabled false, it is reached only
     * through applyState, from refreshFor or setBadgeCountFor.
     */
    public static class DefaultFabStub extends BaseFabStub {

        public static final String DEFAULT_TAG = "DefaultMainFabStub";

        @Override
        protected void showFab(@NonNull FloatingActionButton fab, Object tag, boolean isClickable) {

            fab.show();
        }

        @Override
        protected void hideFab(@NonNull FloatingActionButton fab, Object tag, boolean isClickable) {
        }

    }

    protected void setBadgeValue(int badgeCount) {
        this.badgeCount = badgeCount;

    }

    /**
     * Null when nothing is bound or the button has been garbage-collected.
     */
    protected FloatingActionButton getFab() {
        return (fabRef != null) ? fabRef.get() : null;
    }

    protected boolean hasFab() {
        return CommonUtil.isReferenceValid(fabRef);
    }

    //是否显示fab
    protected boolean isFabEnabled() {
        return false;
    }

    //子类实现
    protected abstract void showFab(@NonNull FloatingActionButton fab, Object who, boolean isClickable);

    protected abstract void hideFab(@NonNull FloatingActionButton fab, Object who, boolean isClickable);

    protected int getBadgeValue() {
        return badgeCount;
    }

    /**
     * Always drops any earlier button first, so passing null leaves the stub unbound.
     */
    public final void bindFab(FloatingActionButton fab) {
        releaseFab();
        if (fab != null) {
            this.fabRef = new WeakReference<>(fab);
        }
    }

    @Override
    public void update(Object who) {
        // A Fragment caller whose isVisible() returns false gets no update; any other caller goes ahead.
        if (who instanceof Fragment) {
            if (!((Fragment) who).isVisible()) {
                return;
            }
        }

        // Both conditions are checked again inside the runnable, because the button may be
        // released or collected before the posted work runs.
        if (hasFab() && isFabEnabled()) {
            updatePending = true;
            getFab().post(new Runnable() {
                @Override
                public void run() {
                    if (hasFab() && isFabEnabled()) {
                        showFab(getFab(), who, false);
                    }
                    // Cleared whether or not the show happened, so a failed recheck cannot block
                    // later updates from show().
                    updatePending = false;
                }
            });
        }
    }

    public final void releaseFab() {
        if (fabRef != null) {
            fabRef.clear();
            fabRef = null;
        }
    }

    /**
     * 刷新角标
     *
     * @param fragment fragment
     */
    public void refreshFor(BaseFragment fragment) {
        // Passes isClickable true, whereas setBadgeCountFor passes false.
        if (hasFab()) {
            applyState(fabRef.get(), fragment, true);
        }
    }

    @Override
    public void setBadgeCountFor(int count, Object who) {
        // The count is stored before applyState, so showFab can read the new value through
        // getBadgeValue.
        setBadgeValue(count);
        if (hasFab()) {
            applyState(fabRef.get(), who, false);
        }
    }

    protected void applyState(@NonNull FloatingActionButton fab, final Object who, boolean isClickable) {
        hideFab(fab, who, isClickable);
        showFab(fab, who, isClickable);
    }

    @Override
    public void show(final Object who) {
        // Makes the view visible before the animated show. Once the button is shown, update runs
        // unless a posted update is still pending.
        if (hasFab()) {
            FloatingActionButton fab = getFab();
            fab.setVisibility(View.VISIBLE);
            fab.show(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onShown(FloatingActionButton fab) {
                    if (updatePending) {
                        return;
                    }
                    update(who);
                }
            });
        }
    }

    @Override
    public void setBadgeCount(@IntRange(from = 0) int count) {
        // Only logs an error. Counts are stored through setBadgeCountFor instead.
        Log.e(TAG, "unsupported! setBadgeCount(); this=" + this);
    }

    @Override
    public void setClickable(boolean isClickable) {
        // Does nothing when no button is bound or it has been collected.
        ImageButton fab = getFab();
        if (fab != null) {
            fab.setClickable(isClickable);
        }
    }

}
