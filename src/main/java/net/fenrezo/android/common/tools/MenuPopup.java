/*
 * Shows a menu of LabeledItem rows in a PopupWindow, either as a list dropped next to an anchor or
 * as a full-screen window with rows stacked at the bottom. The builder gathers items, offsets,
 * gravity, style, text gravity and an optional selected key. The constructor resolves that key to
 * a row index and then creates the window at once, so every row is built knowing which one to
 * highlight. Tapping a row reports its key and label to the listener, if one is set, and closes
 * the popup. show() places the window by style inside the callback passed to
 * PopupHelper.runWhenReady.
 */
package net.fenrezo.android.common.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.common.core.R;
import app.ui.base.LabeledItem;

import java.util.List;

public class MenuPopup {

    public enum MenuStyle {
        DROPDOWN, BOTTOM
    }

    public interface OnMenuItemSelectedListener {
        void onItemSelected( String key, String label );
    }

    private PopupWindow popupWindow;

    private final Context context;
    private final View anchor;
    private final List<LabeledItem> items;
    private final int gravity;
    private final int xOffset;
    private final int yOffset;
    private final OnMenuItemSelectedListener listener;
    private final MenuStyle style;
    /**
     * -1 means no row is highlighted; markSelected sets it to the last row whose key matches the
     * selected value.
     */
    private int selectedIndex = -1;

    /**
     * Applied only to the list rows' text; the bottom rows keep the gravity from their layout.
     */
    private int textGravity;

    private MenuPopup( Context context, View anchor, List<LabeledItem> items, int gravity, int xOffset, int yOffset,
                       OnMenuItemSelectedListener listener, MenuStyle style, String selectedValue, boolean hasSelectedValue, int textGravity ) {
        this.context = context;
        this.anchor = anchor;
        this.items = items;
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.listener = listener;
        this.style = style;
        this.textGravity = textGravity;
        // The bottom rows are highlighted as createPopup builds them, so the selection is marked first.
        markSelected(hasSelectedValue, selectedValue);
        popupWindow = createPopup();
    }

