/*
 * Resolves one document to a local file, downloading it only when needed. load first accepts an
 * existing knownPath, then a non-empty cached file named from the URL's digest and extension.
 * Otherwise it downloads into a .part file that is renamed to the cached name on success. Results
 * go to a DownloadListener. When that listener is a LifecycleOwner, the task also registers itself
 * so ON_DESTROY calls destroy, which cancels the request and deletes the partial file.
 */
package net.fenrezo.android.extension.file;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import app.util.CommonUtils;
import app.security.crypto.HexDigestUtils;
import app.file.FileTypeUtils;
import app.file.FileUtils;

import java.io.File;

import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;
import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.ApiClient;
import net.fenrezo.android.core.http.Response;
import net.fenrezo.android.core.http.callback.RequestProgressCallback;

public class SingleDownloadTask implements LifecycleObserver {

    private String url;
    /**
     * Both stay null until load reaches prepareTargetPaths, which happens only when a URL is
     * present and no known file exists.
     */
    private String partPath;
    private String localPath;
    private String knownPath;

    private DownloadListener listener;

    private ApiCall<File> request;

    private RequestProgressCallback<File> downloadCallback = new RequestProgressCallback<File>() {

        @Override
        public void onResponse(ApiCall<File> call, Response<File> response) {

            File file = response.body();
            // An empty body counts as failure. The rename moves the finished .part file to
            // localPath, where DocumentHelper.findLocalFile will find it later.
            if (file != null && file.length() > 0) {
                boolean successRename = file.renameTo(new File(localPath));
                if (successRename) {
                    listener.onSuccess(localPath);
                } else {
                    listener.onError();
                }
            } else {
                listener.onError();
            }
        }

        @Override
        public void onError(ApiCall<File> call, Throwable t) {
            listener.onError();
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize, boolean done) {
            // The done flag is dropped; completion is signalled only through onResponse.
            listener.onProgress(bytesWritten, totalSize);
        }
    };

    public SingleDownloadTask(DownloadListener listener, String url, String knownLocalPath) {
        this.url = url;
        this.knownPath = knownLocalPath;
        this.listener = listener;
    }

    private void prepareTargetPaths() {
        String urlDigest = HexDigestUtils.stringDigest(url);
        String urlFileExt = FileTypeUtils.getExtension(url);

        localPath = FileCacheUtils.getFilePath(FileType.Cache, urlDigest + "." + urlFileExt);
        // Downloads land beside the final name, so an interrupted transfer never leaves a file
        // that passes the non-empty check at localPath.
        partPath = localPath + ".part";
    }

    private void cancelDownload() {
        // 取消生命周期监听
        if(listener instanceof LifecycleOwner){
            LifecycleOwner lifecycleOwner = (LifecycleOwner) this.listener;
            lifecycleOwner.getLifecycle().removeObserver(this);
        }

        CommonUtils.cancelRequest(request);

        FileUtils.deleteFile(partPath);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        cancelDownload();
    }

    private void startDownload() {
        // Cancelling any earlier request first keeps repeated loads from running two downloads
        // into the same .part file.
        CommonUtils.cancelRequest(request);

        LifecycleOwner lifecycleOwner = null;
        if(listener instanceof LifecycleOwner){
            lifecycleOwner = (LifecycleOwner)listener;

            lifecycleOwner.getLifecycle().addObserver(this);
        }
        // lifecycleOwner is null when the listener is not a LifecycleOwner. The request is kept so
        // that cancelDownload can stop it.
        request = ApiClient.getInstance().downloadFile(lifecycleOwner,url, partPath, false, downloadCallback);
    }

    public void load() {

        if (TextUtils.isEmpty(knownPath) && TextUtils.isEmpty(url)) {
            listener.onError();
            return;
        }

        //本地已经存在文件
        if (!TextUtils.isEmpty(knownPath) && FileUtils.fileExists(knownPath)) {
            listener.onSuccess(knownPath);
            return;
        }

        // With no URL and no file at knownPath, this reports an error and returns.
        if (TextUtils.isEmpty(url)) {
            listener.onError();
            return;
        }

        prepareTargetPaths();

        File file = new File(localPath);
        boolean urlCachePathExists = file.exists() && file.length() > 0;
        if (urlCachePathExists) {
            listener.onSuccess(localPath);
            return;
        }

        startDownload();
    }

    public interface DownloadListener {
        void onProgress(long done, long total);

        void onSuccess(String localPath);

        void onError();
    }
}
