/*
 * Shows a download screen for one URL and ends with the file either opened or handed back to the
 * caller. bindViews copies the intent extras into fields and initData finds the two text views;
 * onCreate expects both to have run, since it reads those fields and views. onCreate then tries,
 * in order, an existing non-empty file at the given path, then a cached copy of the URL, and only
 * then starts a download into the cache path. Download progress reaches the percent view through a
 * Handler. onDestroy cancels a download that is still running.
 */
package net.fenrezo.android.media.nornetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.File;

import app.api.AppResources;
import app.file.FileUtils;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.ActivityUtil;
import net.fenrezo.android.common.tools.FileOpener;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.StorageErrorHelper;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.ApiClient;
import net.fenrezo.android.core.http.Response;
import net.fenrezo.android.core.http.callback.RequestProgressCallback;

/**
 * Downloads a file, then opens it or returns its path to the caller.
 */
public class DownloadActivity extends XLBaseActivity {

    /**
     * Read with a default of false; when true the window is made full screen before the layout is
     * set.
     */
    public static final String EXTRA_FORCE_FULL_SCREEN = "PARAM_FORCE_FULL_SCREEN";
    /**
     * Result extra that carries the file's path when the activity returns RESULT_OK instead of
     * opening the file.
     */
    public static final String EXTRA_DOWNLOAD_PATH = "PARAM_DOWNLOAD_PATH";
    public static final String EXTRA_DOWNLOAD_SUCCESS_TIPS = "PARAM_DOWNLOAD_SUCCESS_TIPS";
    public static final String EXTRA_RENAME_BY_PATH = "PARAM_RENAME_BY_PATH";

    /**
     * Toast text that start() always passes, so the plain launcher shows a message when the file
     * is returned rather than opened.
     */
    public static final String DEFAULT_SUCCESS_TIPS = "下载完成";

