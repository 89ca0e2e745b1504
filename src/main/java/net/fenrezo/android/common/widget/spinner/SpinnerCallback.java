/*
 * Contract through which XLSpinnerTextView asks whether and what to show on click, and reports
 * picks and load state. BaseSpinnerCallback implements its menu side.
 */
package net.fenrezo.android.common.widget.spinner;

import app.ui.base.LabeledItem;

import java.util.List;

public interface SpinnerCallback {

    void onItemSelected(SpinnerView spinnerView, String key, String value);

    void onShowMenu(SpinnerView spinnerView, String key, List<LabeledItem> items);

    void onStateChanged(SpinnerView spinnerView, XLSpinnerTextView.LoadState s);

    boolean canShowMenu(SpinnerView spinnerView);

    List<LabeledItem> getItems(SpinnerView spinnerView);

    boolean isEmpty();

    void onSuccess();

    void onLoading();
}
