// Stand-in for playerbase's assist.OnAssistPlayEventHandler (not served): carries out the covers' play requests.
package com.kk.taurus.playerbase.assist;

import android.os.Bundle;

public class OnAssistPlayEventHandler {
    public static final int REQUEST_PAUSE = -66001;
    public static final int REQUEST_RESUME = -66003;
    public static final int REQUEST_SEEK = -66005;
    public static final int REQUEST_RETRY = -66007;
    public static final int REQUEST_REPLAY = -66009;

    public void onAssistHandle(RelationAssist assist, int eventCode, Bundle bundle) {
        switch (eventCode) {
            case REQUEST_PAUSE:
                assist.pause();
                break;
            case REQUEST_RESUME:
                assist.resume();
                break;
            case REQUEST_RETRY:
            case REQUEST_REPLAY:
                assist.play(true);
                break;
            // REQUEST_SEEK ends here and nothing happens, whereas playerbase's own handler seeks
            // to the position in the bundle.
            default:
                break;
        }
    }
}