    /**
     * Created on the thread that builds the activity, so showPercent updates the view on that
     * thread's looper whichever thread reports progress.
     */
    private Handler handler = new Handler();
    private TextView percentText;
    private TextView statusText;
    /**
     * Kept so that onDestroy can cancel a download that is still in flight.
     */
    private ApiCall<File> downloadCall;
    /**
     * Passed unchanged to ApiClient.downloadFile, which decides what it changes about the saved
     * file.
     */
    private boolean renameByPath;
    /**
     * Defaults to true when the "open" extra is missing, so the file is opened unless a caller
     * asks for it back.
     */
    private boolean openFile;
    private String url;
    /**
     * Optional local file; when it exists and has content, it is opened at once and nothing is
     * downloaded.
     */
    private String path;
    private String successTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_FORCE_FULL_SCREEN, false)) {
            StatusBarUtil.setFullScreen(this);
        }
        setContentView(AppResources.LayoutIds.ac_download);
        StatusBarUtil.setTranslucent(this);

        // check the path if specified.

        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile() && file.length() > 0) {
                FileOpener.open(this, file);
                finish();
                return;
            }
        }

        // check the cache file if exist.

        File cacheFile = FileUtils.findExistingFile(url);
        // A cached copy is handled just like a finished download, but the result carries the
        // cached file's absolute path.
        if (cacheFile != null) {
            if (openFile) {
                FileOpener.open(this, cacheFile);
            } else {
                ToastUtils.showMessage(successTips);
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DOWNLOAD_PATH, cacheFile.getAbsolutePath());
                setResult(RESULT_OK, intent);
            }
            finish();
            return;
        }

        // start to download the file.

        String savePath = FileUtils.buildCachePath(url);
        startDownload(savePath);
    }

    @Override
    protected void onDestroy() {
        // Skipping a call that is already cancelled avoids cancelling it twice.
        if (downloadCall != null && !downloadCall.isCanceled()) {
            downloadCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void bindViews() {
        // Reads every launch option into fields; launchWithTips and launchForResult put no "path",
        // so path stays null for them.
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        path = intent.getStringExtra("path");
        openFile = intent.getBooleanExtra("open", true);
        successTips = intent.getStringExtra(EXTRA_DOWNLOAD_SUCCESS_TIPS);
        renameByPath = intent.getBooleanExtra(EXTRA_RENAME_BY_PATH, false);
    }

    @Override
    protected void initData() {
        // Both views must exist before startDownload, which writes to them at once.
        percentText = findView(AppResources.IdRes.percent);
        statusText = findView(AppResources.IdRes.text);
    }

    private void startDownload(final String savePath) {
        // The status line and "0%" are set before the request starts, so the screen never shows an
        // old value.
        statusText.setText("下载中...");
        showPercent("0%");
        downloadCall = ApiClient.getInstance().downloadFile(url, savePath, renameByPath, new RequestProgressCallback<File>() {
            @Override
            public void onProgress(long currentBytes, long contentLength, boolean done) {
                // A length of zero means the total size is unknown, so a waiting message is shown
                // instead of a percentage.
                if (contentLength == 0) {
                    showPercent("请稍候");
                } else {
                    // Works in tenths of a percent, so the value stays an integer: 1234 of 5000
                    // bytes gives p = 246, formatted as "24.6%".
                    int p = (int) (currentBytes * 1000L / contentLength);
                    String percent = String.format("%d.%01d%%", (p / 10), (p % 10));
                    showPercent(percent);
                }
            }

            @Override
            public void onResponse(ApiCall<File> call, Response<File> response) {
                // The response may arrive after the user has left; in that case it is ignored.
                if (!ActivityUtil.isAlive(DownloadActivity.this)) {
                    return;
                }
                File file = response.body();
                // A missing or empty file counts as a failure, even when the request itself
                // succeeded.
                if (file == null || !file.exists() || file.length() <= 0) {
                    ToastUtils.show("下载失败");
                    finish();
                } else {
                    if (openFile) {
                        FileOpener.open(DownloadActivity.this, file);
                        finish();
                    } else {
                        ToastUtils.showMessage(successTips);
                        Intent intent = new Intent();
                        // Returns the save path that was requested, not the path of the response
                        // file.
                        intent.putExtra(EXTRA_DOWNLOAD_PATH, savePath);
                        DownloadActivity.this.setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }

            @Override
            public void onError(ApiCall<File> call, Throwable error) {
                // Turns the error into a message; when that message is empty, showOrDefault shows
                // the generic failure text.
                String message = StorageErrorHelper.getErrorMessage(call, error, null);
                ToastUtils.showOrDefault(message, "下载失败");
                finish();
            }
        });
    }

    /**
     * Runs the view update through the handler, so this can be called from the download callback.
     */
    private void showPercent(final String percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                percentText.setText(percent);
            }
        });
    }

    /**
     * Opens or returns the file depending on open; path lets an existing local file skip the
     * download.
     */
    public static void start(Context context, String url, String path, boolean open) {
        Intent intent = new Intent();
        intent.setClass(context, DownloadActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("path", path);
        intent.putExtra("open", open);
        intent.putExtra(EXTRA_DOWNLOAD_SUCCESS_TIPS, DEFAULT_SUCCESS_TIPS);
        context.startActivity(intent);
    }

    /**
     * Sets "open" to true, so the file is opened and the result carries no path.
     */
    public static void launchForResult(Activity activity, String url, boolean renameByPath, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("open", true);
        intent.putExtra(EXTRA_RENAME_BY_PATH, renameByPath);

        startClassForResult(activity, requestCode, intent, DownloadActivity.class);
    }

    /**
     * Sets "open" to false, so the caller gets RESULT_OK with EXTRA_DOWNLOAD_PATH and sees tips as
     * a toast.
     */
    public static void launchWithTips(Activity activity, String url, boolean forceFullScreen, int requestCode, String tips) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra(EXTRA_FORCE_FULL_SCREEN, forceFullScreen);
        intent.putExtra(EXTRA_DOWNLOAD_SUCCESS_TIPS, tips);
        intent.putExtra("open", false);

        startClassForResult(activity, requestCode, intent, DownloadActivity.class);
    }
}
