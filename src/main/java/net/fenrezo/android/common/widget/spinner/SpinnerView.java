/*
 * Display side of a spinner: item binding and load-state display. DEFAULT_KEY marks the
 * placeholder entry.
 */
package net.fenrezo.android.common.widget.spinner;

import app.ui.base.LabeledItem;

import java.util.List;

public interface SpinnerView {
    String DEFAULT_KEY = "-1";

    void showSuccess();

    void setItems(List<LabeledItem> items);

    void showError();

    void showLoading();

    void showEmpty();

    boolean isLoading();

}
