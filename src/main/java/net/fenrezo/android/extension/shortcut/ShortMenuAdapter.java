/*
 * Binds shortcut items to grid cells. Big and small items get an icon loaded with size-specific
 * placeholder and error images, their name text, and a red point keyed by ShortcutManager's
 * special name for the item id. Split items are left as inflated.
 */
package net.fenrezo.android.extension.shortcut;

import android.view.View;
import android.widget.TextView;

import app.network.api.AppResources;
import app.image.ImageLoader;
import app.image.options.RequestOptions;
import net.fenrezo.android.common.redpoint.RedPointImageView;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.extension.recycler.XLBaseAdapter;
import net.fenrezo.android.extension.recycler.XLBaseViewHolder;
import net.fenrezo.android.extension.shortcut.ShortcutManager.ShortcutItem;

/**
 * Each ShortcutManager type is registered with its own layout. resolveItemType picks the layout from
 * item.type.
 */
public class ShortMenuAdapter extends XLBaseAdapter<ShortcutItem, XLBaseViewHolder> {

    /**
     * Built once in the constructor and reused for every bind.
     */
    private RequestOptions bigIconOptions;
    private RequestOptions smallIconOptions;

    ShortMenuAdapter() {
        super();
        registerItemType(ShortcutManager.TYPE_BIG, AppResources.LayoutRes.ext_item_short_menu_big);
        registerItemType(ShortcutManager.TYPE_SMALL, AppResources.LayoutRes.ext_item_short_menu_small);
        registerItemType(ShortcutManager.TYPE_SPLIT, AppResources.LayoutRes.ext_item_short_menu_split);

        bigIconOptions = new RequestOptions();
        // The same drawable serves as the placeholder while loading and as the fallback after a
        // failed load.
        bigIconOptions.setPlaceholderId(AppResources.DrawableRes.ext_ic_short_menu_def_big);
        bigIconOptions.setErrorId(AppResources.DrawableRes.ext_ic_short_menu_def_big);

        smallIconOptions = new RequestOptions();
        smallIconOptions.setPlaceholderId(AppResources.DrawableRes.ext_ic_short_menu_def_small);
        smallIconOptions.setErrorId(AppResources.DrawableRes.ext_ic_short_menu_def_small);
    }

    @Override
    protected int resolveItemType(ShortcutItem item) {
        return item.type;
    }

    @Override
    protected void convert(XLBaseViewHolder helper, ShortcutItem item) {
        // Split rows are not bound at all; their layout is shown as inflated.
        if (resolveItemType(item) == ShortcutManager.TYPE_SPLIT) {
            return;
        }

        ViewUtils.adjustViews(helper.itemView);

        RedPointImageView iconView = helper.getView(AppResources.IdRes.iv_icon);
        TextView nameView = helper.getView(AppResources.IdRes.tv_name);

        // Any type other than TYPE_BIG here is TYPE_SMALL, because split items returned above and
        // ShortcutItem creates only these three types.
        RequestOptions options = (resolveItemType(item) == ShortcutManager.TYPE_BIG) ? bigIconOptions : smallIconOptions;

        ImageLoader.loadUrlWithOptions(iconView, item.getIcon(), options);
        nameView.setText(item.getName());

        // getSpecialName returns null for ids without a mapping, which is every id unless the app
        // type is "2"; that null goes to onKeysChanged as is.
        iconView.onKeysChanged(ShortcutManager.getInstance().getSpecialName(item.getId()));
    }
}
