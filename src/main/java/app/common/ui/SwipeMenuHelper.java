/*
 * Coordinates swipe menus through the static open-menu cache kept by EasySwipeMenuLayout. A tap on
 * a bound view toggles the right menu of its row, and touching a RecyclerView closes whichever
 * menu the cache holds. All methods are static and act on that shared cache rather than on state
 * of their own.
 */
package app.common.ui;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.fenrezo.android.common.tools.ViewUtils;

import fenrezo.android.ui.DrawerState;
import fenrezo.android.ui.EasySwipeMenuLayout;

public class SwipeMenuHelper {

    public static void bindClickToCloseMenu(EasySwipeMenuLayout menu, View view) {
        ViewUtils.setTransparentCircleBackground(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the menu when nothing is cached or the cached state is CLOSE; otherwise it
                // closes this row's menu, even when the cached open menu belongs to another row.
                if (EasySwipeMenuLayout.getViewCache() == null || EasySwipeMenuLayout.getStateCache() == DrawerState.CLOSE) {
                    openRightMenu(menu);
                } else {
                    menu.closeMenu();
                }
            }
        });
    }

    public static void openRightMenu(EasySwipeMenuLayout menu) {
        menu.switchState(DrawerState.RIGHTOPEN);
    }

    public static void closeOpenMenu() {
        //  关闭掉打开的滑动
        if (EasySwipeMenuLayout.getViewCache() != null) {
            EasySwipeMenuLayout.getViewCache().closeMenu();
        }
    }

    public static void closeMenuOnTouch(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to the RecyclerView, so scrolling and item taps
                // still work after the menu closes.
                SwipeMenuHelper.closeOpenMenu();
                return false;
            }
        });
    }
}
