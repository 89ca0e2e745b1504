package net.fenrezo.android.common.compress.serv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The interface SingleVideoCompressService binds with: callers register a callback and start the
 * compression of one file at a given resolution level.
 */
public interface VideoCompressAidl extends IInterface {
    void registerCallback(VideoCompressCallbackAidl callback) throws RemoteException;

    void unregisterCallback(VideoCompressCallbackAidl callback) throws RemoteException;

    void startCompress(String path, int resolution) throws RemoteException;

    abstract class VideoCompressAidlStub extends Binder implements VideoCompressAidl {
        static final String DESCRIPTOR = "net.fenrezo.android.common.compress.serv.VideoCompressAidl";

        public VideoCompressAidlStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service's interface behind a binder from onServiceConnected; null for a null binder
         * or one from another process, which this local service never hands out.
         */
        public static VideoCompressAidl asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof VideoCompressAidl ? (VideoCompressAidl) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
