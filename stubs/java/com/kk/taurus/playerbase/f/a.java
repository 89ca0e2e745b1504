// Stand-in for playerbase's event.BundlePool under its shipped short name f.a.
package com.kk.taurus.playerbase.f;

import android.os.Bundle;

public final class a {
    private a() {
    }

    /** obtain */
    public static Bundle a() {
        return new Bundle();
    }
}
