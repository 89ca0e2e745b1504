/*
 * SpinnerView that ignores every display call and always reports that it is not loading.
 */
package net.fenrezo.android.common.widget.spinner;

import app.ui.base.LabeledItem;

import java.util.List;

public class EmptySpinnerView implements SpinnerView {

    @Override
    public void showSuccess() {

    }

    @Override
    public void setItems(List<LabeledItem> items) {

    }

    @Override
    public void showError() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showEmpty() {

    }

    /**
     * Always false, so a caller checking for an in-flight load never waits on this view.
     */
    @Override
    public boolean isLoading() {
        return false;
    }
}
