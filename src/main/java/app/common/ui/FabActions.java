/*
 * Routes floating-button events to a fragment through BaseFragment.handleEvent, always under the
 * single action name fabClickAction. The payload tells the cases apart: an Integer position, the
 * space-jump marker string, or null. Receivers use isFabClick to match the name and isSpaceJump or
 * toInt to read the payload.
 */
package app.common.ui;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.fenrezo.android.common.base.BaseFragment;
import net.fenrezo.android.common.tools.CollectionUtil2;

public class FabActions {
    public static final String fabClickAction = "ACTION_ON_FAB_CLICK";
    private static final String spaceJumpAction = "SPACE_JUMP";

    public static boolean dispatchFabClick(@Nullable Fragment fragment, int position) {
        return dispatchFabAction(fragment, position);
    }

    public static boolean dispatchSpaceJump(@Nullable Fragment fragment) {
        return dispatchFabAction(fragment, spaceJumpAction);
    }

    public static boolean dispatchFabClickNoArg(@Nullable Fragment fragment) {
        return dispatchFabAction(fragment, null);
    }

    public static boolean isSpaceJump(Object object) {
        // String.valueOf turns a null payload into "null", so both null and Integer payloads give
        // false.
        return CollectionUtil2.isEqual(String.valueOf(object), spaceJumpAction);
    }

    private static boolean dispatchFabAction(@Nullable Fragment fragment, Object extra) {
        // A null fragment, or one that is not a BaseFragment, is reported as unhandled.
        if (fragment instanceof BaseFragment) {
            return ((BaseFragment) fragment).handleEvent(fabClickAction, extra);
        }
        return false;
    }

    public static boolean isFabClick(String actionName) {
        return CollectionUtil2.isEqual(actionName, fabClickAction);
    }

    public static int toInt(Object object) {
        // Returns -1 for anything that is not an Integer, such as the space-jump string or null.
        return object instanceof Integer ? (Integer) object : -1;
    }
}
