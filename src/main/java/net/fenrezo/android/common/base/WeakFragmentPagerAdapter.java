/*
 * FragmentPagerAdapter that builds each page through createCachedFragment and keeps it through a
 * weak reference per position. getItem returns the same fragment while something else still holds
 * it, and builds a new one once it has been collected.
 */
package net.fenrezo.android.common.base;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.lang.ref.WeakReference;

/**
 * Description: 弱引用复用Fragment
 */

@Deprecated
public abstract class WeakFragmentPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {

    private SparseArray<WeakReference<T>> fragmentCache;

    public WeakFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public final T getItem(int position) {
        return getOrCreateFragment(position);
    }

    private T getOrCreateFragment(int position) {
        if (fragmentCache == null) {
            int count = getCount();
            // Sized from getCount on first use, falling back to 6 when the count is zero or less.
            // The capacity only presizes the array.
            fragmentCache = new SparseArray<WeakReference<T>>(count <= 0 ? 6 : count);
        }

        // Creates a fragment both for a position never seen and for one whose referent has been
        // collected.
        if (fragmentCache.get(position) == null || fragmentCache.get(position).get() == null) {
            T t = createCachedFragment(position);
            fragmentCache.put(position, new WeakReference<T>(t));
            return t;
        }
        return fragmentCache.get(position).get();

    }

    protected abstract T createCachedFragment(int position);

    /**
     * Never creates a fragment. It returns null before the first getItem, for a position never
     * seen, or after collection.
     */
    public T getCachedFragment(int position) {
        if (fragmentCache == null) {
            return null;
        }

        if (fragmentCache.get(position) == null) {
            return null;
        }
        return fragmentCache.get(position).get();
    }

    /**
     * Null until getItem first runs. The live array is returned, so changes made by callers affect
     * the cache.
     */
    public SparseArray<WeakReference<T>> getFragmentCache() {
        return fragmentCache;
    }
}
