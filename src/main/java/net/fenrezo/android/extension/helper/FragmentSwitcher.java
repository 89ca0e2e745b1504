/*
 * Shows one fragment at a time in a container, chosen by an integer index. getFragment takes a
 * fragment from a cache of weak references or has the subclass create one and caches it. switchTo
 * adds a new fragment or reattaches a detached one and detaches the one shown before. Hidden
 * fragments stay known to the FragmentManager while their views are torn down. currentIndex and
 * currentFragment record what switchTo last displayed.
 */
package net.fenrezo.android.extension.helper;

import android.util.SparseArray;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;

import net.fenrezo.android.common.tools.CollectionUtil2;

@Deprecated
public abstract class FragmentSwitcher<T extends Fragment> {
    private FragmentManager fragmentManager;
    private int containerId;

    /**
     * Weak references let an unused fragment be garbage-collected. When hasValue reports the entry
     * empty, getFragment creates a new instance and overwrites that index.
     */
    private SparseArray<WeakReference<T>> fragmentCache;

    /**
     * Stays 0 until the first switchTo, although nothing is shown yet.
     */
    private int currentIndex;
    private T currentFragment;

    public FragmentSwitcher(FragmentManager fragmentManager, @IdRes int containerId, int cacheSize) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;

        // cacheSize is only the SparseArray's initial capacity, not a limit; more indexes can
        // still be cached.
        fragmentCache = new SparseArray<>(cacheSize);
    }

    /**
     * Reuses or creates the fragment for index and, unless it is already current, commits one
     * transaction, which also involves the previous fragment when there is one. Only then is index
     * recorded as current.
     */
    public void switchTo(int index) {
        T fragment = getFragment(index);
        if (fragment == currentFragment) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment detached by an earlier switch is still held by the FragmentManager, so it is
        // reattached rather than added to containerId again.
        if (fragment.isDetached()) {
            transaction = transaction.attach(fragment);
        } else {
            transaction = transaction.add(containerId, fragment);
        }
        // On the first switch there is no previous fragment to detach.
        if (currentFragment == null) {
            transaction.commit();
        } else {
            transaction.detach(currentFragment).commit();
        }

        currentIndex = index;
        currentFragment = fragment;
    }

    public String getCurrentFragmentName() {
        if (currentFragment == null) {
            // Before the first switchTo there is no fragment, so a fixed marker is returned
            // instead of a class name.
            return "UNKNOW";
        } else {
            return currentFragment.getClass().getName();
        }
    }

    public T getFragment(int index) {
        if (CollectionUtil2.hasValue(fragmentCache.get(index))) {
            return fragmentCache.get(index).get();
        } else {
            T fragment = createFragment(index);
            fragmentCache.put(index, new WeakReference<T>(fragment));
            return fragment;
        }
    }

    protected abstract T createFragment(int index);

    public int getCurrentIndex() {
        return currentIndex;
    }

    public T getCurrentFragment() {
        return currentFragment;
    }
}
