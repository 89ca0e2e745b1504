/*
 * Picks a viewer for one file from the type code that FileTypeUtils reports for its path, or for
 * its url when the path is empty. Images, video and audio each go to their own screen, documents
 * go to a routed preview page, and anything else goes to PreviewBuilder.openFileOrDownload. The
 * checks run in a fixed order and the first match returns, so a media type code takes priority
 * over the document test. All fields are set once in the constructor, which PreviewBuilder.show()
 * calls.
 */
package app.preview;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.R;
import app.file.FileTypeUtils;
import net.fenrezo.android.common.router.RouterUtils;
import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.media.audio.AudioPreviewActivity;
import net.fenrezo.android.media.image.ImagePreviewBuilder;
import net.fenrezo.android.media.image.ThumbViewInfo;
import net.fenrezo.android.media.video.XLVideoActivity;

public class PreviewDispatcher {
    private View view;
    private Context context;

    private String url;
    private String path;
    private String fileName;
    private long fileSize;
    private String fileKey;
    private String resourceId;

    public PreviewDispatcher(Context context, View view, String url, String path, String fileName, long fileSize, String resourceId, String fileKey) {
        this.context = context;
        this.view = view;
        this.url = url;
        this.path = path;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileKey = fileKey;
        this.resourceId = resourceId;
    }

    public void open() {
        // The path is preferred over the url, so a known local copy is previewed instead of the
        // remote file.
        String pathOrUrl = TextUtils.isEmpty(path) ?
                url : path;

        // 媒体类型：6 图片，4 视频，5 音频
        int mediaType = FileSizes.toInt(FileTypeUtils.getFileTypeCode(pathOrUrl));

        if (mediaType == 6) {
            ImagePreviewBuilder builder = new ImagePreviewBuilder(context);
            // The view's location rectangle goes into ThumbViewInfo. The image branch is the only
            // one that uses the view's position; the document branch uses the view only for the
            // permission request.
            builder.setThumbInfo(new ThumbViewInfo(pathOrUrl, null, ViewUtils.getLocationRect(view, false))).start();
            return;
        }

        // 视频
        if (mediaType == 4) {
            XLVideoActivity.builder(context)
                    .setResourceId(resourceId)
                    .setFileKey(fileKey)
                    .play(pathOrUrl);
            return;
        }

        // 音频
        if (mediaType == 5) {
            AudioPreviewActivity.start(context, fileName, pathOrUrl, resourceId, fileKey);
            return;
        }

        if (FileTypeUtils.isDocument(pathOrUrl)) {

            // fileSize is sent as a decimal string: 2048 becomes "2048", and a size that was never
            // set is sent as "0".
            openDocumentPreview(context, view, pathOrUrl, fileName, "" + fileSize, resourceId, fileKey);
            return;
        }

        // Passes the original url and path rather than pathOrUrl, so openFileOrDownload can try
        // the local file first and only then download from the url.
        PreviewBuilder.openFileOrDownload(context, url, path);
    }

    private static void openDocumentPreview(Context context, View view, String url, String fileName, String fileSize, String resourceId, String fileKey) {
        // Starts the document preview route and requests storage read and write permission against
        // the view. PARAM_FILE_URL receives pathOrUrl, so it may hold a local path.
        RouterUtils.request("common/documentPreview")
                .addParam("PARAM_FILE_URL", url)
                .addParam("PARAM_FILE_NAME", fileName)
                .addParam("PARAM_FILE_SIZE", fileSize)
                .addParam("PARAM_RESOURCE_ID", resourceId)
                .addParam("PARAM_FILE_KEY", fileKey)
                .setPermissions(view,
                        R.string.permission_storage,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .start(context);
    }
}
