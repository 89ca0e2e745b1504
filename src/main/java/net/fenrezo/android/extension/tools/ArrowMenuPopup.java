/*
 * Shows a list menu in a dimmed popup next to an anchor view, with a small arrow pointing at the
 * anchor. The Builder collects settings, and build() creates the window at once: it inflates the
 * layout, wires the RecyclerView and arrow views, and binds the Adapter to this popup. show()
 * works through a callback given to PopupHelper.runWhenReady, which attaches the adapter, picks a
 * Placement from the anchor's screen quadrant, places the arrow, sets the animation and calls
 * showAsDropDown. An item click dismisses the popup and then reports the item and its position,
 * and dismissal detaches the adapter again.
 */
package net.fenrezo.android.extension.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import net.fenrezo.android.common.tools.PopupHelper;
import net.fenrezo.android.common.tools.ListDividerDecoration;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.extension.R;
import net.fenrezo.android.extension.adapter.IconTextPopAdapter;
import net.fenrezo.android.extension.model.MenuPopDTO;
import net.fenrezo.android.extension.recycler.XLBaseAdapter;
import net.fenrezo.android.extension.recycler.XLBaseViewHolder;

public class ArrowMenuPopup<D> {

    /**
     * TOP_* opens the popup above the anchor and BOTTOM_* below it; LEFT versus RIGHT only changes
     * the animation style.
     */
    public enum Placement {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    private final Context context;
    private final View anchorView;

    private final Adapter<D> adapter;
    private final int minWidth;
    private final int xOffset;
    private final int yOffset;
    private final ItemSelectListener<D> callback;

    /**
     * Created in the constructor and reused by every show(); dismissing never clears it.
     */
    private OverlayPopupWindow popupWindow;
    private RecyclerView recyclerView;
    /**
     * When true, the vertical offset is moved by the anchor's bottom or top padding, so the popup
     * reaches into that padding.
     */
    private boolean adjustForPadding;

    private View angleUpView;
    private View angleDownView;

    /**
     * The window and its views exist before show() is ever called. The adapter must be non-null,
     * because attachPopup is called on it; an initItem that is null or not in the data gives
     * position -1.
     */
    private ArrowMenuPopup(Context context, View anchorView, Adapter<D> adapter, int minWidth, int xOffset, int yOffset, boolean adjustForPadding, ItemSelectListener<D> callback, D initItem) {
        this.context = context;
        this.anchorView = anchorView;
        this.adapter = adapter;
        this.minWidth = minWidth;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.adjustForPadding = adjustForPadding;
        this.callback = callback;

        popupWindow = initPopupWindow();

        this.adapter.attachPopup(this, findItemPosition(initItem));
    }

