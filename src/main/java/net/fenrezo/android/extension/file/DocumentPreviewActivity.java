/*
 * Routed screen that reads the file extras and passes them to DocumentPreviewLayout for display.
 * The title's right button hands the document to DocumentHelper.openExternally, first swapping in
 * any local or cached copy and otherwise warning about mobile data. A duration report is sent on
 * destroy with the resource id and file key.
 */
package net.fenrezo.android.extension.file;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import router.processor.Route;

import app.media.preview.ReportTracker;
import lib.app.base.res.R;

import net.fenrezo.android.common.router.XLBaseNotifyActivity;
import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.common.tools.StatusBarUtil;

@Route("common/documentPreview")
public class DocumentPreviewActivity extends XLBaseNotifyActivity implements DocumentHelper.PathCallback {

    private String fileUrl;
    private String filePath;
    private long fileSize;
    private String fileName;
    private String resourceId;
    private String fileKey;

    private void openDocument(View v) {
        // Passes itself as the PathCallback, so a found file arrives in onPathReady instead of
        // going through the continue path.
        DocumentHelper.openDocument(this, v, fileUrl, filePath, this, new DocumentHelper.ContinueCallback() {
            @Override
            public void onContinue() {
                openExternally(v);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.title_left_image) {
            finish();
        } else if (id == R.id.title_right_image) {
            openDocument(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_preview);
        StatusBarUtil.enableCutoutMode(this);
    }

    @Override
    protected void onDestroy() {
        // Reported before super.onDestroy; resourceId and fileKey stay null when the screen
        // started without extras.
        ReportTracker.getInstance().reportDuration(resourceId, fileKey);
        super.onDestroy();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Without extras every field stays null, and the layout's setData then returns early.
        if (hasNotifyExtras) {
            String remoteFilePath = getExtraString("PARAM_FILE_URL");
            if (TextUtils.isEmpty(remoteFilePath)) {
                finish();
                return;
            }
            if (remoteFilePath.toLowerCase().startsWith("http")) {
                fileUrl = remoteFilePath;
            } else {
                // 非 http 地址按本地文件处理
                filePath = Uri.parse(remoteFilePath).getPath();
            }
            fileName = getExtraString("PARAM_FILE_NAME");
            fileSize = FileSizes.parseLong(getExtraString("PARAM_FILE_SIZE"));
            resourceId = getExtraString("PARAM_RESOURCE_ID");
            fileKey = getExtraString("PARAM_FILE_KEY");
        }
    }

    @Override
    protected void initData() {
        DocumentPreviewLayout previewLayout = findViewById(R.id.preview_documentLayout);
        previewLayout.setData(fileUrl, filePath, fileSize, fileName);
    }

    private void openExternally(View v) {
        DocumentHelper.openExternally(this, fileUrl, filePath, v);
    }

    @Override
    public void onPathReady(String path, View button) {
        // Stores the resolved path so that openExternally passes it alongside fileUrl.
        this.filePath = path;
        openExternally(button);
    }
}
