/*
 * Screen that lets the user crop one image file and returns the saved crop to its caller. Static
 * starters put the path and optional ratio, output size, margin and confirmation message into an
 * intent. bindViews reads them back into fields, initData finds the layout and buttons, and
 * onCreate decodes the image and configures the layout. Tapping OK, after an optional confirmation
 * popup, clips the bitmap and writes it as a JPEG in a background task, then finishes with
 * RESULT_OK and the file path under EXTRA_CROP_IMAGE; Cancel finishes with RESULT_CANCELED.
 */
package net.fenrezo.android.media.image.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.BitmapUtils;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.concurrent.XLTask;
import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;
import net.fenrezo.android.media.R;

public class CropImageActivity extends XLBaseActivity implements View.OnClickListener {
    /**
     * Result extra key; callers read the cropped file path from the returned intent with it.
     */
    public static final String EXTRA_CROP_IMAGE = "PARAM_CROP_IMAGE";
    private static final String EXTRA_CLIP_HORIZONTAL_MARGIN = "PARAM_CLIP_HORIZONTAL_MARGIN";
    private static final String EXTRA_RATIO = "PARAM_RATIO";
    private static final String EXTRA_IMG_SIZE = "PARAM_IMG_SIZE";
    private static final String EXTRA_CONFIRM_MESSAGE = "PARAM_CONFIRM_MESSAGE";

    private static final int DEFAULT_HORIZONTAL_MARGIN = 0;
    /**
     * Output size passed to saveBitmapToSize when the caller gives none.
     */
    private static final int DEFAULT_IMAGE_SIZE = 500;

    private ClipImageLayout clipImageLayout = null;
    private String imagePath;
    /**
     * Path of the last saved crop; stays null until a save completes.
     */
    private String croppedPath;
    private int clipHorizontalMargin = DEFAULT_HORIZONTAL_MARGIN;
    /**
     * bindViews defaults it to 1 when the extra is missing.
     */
    private float ratio;
    private int imageSize = DEFAULT_IMAGE_SIZE;
    private String confirmMessage;

    private void cropAndSave() {
        final Bitmap bitmap = clipImageLayout.getClippedBitmap();
        // An empty or zero-byte clip ends here with a toast and no background work; the activity
        // stays open so the user can retry.
        if (bitmap == null || bitmap.getByteCount() == 0) {
            ToastUtils.show("剪裁失败，请重试");
            return;
        }
        // The bitmap is captured as a final local so the background task can write it.
        new XLTask<String>() {

            @Override
            protected void onSuccess(String data) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_CROP_IMAGE, croppedPath);
                // The path is read from the field rather than the data argument; both hold the
                // same value once doInBackground returns.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            protected String doInBackground() {
                // croppedPath is set once a save completes; later runs reuse it and skip writing. The
                // file name is the current time in milliseconds, placed in the temp cache.
                if (TextUtils.isEmpty(croppedPath)) {
                    String path = FileCacheUtils.getFilePath(FileType.Temp, System.currentTimeMillis() + ".jpg");
                    BitmapUtils.saveBitmapToSize(path, imageSize, bitmap);
                    croppedPath = path;
                }
                return croppedPath;
            }

