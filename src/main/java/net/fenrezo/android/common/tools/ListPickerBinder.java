/*
 * Binds a TextView to a list of labeled items so that tapping it opens a MenuPopup for choosing
 * one. Builder collects the view, items, arrow drawable, callback and options with defaults, build
 * copies them, and refresh applies them to the view through bindView. The selected index is shared
 * state: selectByValue and setSelectedIndex change it without touching the view, each popup reads
 * it when it opens, and the menu listener updates it on a choice.
 */
package net.fenrezo.android.common.tools;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import app.ui.base.LabeledItem;

import java.util.List;

/**
 * TextView + List<LabeledItem> 绑在一起
 */

public class ListPickerBinder {
    public TextView textView;
    public List<LabeledItem> items;
    /**
     * Invoked for every menu choice, even when clickable is false.
     */
    public MenuPopup.OnMenuItemSelectedListener callback;
    /**
     * When false, a menu choice leaves the text and selected index unchanged.
     */
    boolean clickable;
    /**
     * Index into items; NO_SELECTION (-1) or any out-of-range value means nothing is selected.
     */
    int selectedIndex;
    /**
     * When true, the popup opens with the selected item's key preselected.
     */
    boolean searchable;
    /**
     * Passed to the popup builder's setTextGravity; defaults to 3.
     */
    int columns;
    private int drawableRes;
    private boolean goneWhenEmpty;
    /**
     * Opened on click only when items is empty and goneWhenEmpty is false.
     */
    private String url;

    private static final int NO_SELECTION = -1;

    private void bindView(final ListPickerBinder binder) {
        final TextView textView = binder.textView;
        final List<LabeledItem> items = binder.items;
        final MenuPopup.OnMenuItemSelectedListener callback = binder.callback;

        // With an empty or missing list the text is left as it is; the view is hidden, made to
        // open url, or left untouched, in that order of preference.
        if (CollectionUtil2.isEmpty(items)) {
            if (binder.goneWhenEmpty) {
                textView.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(url)) {
                textView.setClickable(true);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.openUrl(url);
                    }
                });
            }
            return;
        }
        boolean hasSelection = false;

        // With three items, an index of 2 selects the third, while -1 or 3 leave hasSelection
        // false and the current text unchanged.
        if (binder.selectedIndex >= 0 && binder.selectedIndex < items.size()) {
            hasSelection = true;
        }
        if (hasSelection) {
            textView.setText(items.get(binder.selectedIndex).toString());
        }
        // Visibility is only ever raised here, so a view hidden earlier comes back once it has
        // text; empty text leaves visibility as it is.
        if (!TextUtils.isEmpty(textView.getText())) {
            textView.setVisibility(View.VISIBLE);
        }

        // A single item that is already selected offers no choice, so the arrow and click handler
        // are removed.
        if (hasSelection && items.size() == 1) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textView.setOnClickListener(null);
        } else {
            textView.setClickable(true);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, binder.drawableRes, 0);
            textView.setCompoundDrawablePadding(ScreenAdapter.dpToPx(8.0F));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Posting defers building the popup until after the click dispatch, and
                    // selectedIndex is read then, so the preselection reflects changes made since
                    // binding.
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            String selectValue = null;
                            MenuPopup.MenuPopupBuilder builder = new MenuPopup.MenuPopupBuilder(ViewUtils.getActivity(textView), textView)
                                    .setItems(items)
                                    .setOnItemSelectedListener(new MenuPopup.OnMenuItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(String value, String label) {
                                            if (clickable) {
                                                textView.setText(label);
                                                selectByValue(value);
                                            }
                                            callback.onItemSelected(value, label);
                                        }
                                    })
                                    .setTextGravity(columns);

                            // Without searchable, or with no valid selection, the popup gets a
                            // null selected value.
                            if (searchable &&
                                    selectedIndex >= 0 && selectedIndex < items.size()) {
                                selectValue = items.get(selectedIndex).getKey();
                            }

                            builder.setSelectedValue(selectValue)
                                    .build()
                                    .show();
                        }
                    });


                }
            });
        }
    }

    private ListPickerBinder(Builder builder) {
        textView = builder.textView;
        items = builder.items;
        drawableRes = builder.drawableRes;
        callback = builder.callback;
        selectedIndex = builder.selectedIndex;
        goneWhenEmpty = builder.goneWhenEmpty;
        clickable = builder.clickable;
        searchable = builder.searchable;
        columns = builder.columns;
        url = builder.url;
    }

    public void refresh() {
        bindView(this);
    }

    /**
     * Compares keys with CollectionUtil2.isEqual; when several items share the value the last one
     * wins, and no match leaves the index unchanged. The view is not redrawn.
     */
    public void selectByValue(String value) {
        if (CollectionUtil2.isEmpty(items)) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            LabeledItem item = items.get(i);
            if (CollectionUtil2.isEqual(item.getKey(), value)) {
                selectedIndex = i;
            }
        }
    }

    /**
     * Only stores the index; call refresh to show its label.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public static final class Builder {
        private TextView textView;
        private List<LabeledItem> items;
        private int drawableRes;
        private MenuPopup.OnMenuItemSelectedListener callback;
        private int selectedIndex;
        private boolean clickable;
        private boolean searchable;
        private int columns;
        private boolean goneWhenEmpty;
        private String url;

        public Builder(@NonNull TextView textView,
                       List<LabeledItem> items,
                       @DrawableRes int drawableRes,
                       @NonNull MenuPopup.OnMenuItemSelectedListener callback) {
            // Defaults: three columns, no selection, shown when empty, clickable and searchable.
            this.columns = 3;
            this.selectedIndex = NO_SELECTION;
            this.goneWhenEmpty = false;
            this.clickable = true;
            this.searchable = true;
            this.textView = textView;
            this.items = items;
            this.drawableRes = drawableRes;
            this.callback = callback;
        }

        public Builder setClickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        public Builder setSelectedIndex(int selectedIndex) {

            this.selectedIndex = selectedIndex;
            return this;
        }

        public Builder setSearchable(boolean searchable) {
            this.searchable = searchable;
            return this;
        }

        public Builder setColumns(int columns) {
            this.columns = columns;
            return this;
        }

        public Builder setGoneWhenEmpty(boolean goneWhenEmpty) {
            this.goneWhenEmpty = goneWhenEmpty;
            return this;
        }

        /**
         * 列表为空时点击 TextView 所用的 url
         */
        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public ListPickerBinder build() {
            return new ListPickerBinder(this);
        }
    }
}
