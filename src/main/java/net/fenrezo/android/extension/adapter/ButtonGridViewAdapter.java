/*
 * Turns BaseFilterItemModel entries into a header row or a checkbox button, choosing the layout
 * from each model's own type value. Checked and unchecked buttons get different text colors and
 * rounded fills, while disabled buttons always show unchecked with a fixed text color.
 */
package net.fenrezo.android.extension.adapter;

import android.graphics.drawable.Drawable;
import android.widget.CheckBox;

import app.network.api.AppResources;

import net.fenrezo.android.common.tools.RoundedGradientDrawable;
import net.fenrezo.android.extension.model.BaseFilterItemModel;
import net.fenrezo.android.extension.recycler.XLBaseAdapter;
import net.fenrezo.android.extension.recycler.XLBaseViewHolder;

public class ButtonGridViewAdapter extends XLBaseAdapter<BaseFilterItemModel, XLBaseViewHolder> {
    public static final int TYPE_CHECK = 0;
    public static final int TYPE_HEAD = 1;
    public static final int TYPE_DISABLED = 2;

    /**
     * Disabled items share the check-button layout and differ only in how convert binds them.
     */
    public ButtonGridViewAdapter() {
        registerItemType(TYPE_HEAD, AppResources.LayoutRes.item_base_fliter_item_head);
        registerItemType(TYPE_CHECK, AppResources.LayoutRes.item_base_filter_check_button);
        registerItemType(TYPE_DISABLED, AppResources.LayoutRes.item_base_filter_check_button);
    }

    @Override
    protected int resolveItemType(BaseFilterItemModel item) {
        return item.getType();
    }

    @Override
    protected void convert(XLBaseViewHolder helper, BaseFilterItemModel item) {
        int itemViewType = helper.getItemViewType();
        switch (itemViewType) {
            case TYPE_CHECK:
                bindCheckItem(helper, item);
                break;
            case TYPE_HEAD:
                bindHeader(helper, item);
                break;
            case TYPE_DISABLED:
                bindDisabledItem(helper, item);
                break;
            default:
                break;
        }
    }

    private void bindCheckItem(XLBaseViewHolder helper, BaseFilterItemModel item) {
        CheckBox checkBox = helper.getView(AppResources.IdRes.cb_filter_item);
        checkBox.setText(item.getName());
        checkBox.setChecked(item.isCheck());
        styleCheckBox(checkBox, item.isCheck());
        // Registering the checkbox as a child-click view routes its taps to the adapter's
        // OnItemChildClickListener, which the filter activity sets to itself.
        helper.addOnClickListener(AppResources.IdRes.cb_filter_item);
    }

    private void bindDisabledItem(XLBaseViewHolder helper, BaseFilterItemModel item) {
        CheckBox checkBox = helper.getView(AppResources.IdRes.cb_filter_item);
        checkBox.setText(item.getName());
        checkBox.setChecked(false);
        checkBox.setTextColor(0xffa8a8a8);
        // Disabled buttons still register the click, so the child-click handler receives their
        // taps too and has to tell them apart by type.
        helper.addOnClickListener(AppResources.IdRes.cb_filter_item);
    }

    private void bindHeader(XLBaseViewHolder helper, BaseFilterItemModel item) {
        helper.setText(AppResources.IdRes.tv_filter_item_head, item.getTitle());
    }


    /**
     * The background is rebuilt on every bind, so a recycled view always matches its current
     * item's checked state.
     */
    private void styleCheckBox(CheckBox checkBox, boolean checked) {
        checkBox.setTextColor(checked ? 0xffffffff : 0xff212121);
        Drawable checkedDrawable = RoundedGradientDrawable.builder(checked ? 0xff4285f4 : 0xfff0f2f5)
                .setCornerRadius(2.0F)
                .build();
        checkBox.setBackgroundDrawable(checkedDrawable);

    }

}