            @Override
            protected void onError(Throwable e) {
                // If saveBitmapToSize throws, croppedPath is not assigned, so the next OK attempts
                // a fresh write.
                ToastUtils.show("剪裁失败，请重试");
            }
        }.executeWithLifecycle(this);
    }

    /**
     * 按屏幕尺寸解码图片
     */
    private Bitmap decodeBitmap(String imagePath) {
        return BitmapUtils.decodeFileRotated(imagePath, ScreenAdapter.getDisplayWidth(), ScreenAdapter.getDisplayHeight());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cropImage_ok) {
            // An empty or absent confirmation message skips the popup.
            if (TextUtils.isEmpty(confirmMessage)) {
                cropAndSave();
            } else {
                showConfirmDialog(view);
            }
        } else if (id == R.id.tv_cropImage_cancel) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_crop_image_layout);
        // Uses imagePath and clipImageLayout, which in this class only bindViews and initData
        // assign, so those must already have run; margin and ratio are applied before the bitmap
        // is set.
        Bitmap bitmap = decodeBitmap(imagePath);
        if (bitmap != null) {
            clipImageLayout.setClipHorizontalMargin(clipHorizontalMargin);
            clipImageLayout.setRatio(ratio);
            clipImageLayout.setImageBitmap(bitmap);
        } else {
            // Finishing without setResult reports RESULT_CANCELED to the caller.
            showToastLegacy("图片加载失败");
            finish();
        }
    }

    @Override
    protected void bindViews() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Every starter stores the source path under the literal key "paths".
        imagePath = intent.getStringExtra("paths");
        ratio = intent.getFloatExtra(EXTRA_RATIO, 1f);
        imageSize = intent.getIntExtra(EXTRA_IMG_SIZE, DEFAULT_IMAGE_SIZE);
        clipHorizontalMargin = intent.getIntExtra(EXTRA_CLIP_HORIZONTAL_MARGIN, DEFAULT_HORIZONTAL_MARGIN);
        confirmMessage = intent.getStringExtra(EXTRA_CONFIRM_MESSAGE);
    }

    @Override
    protected void initData() {
        clipImageLayout = findView(R.id.clipImageLayout);
        findClickableView(R.id.tv_cropImage_ok);
        findClickableView(R.id.tv_cropImage_cancel);
    }


    /**
     * Starts with defaults: ratio 1, output size 500, no margin and no confirmation.
     */
    public static void startFromActivity(Activity activity, String path, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("paths", path);
        startClassForResult(activity, requestCode, intent, CropImageActivity.class);
    }

    public static void startFromActivityWithMessage(Activity activity, String path, int requestCode, String confirmMessage) {
        Intent intent = new Intent();
        intent.putExtra("paths", path);
        intent.putExtra(EXTRA_CONFIRM_MESSAGE, confirmMessage);
        startClassForResult(activity, requestCode, intent, CropImageActivity.class);
    }

    /**
     * Fragment starters set no ratio, size or margin, so those fall back to their defaults.
     */
    public static void startFromFragmentWithMessage(Fragment fragment, String path, int requestCode, String confirmMessage) {
        Intent intent = new Intent();
        intent.putExtra("paths", path);
        intent.putExtra(EXTRA_CONFIRM_MESSAGE, confirmMessage);
        startFragmentForResult(fragment, requestCode, intent, CropImageActivity.class);
    }

    public static void startFromFragment(Fragment fragment, String path, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("paths", path);
        startFragmentForResult(fragment, requestCode, intent, CropImageActivity.class);

    }

    public static void startFromActivityWithRatio(Activity activity, String path, float ratio, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("paths", path);
        intent.putExtra(EXTRA_RATIO, ratio);
        startClassForResult(activity, requestCode, intent, CropImageActivity.class);
    }

    public static void startFromActivityWithRatioAndSize(Activity activity, String path, float ratio, int imageSize, int requestCode) {
        // Margin 0 equals DEFAULT_HORIZONTAL_MARGIN, so this matches leaving the margin unset.
        startFromActivityWithRatioSizeAndMargin(activity, path, ratio, imageSize, 0, requestCode);
    }

    public static void startFromActivityWithRatioSizeAndMargin(Activity activity, String path, float ratio, int imageSize, int horizontalMargin, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("paths", path);
        intent.putExtra(EXTRA_RATIO, ratio);
        intent.putExtra(EXTRA_IMG_SIZE, imageSize);
        intent.putExtra(EXTRA_CLIP_HORIZONTAL_MARGIN, horizontalMargin);
        startClassForResult(activity, requestCode, intent, CropImageActivity.class);
    }

    private void showConfirmDialog(View view) {
        new AlertPopup.AlertPopupBuilder(this, view)
                .setMessage(confirmMessage)
                .setPositiveText("确定")
                .setNegativeText("取消")
                .setButtonListener((v, isPositive) -> {
                    // Only the positive choice crops; the negative one does nothing here, leaving
                    // the screen open.
                    if (isPositive) {
                        cropAndSave();
                    }
                })
                .build()
                .show();
    }
}
