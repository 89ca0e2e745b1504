/*
 * Base fragment that keeps a HostContainer reference only while attached. onAttach stores the
 * context when it implements HostContainer, and onDetach clears it. So host is null before attach,
 * after detach, or under a non-container activity, and subclasses must null-check it. It also
 * defines shared action-name constants.
 */
package app.ui.host;

import android.content.Context;

import net.fenrezo.android.common.base.BaseFragment;

/**
 * 附着到 HostContainer 时持有其引用
 */
public abstract class HostFragment extends BaseFragment {

    public static final String RESET_VIEWPAGER_ACTION = "ACTION_RESET_VIEWPAGER";
    //fragment 被选中
    public static final String FRAGMENT_SELECTED_ACTION = "ACTION_FRAGMENT_SELECTED";
    // after setActionBar
    public static final String AFTER_SET_ACTIONBAR_ACTION = "ACTION_AFTER_SET_ACTIONBAR";
    // 是否显示fab
    public static final String SHOW_FAB_ACTION = "ACTION_IS_SHOW_FAB";

    protected HostContainer host;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HostContainer) {
            host = (HostContainer) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (host != null) {
            host = null;
        }
    }
}