    private OverlayPopupWindow createPopupWindow() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.arrow_menu_popup, null);
        // The window is full width and as tall as its content, and it is focusable. A non-null
        // background plus outside-touchable lets a touch outside the menu dismiss it.
        OverlayPopupWindow popupWindow = new OverlayPopupWindow(context, contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.RightTopPopAnim);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        setupRecyclerView(contentView, popupWindow);
        // Dropping the adapter here is paired with show(), which sets it again before each
        // display.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (recyclerView != null) {
                    recyclerView.setAdapter(null);
                }
            }
        });
        return popupWindow;
    }

    private OverlayPopupWindow initPopupWindow() {
        return createPopupWindow();
    }

    /**
     * Aims the arrow at the anchor's horizontal centre and clamps the result. Example: anchor x
     * 1000, width 100, xOffset 0, dpToPx(1.0F) of 3 and half triangle 10 give 1000 - 3 + 50 - 10 =
     * 1037. With display width 1080, outer margin 24 and triangle margin 30, maxMargin is 1002, so
     * 1002 is returned.
     */
    private int computeArrowLeftMargin() {
        Resources resources = context.getResources();
        int halfTriangleWidth = resources.getDimensionPixelSize(R.dimen.popup_triangle_width) / 2;
        int[] xyArray = new int[2];
        anchorView.getLocationInWindow(xyArray);
        int leftMargin = xyArray[0] + xOffset - ScreenAdapter.dpToPx(1.0F) + anchorView.getWidth() / 2 - halfTriangleWidth;
        int outMargin = resources.getDimensionPixelOffset(R.dimen.popup_v2_horizontal_margin);
        int triangleMargin = resources.getDimensionPixelOffset(R.dimen.popup_v2_triangle_min_margin);
        int maxMargin = ScreenAdapter.getDisplayWidth() - outMargin * 2 - triangleMargin;
        int minMargin = outMargin + triangleMargin;
        // The upper clamp runs first, so if maxMargin ends up below minMargin, minMargin wins.
        if (leftMargin > maxMargin) {
            leftMargin = maxMargin;
        }
        return leftMargin < minMargin ? minMargin : leftMargin;
    }

    /**
     * Below the anchor, showAsDropDown already starts at the anchor's bottom edge, so yOffset is
     * used as given. Above it, the popup is lifted by the anchor height plus the list height plus
     * the triangle. Example: yOffset 10, anchor 120, list 400 and triangle 20 give -10 - 120 - 420
     * = -550, which leaves a 10 px gap above the anchor's top.
     */
    private int computeYOffset(Placement position) {
        int yOffset = this.yOffset;
        switch (position) {
            case BOTTOM_LEFT:
            case BOTTOM_RIGHT:
                if (adjustForPadding) {
                    yOffset -= anchorView.getPaddingBottom();
                }
                break;
            default:
                // The list is measured here so that its height reflects the items of the adapter
                // that show() attached just before.
                ViewUtils.measureUnspecified(recyclerView);
                int contentHeight = recyclerView.getMeasuredHeight() + context.getResources().getDimensionPixelSize(R.dimen.popup_triangle_height);
                yOffset = -this.yOffset - anchorView.getHeight() - contentHeight;
                if (adjustForPadding) {
                    yOffset += anchorView.getPaddingTop();
                }
                break;
        }
        return yOffset;
    }

    /**
     * BOTTOM_RIGHT and any other value use RightTopPopAnim, the style createPopupWindow also sets.
     */
    private int getAnimationStyle(Placement placement) {
        switch (placement) {
            case TOP_LEFT:
                return R.style.LeftBottomPopAnim;
            case TOP_RIGHT:
                return R.style.RightBottomPopAnim;
            case BOTTOM_LEFT:
                return R.style.LeftTopPopAnim;
            case BOTTOM_RIGHT:
            default:
                return R.style.RightTopPopAnim;
        }
    }

    /**
     * All positioning runs inside the runWhenReady callback, not directly in this method. The null
     * check rebuilds the window if it is missing.
     */
    public void show() {
        if (popupWindow == null) {
            popupWindow = initPopupWindow();
        }

        PopupHelper.runWhenReady(context, anchorView, new PopupHelper.PopupCallback() {
            @Override
            public void onReady() {
                if (recyclerView != null) {
                    // The adapter is set before computeYOffset measures the list, so the items are
                    // counted.
                    recyclerView.setAdapter(adapter);
                }

                Placement placement;
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);

                // Tests the anchor's top-left corner. In the lower half the popup opens above, and
                // in the right half the RIGHT variants are used. Example: on a 1080 x 2340
                // display, an anchor at (800, 1500) gives 1500 > 1170 and 800 > 540, so TOP_RIGHT.
                if (location[1] > ScreenAdapter.getDisplayHeight() / 2) {
                    if (location[0] > ScreenAdapter.getDisplayWidth() / 2) {
                        placement = Placement.TOP_RIGHT;
                    } else {
                        placement = Placement.TOP_LEFT;
                    }
                } else {
                    if (location[0] > ScreenAdapter.getDisplayWidth() / 2) {
                        placement = Placement.BOTTOM_RIGHT;
                    } else {
                        placement = Placement.BOTTOM_LEFT;
                    }
                }

                updateArrowVisibility(placement);
                // setAnimationStyle takes effect only when the window is next shown, so it must
                // come before showAsDropDown.
                popupWindow.setAnimationStyle(getAnimationStyle(placement));
                popupWindow.showAsDropDown(anchorView, ArrowMenuPopup.this.xOffset, computeYOffset(placement));
            }
        });
    }

    /**
     * A popup below the anchor shows the upward arrow and one above shows the downward arrow. The
     * visible arrow's left margin is recomputed on every show, because the anchor's position is
     * read afresh each time.
     */
    private void updateArrowVisibility(Placement placement) {
        switch (placement) {
            case BOTTOM_LEFT:
            case BOTTOM_RIGHT:
                angleUpView.setVisibility(View.VISIBLE);
                angleDownView.setVisibility(View.GONE);
                LinearLayout.LayoutParams upParams = (LinearLayout.LayoutParams) angleUpView.getLayoutParams();
                upParams.leftMargin = computeArrowLeftMargin();
                angleUpView.setLayoutParams(upParams);
                break;
            default:
                angleUpView.setVisibility(View.GONE);
                angleDownView.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams downParams = (LinearLayout.LayoutParams) angleDownView.getLayoutParams();
                downParams.leftMargin = computeArrowLeftMargin();
                angleDownView.setLayoutParams(downParams);
                break;
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Only a positive minWidth sets the list's minimum width. The gray divider skips the last
     * item.
     */
    private void setupRecyclerView(View contentView, PopupWindow popup) {
        recyclerView = contentView.findViewById(R.id.rv_pop_menu_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        if (minWidth > 0) {
            recyclerView.setMinimumWidth(minWidth);
        }
        recyclerView.addItemDecoration(new ListDividerDecoration.Builder(context)
                .setColor(context.getResources().getColor(R.color.gray_light))
                .setHeight((float) ScreenAdapter.dpToPx(0.5))
                .setSkipLast(true)
                .build());

        angleUpView = contentView.findViewById(R.id.iv_pop_menu_angleUp);
        angleDownView = contentView.findViewById(R.id.iv_pop_menu_angleDown);
    }

    /**
     * Returns -1 when there is no adapter or the item is absent. List.indexOf matches by equals
     * and returns the first match.
     */
    private int findItemPosition(D item) {
        if (adapter == null) {
            return -1;
        }
        return adapter.getData().indexOf(item);
    }

    public interface ItemSelectListener<D> {

        void onItemSelected(D selectedItem, int position);
    }

    /**
     * Unset fields stay at 0, false or null. build() needs an adapter from setAdapter or setItems,
     * whichever was called last.
     */
    public static class Builder<D> {

        private Context context;
        private View anchorView;
        private int minWidth;
        private Adapter<D> adapter;
        private int xOffset;
        private int yOffset;
        private boolean adjustForPadding;
        private ItemSelectListener<D> callback;
        private D item;

        public Builder(Context context, View anchorView) {
            this.context = context;
            this.anchorView = anchorView;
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

        public Builder<D> setAdjustForPadding(boolean adjustForPadding) {
            this.adjustForPadding = adjustForPadding;
            return this;
        }

        public Builder<D> setCallback(ItemSelectListener<D> callback) {
            this.callback = callback;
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

        /**
         * Replaces any earlier adapter with an IconTextPopAdapter holding the items. The casts are
         * unchecked, so callbacks receive MenuPopDTO objects whatever D says.
         */
        public Builder<D> setItems(List<MenuPopDTO> items) {
            adapter = (Adapter<D>) new IconTextPopAdapter();
            adapter.setAll((List<D>) (List<?>) items);
            return this;
        }

        public ArrowMenuPopup<D> build() {
            return new ArrowMenuPopup<>(context, anchorView, adapter, minWidth, xOffset, yOffset, adjustForPadding, callback, item);
        }
    }

    /**
     * attachPopup binds the adapter to one popup. Unless a click listener is already set, the
     * adapter becomes the listener, so clicks dismiss and report.
     */
    public static abstract class Adapter<D> extends XLBaseAdapter<D, XLBaseViewHolder> implements BaseQuickAdapter.OnItemClickListener {

        /**
         * Index of the initial item, or -1; it is written only by attachPopup.
         */
        protected int position = -1;
        protected ArrowMenuPopup<D> popupMenu;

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
         * Private, but the enclosing class calls it once from its constructor. A listener set
         * earlier is kept, and it then takes the place of the dismiss-and-report behaviour.
         */
        private void attachPopup(ArrowMenuPopup<D> popup, int position) {
            this.popupMenu = popup;
            this.position = position;
            if (getOnItemClickListener() == null) {
                setOnItemClickListener(this);
            }
        }

        /**
         * Dismisses before calling back. A null item or a missing callback only dismisses, and
         * with no popup attached nothing happens.
         */
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            D selectedItem = getItem(position);
            if (popupMenu != null) {
                popupMenu.dismiss();
                if (selectedItem != null && popupMenu.callback != null) {
                    popupMenu.callback.onItemSelected(selectedItem, position);
                }
            }
        }
    }
}
