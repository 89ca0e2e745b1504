package net.fenrezo.android.ui.widget.picker.listener;

/**
 * Told the index a wheel settled on.
 */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
