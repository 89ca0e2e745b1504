/*
 * Scans QR codes with the camera and returns a scanned url to the calling fragment. start asks for
 * camera permission and opens this screen for a result. initData binds the ZBarView and makes this
 * activity its delegate, and the camera runs between onStart and onStop. A valid url makes the
 * phone vibrate, is stored under EXTRA_RESULT and ends the screen with RESULT_OK. Other results
 * restart scanning, and a camera error shows a dialog that closes the page.
 */
package net.fenrezo.android.extension.barscanner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import app.lib.android.extension.R;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.UrlUtils;

/**
 * 二维码扫描页面
 */
public final class BarScanActivity extends XLBaseActivity implements QRCodeView.Delegate {
    private static final String TAG = BarScanActivity.class.getSimpleName();

    /**
     * Intent extra key under which the scanned url is returned.
     */
    public static final String EXTRA_RESULT = "result";

    private ZBarView zbarView;

    /**
     * 提示相机打开失败，确认后关闭页面
     */
    private void showCameraErrorDialog() {
        // Any button, cancel included, closes the page, since isCancel is ignored.
        AlertPopup alertPopup = new AlertPopup.AlertPopupBuilder(this, zbarView)
                .setTitle("打开相机出错")
                .setMessage("请检查相机权限是否打开并重试")
                .setButtonListener(new AlertPopup.ButtonClickListener() {
                    @Override
                    public void onButtonClick(View view, boolean isCancel) {
                        finish();
                    }
                }).build();

        alertPopup.show();
    }

    private void vibrate2() {
        Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        // A 200 ms vibration as feedback on a successful scan.
        vibrator.vibrate(200);
    }

    public static void start(final Fragment fragment, final int requestCode) {
        // Does nothing when the fragment is null or not attached to an activity; the host activity
        // must be an XLBaseActivity because of the cast.
        if (fragment == null)
            return;

        final XLBaseActivity activity = (XLBaseActivity) fragment.getActivity();
        if (activity == null)
            return;

        // The scan screen opens only once camera permission is granted, and a refusal is silently
        // dropped. The result goes to the fragment's onActivityResult with requestCode.
        PermissionRequester.requestCamera(activity.getRootView(), new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(boolean allowed) {
                if (allowed) {
                    Intent intent = new Intent(activity, BarScanActivity.class);
                    fragment.startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    @Override
    protected void bindViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while scanning.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setStatusBarOrangeDark();
        setContentView(R.layout.activity_bar_scan);
    }

    @Override
    protected void onDestroy() {
        // The scanner view is released before the base class tears the activity down.
        zbarView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // Appends or removes the low-light hint on the scan box text, checking first so repeated
        // callbacks do not add it twice.
        String tipText = zbarView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                zbarView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // Keeps only the text before the hint, which drops the hint and anything after it.
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                zbarView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Results that are not urls are ignored, and scanning resumes for another code.
        if (!UrlUtils.isValidUrl(result)) {
            zbarView.startSpot();
        } else {
            vibrate2();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_RESULT, result);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
        showCameraErrorDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera runs only while the page is visible; onStop stops it.
        zbarView.startCamera();
        zbarView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        zbarView.stopCamera();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The title bar's left image works as a back button.
        if (v.getId() == R.id.title_left_image) {
            finish();
        }
    }

    @Override
    protected void initData() {
        // onStart, onStop and onDestroy all use zbarView, so it must be bound here first.
        zbarView = findViewById(R.id.zbarview);
        zbarView.setDelegate(this);
    }
}
