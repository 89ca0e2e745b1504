/*
 * Runs the image editor for one homework answer image: it loads the image from the passed user
 * resource onto the canvas, lets the user doodle, add text and rotate, and returns the result to
 * the caller. bindViews reads the position, the homework resource and the user resource from the
 * intent and picks a temp JPEG path; onViewsReady then loads imageUrl and enters doodle mode. On
 * done, saveAndExit writes the canvas bitmap to that path and uploadEditedImage hands it to the
 * upload screen. onActivityResult passes the uploaded key to saveEditedImage, which reports it to
 * the server and then finishes with the uploaded resource and position as the result. Text drag
 * events from the event bus swap the bottom panels and schedule the handle auto hide.
 */
package net.fenrezo.android.media.image.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import video.compress.ThumbCache;

import java.io.File;
import java.util.Date;
import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.BitmapUtils;
import net.fenrezo.android.common.tools.FileChecker;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.upload.activity.SimpleUploadActivity;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.android.media.image.edit.core.EditMode;
import net.fenrezo.android.media.image.edit.core.TextItem;
import net.fenrezo.android.media.image.edit.event.ImageTextOpEvent;
import net.fenrezo.android.media.image.edit.model.M_HomeWorkImageResource;

import app.nornetra.ResourceService;
import app.image.ImageCallback;
import app.image.ImageLoader;

import org.greenrobot.eventbus.Subscribe;

public class IMGEditActivity extends IMGEditBaseActivity {

    /**
     * EXTRA_IMAGE_RESOURCE_KEY and PARAM_POSITION_KEY are the keys both for the incoming extras
     * and for the result intent, which IMGEditPreviewActivity reads back by the same constants.
     */
    public static final String PARAM_DATA_KEY = "PARAM_DATA";
    public static final String EXTRA_IMAGE_RESOURCE_KEY = "EXTRA_IMAGE_RESOURCE";
    public static final String PARAM_POSITION_KEY = "PARAM_POSITION";

    /**
     * Matched in onActivityResult to tell the upload screen's result apart.
     */
    private static final int REQUEST_UPLOAD = 1001;

    /**
     * Delay in milliseconds between a text release that hides the trash and the hiding of the
     * canvas handles.
     */
    private static final int AUTO_HIDE_DELAY_MS = 3000;
    /**
     * Built once in bindViews and reused by every save, so pressing done again overwrites the same
     * file before uploading it.
     */
    private String tempPath;
    private String imageUrl;
    private Bitmap editedBitmap;
    /**
     * Set from the upload screen's first attachment and returned to the caller on a successful
     * save.
     */
    private M_Resource uploadedResource = null;
    private int position;
    private String workId;
    private String answerId;
    /**
     * Key of the image before editing; sent to the server together with the new key.
     */
    private String fileKey;

