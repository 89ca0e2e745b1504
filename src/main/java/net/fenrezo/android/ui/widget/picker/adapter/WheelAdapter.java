package net.fenrezo.android.ui.widget.picker.adapter;

/**
 * The items of a WheelView.
 */
public interface WheelAdapter {

    int getItemsCount();

    /**
     * The text shown for the item at index.
     */
    String getItem(int index);
}
