/*
 * Shows an array of Emojicon entries as an eight-column grid through an inner adapter that reads
 * this view's array and display flag directly, so nothing is copied between them. setEmojiData
 * replaces the array and flag and asks the adapter to rebuild the cells. A tap uses the same
 * array, indexed by the tapped position, and hands the entry to the listener, or null for an empty
 * cell. SavedState wraps only the state that GridView itself saves.
 */
package net.fenrezo.android.ui.emojicon;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import net.fenrezo.android.ui.emojicon.emoji.Emojicon;

/**
 * One page of emojis as a grid; a tap reports the cell's emoji (null for an empty cell). The
 * backspace cell (EmojiPageView.BACKSPACE_KEY) shows a delete sign.
 */
public class EmojiconGridView extends GridView implements AdapterView.OnItemClickListener {
    /**
     * Columns per row, set once in the constructor.
     */
    private static final int DEFAULT_COLUMNS = 8;
    /**
     * Text shown in place of the backspace cell's own unicode.
     */
    private static final String BACKSPACE_SIGN = "\u232B";

    /**
     * Starts empty rather than null so the adapter's getCount and getView work before any
     * setEmojiData call.
     */
    private Emojicon[] emojicons = new Emojicon[0];
    /**
     * Read by getView on each bind: true sets the raw unicode as plain text, false passes it
     * through EmojiconHelper.
     */
    private boolean useSystemDefault;
    /**
     * Stays null until set; taps are then ignored.
     */
    private OnEmojiconClickedListener listener;

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    public EmojiconGridView(Context context) {
        super(context);
        setNumColumns(DEFAULT_COLUMNS);
        // The adapter is an inner class, so it always reads the current emojicons field and never
        // holds a copy of it.
        setAdapter(new EmojiAdapter());
        setOnItemClickListener(this);
    }

    /**
     * @param useSystemDefault true draws the emojis as the font does, false at the emoji size
     */
    public void setEmojiData(Emojicon[] data, boolean useSystemDefault) {
        // A null array is replaced by an empty one so adapter calls never see null; the given
        // array itself is kept, so edits to it appear on the next rebuild.
        this.emojicons = data != null ? data : new Emojicon[0];
        this.useSystemDefault = useSystemDefault;
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // The position equals the array index because getCount is the array length; the
            // backspace cell is reported as its own Emojicon.
            listener.onEmojiconClicked(emojicons[position]);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // SavedState adds no fields of its own, so only what GridView saves, such as its scroll
        // position, is kept.
        return new SavedState(super.onSaveInstanceState());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A SavedState is unwrapped so that GridView receives its own state; any other Parcelable
        // is passed through unchanged.
        if (state instanceof SavedState) {
            super.onRestoreInstanceState(((SavedState) state).getSuperState());
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    private class EmojiAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return emojicons.length;
        }

        @Override
        public Object getItem(int position) {
            return emojicons[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a cell this adapter made earlier, so the cast holds; only new cells
            // get the gravity, the 22sp text and the fixed height, and reused cells keep them.
            TextView cell = (TextView) convertView;
            if (cell == null) {
                cell = new TextView(parent.getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                // 44dp converted to pixels and truncated; for example, at density 2.0 this gives
                // 88px.
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                        parent.getResources().getDisplayMetrics());
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
            Emojicon emojicon = emojicons[position];
            // The null check comes first because the backspace test calls getUnicode on the entry.
            if (emojicon == null) {
                // Clearing matters because a recycled cell may still show another emoji.
                cell.setText(null);
            } else if (EmojiPageView.BACKSPACE_KEY.equals(emojicon.getUnicode())) {
                cell.setText(BACKSPACE_SIGN);
            } else if (useSystemDefault) {
                cell.setText(emojicon.getUnicode());
            } else {
                EmojiconHelper.setEmojiText(cell, emojicon.getUnicode());
            }
            return cell;
        }
    }

    /**
     * The grid's state (its scroll position) for the pager to keep while a page is away.
     */
    public static class SavedState extends BaseSavedState {
        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel source, ClassLoader loader) {
            super(source, loader);
        }

        /**
         * A ClassLoaderCreator receives the loader from the framework; the plain createFromParcel
         * passes a null loader instead.
         */
        public static final Creator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source, ClassLoader loader) {
                return new SavedState(source, loader);
            }

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source, null);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
