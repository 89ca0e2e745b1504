/*
 * Shows a dialog-style screen where the user confirms or renames a file before its URL is handed
 * to the system DownloadManager. Callers start it with launch, or with launchWithPermission, which
 * asks for storage permission first; the URL, name and size travel as intent extras. bindViews
 * splits the incoming name into a base and a suffix, initData fills the name field and size label
 * from them, and the confirm button runs startDownload, which rebuilds the name from the field
 * before enqueuing.
 */
package net.fenrezo.android.extension.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.common.router.XLBaseNotifyActivity;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;

import app.file.FileTypeUtils;
import app.file.FileUtils;
import app.util.AppContext;
import app.network.api.AppResources.AnimRes;
import app.network.api.AppResources.IdRes;
import app.network.api.AppResources.LayoutRes;
import router.processor.Route;

/**
 * 描述:
 * 下载请求dialog
 */


@Route(value = "ROUTE_DOWNLOAD_WITH_DIR_DIALOG")
public class DownLoadRequestActivity extends XLBaseNotifyActivity {


    public static final String EXTRA_FILE_SIZE = "PARAM_FILE_SIZE";
    private String fileName;
    /**
     * Extension split off the incoming name, or taken from the URL when the name has none;
     * startDownload re-attaches it when the edited name has no dot.
     */
    private String fileSuffix;
    private long fileSize;
    private EditText fileNameInput;

    private String fileUrl;

    /**
     * Builds a request from fileUrl with a visible progress notification, uses the edited name as
     * both notification title and file name, enqueues it, shows a toast and closes the dialog.
     */
    private void startDownload() {

        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
        //下载时，通知栏显示途中
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        String fileName = fileNameInput.getText().toString();
        // An empty field falls back to the last path segment of the URL.
        if (TextUtils.isEmpty(fileName)) {
            fileName = new File(fileUrl).getName();
        }
        // The suffix is re-attached only when the name holds no dot at all: with suffix pdf, a
        // typed report becomes report.pdf, while a.b stays as typed.
        if (!TextUtils.isEmpty(fileName)
                && fileName.indexOf('.') < 0
                && !TextUtils.isEmpty(fileSuffix)) {
            fileName = fileName + "." + fileSuffix;
        }
        //设置通知栏中显示的标题
        request.setTitle(fileName);

        // From Android Q onward the file goes to the shared public Downloads folder; on older
        // versions it goes to the app's own external files Downloads folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        } else {
            // 设置下载后文件存放的位置
            request.setDestinationInExternalFilesDir(AppContext.getApplication(), Environment.DIRECTORY_DOWNLOADS, fileName);
        }

        manager.enqueue(request);

        ToastUtils.showToast(String.format("开始下载：%s，在通知栏查看进度", fileName));

        finish();
    }

    /**
     * Opens the dialog only after the permission callback reports the storage permission granted;
     * on denial nothing happens.
     */
    public static void launchWithPermission(Context context, String fileUrl, String fileName,
                                            long fileSize, View view) {
        PermissionRequester.requestStorage(view, granted -> {
            if (granted) {
                launch(context, fileUrl, fileName, fileSize);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(AnimRes.view_alpha_in, AnimRes.view_alpha_out);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == IdRes.tv_downLoad_windowCancel) {
            finish();
        } else if (v.getId() == IdRes.tv_downLoad_windowConfirm) {
            startDownload();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_down_load_request);
        StatusBarUtil.setTranslucent(this);

    }


    @Override
    protected void bindViews() {
        super.bindViews();

        // Values come through getExtraString when the base class flags notify extras, otherwise
        // straight from the intent; the file size below is read from the intent in both cases.
        if (hasNotifyExtras) {
            fileUrl = getExtraString("PARAM_FILE_URL");
            fileName = getExtraString("PARAM_FILE_NAME");
        } else {
            fileUrl = getIntent().getStringExtra("PARAM_FILE_URL");
            fileName = getIntent().getStringExtra("PARAM_FILE_NAME");
        }

        if (TextUtils.isEmpty(fileName)) {
            fileName = new File(fileUrl).getName();
        }
        if (!TextUtils.isEmpty(fileName)) {
            int dotIndex = fileName.lastIndexOf('.');
            // A dot at index 0, as in a name like .profile, is not taken as a suffix separator, so
            // the whole name stays and the suffix is then looked up from the URL.
            if (dotIndex > 0) {
                fileSuffix = FileTypeUtils.getExtension(fileName);
                fileName = fileName.substring(0, dotIndex);
            }
        }
        if (TextUtils.isEmpty(fileSuffix)) {
            fileSuffix = FileTypeUtils.getExtension(fileUrl);
        }

        fileSize = getIntent().getLongExtra(EXTRA_FILE_SIZE, 0);
    }

    @Override
    protected void initData() {
        findClickableView(IdRes.tv_downLoad_windowCancel);
        findClickableView(IdRes.tv_downLoad_windowConfirm);

        fileNameInput = findView(IdRes.et_downLoad_windowFileName);
        TextView tvSize = findView(IdRes.tv_downLoad_windowFileSize);
        // A size of 0, which is also the default when the extra is missing, hides the size label.
        if (fileSize <= 0) {
            tvSize.setVisibility(View.GONE);
        } else {
            tvSize.setVisibility(View.VISIBLE);
            tvSize.setText(String.format("文件大小：%s", FileUtils.formatSize(fileSize)));
        }
        fileNameInput.setText(fileName);
    }

    public static void launch(Context context, String url, String fileName, long fileSize) {
        Intent intent = new Intent(context, DownLoadRequestActivity.class);
        intent.putExtra("PARAM_FILE_URL", url);
        intent.putExtra(EXTRA_FILE_SIZE, fileSize);
        intent.putExtra("PARAM_FILE_NAME", fileName);
        context.startActivity(intent);

    }
}
