package net.fenrezo.android.common.tools;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;

/** Measures popup contents and shows popups once their anchor can carry them. */
public class PopupHelper {

    public interface PopupCallback {
        void onReady();
    }

    /**
     * Calls back at once when the anchor is attached and laid out, else on the anchor's next
     * frame; never when the host activity has gone.
     */
    public static void runWhenReady(final Context context, final View anchor, final PopupCallback callback) {
        if (!isHostAlive(context)) {
            return;
        }
        if (anchor.getWindowToken() != null && anchor.getWidth() > 0) {
            callback.onReady();
            return;
        }
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (isHostAlive(context) && anchor.getWindowToken() != null) {
                    callback.onReady();
                }
            }
        });
    }

    public static void showWhenReady(Context context, View anchor, PopupCallback callback) {
        runWhenReady(context, anchor, callback);
    }

    public static void checkPopupShow(Context context, View anchor, PopupCallback callback) {
        runWhenReady(context, anchor, callback);
    }

    public static void waitForMeasure(Context context, View anchor, PopupCallback callback) {
        runWhenReady(context, anchor, callback);
    }

    private static boolean isHostAlive(Context context) {
        return CommonUtils.findActivity(context) == null || ActivityUtil.isAlive(context);
    }

    /**
     * Shows the popup below the anchor. A full-height popup is cut to the space below the anchor,
     * which showAsDropDown does not do on Android 7 and later.
     */
    public static void showDropDown(PopupWindow popupWindow, int xOffset, int yOffset, View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && popupWindow.getHeight() == ViewGroup.LayoutParams.MATCH_PARENT) {
            Rect visible = new Rect();
            anchor.getGlobalVisibleRect(visible);
            int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
            popupWindow.setHeight(screenHeight - visible.bottom - yOffset);
        }
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }

    public static void showDropdown(PopupWindow popupWindow, int xOffset, int yOffset, View anchor) {
        showDropDown(popupWindow, xOffset, yOffset, anchor);
    }

    /** {widest item, sum of item heights} of a list adapter; the gravity counts in showPopup. */
    public static int[] measureList(int gravity, ListAdapter adapter, Context context) {
        FrameLayout parent = new FrameLayout(context);
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int width = 0;
        int height = 0;
        View itemView = null;
        int itemType = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            int positionType = adapter.getItemViewType(i);
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }
            itemView = adapter.getView(i, itemView, parent);
            itemView.measure(spec, spec);
            width = Math.max(width, itemView.getMeasuredWidth());
            height += itemView.getMeasuredHeight();
        }
        return new int[]{width, height};
    }

    /**
     * Sizes the popup to the measured list, at least as wide as the anchor when the gravity
     * fills horizontally.
     */
    public static void showPopup(int[] dimension, PopupWindow popupWindow, int gravity, View anchor) {
        int width = dimension[0];
        if ((gravity & Gravity.FILL_HORIZONTAL) == Gravity.FILL_HORIZONTAL) {
            width = Math.max(width, anchor.getWidth());
        }
        popupWindow.setWidth(width);
        popupWindow.setHeight(dimension[1]);
    }

    private static View[] measureItems(RecyclerView.Adapter adapter, Context context) {
        FrameLayout parent = new FrameLayout(context);
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        View[] views = new View[adapter.getItemCount()];
        for (int i = 0; i < views.length; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            holder.itemView.measure(spec, spec);
            views[i] = holder.itemView;
        }
        return views;
    }

    /** The widest item of the adapter, and never less than minWidth. */
    public static int measureContentWidth(int minWidth, RecyclerView.Adapter adapter, Context context) {
        int width = minWidth;
        for (View view : measureItems(adapter, context)) {
            width = Math.max(width, view.getMeasuredWidth());
        }
        return width;
    }

    public static void adjustPopupWidth(int width, PopupWindow popupWindow, int minWidth, View anchor) {
        popupWindow.setWidth(Math.max(width, minWidth));
    }

    /** The items' total height, cut to maxHeight when that is positive. */
    public static int measureContent(int maxHeight, RecyclerView.Adapter adapter, Context context) {
        int height = 0;
        for (View view : measureItems(adapter, context)) {
            height += view.getMeasuredHeight();
        }
        return maxHeight > 0 ? Math.min(height, maxHeight) : height;
    }

    /** A limited popup gets the measured height; without a limit it wraps its content. */
    public static void layoutPopup(int height, PopupWindow popupWindow, int maxHeight, View anchor) {
        popupWindow.setHeight(maxHeight > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
