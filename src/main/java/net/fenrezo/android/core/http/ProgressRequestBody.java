/*
 * Wraps another RequestBody so upload progress is reported while OkHttp writes it. Length and
 * content type come straight from the wrapped body. writeTo pushes the body through a counting
 * sink, and after every chunk a report is posted via ApiClient.execute to the main thread. A
 * canceled call stops both new posts and reports that are still waiting to run.
 */
package net.fenrezo.android.core.http;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.io.IOException;

import net.fenrezo.android.core.http.callback.RequestProgressCallback;

/****************************************************************************
 * |||                                                                      *
 * ||| 上传进度                                                             *
 * |||                                                                      *
 ****************************************************************************/
class ProgressRequestBody extends RequestBody {

    private final RequestBody delegate;
    private final RequestProgressCallback progressListener;
    private final ApiClient executor;
    private final ApiCall call;

    ProgressRequestBody(RequestBody requestBody, RequestProgressCallback progressListener, ApiClient executor, ApiCall call) {
        delegate = requestBody;
        this.progressListener = progressListener;
        this.executor = executor;
        this.call = call;
    }

    private boolean isCanceled() {
        // A null call counts as never canceled, so progress is reported for the whole upload.
        return call != null && call.isCanceled();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(okio.BufferedSink sink) throws IOException {
        // The buffer lets the delegate's writes pass through the counting sink's write. flush
        // pushes the remaining buffered bytes through it before writeTo returns, so the final
        // count reaches the full length.
        okio.BufferedSink bufferedSink = okio.Okio.buffer(wrapSink(sink));
        try {
            delegate.writeTo(bufferedSink);
            bufferedSink.flush();
        } catch (IllegalStateException e) {
            HttpLogger.logError(e);
            throw new IOException(e);
        }
    }

    private okio.Sink wrapSink(okio.Sink sink) {
        return new okio.ForwardingSink(sink) {
            // The counter lives in this sink, so each writeTo call, including a retry, starts
            // again from zero.
            long bytesWritten = 0L;

            @Override
            public void write(okio.Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // Cumulative count: a 10000-byte body written as 8192 then 1808 bytes reports 8192
                // and then 10000.
                bytesWritten += byteCount;
                if (progressListener != null && !isCanceled()) {
                    // The posted task reads bytesWritten when it runs on the main thread, not when
                    // it was posted. Reports that queue up can therefore show the same later
                    // count.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Checked again because the call may be canceled between posting
                                // and running.
                                if (isCanceled()) {
                                    return;
                                }
                                // The done flag is true only when the counted bytes exactly equal
                                // delegate.contentLength().
                                progressListener.onProgress(bytesWritten, delegate.contentLength(), bytesWritten == delegate.contentLength());
                            } catch (IOException e) {
                                // If contentLength throws here, the error is only logged and that
                                // report is skipped.
                                HttpLogger.logError(e);
                            }
                        }
                    });
                }
            }
        };
    }
}
