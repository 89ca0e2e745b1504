/*
 * A full-area overlay that holds search results, starts hidden, and forwards query text from a
 * paired SearchInput to a single SearchListener. show makes it visible, notifies the listener once
 * via onAttached, and activates the input. dismiss lets the input animate away, and the input's
 * end callback then calls hide.
 */
package net.fenrezo.android.extension.search;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.CommonUtils;
import app.kit.android.extension.R;

public class SearchContentView extends FrameLayout implements SearchContainer, View.OnClickListener {

    @Nullable
    private SearchInput searchInput;

    @Nullable
    private SearchListener searchListener;

    /**
     * Set once onAttached has been delivered, so the listener is attached at most once however
     * often show or dispatchText run.
     */
    private boolean attached = false;

    public SearchContentView(Context context) {
        this(context, null);
    }

    public SearchContentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOnClickListener(this);

        hide();
    }

    public SearchContentView setSearchListener(SearchListener listener) {
        // Only the first listener is kept: a second call throws in development builds and is
        // ignored otherwise.
        if (this.searchListener != null) {
            if (CommonUtils.isDevBuild()) {
                throw new IllegalArgumentException("searchListener had set : " + this.searchListener);
            }
        } else {
            this.searchListener = listener;
        }

        return this;
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);

        attachListener();

        if (this.searchInput != null) {
            this.searchInput.active();
        }
    }

    private void attachListener() {
        if (!attached && searchListener != null) {
            searchListener.onAttached(this);
            attached = true;
        }
    }

    @Override
    public void dismiss() {
        // With an input, hiding is left to the input's hide animation, which ends by calling this
        // container's hide; without one the view hides at once.
        if (this.searchInput != null) {
            this.searchInput.deactivate();
        } else {
            hide();
        }
    }

    @Override
    public void hide() {
        this.setVisibility(View.GONE);
    }

    public void bindSearchInput() {
        View rootView = getRootView();
        if (rootView == null) {
            return;
        }

        // Pairing happens only if the view with this id in the same root implements SearchInput;
        // anything else leaves the input unset.
        View searchInput = rootView.findViewById(R.id.ext_search_entry_input);
        if (searchInput instanceof SearchInput) {
            attachInput((SearchInput) searchInput);
        }
    }

    public void clearInput() {
        if (searchInput != null) {
            searchInput.clear();
        }
    }

    @Override
    public boolean isShown() {
        return super.isShown();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public void setSearchInput(@Nullable SearchInput searchInput) {
        this.searchInput = searchInput;
    }

    /**
     * Unlike setSearchInput, this also registers this view as the input's container, so the
     * input's cancel and entry clicks and its text reach this view.
     */
    public void attachInput(@NonNull SearchInput searchInput) {
        this.searchInput = searchInput;
        searchInput.setSearchContent(this);
    }

    @Override
    public void dispatchText(@Nullable Editable text, boolean submitted) {
        if (searchListener == null) {
            return;
        }

        // Text that arrives before show still triggers onAttached, so the listener can set up its
        // result views before handling the first query.
        attachListener();

        String search = text != null ? text.toString() : null;
        searchListener.onQueryChanged(search, submitted);
    }

    @Override
    @Nullable
    public View getContentView() {
        return this;
    }
}
