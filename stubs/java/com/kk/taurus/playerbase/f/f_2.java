// Stand-in for playerbase's event.OnPlayerEventListener under its shipped short name f.f.
package com.kk.taurus.playerbase.f;

import android.os.Bundle;

public interface f_2 {
    void b(int eventCode, Bundle bundle);
}
