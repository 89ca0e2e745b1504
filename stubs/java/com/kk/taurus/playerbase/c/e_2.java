// Stand-in for playerbase's assist.OnAssistPlayEventHandler under its shipped short name c.e: carries out the covers' play requests.
package com.kk.taurus.playerbase.c;

import android.os.Bundle;

public class e_2 {
    public static final int REQUEST_PAUSE = -66001;
    public static final int REQUEST_RESUME = -66003;
    public static final int REQUEST_SEEK = -66005;
    public static final int REQUEST_RETRY = -66007;
    public static final int REQUEST_REPLAY = -66009;

    /** onAssistHandle */
    public void a(h_2 assist, int eventCode, Bundle bundle) {
        switch (eventCode) {
            case REQUEST_PAUSE:
                assist.pause();
                break;
            case REQUEST_RESUME:
                assist.resume();
                break;
            case REQUEST_RETRY:
            case REQUEST_REPLAY:
                assist.a(true);
                break;
            default:
                break;
        }
    }
}
