// Stand-in for playerbase's receiver.OnReceiverEventListener under its shipped short name i.m.
package com.kk.taurus.playerbase.i;

import android.os.Bundle;

public interface m_2 {
    void c(int eventCode, Bundle bundle);
}
