/*
 * Contract for a status view that shows loading, empty or error content with an image and an
 * optional message, or hides it. It also takes a listener the error state uses to request a
 * reload.
 */
package net.fenrezo.android.extension.recycler.placeholder;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

public interface PlaceholderView {
    void showLoading();

    void showEmpty(Drawable imgRes, @Nullable CharSequence message);

    void showError(Drawable imgRes, @Nullable CharSequence message);

    void hideStatus();

    void setErrorReLoadListener(OnReloadListener listener);

    interface OnReloadListener {
        void onReload();
    }

    interface OnViewClickListener {
        void onViewClick(View v);
    }
}
