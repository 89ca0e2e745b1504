/*
 * Callback with no item list: isEmpty is always true, so a click reaches the subclass's
 * onStateChanged and never getItems.
 */
package net.fenrezo.android.common.widget.spinner;

import app.ui.base.LabeledItem;

import java.util.List;

public abstract class NoItemsSpinnerCallback extends BaseSpinnerCallback {

    @Override
    public final List<LabeledItem> getItems(SpinnerView spinnerView) {
        return null;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }
}
