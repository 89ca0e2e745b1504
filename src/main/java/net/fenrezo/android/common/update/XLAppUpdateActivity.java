/*
 * Shows a new version's notes and lets the user download and install it, either on this screen or
 * by handing the download to MuteUpdater in the background. Launch data arrives as intent extras
 * written by start and read in bindViews. initData then finds the views and runs a background
 * check for an already valid APK, which turns the main button into an install button. During a
 * download, DownloadCallback and VerifyTask drive the screen through the package-private fields
 * downloading and fileMd5 and the progress views. A forced update hides the close button and
 * ignores back, and finishing it closes every activity in ActivityStack.
 */
package net.fenrezo.android.common.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.api.AppResources;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.mutedownload.MuteUpdater;
import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.core.concurrent.XLTask;
import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;
import net.fenrezo.android.core.http.ApiClient;

public class XLAppUpdateActivity extends XLBaseActivity {
    private static final String EXTRA_TITLE = "PARAM_TITLE";
    private static final String EXTRA_CONTENT = "PARAM_CONTENT";
    private static final String EXTRA_URL = "PARAM_URL";
    private static final String EXTRA_VERSION_NAME = "PARAM_VERSION_NAME";
    private static final String EXTRA_FORCE_UPDATE = "PARAM_FORCE_UPDATE";
    private static final String EXTRA_FILE_MD5 = "PARAM_FILE_MD5";
    private String title;
    private String content;
    private String url;
    String fileMd5;

    private String versionName;
    private boolean forceUpdate;

    /**
     * True while a download on this screen is running; while set, closing asks for confirmation
     * and the cancel button opens that prompt instead of restarting the download.
     */
    boolean downloading;

    private View introLayout;
    private View progressLayout;
    private TextView titleView;
    private TextView contentView;
    private TextView doUpdateView;
    View closeView;
    TextView cancelView;

    ProgressBar progressBar;
    TextView progressView;
    TextView fileSizeView;

    /**
     * Set by the startup check when a valid APK for versionName is already stored. It lets the
     * main button install directly and stops handleClose from starting a background download.
     */
    private boolean downloaded;

    // Closes the screen; while a download runs, asks for confirmation first.
    private void confirmClose() {
        if (downloading) {
            new AlertPopup.AlertPopupBuilder(this, doUpdateView)
                    .setTitle("提示")
                    .setMessage("确认取消更新吗？")
                    .setButtonListener(new AlertPopup.ButtonClickListener() {
                        @Override
                        public void onButtonClick(View v, boolean action) {
                            // A false action is the negative, cancel-update button; the positive
                            // button does nothing here, so the download keeps running.
                            if (!action) {
                                // Clearing checkFinished when a forced update is refused makes
                                // UpdateChecker.isCheckFinished report false again.
                                if (forceUpdate) {
                                    UpdateChecker.setCheckFinished(false);
                                }
                                finishUpdate();
                            }
                        }
                    })
                    .setPositiveText("继续更新")
                    .setNegativeText("取消更新")
                    .build()
                    .show();
        } else {
            if (forceUpdate) {
                UpdateChecker.setCheckFinished(false);
            }
            finishUpdate();
        }
    }

    private void startDownload() {
        downloading = true;
        closeView.setVisibility(View.GONE);
        introLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        cancelView.setText("取消下载");
        fileSizeView.setText("");
        progressView.setText("0%");
        downloadApk();
    }

    private void downloadApk() {
        // The current-millis prefix gives each attempt a new file name, such as 123_2.1.0.apk for
        // versionName 2.1.0.
        String apkName = String.format("%s_%s.apk", System.currentTimeMillis() + "", versionName);
        String destPath = FileCacheUtils.getFilePath(FileType.Temp, apkName);
        ApiClient.getInstance().downloadFile(this, url, destPath, true, new DownloadCallback(this));
    }