    private PopupWindow createBottomPopup() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_menu_bottom, null);
        // create the popup window
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The window fills the screen, and the content view's click listener closes it on a tap
        // outside the clickable rows.
        final PopupWindow popupWindow = new PopupWindow(contentView, width, height, true);
        popupWindow.setAnimationStyle(R.style.xlWindowAlphaAnimation);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                popupWindow.dismiss();
            }
        });

        // Rows are added after the window exists, so each row's click handler can close it.
        setupBottomItems(contentView, popupWindow);

        return popupWindow;
    }

    private PopupWindow createListPopup() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_menu_list, null);
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        final PopupWindow popupWindow = new PopupWindow(contentView, width, height, true);
        popupWindow.setAnimationStyle(R.style.xlWindowAlphaAnimation);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // Setting up the list also measures it and hands the size and gravity to
        // PopupHelper.showPopup, here at creation time.
        setupListPopup(contentView, popupWindow);
        return popupWindow;
    }

    private PopupWindow createPopup() {
        // Any style other than BOTTOM, including null, uses the list popup.
        if (MenuStyle.BOTTOM == style) {
            return createBottomPopup();
        } else {
            return createListPopup();
        }
    }


    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void show() {
        if (popupWindow == null) {
            popupWindow = createPopup();
        }

        PopupHelper.runWhenReady(context, anchor, new PopupHelper.PopupCallback() {
            @Override
            public void onReady() {
                // BOTTOM shows the window at the bottom of the anchor's window, moved by the
                // offsets; the drop-down path passes the offsets to PopupHelper.showDropDown.
                if (MenuStyle.BOTTOM == style) {
                    popupWindow.showAtLocation(anchor, Gravity.BOTTOM, xOffset, yOffset);
                } else {
                    PopupHelper.showDropDown(popupWindow, xOffset, yOffset, anchor);
                }
            }
        });
    }

    private void setupListPopup( View view, final PopupWindow popup ) {
        ListView listView = view.findViewById(R.id.lv_pop_menu_list);

        ArrayAdapter<LabeledItem> adapter = new ArrayAdapter<LabeledItem>(context, R.layout.pop_menu_list_item, items) {
            @Override
            public
            @NonNull
            View getView( int position, @Nullable View convertView, @NonNull ViewGroup parent ) {
                // Rows are recycled, so text, gravity, background and red dot are set on every
                // call, not only when a row is inflated.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.pop_menu_list_item, null);
                }
                TextView textView = convertView.findViewById(R.id.tv_item_pop_menu);
                textView.setGravity(textGravity);
                textView.setText(getItem(position).getLabel());
                // Only the row at selectedIndex gets the flat highlight color; every other row
                // gets the pressable selector.
                textView.setBackgroundResource(position == selectedIndex ? R.color.color_f5f5f5
                        : R.drawable.transparent_gray_selector);
                // The red dot follows each item's own isSelected() flag, independent of the
                // highlighted row.
                convertView.findViewById(R.id.view_red_point).setVisibility(getItem(position).isSelected() ? View.VISIBLE : View.GONE);
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> adapterView, View view, int i, long l ) {
                // The listener is optional and the popup closes either way; the row position
                // indexes straight into items.
                if (listener != null) {
                    LabeledItem item = items.get(i);
                    listener.onItemSelected(item.getKey(), item.getLabel());
                }
                popup.dismiss();
            }
        });

        // Measurement uses the adapter's rows and the gravity given to the builder.
        int[] dimension = PopupHelper.measureList(gravity, adapter, context);
        PopupHelper.showPopup(dimension, popup, gravity, anchor);
    }

    private void setupBottomItems( View view, final PopupWindow popup ) {
        LinearLayout parent = view.findViewById(R.id.ll_option_container);
        for (int i = 0; i < items.size(); i++) {
            final LabeledItem item = items.get(i);
            TextView menuItem = (TextView) LayoutInflater.from(context).inflate(R.layout.pop_menu_bottom_item, parent, false);
            // Same highlight rule as the list rows, with a white-to-gray selector for the other
            // rows.
            menuItem.setBackgroundResource(i == selectedIndex ? R.color.color_f5f5f5 : R.drawable.selector_ffffff_f5f5f5);
            menuItem.setText(item.getLabel());
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    if (listener != null) {
                        listener.onItemSelected(item.getKey(), item.getLabel());
                    }
                    popup.dismiss();
                }
            });
            parent.addView(menuItem);
            // A 1 pixel gray separator goes between rows but not after the last, so 3 items give 2
            // separators.
            if (i != items.size() - 1) {
                View separator = new View(context, null);
                separator.setBackgroundColor(Color.GRAY);
                parent.addView(separator, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            }
        }
    }

    private void markSelected( boolean hasSelectedValue, String selectedValue ) {
        // Without setSelectedValue, or with a null or empty list, the index stays at -1.
        if (!hasSelectedValue) {
            return;
        }
        if (CollectionUtil2.isEmpty(items)) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            // The loop does not break, so with duplicate keys the last match wins.
            if (CollectionUtil2.isSameString(items.get(i).getKey(), selectedValue)) {
                selectedIndex = i;
            }
        }
    }

    public static class MenuPopupBuilder {

        private Context context;
        private View anchor;
        private List<LabeledItem> items;
        private int xOffset;
        private int yOffset;
        private int gravity;
        private OnMenuItemSelectedListener listener;
        private MenuStyle style;
        private String selectedValue;

        /**
         * Defaults: left-aligned text and, from the constructor, the DROPDOWN style; offsets and
         * gravity stay 0 unless set.
         */
        private int textGravity = Gravity.LEFT;

        /**
         * Records whether a selected value was given at all, so a null value can still be passed
         * on to be matched.
         */
        private boolean hasSelectedValue = false;

        public MenuPopupBuilder( Context context, View anchor ) {
            this.context = context;
            this.anchor = anchor;

            this.style = MenuStyle.DROPDOWN;
        }

        public MenuPopupBuilder setItems( List<LabeledItem> items ) {
            this.items = items;
            return this;
        }

        public MenuPopupBuilder setXOffset( int xOffset ) {
            this.xOffset = xOffset;
            return this;
        }

        public MenuPopupBuilder setYOffset( int yOffset ) {
            this.yOffset = yOffset;
            return this;
        }

        public MenuPopupBuilder setGravity( int gravity ) {
            this.gravity = gravity;
            return this;
        }

        public MenuPopupBuilder setOnItemSelectedListener( OnMenuItemSelectedListener listener ) {
            this.listener = listener;
            return this;
        }

        public MenuPopupBuilder setStyle( MenuStyle style ) {
            this.style = style;
            return this;
        }

        public MenuPopupBuilder setSelectedValue( @Nullable String selectedValue ) {
            this.selectedValue = selectedValue;
            hasSelectedValue = true;
            return this;
        }

        public MenuPopupBuilder setTextGravity( int gravity ) {
            textGravity = gravity;
            return this;
        }

        public MenuPopup build() {
            // Building inflates the layout and creates the window right away, because the
            // constructor calls createPopup.
            return new MenuPopup(context, anchor, items, gravity, xOffset, yOffset, listener, style, selectedValue, hasSelectedValue, textGravity);
        }
    }

}
