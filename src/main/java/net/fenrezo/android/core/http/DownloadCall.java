/*
 * Downloads a URL into filePath using the ApiCallV2 machinery. The constructor passes no params
 * and no retries, buildRequest sends a plain request with an optional Range header, and parse
 * streams the body to disk instead of converting text. The returned File then goes through deliver
 * like any other result, and progress is posted to progressListener through client.execute. offset
 * is set in buildRequest and read in parse, so those two share state for each attempt.
 */
package net.fenrezo.android.core.http;

import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * 下载文件到 filePath；可续传时从已有的长度继续（服务端回 206 时追加）
 */
public class DownloadCall extends ApiCallV2<File> {

    /**
     * Progress is posted each time at least 64 KiB more has been written since the last report,
     * plus once at the end.
     */
    private static final long PROGRESS_STEP = 64 * 1024;

    private final String filePath;
    private final boolean resumable;
    private long offset;

    DownloadCall(ApiClient client, String url, String filePath, boolean resumable, LifecycleOwner owner) {
        super(client, url, null, false, File.class, 0);
        this.filePath = filePath;
        this.resumable = resumable;
        this.owner = owner;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Without the result-state interceptor, which would read the whole file into memory.
     */
    @Override
    OkHttpClient okHttpClient() {
        return client.baseClient;
    }

    @Override
    Request buildRequest() {
        File file = new File(filePath);
        // Resuming starts from the bytes already on disk; a missing file, or resumable set to
        // false, starts at 0.
        offset = resumable && file.exists() ? file.length() : 0;
        // No body is set, so OkHttp's builder sends a GET.
        Request.Builder builder = new Request.Builder().url(url);
        if (offset > 0) {
            builder.header("Range", "bytes=" + offset + "-");
        }
        return builder.build();
    }

    @Override
    File parse(okhttp3.Response response) throws IOException {
        // Appends only when a range was asked for and the server answered 206; a 200 reply
        // rewrites the file from the start.
        boolean append = offset > 0 && response.code() == HttpURLConnection.HTTP_PARTIAL;
        ResponseBody body = response.body();
        long done = append ? offset : 0;
        // Example: offset 1000, status 206 and 500 bytes in the body give a total of 1500; an
        // unknown length gives -1.
        long total = body.contentLength() < 0 ? -1 : done + body.contentLength();
        File file = new File(filePath);
        long reported = done;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                // Cancelling stops the copy with an IOException, which ApiCallV2 routes to its
                // failure path; the bytes already written stay in the file.
                if (isCanceled()) {
                    throw new IOException("Canceled");
                }
                out.write(buffer, 0, count);
                done += count;
                if (done - reported >= PROGRESS_STEP) {
                    reported = done;
                    postProgress(done, total, false);
                }
            }
        }
        postProgress(done, total, true);
        return file;
    }

    private void postProgress(final long current, final long total, final boolean done) {
        if (progressListener == null) {
            return;
        }
        client.execute(new Runnable() {
            @Override
            public void run() {
                // A progress event that was queued before cancel is dropped.
                if (!isCanceled()) {
                    progressListener.onProgress(current, total, done);
                }
            }
        });
    }
}
