// Stand-in for playerbase's event.OnErrorEventListener under its shipped short name f.e.
package com.kk.taurus.playerbase.f;

import android.os.Bundle;

public interface e_2 {
    void a(int eventCode, Bundle bundle);
}
