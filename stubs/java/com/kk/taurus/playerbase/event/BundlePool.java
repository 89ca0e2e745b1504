// Stand-in for playerbase's event.BundlePool (not served).
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public final class BundlePool {
    private BundlePool() {
    }

    public static Bundle obtain() {
        return new Bundle();
    }
}
