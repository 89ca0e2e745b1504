// Stand-in for Alibaba AppMonitor's logger under its shipped short name e.a.a.a.f.i: writes to Android's log.
package e.a.a.a.f;

import android.util.Log;

public final class i_2 {
    private i_2() {
    }

    public static void a(String tag, Object message, Throwable t) {
        Log.e(tag, String.valueOf(message), t);
    }
}
