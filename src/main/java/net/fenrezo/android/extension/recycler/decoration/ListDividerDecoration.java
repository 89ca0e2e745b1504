/*
 * Draws list dividers with the shared divider drawable, but adds no item offsets and draws nothing
 * while the attached adapter is a BaseQuickAdapter with empty data, so an empty list gets no
 * divider lines. Any other adapter gets the plain DividerItemDecoration behaviour.
 */
package net.fenrezo.android.extension.recycler.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import lib.app.base.res.R;

import net.fenrezo.android.common.tools.CollectionUtil2;

public class ListDividerDecoration extends DividerItemDecoration {

    public ListDividerDecoration(Context context, int orientation) {
        super(context, orientation);
        // Replaces the default divider drawable with the shared list divider shape.
        setDrawable(context.getResources().getDrawable(R.drawable.shape_list_divider));

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (shouldDraw(parent)) {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (shouldDraw(parent)) {
            super.onDrawOver(c, parent, state);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (shouldDraw(parent)) {
            super.onDraw(c, parent, state);
        }
    }

    /**
     * Returns true for adapters that are not BaseQuickAdapter, so the check only affects that
     * adapter type.
     */
    protected boolean shouldDraw(RecyclerView parent) {
        if (parent.getAdapter() instanceof BaseQuickAdapter) {
            return !CollectionUtil2.isEmpty(((BaseQuickAdapter) parent.getAdapter()).getData());
        }
        return true;
    }
}
