// Stand-in for Tencent X5 (com.tencent.smtt.sdk.QbSdk): the X5 web core is not in this build; the system WebView stays in use.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    public interface PreInitCallback {
        void onViewInitFinished(boolean isX5Core);
    }

    private QbSdk() {
    }

    public static void disableSensitiveApi() {
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onViewInitFinished(false);
        }
    }
}
