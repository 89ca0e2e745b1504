package net.fenrezo.android.common.base;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/**
 * Description:
 * {@link BaseFragmentPagerAdapter} with a preset count, just implement the {@link #createFragment(int)}
 * You should call the super's constructure to establish the preset count.
 */

public abstract class PresetCountPagerAdapter<T extends Fragment> extends BaseFragmentPagerAdapter<Object, T> {

    /**
     * Items are the Integers 0 to presetCount-1. A count of zero or less leaves the adapter empty,
     * despite the annotation.
     */
    public PresetCountPagerAdapter(FragmentManager fm, @IntRange(from = 1) int presetCount) {
        super(fm, new ArrayList<>(presetCount));
        if (presetCount <= 0) {
            return;
        }
        // Notification is off while filling, so no add reports on its own. It is switched back on
        // afterwards without a final notify.
        setNotifyOnChange(false);
        for (int i = 0; i < presetCount; i++) {
            this.addItem(Integer.valueOf(i));
        }
        setNotifyOnChange(true);
    }

    @NonNull
    @Override
    public final T createFragment(int position, Object data) {
        // The data item is ignored, so each page depends only on its position.
        return createFragment(position);
    }

    @Override
    public final int getCount() {
        return super.getCount();
    }

    /**
     * construct the fragment, this class will manage the fragment's lifecycle
     */
    @NonNull
    protected abstract T createFragment(int position);
}
