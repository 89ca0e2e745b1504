package net.fenrezo.android.ui.widget.picker.adapter;

/**
 * The whole numbers from min to max.
 */
public class NumericWheelAdapter implements WheelAdapter {

    private final int min;
    private final int max;

    public NumericWheelAdapter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public int getItemsCount() {
        return Math.max(0, max - min + 1);
    }

    @Override
    public String getItem(int index) {
        return String.valueOf(min + index);
    }

    /**
     * Index of a value, clamped to the adapter's range.
     */
    public int indexOf(int value) {
        return Math.max(0, Math.min(value, max) - min);
    }
}
