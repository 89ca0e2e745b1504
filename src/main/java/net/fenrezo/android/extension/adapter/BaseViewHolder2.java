/*
 * Gives RecyclerView holders a typed data slot and setters that address the item's child views by
 * id. Every setter looks up its view through a per-holder ViewFinder, which caches lookups so
 * repeated binds avoid new tree searches. An adapter calls bindData with the item and a position.
 * bindData stores both and then calls onBindData, the one abstract step. The empty onAttached,
 * onDetached and onRecycled hooks are called from RecyclerAdapter's matching lifecycle callbacks.
 */
package net.fenrezo.android.extension.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageLoader;

public abstract class BaseViewHolder2<T> extends RecyclerView.ViewHolder {

    /**
     * Created once from the item root in the constructor; every findView call, and so every
     * setter, goes through it.
     */
    private final ViewFinder viewFinder;
    private T data;
    private int position = RecyclerView.NO_POSITION;

    public BaseViewHolder2(View itemView) {
        super(itemView);
        viewFinder = createViewFinder(itemView);
    }

    /**
     * Runs from the constructor, before any subclass fields are initialised, so an override must
     * not depend on them.
     */
    ViewFinder createViewFinder(View view) {
        return new ViewFinder(view);
    }

    public void clearViews() {
        viewFinder.clearCache();
    }

    public Context getContext2() {
        return viewFinder.getRootView().getContext();
    }

    /**
     * Prefers the live adapter position, and falls back to the position last given to bindData
     * when that is NO_POSITION. Under HeaderFooterAdapter the stored value is the data index, so
     * with a header the two can differ by one.
     */
    public int getItemPosition() {
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION)
            position = this.position;
        return position;
    }

    public T getData() {
        return data;
    }

    public Resources getResources2() {
        return viewFinder.getRootView().getResources();
    }

    public View getRootView() {
        return viewFinder.getRootView();
    }

    public void setBackgroundColor(int viewId, int color) {
        View targetView = findView(viewId);
        targetView.setBackgroundColor(color);
    }

    public void setImageDrawable(int viewId, Drawable drawable) {
        // A null drawable leaves the current image in place instead of clearing it.
        if (null == drawable) {
            return;
        }
        ImageView iv = findView(viewId);
        iv.setImageDrawable(drawable);
    }

    public void setImageResource(int viewId, int resId) {
        ImageView iv = findView(viewId);
        iv.setImageResource(resId);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        View targetView = findView(viewId);
        targetView.setOnClickListener(listener);
    }

    public void setTag(int viewId, Object tag) {
        View targetView = findView(viewId);
        targetView.setTag(tag);
    }

    public void setTextColor(int viewId, int color) {
        TextView tv = findView(viewId);
        tv.setTextColor(color);
    }

    public void setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        // Uses GONE rather than INVISIBLE, so a hidden view also gives up its layout space;
        // setVisibilityOf allows INVISIBLE.
        int visibility = (visible ? View.VISIBLE : View.GONE);
        view.setVisibility(visibility);
    }

    public void bindData(Object data, int position) {
        // The cast is unchecked, so a value of the wrong type does not fail here but where the
        // subclass uses it as T.
        this.data = (T) data;
        this.position = position;
        onBindData(viewFinder.getRootView().getContext(), this.data);
    }

    /**
     * The method's own T is inferred from the assignment target and is unrelated to the class's T;
     * a wrong target type throws ClassCastException at the caller.
     */
    public <T extends View> T findView(int viewId) {
        return this.viewFinder.findViewById(viewId);
    }

    public void setBackgroundRes(int viewId, int resId) {
        View targetView = findView(viewId);
        targetView.setBackgroundResource(resId);
    }

    protected abstract void onBindData(Context context, T data);

    public void onAttached() {

    }

    public void onDetached() {

    }

    public void onRecycled() {

    }

    public <T extends View> T findView(int type, int viewId) {
        return this.viewFinder.findViewById(type, viewId);
    }

    /**
     * {@link View#setVisibility(int)}
     */
    public void setVisibilityOf(int viewId, int visibility) {
        View view = findView(viewId);
        view.setVisibility(visibility);
    }

    public void setTag(int viewId, int key, Object tag) {
        View view = findView(viewId);
        view.setTag(key, tag);
    }

    public void setText2(int viewId, String text) {
        TextView tv = findView(viewId);
        tv.setText(text);
    }

    public void removeView(int viewId) {
        viewFinder.removeView(viewId);
    }

    public void removeCachedView(int type, int viewId) {
        viewFinder.removeCachedView(type, viewId);
    }

    public void setSpannedText(int viewId, Spanned spanned) {
        TextView tv = findView(viewId);
        tv.setText(spanned);
    }

    public void setImageUrl(int viewId, String url) {
        ImageView imageView = findView(viewId);
        // Only this setter tolerates a missing view; the others dereference the lookup result
        // directly.
        if (null != imageView) {
            loadImage(imageView, url);
        }
    }

    public void loadImage(ImageView imageView, String url) {
        ImageLoader.loadUrl(imageView, url);
    }
}
