/*
 * Receives query text from a search container; the base class debounces it. Each change cancels
 * any pending search, an empty query clears results at once, a submitted query runs right away,
 * and other edits wait 500 ms. The pending task reads the latest stored query when it runs, so
 * typing a and then ab within the delay searches only ab.
 */
package net.fenrezo.android.extension.search;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import net.fenrezo.android.core.concurrent.XLExecutor;

public interface SearchListener {
    void onQueryChanged(@Nullable String query, boolean submitted);

    void onAttached(@NonNull SearchContentView contentView);

    abstract class BaseSearchListener implements SearchListener {
        private static final int DEFAULT_DELAY = 500;

        @Nullable
        protected final LifecycleOwner lifecycle;
        protected String query;

        private long delayMs = DEFAULT_DELAY;

        public BaseSearchListener() {
            this(null);
        }

        public BaseSearchListener(@Nullable LifecycleOwner lifecycle) {
            this.lifecycle = lifecycle;
        }

        @Override
        public final void onQueryChanged(@Nullable String query, boolean submitted) {
            this.query = query;

            XLExecutor.removeCallbacks(searchTask);

            if (TextUtils.isEmpty(query)) {
                onQueryCleared();
            } else if (submitted) {
                XLExecutor.runOnMainThread(searchTask);
            } else {
                if (lifecycle == null) {
                    XLExecutor.postDelayed(searchTask, delayMs);
                } else {
                    // With a lifecycle owner the delayed search is posted against that lifecycle;
                    // without one it is a plain delayed post.
                    XLExecutor.postDelayedWithLifecycle(searchTask, delayMs, lifecycle);
                }

            }
        }


        private final Runnable searchTask = new Runnable() {
            @Override
            public void run() {
                // Checked again because the stored query may have changed between posting and
                // running.
                if (TextUtils.isEmpty(query)) {
                    onQueryCleared();
                } else {
                    onQuery(query);
                }
            }
        };


        protected abstract void onQueryCleared();

        protected abstract void onQuery(@NonNull final String search);

    }

}