    public static void start(Activity context, String title, String content, String url,
                             String fileMd5,
                             String versionName, boolean forceUpdate) {
        Intent intent = new Intent(context, XLAppUpdateActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FILE_MD5, fileMd5);
        intent.putExtra(EXTRA_VERSION_NAME, versionName);
        intent.putExtra(EXTRA_FORCE_UPDATE, forceUpdate);
        context.startActivity(intent);
        context.overridePendingTransition(AppResources.AnimRes.view_alpha_in, AppResources.AnimRes.view_alpha_out);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing during a forced update, so it cannot leave the screen.
        if (forceUpdate) {
            return;
        }
        handleClose();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.tv_do_update) {
            // Install is tried only when the startup check found a valid APK; if MuteUpdater's
            // install returns false, the button falls back to downloading.
            if (downloaded && MuteUpdater.getInstance().install(this, getPackageName(), versionName)) {
                finishUpdate();
            } else {
                startDownload();
            }
        } else if (id == AppResources.IdRes.iv_close_update) {
            handleClose();
        } else if (id == AppResources.IdRes.tv_cancel_update) {
            // When no download is running, this button starts one, which is how the retry label
            // set after a failure takes effect.
            if (downloading) {
                confirmClose();
            } else {
                startDownload();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.activity_xl_app_update);
        StatusBarUtil.setTranslucent(this);
    }

    @Override
    protected void bindViews() {
        Intent intent = getIntent();
        // Without an intent every field keeps its default, so forceUpdate is false and the texts
        // are null.
        if (intent == null) {
            return;
        }
        title = intent.getStringExtra(EXTRA_TITLE);
        content = intent.getStringExtra(EXTRA_CONTENT);
        url = intent.getStringExtra(EXTRA_URL);
        fileMd5 = intent.getStringExtra(EXTRA_FILE_MD5);
        versionName = intent.getStringExtra(EXTRA_VERSION_NAME);
        forceUpdate = intent.getBooleanExtra(EXTRA_FORCE_UPDATE, false);
    }

    @Override
    protected void initData() {
        introLayout = findView(AppResources.IdRes.ll_intro_update);
        titleView = findView(AppResources.IdRes.tv_title_update);
        contentView = findView(AppResources.IdRes.tv_content_update);

        doUpdateView = findClickableView(AppResources.IdRes.tv_do_update);
        closeView = findClickableView(AppResources.IdRes.iv_close_update);

        progressLayout = findView(AppResources.IdRes.ll_progress_update);
        progressView = findView(AppResources.IdRes.tv_progress_update);
        progressBar = findView(AppResources.IdRes.pb_update);
        fileSizeView = findClickableView(AppResources.IdRes.tv_file_size_update);
        cancelView = findClickableView(AppResources.IdRes.tv_cancel_update);

        contentView.setMovementMethod(new ScrollingMovementMethod());
        ViewUtils.setTransparentCircleBackground(new View[]{closeView, cancelView});

        // The close button stays hidden for forced updates until DownloadCallback.onError shows it
        // again after a failure.
        if (forceUpdate) {
            closeView.setVisibility(View.GONE);
        }

        // The stored-APK check runs off the main thread, and its result switches the screen to
        // install mode.
        new XLTask<Boolean>() {
            @Override
            protected Boolean doInBackground() {
                return MuteUpdater.isApkValid(getPackageName(), versionName, fileMd5);
            }

            @Override
            protected void onSuccess(Boolean result) {
                downloaded = result;
                if (downloaded) {
                    findView(AppResources.IdRes.tv_update_downloaded).setVisibility(View.VISIBLE);
                    doUpdateView.setText("安装");
                }
            }
        }.executeWithLifecycle(this);
    }

    @Override
    public void onViewsReady() {
        titleView.setText(title);
        contentView.setText(content);
    }

    private void handleClose() {
        // Closing a non-forced update that has no valid APK yet starts a background download
        // through MuteUpdater, even if confirmClose then asks to confirm and the user keeps the
        // current download.
        if (!forceUpdate && !downloaded) {
            MuteUpdater.getInstance().download(url, fileMd5, getPackageName(), versionName);
        }
        confirmClose();
    }

    final void finishUpdate() {
        // Finishing a forced update closes every activity in ActivityStack, not just this screen.
        if (forceUpdate) {
            ActivityStack.finishAll();
        }
        finish();
        overridePendingTransition(AppResources.AnimRes.view_alpha_in, AppResources.AnimRes.view_alpha_out);
    }
}
