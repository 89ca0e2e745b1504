/*
 * Callback that never reports empty, so each click asks getItems, and that drops state
 * notifications.
 */
package net.fenrezo.android.common.widget.spinner;

public abstract class StateIgnoringSpinnerCallback extends BaseSpinnerCallback {
    @Override
    public final void onStateChanged(SpinnerView spinnerView, XLSpinnerTextView.LoadState s) {
        //ignore
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
