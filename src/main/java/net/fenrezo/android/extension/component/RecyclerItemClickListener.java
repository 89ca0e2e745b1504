/*
 * Turns raw touches on a RecyclerView into per-item click and long-press callbacks. Both touch
 * hooks feed events into a GestureDetectorCompat without ever intercepting, so the list keeps
 * scrolling and its children keep receiving touches. The detector's inner listener finds the child
 * under the gesture point, resolves its ViewHolder and adapter position, and calls onItemClick or
 * onItemLongPress on the outer instance. Subclasses must implement onItemClick, while long press
 * is optional and does nothing by default.
 */
package net.fenrezo.android.extension.component;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.GestureDetectorCompat;

public abstract class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetectorCompat gestureDetector;
    private RecyclerView recyclerView;

    public RecyclerItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The detector reports to an inner listener, which reaches the recyclerView field of this
        // outer instance.
        this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new ItemGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning false leaves the gesture with the RecyclerView; the detector only observes the
        // event stream.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * 监听条目点击
     *
     * @param vh       ViewHolder
     * @param position position
     */
    public abstract void onItemClick(RecyclerView.ViewHolder vh, int position);

    /**
     * 监听Item长按
     *
     * @param vh       VH
     * @param position position
     */
    public void onItemLongPress(RecyclerView.ViewHolder vh, int position) {

    }

    private class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // A press over empty space, with no child under the point, produces no callback.
            if (child != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                // The position can be RecyclerView.NO_POSITION (-1) when the item has no resolved
                // adapter position, and it is passed on unchanged.
                int position = recyclerView.getChildAdapterPosition(child);
                RecyclerItemClickListener.this.onItemLongPress(vh, position);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                int position = recyclerView.getChildAdapterPosition(child);
                RecyclerItemClickListener.this.onItemClick(vh, position);
            }
            // Returns true whether or not an item was hit.
            return true;
        }
    }
}
