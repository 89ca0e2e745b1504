package net.fenrezo.android.core.http;

import j.d0;
import j.x;

import java.io.IOException;

import net.fenrezo.android.core.http.s.RequestProgressCallback;

/****************************************************************************
 * |||                                                                      *
 * ||| 上传进度                                                             *
 * |||                                                                      *
 ****************************************************************************/
class ProgressRequestBody extends d0 {

    private final d0 delegate;
    private final RequestProgressCallback progressListener;
    private final ApiClient executor;
    private final ApiCall call;

    ProgressRequestBody(d0 requestBody, RequestProgressCallback progressListener, ApiClient executor, ApiCall call) {
        delegate = requestBody;
        this.progressListener = progressListener;
        this.executor = executor;
        this.call = call;
    }

    /**
     * A null call never counts as canceled.
     */
    private boolean isCanceled() {
        return call != null && call.isCanceled();
    }

    @Override
    public long a() throws IOException {
        return delegate.a();
    }

    @Override
    public x b() {
        return delegate.b();
    }

    @Override
    public void a(k.d_2 sink) throws IOException {
        // The sink is wrapped before buffering, so every chunk the delegate writes passes through
        // the byte counter. The flush pushes the last buffered bytes through it before returning.
        k.d_2 bufferedSink = k.p.a(wrapSink((k.x) sink));
        try {
            delegate.a(bufferedSink);
            bufferedSink.flush();
        } catch (IllegalStateException e) {
            HttpLogger.logError(e);
        }
    }

    private k.x wrapSink(k.x sink) {
        return new k.h_2(sink) {
            // The counter belongs to one wrapped sink, so each write pass counts from zero.
            long bytesWritten = 0L;

            @Override
            public void b(k.c_2 source, long byteCount) throws IOException {
                super.b(source, byteCount);
                bytesWritten += byteCount;
                // bytesWritten is read later on the executor, so a report can show more bytes than
                // were written when it was posted. Cancellation is checked both before posting and
                // when it runs.
                if (progressListener != null && !isCanceled()) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (isCanceled()) {
                                    return;
                                }
                                // The done flag is true only when the counted bytes exactly equal
                                // delegate.a().
                                progressListener.onProgress(bytesWritten, delegate.a(), bytesWritten == delegate.a());
                            } catch (IOException e) {
                                HttpLogger.logError(e);
                            }
                        }
                    });
                }
            }
        };
    }
}
