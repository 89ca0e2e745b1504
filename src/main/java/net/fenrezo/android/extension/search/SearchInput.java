/*
 * Contract for a search entry field that a SearchContainer can activate, deactivate and clear.
 */
package net.fenrezo.android.extension.search;

import androidx.annotation.NonNull;

public interface SearchInput {

    void active();

    void deactivate();

    void clear();

    void setSearchContent(@NonNull SearchContainer container);
}
