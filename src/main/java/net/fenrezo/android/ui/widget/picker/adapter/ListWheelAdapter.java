package net.fenrezo.android.ui.widget.picker.adapter;

import java.util.List;

import net.fenrezo.android.ui.widget.pickerview.model.IPickerViewData;

/**
 * The first length items of a list, shown by their picker text or else their string.
 */
public class ListWheelAdapter implements WheelAdapter {

    private final List<?> items;
    private final int length;

    public ListWheelAdapter(List<?> items, int length) {
        this.items = items;
        this.length = length;
    }

    @Override
    public int getItemsCount() {
        return Math.min(length, items.size());
    }

    @Override
    public String getItem(int index) {
        Object item = items.get(index);
        return item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
    }
}
