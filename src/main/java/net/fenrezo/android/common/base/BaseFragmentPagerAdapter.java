package net.fenrezo.android.common.base;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Pager adapter with one fragment per data item. The list passed in is used as is, so the caller
 * sees the adapter's changes. Fragments made before the data was replaced or cleared are removed
 * when the pager lets them go.
 */
public abstract class BaseFragmentPagerAdapter<D, T extends Fragment> extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private List<D> dataList;
    private final SparseArray<T> fragments = new SparseArray<>();
    /**
     * The data generation each fragment was made in; a fragment of an older one is stale.
     */
    private final Map<Fragment, Integer> fragmentGenerations = new WeakHashMap<>();
    private int generation;
    private boolean notifyOnChange = true;
    private FragmentTransaction transaction;
    private T currentFragment;

    public BaseFragmentPagerAdapter(FragmentManager fragmentManager) {
        this(fragmentManager, new ArrayList<D>());
    }

    public BaseFragmentPagerAdapter(FragmentManager fragmentManager, List<D> dataList) {
        this.fragmentManager = fragmentManager;
        this.dataList = dataList != null ? dataList : new ArrayList<D>();
    }

    @NonNull
    protected abstract T createFragment(int position, D data);

    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    public void setDataList(List<D> dataList) {
        this.dataList = dataList != null ? dataList : new ArrayList<D>();
        generation++;
        notifyIfNeeded();
    }

    public void addItem(D item) {
        dataList.add(item);
        notifyIfNeeded();
    }

    public void addAll(List<D> items) {
        if (items != null) {
            dataList.addAll(items);
        }
        notifyIfNeeded();
    }

    public void clear() {
        dataList.clear();
        generation++;
        notifyIfNeeded();
    }

    private void notifyIfNeeded() {
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    /**
     * Id of the page's fragment tag. Ids change when the data is replaced, so new data gets new
     * fragments.
     */
    protected long getItemId(int position) {
        return ((long) generation << 32) + position;
    }

    /**
     * The fragments the pager holds now, by position.
     */
    public SparseArray<T> getFragments() {
        return fragments;
    }

    @Nullable
    public T getFragment(int position) {
        return fragments.get(position);
    }

    @Nullable
    public T getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        String tag = "android:switcher:" + container.getId() + ":" + getItemId(position);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && !isStale(fragment)) {
            transaction.attach(fragment);
        } else {
            fragment = createFragment(position, dataList.get(position));
            transaction.add(container.getId(), fragment, tag);
            fragmentGenerations.put(fragment, generation);
        }
        if (fragment != currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        fragments.put(position, (T) fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = (Fragment) object;
        if (isStale(fragment)) {
            transaction.remove(fragment);
            fragmentGenerations.remove(fragment);
        } else {
            transaction.detach(fragment);
        }
        int index = fragments.indexOfValue((T) object);
        if (index >= 0) {
            fragments.removeAt(index);
        }
        if (fragment == currentFragment) {
            currentFragment = null;
        }
    }

    private boolean isStale(Fragment fragment) {
        Integer made = fragmentGenerations.get(fragment);
        return made != null && made != generation;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return isStale((Fragment) object) ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentFragment = (T) fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }
}
