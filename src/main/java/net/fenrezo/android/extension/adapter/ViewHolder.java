/*
 * Holds one inflated row layout and caches its child views by id, for adapters that recycle row
 * views. get either inflates a new layout, tagging its root with the new holder, or reads the
 * holder back from a recycled view's tag and updates its position. getView finds each id once with
 * findViewById and then serves the view from a SparseArray. Every setter fetches its view through
 * getView, changes one property and returns this, so calls can be chained on one line.
 */
package net.fenrezo.android.extension.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import app.image.ImageLoader;

public class ViewHolder {
    /**
     * Child views keyed by id, filled lazily by getView and starting with room for 8 entries.
     */
    private SparseArray<View> views;
    private int position;
    private View convertView;
    private int layoutId;

    private Context context;

    public ViewHolder(Context context, ViewGroup parent, int resLayoutId, int position) {
        this.context = context;
        this.layoutId = resLayoutId;
        this.position = position;
        views = new SparseArray<View>(8);

        convertView = LayoutInflater.from(context)
                .inflate(resLayoutId, parent, false);
        // The holder lives in the root's plain tag, which get reads back from recycled views.
        // Callers must therefore not replace that tag with setTag(Object).
        convertView.setTag(this);
    }

    /**
     * With a recycled view only position changes, and layoutId and parent are ignored. The
     * recycled view must therefore come from the same layout as the one requested.
     */
    public static ViewHolder get(Context context, View contentView,
                                 ViewGroup parent, int layoutId, int position) {
        if (contentView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        } else {
            // If the tag holds anything other than a ViewHolder, this cast throws
            // ClassCastException.
            ViewHolder holder = (ViewHolder) contentView.getTag();
            holder.position = position;
            return holder;
        }
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getPosition() {
        return position;
    }

    public ViewHolder setProgressMax(int viewId, int maxProgress) {
        ProgressBar progressBar = getView(viewId);
        progressBar.setMax(maxProgress);
        return this;
    }

    public ViewHolder setProgress(int viewId, int progress) {
        ProgressBar progressBar = getView(viewId);
        progressBar.setProgress(progress);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        TextView textView = getView(viewId);
        textView.setTextColor(color);
        return this;
    }

    public ViewHolder setTextColorRes(int viewId, int colorId) {
        TextView textView = getView(viewId);
        // colorId is a color resource id. It is resolved through the context given to the
        // constructor, because setTextColor expects a ready ARGB value.
        textView.setTextColor(context.getResources().getColor(colorId));
        return this;
    }

    public ViewHolder setVisibility (int viewId, int visibility) {
        View view = getView(viewId);
        view.setVisibility(visibility);
        return this;
    }

    public ViewHolder setText(int viewId, String msg) {
        TextView textView = getView(viewId);
        textView.setText(msg);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView imgView = getView(viewId);
        imgView.setImageResource(resId);
        return this;
    }

    /**
     * The cast is unchecked, so the type the caller assigns to decides it, and a wrong type fails
     * with ClassCastException at the call site. A null result is stored as well, but views.get
     * returns null for it, so the lookup runs again on the next call.
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setBackgroundRes(int viewId, int resId) {
        View view = getView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    /**
     * false maps to GONE rather than INVISIBLE, so a hidden view takes no space in the layout.
     */
    public ViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible
                ? View.VISIBLE
                : View.GONE);
        return this;
    }

    public ViewHolder addLinks(int viewId) {
        // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
        // current text into links. It only sees text already set, so call it after setText.
        Linkify.addLinks((TextView) getView(viewId), Linkify.ALL);
        return this;
    }

    public View getConvertView() {
        return convertView;
    }

    public ViewHolder setImageUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        ImageLoader.loadUrl(view, url);

        return this;
    }

    public ViewHolder setRating(int viewId, float percent) {
        RatingBar viewById = getView(viewId);
        viewById.setRating(percent);
        return this;
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bmp) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bmp);
        return this;
    }

    public ViewHolder setEnabled(int viewId, boolean enabled) {
        View view = getView(viewId);
        view.setEnabled(enabled);
        return this;
    }

    public ViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = getView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public ViewHolder setBackgroundColor(int viewId, int color) {
        View view = getView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    @SuppressLint("NewApi")
    public ViewHolder setAlpha(int viewId, float alpha) {

        // From Honeycomb on, the view's alpha is set directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getView(viewId).setAlpha(alpha);
        } else {
            // On older systems a zero-length AlphaAnimation from alpha to alpha is used instead,
            // and setFillAfter keeps that value applied after the animation ends.
            AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(0);
            animation.setFillAfter(true);
            getView(viewId).startAnimation(animation);
        }
        return this;

    }

    public ViewHolder setTypeface(Typeface typeface, int ... viewIds) {
        for (int viewId : viewIds) {
            TextView view = getView(viewId);
            view.setTypeface(typeface);
            // The subpixel flag is ORed into the existing paint flags, so flags already set on the
            // view are kept.
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        return this;
    }

    public ViewHolder setProgressAndMax(int viewId, int progress, int max) {
        ProgressBar view = getView(viewId);
        // Max is set before progress because ProgressBar clamps progress to the current max. For
        // example, with an old max of 50, setting progress 80 first would store 50 before max rose
        // to 100.
        view.setMax(max);
        view.setProgress(progress);
        return this;
    }

    public ViewHolder setRatingAndMax(int viewId, float rating, int max) {
        RatingBar view = getView(viewId);
        // Max is set first here as well, so the rating is applied within the new range.
        view.setMax(max);
        view.setRating(rating);
        return this;
    }

    public ViewHolder setTag(int viewId, Object tag) {
        View view = getView(viewId);
        view.setTag(tag);
        return this;
    }

    /**
     * View.setTag(int, Object) needs key to be a resource id and throws IllegalArgumentException
     * for other values.
     */
    public ViewHolder setTag(int viewId, int key, Object tag) {
        View view = getView(viewId);
        view.setTag(key, tag);
        return this;
    }

    public ViewHolder setChecked(int viewId, boolean checked) {
        // The view must implement Checkable, for example a CheckBox; otherwise the assignment
        // throws ClassCastException.
        Checkable view = getView(viewId);
        view.setChecked(checked);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener l) {
        View view = getView(viewId);
        view.setOnClickListener(l);
        return this;
    }

    public ViewHolder setOnTouchListener(int viewId, View.OnTouchListener l) {
        View view = getView(viewId);
        view.setOnTouchListener(l);
        return this;
    }

    public ViewHolder setOnLongClickListener(int viewId, View.OnLongClickListener l) {
        View view = getView(viewId);
        view.setOnLongClickListener(l);
        return this;
    }
}
