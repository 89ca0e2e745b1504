/*
 * Defines the two main tabs. createTabItems lists them with their icons in home-then-mine order,
 * and createFragment turns a tab's label back into a new fragment, so the labels serve as keys. An
 * unknown key yields null.
 */
package net.fenrezo.xbzc.user.menu;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.base.BaseFragment;
import net.fenrezo.android.ui.widget.custom.IconTextTableLayout;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.user.fragment.HomeFragment;
import net.fenrezo.xbzc.user.fragment.MineFragment;

public class MainTabs {

    public static final String TAB_HOME = "首页";
    public static final String TAB_MINE = "我的";

    public static BaseFragment createFragment(@NonNull String key) {
        BaseFragment fragment = null;
        switch (key) {
            case TAB_HOME:
                fragment = HomeFragment.newInstance();
                break;
            case TAB_MINE:
                fragment = MineFragment.newInstance();
                break;
        }
        return fragment;
    }

    @NonNull
    public static List<IconTextTableLayout.TabItem> createTabItems() {
        // The titles here must match createFragment's cases, or selecting the tab returns a null
        // fragment.
        List<IconTextTableLayout.TabItem> result = new ArrayList<>(2);
        result.add(new IconTextTableLayout.TabItem(TAB_HOME, R.drawable.ef));
        result.add(new IconTextTableLayout.TabItem(TAB_MINE, R.drawable.eg));
        return result;
    }
}
