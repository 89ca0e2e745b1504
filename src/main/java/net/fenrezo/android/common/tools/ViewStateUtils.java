/*
 * Wraps a view's saved state in a Bundle under a fixed key and reads it back. wrapViewState and
 * unwrapViewState are meant to be used as a pair, and hasViewState tells whether a Bundle carries
 * a wrapped state.
 */
package net.fenrezo.android.common.tools;

import android.os.Bundle;
import android.os.Parcelable;

public class ViewStateUtils {
    private static final String VIEW_BUNDLE_KEY = "XL_VIEW_BUNDLE_KEY";

    public static boolean hasViewState(Parcelable state) {
        if (state instanceof Bundle) {
            Parcelable p = ((Bundle) state).getParcelable(VIEW_BUNDLE_KEY);
            return p != null;
        }
        return false;
    }

    /**
     * Null stays null and a Bundle is returned unchanged, so only non-Bundle states are put under
     * the key.
     */
    public static Bundle wrapViewState(Parcelable state) {
        if (state == null) {
            return null;
        }

        if (state instanceof Bundle) {
            return (Bundle) state;
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(VIEW_BUNDLE_KEY, state);
        return bundle;
    }

    /**
     * A Bundle without the key, such as one that wrapViewState passed through unchanged, yields
     * null, as does any non-Bundle state.
     */
    public static Parcelable unwrapViewState(Parcelable state) {
        if (state instanceof Bundle) {
            return ((Bundle) state).getParcelable(VIEW_BUNDLE_KEY);
        }
        return null;
    }
}
