/*
 * Shows one fragment at a time in a container, keyed by K. getOrCreate looks in a weak-keyed
 * cache, then builds fragments through createFragment. switchTo attaches or adds the target
 * fragment and detaches the one shown before, in a single transaction. Fragments are tagged from
 * the container id and key, so a fragment left in the FragmentManager under the same tag is
 * removed before a new one is built.
 */
package app.editor.latex;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.WeakHashMap;

/**
 * 单模块切换多个页面用
 */
public abstract class FragmentSwitcher<K, T extends Fragment> {
    public static final String TAG_CURRENT_KEY = "tag_curkey";

    private final FragmentManager manager;
    private final WeakHashMap<K, T> cache;
    private final int containerId;
    private T current;
    private K currentKey;

    public FragmentSwitcher(FragmentManager fm, @IdRes int cId) {
        this(fm, cId, 1);
    }

    public FragmentSwitcher(FragmentManager fm, @IdRes int cId, int fragmentCacheCapacity) {
        manager = fm;
        containerId = cId;
        // A load factor of 1 lets the map fill to its capacity before resizing. The map holds its
        // keys weakly, so an entry can disappear once its key is no longer strongly reachable.
        cache = new WeakHashMap<>(fragmentCacheCapacity, 1);
    }

    private String makeTag(K key) {
        // For container id 7 and key "chat", the tag is "android:fmswitcher:7:chat".
        return "android:fmswitcher:" + containerId + ":" + key;
    }

    public K getCurrentKey() {
        return currentKey;
    }

    public void switchTo(K key) {
        T fragment = getOrCreate(key);
        if (fragment == current) {
            return;
        }
        // Runs earlier commits first, so that isDetached reflects the fragment's actual state
        // before attach or add is chosen.
        manager.executePendingTransactions();
        FragmentTransaction transaction = manager.beginTransaction();
        // A fragment that was detached by an earlier switch is re-attached. Any other fragment is
        // added under its tag.
        if (fragment.isDetached()) {
            transaction = transaction.attach(fragment);
        } else {
            transaction = transaction.add(containerId, fragment, makeTag(key));
        }

        if (current != null) {
            transaction.detach(current);
        }
        transaction.commit();
        currentKey = key;
        current = fragment;
    }

    public T getCurrentFragment() {
        return current;
    }

    public String getCurrentName() {
        if (current == null) {
            // Returns the literal "UNKNOW" when nothing is shown; otherwise it returns the shown
            // fragment's fully qualified class name.
            return "UNKNOW";
        }
        return current.getClass().getName();
    }

    public T getOrCreate(K key) {
        T ret = cache.get(key);
        if (ret == null) {
            // Reached on a cache miss, for example after the key was collected from the weak map
            // or after state was restored.
            ret = (T) manager.findFragmentByTag(makeTag(key));
            if (ret != null) {
                // FragmentManager中已有同tag的fragment时先移除, 再重新创建
                manager.beginTransaction().remove(ret).commitNowAllowingStateLoss();
            }

            ret = createFragment(key);
            cache.put(key, ret);
        }
        return ret;
    }

    protected abstract T createFragment(K key);
}
