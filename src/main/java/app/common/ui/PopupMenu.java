/*
 * Shows an adapter-backed list in a PopupWindow, either as a wrap-content dropdown beside an
 * anchor view or as a full-screen window placed at the bottom. Builder collects the options, and
 * build() calls the private constructor, which creates the window right away and binds the adapter
 * to the list view of the chosen layout. show() installs the close-on-click wrapper, then waits
 * through PopupHelper.waitForMeasure and places the window in the callback. The context, anchor
 * and adapter are shared by every step. position decides both the inflated layout and the way the
 * window is shown.
 */
package app.common.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.network.api.AppResources;
import net.fenrezo.android.common.tools.PopupHelper;
import net.fenrezo.android.extension.recycler.XLBaseAdapter;
import net.fenrezo.android.extension.recycler.XLRecyclerView;

/**
 * Reusable popup menu utility
 * Supports both DROPDOWN (small popup) and BOTTOM (full-screen list) styles
 *
 * Usage:
 * PopupMenu menu = new PopupMenu.Builder(this, anchorView, adapter)
 *     .setPosition(PopupPosition.DROPDOWN)
 *     .setCloseOnItemClick(true)
 *     .build();
 * menu.show();
 */
public class PopupMenu {

    /**
     * Popup position style
     */
    public enum PopupPosition {
        /**
         * Dropdown popup anchored to the view
         * Uses: ext_pop_menu_rv
         */
        DROPDOWN,

        /**
         * Full-screen bottom list
         * Uses: ext_pop_menu_bottom
         */
        BOTTOM
    }

    private final Context context;
    private final View anchorView;
    private final XLBaseAdapter adapter;
    private final boolean closeOnItemClick;
    private final int maxHeight;
    private final int xOffset;
    private final int yOffset;
    /**
     * Null unless set on the builder; any value other than BOTTOM, null included, produces the
     * dropdown.
     */
    private final PopupPosition position;
    private final boolean focusable;

    /**
     * Not final because show() rebuilds the window when this field is null.
     */
    private PopupWindow popupWindow;

    private PopupMenu(Context context, View anchorView, XLBaseAdapter adapter,
                     boolean closeOnItemClick, int maxHeight, int xOffset, int yOffset,
                     PopupPosition position, boolean focusable) {
        this.context = context;
        this.anchorView = anchorView;
        this.adapter = adapter;
        this.closeOnItemClick = closeOnItemClick;
        this.maxHeight = maxHeight;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.position = position;
        this.focusable = focusable;
        // Built in the constructor, so the adapter is bound and the dropdown is sized before
        // show() is first called.
        this.popupWindow = createPopupWindow();
    }

    private PopupWindow createPopupWindow() {
        // A null position fails this check and falls through to the dropdown.
        if (PopupPosition.BOTTOM == position) {
            return createBottomWindow();
        }
        return createDropdownWindow();
    }

    private PopupWindow createDropdownWindow() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(AppResources.LayoutRes.ext_pop_menu_rv, null);

        // Initialize PopupWindow
        PopupWindow window = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        window.setAnimationStyle(AppResources.StyleRes.xlWindowAlphaAnimation);
        window.setOutsideTouchable(true);
        // A transparent ColorDrawable background is set together with outside-touchable so that
        // taps outside the window can dismiss it.
        window.setBackgroundDrawable(new ColorDrawable());
        // Overrides the true passed to the constructor with the builder value, which defaults to
        // true.
        window.setFocusable(focusable);

