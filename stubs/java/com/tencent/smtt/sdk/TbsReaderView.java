// Stand-in for Tencent X5's com.tencent.smtt.sdk.TbsReaderView: a document renderer, not in this build, so it opens no file type.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class TbsReaderView extends FrameLayout {
    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object arg1, Object arg2);
    }

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
    }

    public boolean preOpen(String fileExtension, boolean downloadCore) {
        return false;
    }

    public void openFile(Bundle params) {
    }

    public void onStop() {
    }
}
