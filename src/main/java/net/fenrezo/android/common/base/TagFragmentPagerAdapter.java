/*
 * ViewPager adapter that builds fragments through createFragment and tracks each one by tag per
 * position. A page scrolled away is detached and later reattached, not rebuilt. instantiateItem,
 * destroyItem and removePendingFragments queue their work on one shared transaction, which
 * finishUpdate commits. Removal has two phases: tags are first marked pending, then fragments
 * already detached are removed at once, while attached ones are removed when destroyItem sees
 * them. setPrimaryItem moves menu visibility and the user-visible hint to the current page, and
 * saveState and restoreState keep baseId and the tag maps.
 */
package net.fenrezo.android.common.base;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.fenrezo.android.common.tools.CollectionUtil2;

/**
 * Description: pager adapter that keeps its fragments by tag and detaches or removes them when destroyed.
 */
public abstract class TagFragmentPagerAdapter<T extends Fragment> extends PagerAdapter {

    private static final String LOG_TAG = "xlb-fragpager-adapter";
    private static final boolean DEBUG = false;


    /**
     * Starts at a random value from 1 to 1000, and each adapter takes the next value, so adapters
     * created in one process get distinct baseIds.
     */
    private static final AtomicInteger ID_GENERATOR = new AtomicInteger((int) (Math.random() * 1000) + 1);

    private final FragmentManager fragmentManager;
    /**
     * Maps a position to the tag of the fragment this adapter added there. An entry goes away only
     * when its fragment is removed.
     */
    private final SparseArray<String> fragmentTags;
    /**
     * Tags of fragments detached in destroyItem and not reattached since. Only these can be
     * removed at once by removePendingFragments.
     */
    private final Set<String> detachedTags;
    /**
     * Tags marked for removal. While a tag is listed, getItemPosition reports POSITION_NONE for
     * its fragment.
     */
    private final Set<String> pendingRemovalTags;
    /**
     * Upper 32 bits of every item id. It is restored from saved state so that tags match the
     * fragments the FragmentManager recreated.
     */
    private int baseId;
    private boolean notifyOnChange = true;
    /**
     * One transaction shared across a pager update. It is begun lazily, then committed and
     * cleared in finishUpdate.
     */
    private FragmentTransaction transaction = null;
    /**
     * Page that last received setUserVisibleHint(true). instantiateItem leaves its flags alone.
     */
    private T primaryFragment = null;

