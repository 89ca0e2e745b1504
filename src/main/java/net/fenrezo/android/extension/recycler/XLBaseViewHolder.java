/*
 * View holder helpers that find a child by id, then set HTML text, load images through
 * ImageLoader, set drawables or visibility, or convert adapter positions into data positions that
 * skip the header views.
 */
package net.fenrezo.android.extension.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;

import com.chad.library.adapter.base.BaseViewHolder;

import app.image.ImageLoader;
import app.image.options.RequestOptions;

import net.fenrezo.android.common.tools.SpanUtils;

public class XLBaseViewHolder extends BaseViewHolder {
    public XLBaseViewHolder(View view) {
        super(view);
    }

    /**
     * Null text becomes an empty string before it is rendered as HTML.
     */
    public void setText(@IdRes int viewId, String text) {
        TextView tv = getView(viewId);
        text = text == null ? "" : text;
        SpanUtils.setHtmlText(tv, text);
    }

    public void loadImage(@IdRes int viewId, String url) {
        ImageView iv = getView(viewId);
        ImageLoader.loadUrl(iv.getContext(), iv, url);
    }

    public void loadImageWithOptions(@IdRes int viewId, String url, RequestOptions options) {
        ImageView iv = getView(viewId);
        ImageLoader.loadUrlWithOptions(iv.getContext(), iv, url, options);
    }

    public void setImageRes(@IdRes int viewId, @DrawableRes int drawableRes) {
        ImageView iv = getView(viewId);
        iv.setImageResource(drawableRes);
    }

    /**
     * Takes a View visibility constant and returns this for chaining.
     */
    public BaseViewHolder setViewVisibility(@IdRes int viewId, int visibility) {
        View view = getView(viewId);
        view.setVisibility(visibility);
        return this;
    }

    @Deprecated
    @Override
    public BaseViewHolder setVisible(@IdRes int viewId, boolean visible) {
        return super.setVisible(viewId, visible);
    }

    @Deprecated
    @Override
    public BaseViewHolder setGone(@IdRes int viewId, boolean gone) {
        return super.setGone(viewId, gone);
    }

    /**
     * @param adapter
     * @return 去掉头部布局后的位置, 从 1 开始
     */

    public int getDataPosition(XLBaseAdapter adapter) {
        return getDataPositionWithOffset(adapter, 1);
    }

    /**
     * Subtracts the header count and adds the offset. Adapter position 3 with one header gives 3
     * with offset 1, or a zero-based 2 with offset 0.
     */
    public int getDataPositionWithOffset(XLBaseAdapter adapter, int offset) {
        return getAdapterPosition() - adapter.getHeaderLayoutCount() + offset;
    }
}
