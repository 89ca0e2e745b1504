/*
 * Runs a capture-only camera screen and returns RESULT_OK with either the path of the stored
 * picture or an error flag. bindViews picks the output path from the intent or a new timestamped
 * temp file and sizes the gallery thumbnail. initData wires the camera view's buttons, error
 * listener and picture callback, then loads that thumbnail in the background. A taken picture is
 * written to savePath, while an image picked from the gallery replaces savePath with that image's
 * own path. The left button finishes without a result, and onDestroy releases the camera and
 * destroys the controller singleton.
 */
package net.fenrezo.android.media.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.io.File;
import java.util.List;

import app.media.lib.res.R;
import app.nornetra.bucket.BucketLoader;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.common.router.RouterUtils;
import net.fenrezo.android.common.tools.BitmapUtils;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.core.concurrent.XLTask;
import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;
import net.fenrezo.android.media.camera.core.CameraController;
import net.fenrezo.android.media.camera.core.JCameraView;
import net.fenrezo.android.media.camera.core.listener.ClickListener;
import net.fenrezo.android.media.camera.core.listener.ErrorListener;
import net.fenrezo.android.media.camera.core.listener.JCameraListener;
import net.fenrezo.android.media.nornetra.model.ResourceBucket;
import net.fenrezo.android.media.widget.ShapeImageView;

public class XLTakePictureActivity extends XLBaseActivity implements ErrorListener {
    private static final int REQUEST_CODE_CAPTURE = 3301;
    private static final int REQUEST_CODE_PICK_IMAGE = 3302;

    /**
     * Under this key the launching intent carries the target path in, and the result carries the
     * final path out.
     */
    public static final String EXTRA_SAVE_PATH = "PARAM_SAVE_PATH";
    /**
     * Set to true on camera failures so the caller can tell them apart from a saved picture, since
     * both come back as RESULT_OK.
     */
    public static final String EXTRA_IS_ERROR = "PARAM_IS_ERROR";

    JCameraView cameraView;

    String savePath;

    /**
     * Edge length of the gallery thumbnail in pixels; it sizes both the right button view and the
     * decoded bitmap.
     */
    private int imageSize;

    private static String createTempPath(){
        // The file name is the current time in milliseconds plus .jpg, placed in the Temp cache
        // directory, e.g. 1234567890123.jpg.
        return FileCacheUtils.getFilePath(FileType.Temp, System.currentTimeMillis() + ".jpg");
    }

    /**
     * Both onError and onCameraError end here, and the result carries no path.
     */
    void returnCameraError(){
        Intent intent = new Intent();
        intent.putExtra(EXTRA_IS_ERROR, true);
        setResult(RESULT_OK, intent);
        finish();
    }

