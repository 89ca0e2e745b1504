/*
 * Supplies the popup-menu half of SpinnerCallback. When an XLSpinnerTextView asks to show items,
 * it builds and shows a MenuPopup wired to that view's menuListener. When an item is picked, it
 * refreshes the view's text before handing off to onItemChosen. Subclasses still provide the item
 * data and the state handling.
 */
package net.fenrezo.android.common.widget.spinner;

import app.ui.base.LabeledItem;

import java.util.List;

import net.fenrezo.android.common.tools.MenuPopup;

abstract class BaseSpinnerCallback implements SpinnerCallback {
    /**
     * Last popup built; kept only so onShowMenu can refuse to open a second one while this one is
     * still showing.
     */
    private MenuPopup menu;

    private boolean hasMenuShowing() {
        return menu != null && menu.isShowing();
    }

    /**
     * Final so the text refresh always comes before onItemChosen; subclasses react to picks by
     * overriding onItemChosen instead.
     */
    @Override
    public final void onItemSelected(SpinnerView spinnerView, String key, String value) {
        if (spinnerView instanceof XLSpinnerTextView) {
            XLSpinnerTextView spinnerTextView = (XLSpinnerTextView) spinnerView;
            spinnerTextView.refreshText();
        }
        onItemChosen(spinnerView, key, value);
    }

    public void onItemChosen(SpinnerView spinnerView, String key, String value) {
    }

    @Override
    public void onShowMenu(SpinnerView spinnerView, String key, List<LabeledItem> items) {
        if (spinnerView instanceof XLSpinnerTextView && !hasMenuShowing()) {
            XLSpinnerTextView spinnerTextView = (XLSpinnerTextView) spinnerView;
            menu = new MenuPopup
                    .MenuPopupBuilder(spinnerTextView.getContext(), spinnerTextView)
                    .setItems(items)
                    .setSelectedValue(key)
                    .setOnItemSelectedListener(spinnerTextView.menuListener)
                    .setYOffset(spinnerTextView.getMenuShiftY())
                    .setXOffset(spinnerTextView.getMenuShiftX())
                    .build();
            menu.show();
        }
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public boolean canShowMenu(SpinnerView spinnerView) {
        return true;
    }


}