    /**
     * The caller gets the uploaded resource and the same position back in onActivityResult under
     * requestCode, only after a successful save.
     */
    public static void start(Activity activity, int position, M_HomeWorkImageResource resource, M_Resource userResource, int requestCode) {
        Intent intent = new Intent(activity, IMGEditActivity.class);
        intent.putExtra(PARAM_POSITION_KEY, position);
        intent.putExtra(PARAM_DATA_KEY, resource);
        intent.putExtra(EXTRA_IMAGE_RESOURCE_KEY, userResource);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Every text op event removes it first, so only the timer from the most recent release can
     * fire.
     */
    Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            canvas.hideHandles();
        }
    };


    /**
     * Wraps the temp file in a resource and drops the thumbnail cached for that path, since the
     * file there was just rewritten.
     */
    private void uploadEditedImage() {
        M_Resource resource = new M_Resource();
        resource.setPath(tempPath);
        ThumbCache.deleteThumb(tempPath);
        SimpleUploadActivity.builderFromActivity(this).setFirstResource(resource).setRequestCode(REQUEST_UPLOAD).start();
    }

    /**
     * uploadedFileKey is the key of the uploaded file, not a local path. The result is set and the
     * activity finished only on success. On error the editor stays open, so pressing done again
     * retries the whole save.
     */
    private void saveEditedImage(String uploadedFileKey) {
        showDefaultLoading();
        // Sends the work id, the answer id, the key of the image before editing and the uploaded
        // key.
        ResourceService.api.correctAnswerPic(workId, answerId, fileKey, uploadedFileKey).enqueueWithLifecycle(this, new DataCallback<RE_Result>() {
            @Override
            public void onSuccess(RE_Result result) {
                dismissLoading();
                ToastUtils.showToast("已保存更改");
                Intent intent = new Intent();
                // The caller uses this resource's file key and path to replace the image at the
                // returned position.
                intent.putExtra(EXTRA_IMAGE_RESOURCE_KEY, uploadedResource);
                intent.putExtra(PARAM_POSITION_KEY, position);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(String message, String errorCode) {
                dismissLoading();
                ToastUtils.showError(message, errorCode);
            }
        });
    }


    @Override
    public void cancelEdit() {
        finish();
    }

    @Override
    public void saveAndExit() {
        // Ends in NONE whatever the current mode: from DOODLE toggleMode picks NONE, and from NONE
        // the modes match, so it also picks NONE.
        setMode(EditMode.NONE);
        // With an empty path, or with no bitmap on the canvas yet, pressing done does nothing and
        // the editor stays open.
        if (!TextUtils.isEmpty(tempPath)) {
            Bitmap bitmap = canvas.getBitmap();
            if (bitmap != null) {
                BitmapUtils.saveBitmap(tempPath, bitmap);
                //上传
                uploadEditedImage();
            }
        }
    }

    @Override
    public void undo() {
        // Undo acts only while doodling; in any other mode the button does nothing.
        if (canvas.getMode() == EditMode.DOODLE) {
            canvas.undo();
        }
    }

    @Override
    public void setPenColor(int color) {
        canvas.setPenColor(color);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled upload or any other request code leaves the editor open and unchanged.
        if (requestCode == REQUEST_UPLOAD && resultCode == RESULT_OK) {
            List<M_Resource> resources = SimpleUploadActivity.getFirstAttachList(data);
            // Only the first attachment is used; an empty list means no save call is made.
            if (!FileChecker.isEmpty(resources)) {
                uploadedResource = resources.get(0);
                String fileKey = uploadedResource.getFileKey();

                saveEditedImage(fileKey);

            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the canvas image and drops the references so the bitmaps are not held after the
        // activity goes away.
        canvas.setImageBitmapAndClear(null);
        canvas = null;
        editedBitmap = null;
    }

    @Subscribe
    public void onImageTextOpeEvent(ImageTextOpEvent opEvent) {
        // Any new op event cancels a pending auto hide, including one scheduled by an earlier
        // release.
        XLExecutor.removeCallbacks(autoHideRunnable);


        // OP_DRAG swaps the op panel for the text trash area. OP_RELEASE swaps back, and when
        // visible is false it schedules the handle auto hide.
        if (opEvent.opType == ImageTextOpEvent.OP_DRAG) {
            opPanel.setVisibility(View.GONE);
            textTrashLayout.setVisibility(View.VISIBLE);
            // True shows deleteTrashLayout and hides dragHintView; false does the reverse.
            togglePanels(opEvent.visible);
        } else if (opEvent.opType == ImageTextOpEvent.OP_RELEASE) {
            togglePanels(opEvent.visible);

            opPanel.setVisibility(View.VISIBLE);
            textTrashLayout.setVisibility(View.GONE);

            if (!opEvent.visible) {
                // Handles hide after AUTO_HIDE_DELAY_MS unless another op event cancels the
                // runnable first.
                XLExecutor.postDelayedWithLifecycle(autoHideRunnable, AUTO_HIDE_DELAY_MS, this);
            }

        }


    }

    /**
     * Afterwards exactly one of deleteTrashLayout and dragHintView is visible.
     */
    private void togglePanels(boolean visible) {
        if (visible) {
            deleteTrashLayout.setVisibility(View.VISIBLE);
            dragHintView.setVisibility(View.GONE);
        } else {
            deleteTrashLayout.setVisibility(View.GONE);
            dragHintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        // Depends on imageUrl having been set by bindViews.
        loadingView.showLoading();
        ImageLoader.loadUrlWithCallback(this, imageUrl, new ImageCallback() {
            @Override
            public void onResourceReady(Drawable res, Bitmap bitmap) {
                loadingView.showSuccess();

                // onDestroy sets canvas to null, so a load finishing after the activity is gone
                // must not reach it.
                if (!isActivityAlive()) {
                    return;
                }
                // The canvas edits this size-limited bitmap, so the saved file has its size rather
                // than the downloaded one.
                editedBitmap = BitmapUtils.limitBitmapSize(bitmap);
                canvas.setImageBitmapAndClear(editedBitmap);
            }

            @Override
            public void onLoadFailed() {
                loadingView.showEmpty();
            }
        });

        // toggleMode switches DOODLE off if the canvas is already in it, so this opens in doodle
        // mode only from another mode; the pen then takes the checked color.
        toggleMode(EditMode.DOODLE);
        setPenColor(colorGroup.getCheckColor());
    }

    @Override
    protected void bindViews() {
        // Position defaults to 0 when the extra is absent.
        position = getIntent().getIntExtra(PARAM_POSITION_KEY, 0);

        M_HomeWorkImageResource resource = (M_HomeWorkImageResource) getIntent().getSerializableExtra(PARAM_DATA_KEY);
        M_Resource userResource = (M_Resource) getIntent().getSerializableExtra(EXTRA_IMAGE_RESOURCE_KEY);

        // Both serializable extras must be present; a null one fails here before any field is set.
        imageUrl = userResource.getUrl();
        // File name is the current time in milliseconds, for example 123456789 gives 123456789.jpg
        // in the temp cache directory.
        tempPath = FileCacheUtils.getFilePath(FileType.Temp, new File(new Date().getTime() + ".jpg").getName());
        fileKey = userResource.getFileKey();
        answerId = resource.answerId;
        workId = resource.workId;
    }

    private void toggleMode(EditMode mode) {
        // Requesting the current mode turns it off: DOODLE while in DOODLE gives NONE, and DOODLE
        // while in NONE gives DOODLE; then the buttons and sub panel are updated.
        EditMode useMode = canvas.getMode() == mode ? EditMode.NONE : mode;
        canvas.setMode(useMode);
        updateModeButtons();
    }

    @Override
    public void onTextEdited(TextItem text) {
        // Text that is null or empty is dropped, so an empty dialog submission adds nothing.
        if (!TextUtils.isEmpty(text.getText())) {
            canvas.addText(text);
        }
    }

    @Override
    public void setMode(EditMode mode) {
        // Because of the toggle, pressing the doodle button a second time leaves doodle mode.
        toggleMode(mode);
        canvas.refreshMode();
    }

}
