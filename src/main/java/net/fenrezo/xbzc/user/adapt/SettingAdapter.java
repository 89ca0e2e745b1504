/*
 * Binds settings menu rows from MenuData.MenuItem: a title, an optional subtitle, a checkbox or
 * arrow, a right-side image, a leading icon or avatar, and a background whose rounded corners
 * depend on the row's place within its group. This adapter is the checkbox's change listener, so
 * the checkbox both shows and writes the eye-protection setting through AppHelper. The checkBox
 * field is overwritten on each bind and holds the checkbox of the last bound row. The left margins
 * of the leading image and the title are changed in place on every bind, depending on whether the
 * item has an icon resource, a tag or neither.
 */
package net.fenrezo.xbzc.user.adapt;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.image.ImageLoader;
import app.image.options.RequestOptions;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.RoundedGradientDrawable;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.extension.recycler.XLBaseAdapter;
import net.fenrezo.android.extension.recycler.XLBaseViewHolder;
import net.fenrezo.android.ui.widget.custom.CircleImageView;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.util.AppHelper;
import net.fenrezo.xbzc.user.menu.MenuData;

public class SettingAdapter extends XLBaseAdapter<MenuData.MenuItem, XLBaseViewHolder> implements CompoundButton.OnCheckedChangeListener {
    private static final int TYPE_ICON = 1;
    private RequestOptions imageOptions;
    private CheckBox checkBox;

    public SettingAdapter() {
        super(R.layout.gd);
        imageOptions = ImageLoader.getDefaultOptions().getDefaultOptions();
        imageOptions = imageOptions.setPlaceholderAndError(R.mipmap.hd);
    }

    @Override
    protected void convert(@NonNull XLBaseViewHolder holder, MenuData.MenuItem item) {
        // Only adapter position 0 shows R.id.a47; every other row hides it, which also resets a
        // recycled view that moved away from the top.
        if (holder.getAdapterPosition() == 0) {
            holder.setViewVisibility(R.id.a47, View.VISIBLE);
        } else {
            holder.setViewVisibility(R.id.a47, View.GONE);
        }

        holder.setText(R.id.a1o, item.title);

        checkBox = holder.getView(R.id.dm);
        // The listener is attached before setChecked. If a recycled checkbox's state differs from
        // the stored value, binding calls onCheckedChanged and writes that stored value back
        // through setEyeProtect.
        checkBox.setOnCheckedChangeListener(this);
        if (item.enabled) {
            holder.setViewVisibility(R.id.dm, View.VISIBLE);
            holder.setViewVisibility(R.id.li, View.GONE);
            checkBox.setChecked(AppHelper.isEyeProtectEnabled());
        } else {
            holder.setViewVisibility(R.id.dm, View.GONE);
            holder.setViewVisibility(R.id.li, View.VISIBLE);
        }

        if (!TextUtils.isEmpty(item.subtitle)) {
            holder.setViewVisibility(R.id.a1p, View.VISIBLE).setText(R.id.a1p, item.subtitle);
        } else {
            holder.setViewVisibility(R.id.a1p, View.GONE);
        }

        ImageView imageView = holder.getView(R.id.lk);
        // The image is shown when the id equals TYPE_ICON or detail is non-empty. For a TYPE_ICON
        // item with empty detail, the load still runs with that empty value.
        if (item.id == TYPE_ICON || !TextUtils.isEmpty(item.detail)) {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.loadUrlWithOptions(imageView, item.detail, imageOptions);
        } else {
            imageView.setVisibility(View.GONE);
        }

        if (item.showArrow) {
            holder.setViewVisibility(R.id.a4i, View.VISIBLE);
            holder.setViewVisibility(R.id.a46, View.GONE);
        } else {
            holder.setViewVisibility(R.id.a4i, View.GONE);
            holder.setViewVisibility(R.id.a46, View.VISIBLE);
        }
        // A non-null checked value overrides the showArrow branch's choice for R.id.a46; null
        // leaves it as that branch set it.
        if (item.checked != null) {
            holder.setViewVisibility(R.id.a46, item.checked ? View.VISIBLE : View.GONE);
        }

        // This runs after the enabled branch, so visible decides the final visibility of R.id.li
        // even for rows with a checkbox.
        if (item.visible) {
            holder.setViewVisibility(R.id.li, View.VISIBLE);
        } else {
            holder.setViewVisibility(R.id.li, View.GONE);
        }

        RelativeLayout relativeLayout = holder.getView(R.id.sk);
        int total = item.total;
        // position is 1-based within a group of total rows. When total is 1, all corners are
        // rounded; position 1 rounds the top, position equal to total rounds the bottom, and the
        // rest are square. For example, with total 3, rows 1, 2 and 3 get top, none and bottom.
        if (total == 1) {
            relativeLayout.setBackgroundDrawable(RoundedGradientDrawable.builder(Color.WHITE).setCornerRadius(20f).build());
        } else {
            int position = item.position;
            if (position == 1) {
                relativeLayout.setBackgroundDrawable(RoundedGradientDrawable.builder(Color.WHITE).setTopLeftRadius(20f).setTopRightRadius(20f).build());
            } else if (position == total) {
                relativeLayout.setBackgroundDrawable(RoundedGradientDrawable.builder(Color.WHITE).setBottomLeftRadius(20f).setBottomRightRadius(20f).build());
            } else {
                relativeLayout.setBackgroundDrawable(RoundedGradientDrawable.builder(Color.WHITE).build());
            }
        }

        TextView textView = holder.getView(R.id.a1o);
        CircleImageView circleImageView = holder.getView(R.id.lj);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) circleImageView.getLayoutParams();
        RelativeLayout.LayoutParams textViewLayoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        // An icon resource takes precedence over a tag. An icon gives 10dp margins and normal
        // text; a tag shows an avatar with a 20dp margin and a bold title; with neither, the image
        // is hidden and the title moves to 20dp.
        if (item.icon != null) {
            circleImageView.setVisibility(View.VISIBLE);
            circleImageView.setImageResource(item.icon);
            layoutParams.leftMargin = ScreenAdapter.dpToPx(10f);
            textViewLayoutParams.leftMargin = ScreenAdapter.dpToPx(10f);
            textView.setTypeface(Typeface.DEFAULT);
        } else if (!TextUtils.isEmpty(item.tag)) {
            circleImageView.setVisibility(View.VISIBLE);
            // HEAD_ICON_DEFAULT loads the bundled default image instead of treating the tag as a
            // URL.
            if (CollectionUtil2.isEqual(item.tag, "HEAD_ICON_DEFAULT")) {
                ImageLoader.loadResource(circleImageView, R.mipmap.hd);
            } else {
                ImageLoader.loadUrlWithOptions(circleImageView, item.tag, imageOptions);
            }
            layoutParams.leftMargin = ScreenAdapter.dpToPx(20f);
            textViewLayoutParams.leftMargin = ScreenAdapter.dpToPx(10f);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            textViewLayoutParams.leftMargin = ScreenAdapter.dpToPx(20f);
            circleImageView.setVisibility(View.GONE);
            textView.setTypeface(Typeface.DEFAULT);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every check change writes the setting, including one raised by setChecked during
        // binding.
        AppHelper.setEyeProtect(isChecked);
    }
}
