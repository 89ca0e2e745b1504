// Stand-in for playerbase's event.OnErrorEventListener (not served).
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public interface OnErrorEventListener {
    void onErrorEvent(int eventCode, Bundle bundle);
}
