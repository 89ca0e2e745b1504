/*
 * Preview panel that shows a document's name, size and type icon, then either renders it inline
 * through DocActualContentLayout or falls back to DocumentHelper.openExternally. setData drives
 * the flow: it decides previewSupported and uses an existing local or cached file at once. On
 * Wi-Fi with an allowed size it starts a SingleDownloadTask automatically; otherwise the preview
 * button goes through DocumentHelper.openDocument and its mobile-data prompt. Every path that
 * finds a file ends in handleLocalFile, and the task is destroyed on cancel, on error and when the
 * view is detached.
 */
package net.fenrezo.android.extension.file;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

import app.util.CommonUtils;
import lib.app.base.res.R;
import app.file.FileTypeUtils;
import app.file.FileUtils;

import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.extension.doc.DocActualContentLayout;

public class DocumentPreviewLayout extends FrameLayout implements View.OnClickListener, SingleDownloadTask.DownloadListener,
        LifecycleObserver, DocumentHelper.PathCallback {

    private String fileUrl;
    private String filePath;
    private String fileName;

    private Activity activity;

    private TextView nameText;
    private TextView fileSizeText;
    private TextView statusText;
    private ImageView iconView;
    private ProgressBar progressBar;
    private DocActualContentLayout contentLayout;

    private SingleDownloadTask downloadTask;

    /**
     * Set on each setData call. When false, every path that would preview opens the file
     * externally instead.
     */
    private boolean previewSupported;
    private Button previewButton;
    private LinearLayout loadingContainer;
    private FrameLayout progressContainer;
    private TextView notifyText;

    public DocumentPreviewLayout(@NonNull Context context) {
        this(context, null);
    }

    private void releaseResources() {
        // SingleDownloadTask only hooks ON_DESTROY for a LifecycleOwner listener, which this view
        // does not implement. Detaching is therefore where the download is cancelled and its .part
        // file removed.
        contentLayout.stopReader();
        if (downloadTask != null) {
            downloadTask.destroy();
        }
    }

    private void updateHeader() {
        String typeCode;
        // Same precedence as DocumentHelper.isSupportedType: the URL decides the icon and default
        // name whenever it is non-empty.
        if (!TextUtils.isEmpty(fileUrl)) {
            typeCode = FileTypeUtils.getFileTypeCode(fileUrl);
            if (TextUtils.isEmpty(fileName)) {
                fileName = FileUtils.getUrlFileName(fileUrl);
            }
        } else {
            typeCode = FileTypeUtils.getFileTypeCode(filePath);
            if (TextUtils.isEmpty(fileName)) {
                fileName = FileUtils.getUrlFileName(filePath);
            }
        }

        nameText.setText(fileName);
        iconView.setImageResource(getFileTypeIcon(typeCode));
    }

    private void showContent() {
        contentLayout.setVisibility(VISIBLE);
        loadingContainer.setVisibility(GONE);
    }

    private void startDownload() {
        // Unsupported types never download here; openExternally receives the raw URL and path
        // instead.
        if (previewSupported) {
            downloadTask = new SingleDownloadTask(this, fileUrl, filePath);

            previewButton.setVisibility(GONE);
            progressContainer.setVisibility(VISIBLE);
            // Loaded last: a local file or a missing URL answers at once.
            downloadTask.load();
        } else {
            DocumentHelper.openExternally(activity, fileUrl, filePath, this);
        }
    }

    @Override
    public void onError() {
        ToastUtils.showToast("下载失败请重试");
        // Resetting also destroys the task, which deletes its partial file, and brings back the
        // preview button for a retry.
        resetProgress();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_docPreview_previewBtn) {// 预览
            previewDocument(v);
        } else if (id == R.id.iv_docPreview_cancelProgress) {
            resetProgress();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseResources();
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onSuccess(String path) {
        // Set to 100 explicitly because a cached file reports success without any onProgress call.
        progressBar.setProgress(100);
        statusText.setText("下载完成");
        handleLocalFile(path);
    }

    public DocumentPreviewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.document_preview_layout, this);

        contentLayout = findViewById(R.id.fl_docPreview_content);
        progressContainer = findViewById(R.id.fr_docPreview_progressContainer);
        statusText = findViewById(R.id.tv_docDownload_status);
        progressBar = findViewById(R.id.progressBar_docPreview);
        ImageView cancelProgressBtn = findViewById(R.id.iv_docPreview_cancelProgress);
        previewButton = findViewById(R.id.btn_docPreview_previewBtn);
        loadingContainer = findViewById(R.id.ll_docPreview_loadingContainer);

        nameText = findViewById(R.id.tv_docPreview_name);
        fileSizeText = findViewById(R.id.tv_docPreview_fileSize);
        iconView = findViewById(R.id.iv_docPreview_icon);
        notifyText = findViewById(R.id.tv_docPreview_notify);
        previewButton.setOnClickListener(this);
        cancelProgressBtn.setOnClickListener(this);

        // Resolved once at construction. Later calls pass this Activity to DocumentHelper, whose
        // openDocument does nothing when it is null.
        activity = ViewUtils.getActivity(this);
    }

    public DocumentPreviewLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void handleLocalFile(String localPath) {
        // openPath is only tried for supported types. When it returns false, the file is opened
        // externally with its local path in place of filePath.
        if (!previewSupported || !contentLayout.openPath(localPath)) {
            DocumentHelper.openExternally(activity, fileUrl, localPath, this);
        } else {
            showContent();
        }
    }

    public void setData(String url, String localPath, long fileSize, String fileName) {
        this.fileUrl = url;
        this.filePath = localPath;
        this.fileName = fileName;

        // With neither reference nothing is shown or loaded, and previewSupported keeps its
        // previous value.
        if (TextUtils.isEmpty(fileUrl) && TextUtils.isEmpty(filePath)) {
            return;
        }

        previewSupported = DocumentHelper.isSupportedType(fileUrl, filePath);

        //显示文件大小
        if (fileSize <= 0) {
            fileSizeText.setText("");
        } else {
            fileSizeText.setText(FileUtils.formatSize(fileSize));
        }

        updateHeader();

        if (!previewSupported) {
            previewButton.setText("用其他应用打开");
            notifyText.setText("文件暂不支持预览，请使用其他应用打开。");
        }

        //先判断是否已经有默认下过的本地存储目录
        String foundLocalPath = DocumentHelper.findLocalFile(fileUrl, filePath);
        if (!TextUtils.isEmpty(foundLocalPath)) {
            handleLocalFile(foundLocalPath);
            return;
        }

        //wifi 状态可以自动下载文档 移动网络必须手动点下载
        if (CommonUtils.isWifiConnected(activity) && fileSize <= 52428800) {
            startDownload();
        }
    }

    private void previewDocument(View button) {
        // Found files come back through onPathReady; otherwise startDownload runs after the data
        // warning is accepted, or at once when not on mobile data.
        DocumentHelper.openDocument(activity, button, fileUrl, filePath, this, new DocumentHelper.ContinueCallback() {
            @Override
            public void onContinue() {
                startDownload();
            }
        });
    }

    private void resetProgress() {
        progressBar.setProgress(0);
        downloadTask.destroy();

        previewButton.setVisibility(VISIBLE);
        progressContainer.setVisibility(GONE);
    }

    @Override
    public void onProgress(long done, long total) {
        // Multiplying by 100f first keeps the ratio from being truncated to 0 by integer division;
        // 512 done of 2048 gives 25.
        int progress = (int) ((done * 100f) / total);
        progressBar.setProgress(progress);
    }

    private int getFileTypeIcon(String fileType) {
        // Keys are codes from FileTypeUtils.getFileTypeCode; a code without a case gets the
        // generic icon.
        switch (fileType) {
            case "3":// word
                return R.drawable.ic_filetype_word_preview;
            case "2":// ppt
                return R.drawable.ic_filetype_ppt_preview;
            case "3302":// pdf
                return R.drawable.ic_filetype_pdf_preview;
            case "5":
                return R.drawable.ic_filetype_mp3_preview;
            case "3303":
                return R.drawable.ic_filetype_txt_preview;
            case "3305":
                return R.drawable.ic_filetype_rar_preview;
            case "7":
                return R.drawable.ic_filetype_excel_preview;
            case "3304":
                return R.drawable.ic_filetype_flash_preview;
            default:
                return R.drawable.ic_filetype_other_preview;
        }
    }

    @Override
    public void onPathReady(String path, View button) {
        // Reached from previewDocument when a local or cached copy already exists.
        handleLocalFile(path);
    }
}
