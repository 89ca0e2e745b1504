/*
 * Base adapter for numbered question markers: each cell shows its position plus one and sets its
 * background drawable level from isItemSelected. Subclasses provide the data methods that
 * BaseAdapter leaves abstract and decide which positions count as selected, and they can override
 * the two levels.
 */
package net.fenrezo.xbzc.diagnose.helper;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.xbzc.R;

public abstract class QuestionNumberAdapter extends BaseAdapter {
    private static final int STATE_NONE = 0;
    private static final int STATE_DONE = 1;
    protected static final int VIEW_TYPE_SINGLE = 2;
    protected static final int VIEW_TYPE_MULTI = 3;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bh, parent, false);
            // The transparent circle background is applied only when a view is freshly inflated;
            // recycled views already carry it.
            ViewUtils.setTransparentCircleBackground(convertView);
        }
        TextView textView = convertView.findViewById(R.id.a04);
        Drawable drawable = textView.getBackground();
        // Position 0 is shown as 1.
        textView.setText(String.valueOf(position + 1));
        // The background drawable moves with recycled views, so its level is set on every bind;
        // otherwise a reused cell would keep its previous state.
        if (isItemSelected(position)) {
            drawable.setLevel(getActiveLevel());
        } else {
            drawable.setLevel(getInactiveLevel());
        }
        return convertView;
    }

    protected abstract boolean isItemSelected(int position);

    protected int getActiveLevel() {
        return STATE_DONE;
    }

    protected int getInactiveLevel() {
        return STATE_NONE;
    }
}
