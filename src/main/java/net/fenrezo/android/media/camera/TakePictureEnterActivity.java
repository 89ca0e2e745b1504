/*
 * Runs a two-step picture capture: it first opens the custom camera screen and, if that screen
 * reports a camera error, falls back to FileOpener's capture. start launches this activity only
 * once camera permission is granted. onActivityResult hands the caller a file path under
 * EXTRA_FILE_PATH, with the caller's param echoed back unchanged under EXTRA_PARAM.
 */
package net.fenrezo.android.media.camera;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.common.tools.FileOpener;
import net.fenrezo.android.common.tools.StatusBarUtil;

public class TakePictureEnterActivity extends XLBaseActivity {

    public static final String EXTRA_PARAM = "PARAM_EXTRA";
    private static final int REQUEST_CODE_CAMERA = 3300;

    private static final int REQUEST_CODE_TAKE_PICTURE = 3301;

    public static final String EXTRA_FILE_PATH = "PARAM_FILE_PATH";
    private static final String STATE_PENDING_FILE_PATH = "STATE_PENDING_FILE_PATH";
    /**
     * Path the fallback capture writes to; it is set when that capture is launched and read when
     * its result arrives, and saved across recreation.
     */
    private String pendingFilePath;

    private String extra;

    @Override
    protected void bindViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucent(this);
        extra = getIntent().getStringExtra(EXTRA_PARAM);
        // Only a fresh start launches the camera screen, because after recreation that request is
        // already in flight and a second launch would open another camera.
        if (savedInstanceState == null) {
            XLTakePictureActivity.start(this, REQUEST_CODE_CAMERA);
        } else {
            pendingFilePath = savedInstanceState.getString(STATE_PENDING_FILE_PATH);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PENDING_FILE_PATH, pendingFilePath);
    }

    /**
     * On denial the callback does nothing, so no activity starts and the caller receives no
     * result.
     */
    public static void start(final XLBaseActivity activity, final int requestCode, final String param) {
        PermissionRequester.requestCamera(activity.getRootView(), new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    Intent intent = new Intent(activity, TakePictureEnterActivity.class);
                    intent.putExtra(EXTRA_PARAM, param);
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    private void finishWithPath(String path) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_FILE_PATH, path);
        intent.putExtra(EXTRA_PARAM, extra);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel from either request ends here without setResult, so the caller sees
        // RESULT_CANCELED.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (data == null) {
                finish();
                return;
            }
            // The camera screen reports failure as RESULT_OK plus this flag, so the flag must be
            // checked before the saved path is read.
            if (data.getBooleanExtra(XLTakePictureActivity.EXTRA_IS_ERROR, false)) {
                // fall back to another way of taking the picture
                pendingFilePath = FileOpener.openCamera(this, getRootView(), REQUEST_CODE_TAKE_PICTURE);
                return;
            }
            finishWithPath(data.getStringExtra(XLTakePictureActivity.EXTRA_SAVE_PATH));
        } else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
            finishWithPath(pendingFilePath);
        }
    }


}
