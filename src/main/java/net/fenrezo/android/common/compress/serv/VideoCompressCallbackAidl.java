package net.fenrezo.android.common.compress.serv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What SingleVideoCompressService reports about a compression; each call names the source file.
 * The service runs in the app's own process, so the callback is handed over as a local Binder.
 */
public interface VideoCompressCallbackAidl extends IInterface {
    void onStart(String file) throws RemoteException;

    void onProgress(String file, int percent) throws RemoteException;

    void onSuccess(String file) throws RemoteException;

    void onError(String file) throws RemoteException;

    void onCancel(String file) throws RemoteException;

    abstract class VideoCompressCallbackAidlStub extends Binder implements VideoCompressCallbackAidl {
        static final String DESCRIPTOR = "net.fenrezo.android.common.compress.serv.VideoCompressCallbackAidl";

        public VideoCompressCallbackAidlStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