    public TagFragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        this.fragmentTags = new SparseArray<>();
        this.detachedTags = new HashSet<>();
        this.pendingRemovalTags = new HashSet<>();
        this.baseId = ID_GENERATOR.incrementAndGet();
    }

    private static String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @UiThread
    private void removePendingFragments() {
        // Only tags that are both pending and detached are handled here. Attached pending
        // fragments wait for destroyItem.
        if (pendingRemovalTags.isEmpty() || detachedTags.isEmpty()) {
            return;
        }
        Set<String> commonTags = new HashSet<>(pendingRemovalTags);
        commonTags.retainAll(detachedTags);
        if (commonTags.isEmpty()) {
            return;
        }

        boolean removed = false;
        for (String c : commonTags) {
            Fragment f = fragmentManager.findFragmentByTag(c);
            if (f != null) {
                if (transaction == null) {
                    transaction = fragmentManager.beginTransaction();
                }
                transaction.remove(f);
                removed = true;
            }
        }
        // Cleared after committing, so finishUpdate does not commit it a second time.
        if (removed && transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
        // Both sets drop the handled tags so they are not processed again.
        pendingRemovalTags.removeAll(commonTags);
        detachedTags.removeAll(commonTags);

        // Keys are collected first and removed afterwards, because removing from a SparseArray
        // while looping by index shifts the later indexes.
        SparseIntArray removeIndexes = new SparseIntArray(commonTags.size());
        for (int i = 0, s = fragmentTags.size(); i < s; ++i) {
            String tag = fragmentTags.valueAt(i);
            if (commonTags.contains(tag)) {
                removeIndexes.put(fragmentTags.keyAt(i), i);
            }
        }
        for (int i = 0, s = removeIndexes.size(); i < s; ++i) {
            fragmentTags.remove(removeIndexes.keyAt(i));
        }
    }

    @Deprecated
    @UiThread
    private void removeFragmentAt(int atIndex) {
        // Marks the tag at that position key. Only an already detached fragment is removed right
        // away.
        String tag = fragmentTags.get(atIndex);
        if (tag != null) {
            pendingRemovalTags.add(tag);
        }
        removePendingFragments();
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    @NonNull
    public SparseArray<T> getActiveFragments() {
        // Leaves out positions whose tag is empty or whose fragment the FragmentManager no longer
        // has.
        SparseArray<T> result = new SparseArray<>(fragmentTags.size());
        String tag;
        for (int i = 0, s = fragmentTags.size(); i < s; ++i) {
            tag = fragmentTags.valueAt(i);
            if (TextUtils.isEmpty(tag)) {
                continue;
            }
            Fragment f = fragmentManager.findFragmentByTag(tag);
            if (f != null) {
                result.put(fragmentTags.keyAt(i), (T) f);
            }
        }
        return result;
    }

    @UiThread
    public void removeAllItems() {
        // Attached fragments among these stay until destroyItem, and getItemPosition reports
        // POSITION_NONE for them meanwhile.
        for (int i = 0, s = fragmentTags.size(); i < s; ++i) {
            // Every known tag is marked, so tags already detached are removed at once by the call
            // below.
            pendingRemovalTags.add(fragmentTags.valueAt(i));
        }
        removePendingFragments();
        // With notifyOnChange off, the pager is not told until notifyDataSetChanged is called.
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Starts the shared transaction if this update has none yet.
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }

        String tag = fragmentTags.get(position);
        Fragment fragment = (Fragment) object;

        // A mismatch between the stored tag and the fragment's getTag() is logged. The fragment's
        // own getTag() then decides between removal and detach.
        boolean invalid = !CollectionUtil2.isEqual(tag, fragment.getTag());
        if (invalid) {
            Log.e(LOG_TAG, "destroyItem cannt find tag in mFragmentTags #" + getItemId(position) + ": f=" + object + " v=" + fragment.getView());
            // remove returns whether the tag was pending, so one call both tests the mark and
            // clears it.
            if (pendingRemovalTags.remove(fragment.getTag())) {
                transaction.remove(fragment);
                fragmentTags.remove(position);
            } else {
                transaction.detach(fragment);
                detachedTags.add(fragment.getTag());
            }
        } else {
            if (pendingRemovalTags.remove(tag)) {
                // pending removal: remove instead of detach
                transaction.remove(fragment);
                fragmentTags.remove(position);
            } else {
                transaction.detach((Fragment) object);
                // The detached fragment keeps its state in the FragmentManager and is reattached
                // by its tag in instantiateItem.
                detachedTags.add(fragment.getTag());
            }
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // removePendingFragments may commit the shared transaction early, together with the
        // removals it adds.
        removePendingFragments();
        if (transaction != null) {
            // commitNowAllowingStateLoss runs the transaction synchronously and does not throw
            // after the host has saved its state.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        Fragment fragment = (Fragment) object;
        // Only pending fragments are reported as gone. For all others, the PagerAdapter default
        // reports POSITION_UNCHANGED.
        if (pendingRemovalTags.contains(fragment.getTag())) {
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }

        // Do we already have this fragment?
        long itemId = getItemId(position);
        String tag = makeFragmentTag(container.getId(), itemId);
        // The tag is reattached or newly added below, so it stops counting as detached.
        detachedTags.remove(tag);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // Lookup is by tag, so a fragment the FragmentManager restored is reused when baseId was
        // restored too.
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = newFragment(position);
            transaction.add(container.getId(), fragment, tag);
            // Only new fragments are recorded. A reattached fragment keeps its existing entry.
            fragmentTags.put(position, tag);
            // A new fragment must not inherit an old removal mark, or getItemPosition would report
            // it as gone.
            pendingRemovalTags.remove(tag);
        }

        // Only the primary fragment gets setMenuVisibility(true) and setUserVisibleHint(true). All
        // others start at false, which matches setPrimaryItem.
        if (fragment != primaryFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            // Keeps the current baseId when the bundle has none.
            this.baseId = bundle.getInt("aid", this.baseId);
            this.fragmentTags.clear();
            this.detachedTags.clear();
            for (String key : bundle.keySet()) {
                if (key.startsWith("ftk")) {
                    // Keys look like ftk3, so the text after the three-letter prefix is the
                    // position; ftk3 gives 3.
                    int position = Integer.parseInt(key.substring(3));
                    String tag = bundle.getString(key, "");
                    this.fragmentTags.put(position, tag);
                }
            }
            String[] tags = bundle.getStringArray("dfts");
            if (!CollectionUtil2.isEmpty(tags)) {
                Collections.addAll(this.detachedTags, tags);
            }
        }
    }

    @Override
    public Parcelable saveState() {
        // Saves only baseId, the position tags and the detached tags. Pending removal marks and
        // the primary fragment are not saved.
        Bundle state = new Bundle();
        state.putInt("aid", this.baseId);

        if (fragmentTags.size() > 0) {
            for (int i = 0, s = fragmentTags.size(); i < s; ++i) {
                String tag = fragmentTags.valueAt(i);
                if (TextUtils.isEmpty(tag)) {
                    continue;
                }
                state.putString("ftk" + fragmentTags.keyAt(i), tag);
            }
        }
        if (!this.detachedTags.isEmpty()) {
            state.putStringArray("dfts", this.detachedTags.toArray(new String[this.detachedTags.size()]));
        }
        return state;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Repeated calls for the same page change nothing. A null object hides the old primary and
        // clears it.
        if (fragment != this.primaryFragment) {
            if (this.primaryFragment != null) {
                this.primaryFragment.setMenuVisibility(false);
                this.primaryFragment.setUserVisibleHint(false);
            }

            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            //noinspection unchecked cast the fragment to T for easy use
            this.primaryFragment = (T) fragment;
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            // Tags and container adds both use the pager's id, so a pager without an id fails
            // before any fragment work.
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    /**
     * Get current primary fragment
     */
    @Nullable
    public T getCurrentFragment() {
        return this.primaryFragment;
    }

    /**
     * Get the fragment created at the position, looked up by its tag in the {@link FragmentManager},
     * or {@code null} if none was created there.
     */
    @Nullable
    public T getFragmentAt(int position) {
        // Returns null for a position never instantiated, or whose tag findFragmentByTag no longer resolves.
        if (this.fragmentTags.size() <= 0) {
            return null;
        }
        String tag = this.fragmentTags.get(position);
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        return (T) fragmentManager.findFragmentByTag(tag);
    }

    public long getItemId(int position) {
        // baseId fills the upper 32 bits and the position the lower ones; baseId 3 and position 2
        // give 12884901890, so the tag becomes android:switcher:<viewId>:12884901890.
        long id = ((long) baseId << 32) + position;
        return id;
    }

    /**
     * Set if you need data changed notification
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        // Only removeAllItems and removeFragmentAt read this flag.
        this.notifyOnChange = notifyOnChange;
    }

    @NonNull
    protected abstract T createFragment(int position);

    private T newFragment(int position) {
        return createFragment(position);
    }
}
