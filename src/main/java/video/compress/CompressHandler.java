/*
 * Carries compression events from the worker thread to the thread whose Looper this handler was
 * built with. VideoCompressor posts messages with these what codes, with the percent in arg1 for
 * progress. handleMessage maps each code to the matching VideoCompressor method, which then
 * forwards the event to the listener.
 */
package video.compress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

final class CompressHandler extends Handler {

    public static final int MSG_START = 3301;
    public static final int MSG_PROGRESS = 3302;
    public static final int MSG_SUCCESS = 3303;
    public static final int MSG_FAIL = 3304;
    public static final int MSG_CANCEL = 3305;

    /**
     * Held weakly so that queued messages do not keep the compressor alive; once it is collected,
     * pending messages are dropped.
     */
    private final WeakReference<VideoCompressor> ownerRef;

    public CompressHandler(VideoCompressor owner, Looper looper) {
        super(looper);
        this.ownerRef = new WeakReference<>(owner);
    }

    @Override
    public final void handleMessage(final Message msg) {
        final VideoCompressor owner = ownerRef.get();
        if (owner == null) {
            return;
        }

        switch (msg.what) {
            case MSG_START:
                owner.notifyStart();
                break;
            case MSG_FAIL:
                owner.notifyFail();
                break;
            case MSG_SUCCESS:
                owner.notifySuccess();
                break;
            case MSG_PROGRESS:
                owner.reportProgress(msg.arg1);
                break;
            case MSG_CANCEL:
                owner.cancel();
                break;
        }
    }
}
