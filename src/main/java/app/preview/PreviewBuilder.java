/*
 * Collects where one file is and what it is through chained setters, and on show() passes them to
 * PreviewDispatcher, which chooses a viewer. A builder made from a view also gets its context from
 * that view, while one made from a context has no view until setView is called. show() does not
 * dispatch when both url and path are empty and shows a toast instead. setResource overwrites url,
 * path, name and size together, so setters called after it take precedence. openFileOrDownload is
 * the fallback for anything the dispatcher cannot preview: it opens an existing local file or
 * starts a download.
 */
package app.preview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.io.File;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.FileOpener;
import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.media.nornetra.activity.DownloadActivity;

/**
 * 预览视图、文档、图片、视频
 * 一定要调用 {@link #setView(View)} / {@link #fromView(View)} 否则显示不了预览动画
 */
public class PreviewBuilder {

    public static final String PREVIEW_ERROR_MESSAGE = "预览失败，无效地址";

    private String url;
    private String path;
    private String fileName;
    private long fileSize;
    private String fileKey;
    private String resourceId;

    private View view;
    private Context context;

    public static PreviewBuilder fromView(View view) {
        return new PreviewBuilder(view);
    }

    public static PreviewBuilder fromContext(Context context) {
        return new PreviewBuilder(context);
    }

    public PreviewBuilder(View view) {
        this.view = view;
        this.context = ViewUtils.getActivityOrContext(view);
    }

    public PreviewBuilder(Context context) {
        this.context = context;
    }

    public PreviewBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    /**
     * Routes the string to url or path using isHttpUrl. An empty string changes neither field. A
     * value only replaces the field it is routed to, so a path set earlier survives a later http
     * string.
     */
    public PreviewBuilder setUrlOrPath(String url_path) {
        if (TextUtils.isEmpty(url_path)) {
            // nothing
        } else if (isHttpUrl(url_path)) {
            url = url_path;
        } else {
            path = url_path;
        }
        return this;
    }

    public PreviewBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public PreviewBuilder setResourceId(String resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public PreviewBuilder setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public PreviewBuilder setView(View view) {
        this.view = view;
        return this;
    }

    public PreviewBuilder setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    /**
     * The size is converted through FileSizes.toLong. fileKey and resourceId are not taken from
     * the resource and must be set separately.
     */
    public PreviewBuilder setResource(M_Resource resource) {
        url = resource.getUrl();
        path = resource.getPath();
        fileName = resource.getDecodedFileName();
        fileSize = FileSizes.toLong(resource.getFileSize());

        return this;
    }

    public PreviewBuilder setFileKey(String fileKey) {
        this.fileKey = fileKey;
        return this;
    }

    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return url.toLowerCase().startsWith("http");
    }

    public void show() {
        // This only requires one of url or path to be non-empty. Which of the two is used is
        // decided in PreviewDispatcher.open.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(path)) {
            ToastUtils.show(PREVIEW_ERROR_MESSAGE);
            return;
        }
        new PreviewDispatcher(context, view, url, path, fileName, fileSize, resourceId, fileKey).open();
    }

    /**
     * 文件不存在时，才会去下载
     */
    public static void openFileOrDownload(Context context, String url, String path) {
        File file = null;
        if (!TextUtils.isEmpty(path)) {
            file = new File(path);
        }

        // A local file is opened only when the path is non-empty and the file exists with non-zero
        // length. A zero-byte file falls through to the url branch just like a missing one, and
        // the toast is shown when url does not start with http.
        if (file != null && file.exists() && file.length() > 0) {
            FileOpener.open(context, file);
        } else if (isHttpUrl(url)) {
            DownloadActivity.start(context, url, "", true);
        } else {
            ToastUtils.show(PREVIEW_ERROR_MESSAGE);
        }
    }
}
