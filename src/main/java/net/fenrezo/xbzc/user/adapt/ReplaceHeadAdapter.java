/*
 * Binds default avatar choices. Each row gets a white background with 10f corners, a selection
 * background when customSelected is set, its remark text and its image. Images load with default
 * options whose placeholder and error image is R.mipmap.hd. An empty url shows that same image
 * directly, without a load.
 */
package net.fenrezo.xbzc.user.adapt;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.image.ImageLoader;
import app.image.options.RequestOptions;

import net.fenrezo.android.common.tools.RoundedGradientDrawable;
import net.fenrezo.android.extension.recycler.XLBaseAdapter;
import net.fenrezo.android.extension.recycler.XLBaseViewHolder;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.user.model.RE_DefaultIcon;

public class ReplaceHeadAdapter extends XLBaseAdapter<RE_DefaultIcon.WrapperBean, XLBaseViewHolder> {
    private RequestOptions imageOptions;

    public ReplaceHeadAdapter() {
        super(R.layout.g7);
        // The options are built once here and reused on every bind.
        imageOptions = ImageLoader.getDefaultOptions().getDefaultOptions();
        imageOptions = imageOptions.setPlaceholderAndError(R.mipmap.hd);
    }

    @Override
    protected void convert(@NonNull XLBaseViewHolder holder, RE_DefaultIcon.WrapperBean wrapperBean) {
        FrameLayout frameLayout = holder.getView(R.id.hk);
        frameLayout.setBackgroundDrawable(RoundedGradientDrawable.builder(Color.WHITE).setCornerRadius(10f).build());

        LinearLayout linearLayout = holder.getView(R.id.ny);
        // The else branch clears the background so that a recycled row that showed a selected item
        // does not keep the selection look.
        if (wrapperBean.customSelected) {
            linearLayout.setBackgroundResource(R.mipmap.h8);
        } else {
            linearLayout.setBackgroundDrawable(null);
        }
        holder.setText(R.id.a1n, wrapperBean.remark);
        ImageView imageView = holder.getView(R.id.lh);
        if (!TextUtils.isEmpty(wrapperBean.url)) {
            ImageLoader.loadUrlWithOptions(imageView, wrapperBean.url, imageOptions);
        } else {
            imageView.setImageResource(R.mipmap.hd);
        }
    }
}
