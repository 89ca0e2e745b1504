package net.fenrezo.android.common.compress.serv;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import video.compress.CompressListener;
import video.compress.VideoCompressor;

/**
 * Compresses one video at a time with VideoCompressor and reports to the registered callbacks. A
 * new start cancels the compression that is running; stopping the service cancels it too.
 */
public class SingleVideoCompressService extends Service {
    private final RemoteCallbackList<VideoCompressCallbackAidl> callbacks = new RemoteCallbackList<>();
    private VideoCompressor compressor;

    private final VideoCompressAidl.VideoCompressAidlStub binder = new VideoCompressAidl.VideoCompressAidlStub() {
        @Override
        public void registerCallback(VideoCompressCallbackAidl callback) {
            if (callback != null) {
                callbacks.register(callback);
            }
        }

        @Override
        public void unregisterCallback(VideoCompressCallbackAidl callback) {
            if (callback != null) {
                callbacks.unregister(callback);
            }
        }

        @Override
        public void startCompress(String path, int resolution) {
            compress(path, resolution);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        callbacks.kill();
        if (compressor != null) {
            compressor.setCancelled();
            compressor = null;
        }
        super.onDestroy();
    }

    private void compress(final String path, int resolution) {
        if (compressor != null) {
            compressor.setCancelled();
        }
        final VideoCompressor task = new VideoCompressor(path, resolution);
        compressor = task;
        task.setListener(new CompressListener() {
            @Override
            public void onStart() {
                notifyCallbacks(Event.START, path, 0);
            }

            @Override
            public void onProgress(int progress) {
                notifyCallbacks(Event.PROGRESS, path, progress);
            }

            @Override
            public void onFail() {
                finished(task);
                notifyCallbacks(Event.ERROR, path, 0);
            }

            @Override
            public void onSuccess() {
                finished(task);
                notifyCallbacks(Event.SUCCESS, path, 100);
            }

            @Override
            public void onCancel() {
                finished(task);
                notifyCallbacks(Event.CANCEL, path, 0);
            }
        });
        task.start();
    }

    private void finished(VideoCompressor task) {
        if (compressor == task) {
            compressor = null;
        }
    }

    private enum Event {
        START, PROGRESS, SUCCESS, ERROR, CANCEL
    }

    private void notifyCallbacks(Event event, String path, int percent) {
        int count = callbacks.beginBroadcast();
        try {
            for (int i = 0; i < count; i++) {
                VideoCompressCallbackAidl callback = callbacks.getBroadcastItem(i);
                try {
                    switch (event) {
                        case START:
                            callback.onStart(path);
                            break;
                        case PROGRESS:
                            callback.onProgress(path, percent);
                            break;
                        case SUCCESS:
                            callback.onSuccess(path);
                            break;
                        case ERROR:
                            callback.onError(path);
                            break;
                        case CANCEL:
                            callback.onCancel(path);
                            break;
                    }
                } catch (RemoteException ignored) {
                    // RemoteCallbackList drops a callback whose process died.
                }
            }
        } finally {
            callbacks.finishBroadcast();
        }
    }
}
