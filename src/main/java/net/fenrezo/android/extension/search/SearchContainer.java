/*
 * Contract for a surface that shows search results, covering visibility control and the forwarding
 * of typed or submitted query text.
 */
package net.fenrezo.android.extension.search;

import android.text.Editable;
import android.view.View;

import androidx.annotation.Nullable;

public interface SearchContainer {
    void show();

    void dismiss();

    void hide();

    void dispatchText(@Nullable Editable text, boolean submitted);

    @Nullable
    View getContentView();
}