    void returnSavePath(){
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SAVE_PATH, savePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onError() {
        returnCameraError();
    }

    @Override
    public void onCameraError() {
        returnCameraError();
    }

    @Override
    public void finish() {
        // Every exit, including the left button, goes through here, so the transition always runs
        // after super.finish().
        super.finish();
        applyTransition();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unknown codes and non-OK results leave the screen open so the user can still take or
        // pick a picture.
        switch (requestCode){
            case REQUEST_CODE_CAPTURE:
                if(resultCode == RESULT_OK){ //保存
                    returnSavePath();
                }
                break;
            case REQUEST_CODE_PICK_IMAGE:
                if(resultCode == RESULT_OK){
                    // The picked file's path replaces savePath, so the caller gets the gallery
                    // image itself and nothing is written to the temp path.
                    savePath = data.getStringExtra("PARAM_IMAGE_PATH");
                    returnSavePath();
                }
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xl_take_picture_activity);
    }

    @Override
    protected void onDestroy() {
        CameraController.getInstance().releaseCamera();
        CameraController.destroyInstance();
        super.onDestroy();
    }

    @Override
    protected void bindViews() {
        savePath = getIntent().getStringExtra(EXTRA_SAVE_PATH);
        // initData and loadRightImage read imageSize, so it must be set before initData runs, or
        // the thumbnail would be sized to 0.
        imageSize = ScreenAdapter.dpToPx(50f);
        // A missing or empty extra falls back to a fresh temp file, so the picture callback has a
        // file to write to even when the caller passes no path.
        if(TextUtils.isEmpty(savePath)){
            savePath = createTempPath();
        }
    }

    @Override
    protected void initData() {
        cameraView = findView(R.id.fl_takePicture_view);
        cameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

        cameraView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                // Opens the single-image picker through the router; its result comes back in
                // onActivityResult under REQUEST_CODE_PICK_IMAGE.
                RouterUtils.request("resource/pickSingleImage").setRequestCode(REQUEST_CODE_PICK_IMAGE).start(XLTakePictureActivity.this);
            }
        });
        cameraView.setErrorLisenter(this);
        // Only the capture button is enabled, which is why onVideoRecorded has no body.
        cameraView.setFeatures(JCameraView.BUTTON_STATE_ONLY_CAPTURE);

        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void onVideoRecorded(String url, Bitmap firstFrame) {

            }

            @Override
            public void onPictureTaken(Bitmap bitmap) {
                //获取图片bitmap
                BitmapUtils.saveBitmap(savePath, bitmap);
                // The returned path is the one just written: either the caller's path or the temp
                // path chosen in bindViews.
                returnSavePath();
            }
        });

        // The right button shows the gallery thumbnail as an imageSize by imageSize square.
        ShapeImageView rightImageView = cameraView.getRightImageView();
        ViewGroup.LayoutParams layoutParams = rightImageView.getLayoutParams();
        layoutParams.height = imageSize;
        layoutParams.width = imageSize;
        rightImageView.setLayoutParams(layoutParams);

        loadRightImage(rightImageView);
    }

    public static void start(final XLBaseActivity activity, final int requestCode){
        startWithPath(activity, createTempPath(),requestCode);
    }

    public static void startWithPath(final XLBaseActivity activity, final String path, final int requestCode) {
        PermissionRequester.requestCamera(activity.getRootView(), new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    Intent intent = new Intent(activity, XLTakePictureActivity.class);
                    intent.putExtra(EXTRA_SAVE_PATH, path);
                    activity.startActivityForResult(intent, requestCode);
                }

            }
        });
    }

    void loadRightImage(final ShapeImageView imageView) {
        new XLTask<Bitmap>(){
            @Override
            protected void onSuccess(Bitmap result) {
                // A null result means no usable gallery image was found, and the button keeps its
                // default look.
                if (result == null) {
                    return;
                }
                imageView.setBorderWidth(ScreenAdapter.dpToPx(1f));
                imageView.setBorderColor(Color.WHITE);
                imageView.setRoundPx(ScreenAdapter.dpToPx(3f));
                // Border and corner radius are set and the mask rebuilt before the bitmap is
                // assigned, so the image is drawn with the updated shape.
                imageView.requestMaskRebuild();
                imageView.setImageBitmap(result);
            }

            @Override
            protected Bitmap doInBackground() {
                // thumbnail of the most recent image in the first bucket
                List<ResourceBucket> buckets = BucketLoader.getBuckets(XLTakePictureActivity.this, 1);
                // Having no buckets, or an empty first bucket, gives no thumbnail.
                if (CollectionUtil2.isEmpty(buckets) || CollectionUtil2.isEmpty(buckets.get(0).getResList())) {
                    return null;
                }
                M_Resource first = buckets.get(0).getResList().get(0);
                if (first == null || TextUtils.isEmpty(first.getPath())) {
                    return null;
                }
                File picPath = new File(first.getPath());
                if (!picPath.exists()) {
                    return null;
                }
                // The file is decoded to about imageSize per side with its rotation applied, then
                // cropped to an imageSize square, e.g. 150 by 150 px where 50dp is 150 px.
                Bitmap compressBitmap = BitmapUtils.decodeFileRotated(picPath.getPath(), imageSize, imageSize);
                return BitmapUtils.cropToSquare(compressBitmap, imageSize, true);
            }
        }.executeDefault();
    }
}
