/*
 * Shows a list menu in a plain popup dropped below an anchor view, with no arrow and no mask. The
 * Builder defaults to DROPDOWN, and build() creates the window at once: it inflates the layout,
 * sets up the RecyclerView, sizes the window through PopupHelper from the adapter's content, then
 * binds the Adapter. show() works through a callback given to PopupHelper.runWhenReady, which
 * attaches the adapter and shows the window raised by dropdownOffset. An item click dismisses the
 * popup and passes only the item to the Callback, and dismissal detaches the adapter.
 */
package net.fenrezo.android.extension.tools;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import net.fenrezo.android.common.tools.PopupHelper;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.extension.R;
import net.fenrezo.android.extension.recycler.XLBaseAdapter;
import net.fenrezo.android.extension.recycler.XLBaseViewHolder;

public class MenuAwarePopup<D> {

    /**
     * Subtracted from yOffset in show(). Both constants are computed once, when the class is
     * initialised.
     */
    private static final int dropdownOffset = ScreenAdapter.dpToPx(8.0F);
    /**
     * Added on both sides of minWidth: a minWidth of 200 with a padding of 36 gives a list minimum
     * of 272.
     */
    private static final int horizontalPadding = ScreenAdapter.dpToPx(12.0F);

    /**
     * DROPDOWN is the only mode, and show() displays the window only in this mode, so a mode set
     * to null shows nothing.
     */
    public enum DisplayMode {
        DROPDOWN
    }

    private final Context context;
    private final View anchorView;

    private final Adapter<D> adapter;
    private final int minWidth;
    private final int xOffset;
    private final int yOffset;
    private final Callback<D> callback;
    private final DisplayMode mode;

    private PopupWindow popupWindow;
    private RecyclerView recyclerView;

    /**
     * The adapter must be non-null, since attachPopup is called on it. The window, including its
     * width, is built before the adapter is attached.
     */
    private MenuAwarePopup(Context context, View anchorView, Adapter<D> adapter, int minWidth,
                           int xOffset, int yOffset, Callback<D> callback, DisplayMode mode, D initItem) {
        this.context = context;
        this.anchorView = anchorView;
        this.adapter = adapter;
        this.minWidth = minWidth;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.callback = callback;
        this.mode = mode;

        popupWindow = initPopupWindow();

        this.adapter.attachPopup(this, findItemPosition(initItem));
    }

    private PopupWindow createPopupWindow() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.ext_menu_aware_popup, null);
        // Both directions wrap content; the width is then set by the PopupHelper call below.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.xlWindowAlphaAnimation);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        setupRecyclerView(contentView, popupWindow);
        // Clearing the adapter here is paired with show(), which sets it again each time.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (recyclerView != null) {
                    recyclerView.setAdapter(null);
                }
            }
        });
        // Runs once per window creation, not on each show, so it measures the items the adapter
        // holds at build time.
        PopupHelper.adjustPopupWidth(PopupHelper.measureContentWidth(minWidth, adapter, context), popupWindow, minWidth, anchorView);
        return popupWindow;
    }

    private PopupWindow initPopupWindow() {
        return createPopupWindow();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void show() {

        if (popupWindow == null && mode == DisplayMode.DROPDOWN) {
            popupWindow = initPopupWindow();
        }

        PopupHelper.runWhenReady(context, anchorView, new PopupHelper.PopupCallback() {
            @Override
            public void onReady() {
                if (recyclerView != null) {
                    recyclerView.setAdapter(adapter);
                }
                if (MenuAwarePopup.this.mode == DisplayMode.DROPDOWN) {
                    // The net vertical shift is yOffset - dropdownOffset. With yOffset 0, the
                    // popup overlaps the anchor's bottom edge by dropdownOffset pixels.
                    popupWindow.showAsDropDown(anchorView, MenuAwarePopup.this.xOffset, MenuAwarePopup.this.yOffset - dropdownOffset);
                }
            }
        });
    }

    private void setupRecyclerView(View contentView, PopupWindow popup) {
        recyclerView = contentView.findViewById(R.id.rv_pop_menu_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        if (minWidth > 0) {
            recyclerView.setMinimumWidth(minWidth + horizontalPadding * 2);
        }

    }

    /**
     * Gives -1 when there is no adapter or no equal item; otherwise the first match.
     */
    private int findItemPosition(D item) {
        if (adapter == null) {
            return -1;
        }
        return adapter.getData().indexOf(item);
    }

    /**
     * Unlike ArrowMenuPopup.ItemSelectListener, it receives no position.
     */
    public interface Callback<D> {

        void onItemSelected(D selectedItem);
    }

    /**
     * The mode starts as DROPDOWN; other fields default to 0 or null, and an adapter must be set
     * before build().
     */
    public static class Builder<D> {

        private Context context;
        private View anchorView;
        private int minWidth;
        private Adapter<D> adapter;
        private int xOffset;
        private int yOffset;
        private Callback<D> callback;
        private DisplayMode mode;
        private D item;

        public Builder(Context context, View anchorView) {
            this.context = context;
            this.anchorView = anchorView;
            mode = DisplayMode.DROPDOWN;
        }

        public Builder<D> setXOffset(int xOffset) {
            this.xOffset = xOffset;
            return this;
        }

        public Builder<D> setYOffset(int yOffset) {
            this.yOffset = yOffset;
            return this;
        }

        public Builder<D> setMinWidth(int minWidth) {
            this.minWidth = minWidth;
            return this;
        }

        public Builder<D> setCallback(Callback<D> callback) {
            this.callback = callback;
            return this;
        }

        public Builder<D> setMode(DisplayMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder<D> setItem(@Nullable D item) {
            this.item = item;
            return this;
        }

        public Builder<D> setAdapter(Adapter<D> adapter) {
            this.adapter = adapter;
            return this;
        }

        public MenuAwarePopup<D> build() {
            return new MenuAwarePopup<>(context, anchorView, adapter, minWidth, xOffset, yOffset, callback, mode, item);
        }
    }

    /**
     * attachPopup links the adapter to one popup and, if no click listener exists yet, installs
     * itself so that clicks dismiss and report.
     */
    public static abstract class Adapter<D> extends XLBaseAdapter<D, XLBaseViewHolder> implements BaseQuickAdapter.OnItemClickListener {

        protected int position = -1;
        protected MenuAwarePopup<D> popupMenu;

        public Adapter() {
            this(0, null);
        }

        public Adapter(@Nullable List<D> data) {
            this(0, data);
        }

        public Adapter(@LayoutRes int layoutResId) {
            this(layoutResId, null);
        }

        public Adapter(@LayoutRes int layoutResId, @Nullable List<D> data) {
            super(layoutResId, data);
        }

        /**
         * Called once from the enclosing constructor. A listener set beforehand is kept and
         * replaces the dismiss-and-report path.
         */
        private void attachPopup(MenuAwarePopup<D> popup, int position) {
            this.popupMenu = popup;
            this.position = position;
            if (getOnItemClickListener() == null) {
                setOnItemClickListener(this);
            }
        }

        /**
         * Dismisses first, then reports the item. A null item or a missing callback only
         * dismisses, and with no popup attached nothing happens.
         */
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            D selectedItem = getItem(position);
            if (popupMenu != null) {
                popupMenu.dismiss();
                if (selectedItem != null && popupMenu.callback != null) {
                    popupMenu.callback.onItemSelected(selectedItem);
                }
            }
        }
    }
}
