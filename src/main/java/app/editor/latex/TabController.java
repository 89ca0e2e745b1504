/*
 * Connects an IconTextTableLayout to a fragment switcher, so that selecting a tab shows that tab's
 * fragment. A private delegate sits between the layout and the caller's TabCallback. The delegate
 * switches fragments before forwarding each selection, and lets the callback be replaced without
 * re-registering. Tabs are read once at construction. Fragments are created on demand through the
 * callback's getFragment and cached by tab key.
 */
package app.editor.latex;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import net.fenrezo.android.common.base.BaseFragment;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.ui.widget.custom.IconTextTableLayout;

public class TabController {

    private final TabCallbackDelegate callbackDelegate = new TabCallbackDelegate();
    private final TabFragmentSwitcher fragmentSwitcher;
    private final IconTextTableLayout tabLayout;

    public TabController(@NonNull TabCallback tabCallback, @NonNull IconTextTableLayout tabLayout
            , @NonNull FragmentManager fm, @IdRes int containerId) {
        // Uses a fragment cache capacity of 4 by default.
        this(tabCallback, tabLayout, fm, containerId, 4);
    }

    public TabController(@NonNull TabCallback tabCallback, @NonNull IconTextTableLayout tabLayout
            , @NonNull FragmentManager fm, @IdRes int containerId, int cacheCapacity) {
        // Must be set before getTabs below, which reads tabs through this delegate.
        callbackDelegate.delegate = tabCallback;

        fragmentSwitcher = new TabFragmentSwitcher(fm, containerId, cacheCapacity);
        tabLayout.setTabs(callbackDelegate.getTabs());
        tabLayout.setTabCallback(callbackDelegate);
        this.tabLayout = tabLayout;
    }

    public void setCallback(@NonNull TabCallback tabCallback) {
        callbackDelegate.delegate = tabCallback;
    }

    public String getCurrentKey() {
        return fragmentSwitcher.getCurrentKey();
    }

    public String getCurrentTag() {
        return fragmentSwitcher.getCurrentName();
    }

    public IconTextTableLayout.TabItem getTab(String key) {
        return tabLayout.getTabItem(key);
    }

    public BaseFragment getCurrentFragment() {
        return fragmentSwitcher.getCurrentFragment();
    }

    public BaseFragment getFragment(String key) {
        return fragmentSwitcher.getOrCreate(key);
    }

    public void putFragmentArg(String key, Object arg) {
        BaseFragment fragment = getCurrentFragment();
        if (fragment == null) {
            return;
        }

        // Forwards the key and argument to the fragment on screen. Nothing happens if no fragment
        // has been shown yet.
        fragment.handleEvent(key, arg);
    }

    public boolean selectIndex(int index) {
        return tabLayout.clickTab(index);
    }

    public boolean selectKey(String key) {
        return tabLayout.selectTabByKey(key);
    }

    public interface TabCallback extends IconTextTableLayout.TabCallback {
        List<IconTextTableLayout.TabItem> getTabs();

        BaseFragment getFragment(String key);
    }

    private class TabCallbackDelegate implements TabCallback {
        /**
         * Replaceable at any time through setCallback; the layout keeps calling this wrapper.
         */
        private TabCallback delegate;

        @Override
        public void onTabSelected(View v, int index, IconTextTableLayout.TabItem tabItem) {
            // Switching happens only when the key differs, but the caller's callback is notified
            // either way.
            if (!CollectionUtil2.isEqual(fragmentSwitcher.getCurrentKey(), tabItem.getKey())) {
                fragmentSwitcher.switchTo(tabItem.getKey());
            }
            delegate.onTabSelected(v, index, tabItem);
        }

        @Override
        public void onTabReselected(View v, int index, IconTextTableLayout.TabItem tabItem) {
            delegate.onTabReselected(v, index, tabItem);
        }

        @Override
        public List<IconTextTableLayout.TabItem> getTabs() {
            List<IconTextTableLayout.TabItem> tabs = delegate.getTabs();

            // A SelectionAwareCallback is told whether any tab is a placeholder. This runs only
            // when the tab list is not empty.
            if (delegate instanceof SelectionAwareCallback) {
                if (!CollectionUtil2.isEmpty(tabs)) {
                    boolean isAnySelected = false;
                    for (IconTextTableLayout.TabItem tabItem : tabs) {
                        if (tabItem.isPlaceholder()) {
                            isAnySelected = true;
                            break;
                        }
                    }

                    ((SelectionAwareCallback) delegate).setAnySelected(isAnySelected);
                }
            }
            return tabs;
        }

        @Override
        public BaseFragment getFragment(String key) {
            return delegate.getFragment(key);
        }

        @Override
        public boolean onInterceptTabSelect(View v, int index, IconTextTableLayout.TabItem tabItem) {
            return delegate.onInterceptTabSelect(v, index, tabItem);
        }
    }

    public interface SelectionAwareCallback extends TabCallback {

        void setAnySelected(boolean isAnySelected);
    }

    private class TabFragmentSwitcher extends FragmentSwitcher<String, BaseFragment> {

        public TabFragmentSwitcher(FragmentManager fm, @IdRes int containerId, int fragmentCacheCapacity) {
            super(fm, containerId, fragmentCacheCapacity);
        }

        @Override
        protected BaseFragment createFragment(String key) {
            // Fragment creation is routed through the delegate, so it uses whichever callback is
            // current.
            return callbackDelegate.getFragment(key);
        }
    }
}