        // Binding also runs layoutWindow, so the dropdown is sized against maxHeight before it is
        // ever shown.
        bindDropdownList(contentView, window);
        return window;
    }

    private PopupWindow createBottomWindow() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(AppResources.LayoutRes.ext_pop_menu_bottom, null);

        // Initialize PopupWindow
        PopupWindow window = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        window.setAnimationStyle(AppResources.StyleRes.xlWindowAlphaAnimation);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable());
        window.setFocusable(focusable);

        // Click on popup content to close
        contentView.setOnClickListener(v -> window.dismiss());

        // The bottom list is never passed through layoutWindow, so it keeps its MATCH_PARENT size.
        bindBottomList(contentView, window);
        return window;
    }

    /**
     * Dismiss the popup menu
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Check if the popup is visible
     */
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Re-applies the layout to the current popup window
     */
    public void reposition() {
        // Only the dropdown is resized; the full-screen bottom window keeps MATCH_PARENT.
        if (PopupPosition.BOTTOM != position) {
            layoutWindow(popupWindow);
        }
    }

    private void attachItemClickListener() {
        // When this is off, the adapter's own listener is left untouched.
        if (closeOnItemClick) {
            // The current listener is captured so the wrapper can dismiss first and then delegate
            // with the same arguments, keeping the caller's click handling.
            final BaseQuickAdapter.OnItemClickListener previousListener = adapter.getOnItemClickListener();
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    dismiss();
                    if (previousListener != null) {
                        previousListener.onItemClick(adapter, view, position);
                    }
                }
            });
        }
    }

    /**
     * Show the popup menu
     */
    public void show() {
        if (popupWindow == null) {
            popupWindow = createPopupWindow();
        }
        // Runs on every show, wrapping whatever listener the adapter holds at that moment.
        attachItemClickListener();
        // Placement happens in onReady, so offsets and dropdown positioning are applied only after
        // the measure wait.
        PopupHelper.waitForMeasure(context, anchorView, new PopupHelper.PopupCallback() {
            @Override
            public void onReady() {
                // Bottom windows go through showAtLocation against the anchor with Gravity.BOTTOM
                // plus the offsets; dropdowns are placed by PopupHelper.showDropdown.
                if (PopupPosition.BOTTOM == position) {
                    // Bottom popup: show at screen bottom
                    popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, xOffset, yOffset);
                } else {
                    // Dropdown popup: show anchored to view
                    PopupHelper.showDropdown(popupWindow, xOffset, yOffset, anchorView);
                }
            }
        });
    }

    private void bindDropdownList(View contentView, PopupWindow window) {
        // The two layouts use different list ids, so each bind method looks up its own view.
        XLRecyclerView rv = contentView.findViewById(AppResources.IdRes.rv_pop_list);
        rv.setAdapter(adapter);
        layoutWindow(window);
    }

    private void bindBottomList(View contentView, PopupWindow window) {
        XLRecyclerView rv = contentView.findViewById(AppResources.IdRes.rv_option_container);
        rv.setAdapter(adapter);
    }

    public void layoutWindow(PopupWindow popupWindow) {
        // A null window is ignored.
        if (popupWindow == null) {
            return;
        }
        // The content height is measured from the adapter against maxHeight and then applied to
        // the window relative to the anchor; maxHeight is 0 unless set on the builder.
        PopupHelper.layoutPopup(PopupHelper.measureContent(maxHeight, adapter, context), popupWindow, maxHeight, anchorView);
    }

    /**
     * Builder for PopupMenu
     */
    public static class Builder {
        private final Context context;
        private final View anchorView;
        private final XLBaseAdapter adapter;
        /**
         * Defaults: close on item click and focusable are true, the offsets and maxHeight are 0,
         * and position is null, which gives the dropdown.
         */
        private boolean closeOnItemClick = true;
        private int maxHeight;
        private int xOffset;
        private int yOffset;
        private PopupPosition position;
        private boolean focusable = true;

        public Builder(View anchorView, XLBaseAdapter adapter) {
            // Takes the context from the anchor view, so the anchor must not be null here.
            this(anchorView.getContext(), anchorView, adapter);
        }

        public Builder(Context context, View anchorView, XLBaseAdapter adapter) {
            this.context = context;
            this.anchorView = anchorView;
            this.adapter = adapter;
        }

        /**
         * Set whether popup should close when an item is clicked
         * Default: true
         *
         * @param closeOnItemClick true to close on item click, false to keep open
         */
        public Builder setCloseOnItemClick(boolean closeOnItemClick) {
            this.closeOnItemClick = closeOnItemClick;
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder setXOffset(int xOffset) {
            this.xOffset = xOffset;
            return this;
        }

        public Builder setYOffset(int yOffset) {
            this.yOffset = yOffset;
            return this;
        }

        public Builder setPosition(PopupPosition position) {
            this.position = position;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public PopupMenu build() {
            // Each call builds a new PopupMenu and therefore a new window.
            return new PopupMenu(context, anchorView, adapter, closeOnItemClick, maxHeight, xOffset, yOffset, position, focusable);
        }
    }
}
