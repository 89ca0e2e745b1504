/*
 * Spinner callback backed by an in-memory list that the view reads on each click. An empty list
 * sends the click to the ignored onStateChanged, so no menu opens.
 */
package net.fenrezo.android.common.widget.spinner;

import androidx.annotation.NonNull;

import app.ui.base.LabeledItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;

public class ListSpinnerCallback extends BaseSpinnerCallback {

    private List<LabeledItem> items;

    /**
     * Stores the caller's list itself, so later addItem or clearItems calls change that same list.
     */
    public ListSpinnerCallback(@NonNull List<LabeledItem> items) {
        this.items = items;
    }

    public ListSpinnerCallback() {
        this.items = new ArrayList<>();
    }

    public void addItem(LabeledItem item) {
        items.add(item);
    }

    public void addItems(Collection<? extends LabeledItem> newItems) {
        if (!CollectionUtil2.isEmpty((Iterable<? extends LabeledItem>) newItems)) {
            items.addAll(newItems);
        }
    }

    public void clearItems() {
        items.clear();
    }

    @Override
    public void onStateChanged(SpinnerView spinnerView, XLSpinnerTextView.LoadState s) {
        //ignore
    }

    @Override
    public boolean isEmpty() {
        return CollectionUtil2.isEmpty(items);
    }


    /**
     * Returns the live list; XLSpinnerTextView.setItems copies it before prepending the default
     * entry, so that entry never lands here.
     */
    @Override
    public List<LabeledItem> getItems(SpinnerView spinnerView) {
        return items;
    }
}
