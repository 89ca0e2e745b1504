/*
 * Tracks a set of scrollable children and tells the sticky layout to finish its refresh once every
 * tracked child reports that its scroll is done. Children come from two lists: ones added by hand
 * through addChild, and ones read from the ViewPager's fragment adapter on each refresh.
 * scrollTarget picks whether that read takes all active fragments or only the current one.
 * refresh() rebuilds the adapter list and asks each child whether it has already finished. Each
 * child that answers no should later call onChildScrollFinished, and the last one to do so
 * triggers finishRefresh and the listener.
 */
package net.fenrezo.android.ui.widget.stickylayout;

import android.util.SparseArray;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.BaseFragmentPagerAdapter;
import net.fenrezo.android.common.base.TagFragmentPagerAdapter;
import net.fenrezo.android.common.tools.CollectionUtil2;

public class ScrollChildManager {


    /**
     * Children added through addChild stay here across refreshes; removeChild changes only this
     * list.
     */
    private final List<ChildEntry> registeredChildren = new ArrayList<>();
    /**
     * Rebuilt by refresh from the adapter, and left unchanged when collection finds nothing, so it
     * can still hold entries from an earlier refresh.
     */
    private List<ChildEntry> adapterChildren = new ArrayList<>();
    public ScrollTarget scrollTarget = ScrollTarget.CURRENT;
    private StickyRefreshHelper stickyLayout;
    private ViewPager viewPager;
    private OnAllFinishedListener finishedListener;

    private class ChildEntry {
        ChildScrollable child;
        /**
         * An entry counts as finished until updateFinished asks its child, so a new entry never
         * blocks the all-finished check.
         */
        boolean finished = true;   //初始化为true

        ChildEntry(ChildScrollable child) {
            this.child = child;
        }

        public boolean isChild(ChildScrollable child) {
            return this.child == child;
        }

        private void updateFinished() {
            if (child != null) {
                finished = child.isScrollFinished(ScrollChildManager.this);
            }
        }
    }

    public void setStickyLayout(StickyRefreshHelper stickyLayout) {
        this.stickyLayout = stickyLayout;
    }

    public interface ChildScrollable {
        boolean isScrollFinished(ScrollChildManager childManager);
    }

    public enum ScrollTarget {
        ALL,
        CURRENT,
        NONE
    }


    public void removeChild(ChildScrollable child) {
        ChildEntry entry = findEntry(child);
        if (entry != null) {
            registeredChildren.remove(entry);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Both lists must be polled before any onChildScrollFinished call, or entries keep their stale
     * finished value.
     */
    private void updateChildStates() {
        if (!CollectionUtil2.isEmpty(adapterChildren)) {
            for (ChildEntry childEntry : adapterChildren) {
                childEntry.updateFinished();
            }
        }
         for (ChildEntry childEntry : registeredChildren) {
             childEntry.updateFinished();
         }

    }

    /**
     * 得到所有child的引用
     * 没有遍历regist
     */

    private void collectAllChildren() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        SparseArray<?> fragments = null;
        if (viewPager.getAdapter() instanceof TagFragmentPagerAdapter) {
            fragments = ((TagFragmentPagerAdapter) viewPager.getAdapter()).getActiveFragments();
        } else if (viewPager.getAdapter() instanceof BaseFragmentPagerAdapter) {
            fragments = ((BaseFragmentPagerAdapter) viewPager.getAdapter()).getFragments();
        }

        if (fragments == null) {
            return;
        }
        // A fresh list is assigned, so fragments from the previous page set are dropped rather
        // than merged.
        adapterChildren = new ArrayList<>();
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.valueAt(i) instanceof ChildScrollable) {
                adapterChildren.add(new ChildEntry(((ChildScrollable) fragments.valueAt(i))));
            }
        }
    }

    private void collectCurrentChild() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        ChildScrollable currentChild = null;
        if (viewPager.getAdapter() instanceof TagFragmentPagerAdapter) {
            TagFragmentPagerAdapter adapter = (TagFragmentPagerAdapter) viewPager.getAdapter();
            if (adapter.getCurrentFragment() instanceof ChildScrollable) {
                currentChild = (ChildScrollable) adapter.getCurrentFragment();
            }
        } else if (viewPager.getAdapter() instanceof BaseFragmentPagerAdapter) {
            BaseFragmentPagerAdapter adapter = (BaseFragmentPagerAdapter) viewPager.getAdapter();
            if (adapter.getCurrentFragment() instanceof ChildScrollable) {
                currentChild = (ChildScrollable) adapter.getCurrentFragment();
            }
        }

        // With no current child that implements ChildScrollable, the previous adapter list is kept
        // as it is.
        if (currentChild == null) {
            return;
        }
        adapterChildren = new ArrayList<>();
        adapterChildren.add(new ChildEntry(currentChild));
    }

    /**
     * Identity is checked against both lists, so a fragment already collected from the adapter is
     * not added a second time.
     */
    public void addChild(ChildScrollable child) {
        ChildEntry entry = findEntry(child);
        if (entry == null) {
            registeredChildren.add(new ChildEntry(child));

        }
    }

    public void setScrollTarget(ScrollTarget scrollTarget) {
        this.scrollTarget = scrollTarget;
    }

    /**
     * Matching is by reference, and registered entries are searched first.
     */
    private ChildEntry findEntry(ChildScrollable child) {
        for (ChildEntry entry : registeredChildren) {
            if (entry.isChild(child)) {
                return entry;
            }
        }
        if (!CollectionUtil2.isEmpty(adapterChildren)) {
            for (ChildEntry entry : adapterChildren) {
                if (entry.isChild(child)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * NONE skips collection, so only registered children and any leftover adapter entries are
     * polled.
     */
    public void refresh() {
        switch (scrollTarget) {
            case ALL:
                collectAllChildren();
                break;
            case CURRENT:
                collectCurrentChild();
                break;
        }
        updateChildStates();
    }

    public void setListener(OnAllFinishedListener listener) {
        finishedListener = listener;
    }

    /**
     * With an unknown child, no entry is marked finished, but the all-finished check still runs.
     * For example, if refresh leaves A unfinished and B finished, B's call returns early, and A's
     * later call passes both loops and reaches finishRefresh.
     */
    public void onChildScrollFinished(ChildScrollable child) {
        ChildEntry entry = findEntry(child);
        if (entry != null) {
            entry.finished = true;
        }

        //判断是否所有的子view都滑动结束了
        for (ChildEntry value : registeredChildren) {
            if (!value.finished) {
                return;
            }
        }

        if (!CollectionUtil2.isEmpty(adapterChildren)) {
            for (ChildEntry entryTemp : adapterChildren) {
                if (!entryTemp.finished) {
                    return;
                }
            }
        }

        // Both the sticky layout and the listener are notified on every call that finds all
        // entries finished, so repeated calls notify again.
        if (stickyLayout != null) {
            stickyLayout.finishRefresh();
        }

        if (finishedListener != null) {
            finishedListener.onAllFinished();
        }
    }

    public interface OnAllFinishedListener {
        void onAllFinished();
    }
}
