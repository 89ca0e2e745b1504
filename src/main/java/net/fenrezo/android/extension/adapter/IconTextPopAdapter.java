/*
 * Binds popup menu entries for ArrowMenuPopup, filling each row of the shared item layout with the
 * entry's icon and text.
 */
package net.fenrezo.android.extension.adapter;

import androidx.annotation.NonNull;

import app.network.api.AppResources;

import net.fenrezo.android.extension.model.MenuPopDTO;
import net.fenrezo.android.extension.recycler.XLBaseViewHolder;
import net.fenrezo.android.extension.tools.ArrowMenuPopup;

public class IconTextPopAdapter extends ArrowMenuPopup.Adapter<MenuPopDTO> {

    public IconTextPopAdapter() {
        super(AppResources.LayoutRes.item_popup_menu_common_v2);
    }

    @Override
    protected void convert(@NonNull XLBaseViewHolder holder, MenuPopDTO item) {
        // item.icon is passed as an image resource id.
        holder.setImageResource(AppResources.IdRes.iv_popupMenu_icon, item.icon);
        holder.setText(AppResources.IdRes.tv_popupMenu_text, item.value);
    }
}
