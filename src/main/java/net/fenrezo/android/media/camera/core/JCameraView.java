/*
 * Builds a full-screen camera screen in code and drives the shared CameraController singleton from
 * view events. Attaching posts openCamera. The preview starts only when both cameraOpen and
 * surfaceReady are true, so whichever comes last, the open or surfaceCreated, starts it. The
 * shutter takes a picture (guarded by busy) or toggles a recording (tracked by recording),
 * according to features. Detaching stops any recording and releases the camera. Failures to open,
 * preview, capture or record go to onError, and faults of the open camera go to onCameraError.
 */
package net.fenrezo.android.media.camera.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.fenrezo.android.media.camera.core.listener.ClickListener;
import net.fenrezo.android.media.camera.core.listener.ErrorListener;
import net.fenrezo.android.media.camera.core.listener.JCameraListener;
import net.fenrezo.android.media.widget.ShapeImageView;

/**
 * Full-screen camera: the preview, a round shutter button in the middle of the bottom bar, a back
 * button on its left and an image button (the latest gallery picture) on its right. Depending on
 * the features the shutter takes a picture, or starts and stops a video recording. The camera is
 * opened when the view is attached and released when it is detached; a camera that cannot be
 * opened is reported to the ErrorListener.
 */
@SuppressWarnings("deprecation")
public class JCameraView extends FrameLayout implements SurfaceHolder.Callback {
    /**
     * onShutter tests only for BUTTON_STATE_ONLY_RECORDER, so this value or any other makes the
     * shutter take pictures.
     */
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;

    private final SurfaceView surfaceView;
    private final View shutterButton;
    private final ShapeImageView rightImageView;

    private ClickListener leftClickListener;
    private ClickListener rightClickListener;
    private ErrorListener errorListener;
    private JCameraListener cameraListener;
    private int features = BUTTON_STATE_ONLY_CAPTURE;
    private String videoPath;

    /**
     * cameraOpen mirrors a successful open, surfaceReady follows the surface callbacks, recording
     * locks the side buttons, and busy blocks the shutter while a picture is pending.
     */
    private boolean cameraOpen;
    private boolean surfaceReady;
    private boolean recording;
    private boolean busy;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        // Registering as the holder callback is what sets surfaceReady and lets surfaceCreated
        // start a preview that waited for the surface.
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        FrameLayout bottomBar = new FrameLayout(context);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(120), Gravity.BOTTOM);
        addView(bottomBar, barParams);

        shutterButton = new View(context);
        shutterButton.setBackground(shutterDrawable(Color.WHITE));
        shutterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onShutter();
            }
        });
        // The view is 72 dp square, so the oval from shutterDrawable renders as a circle.
        bottomBar.addView(shutterButton, new LayoutParams(dp(72), dp(72), Gravity.CENTER));

        TextView leftButton = new TextView(context);
        leftButton.setText("返回");
        leftButton.setTextColor(Color.WHITE);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        leftButton.setPadding(dp(16), dp(16), dp(16), dp(16));
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while recording so the back action cannot leave mid-recording;
                // stopping with the shutter re-enables them.
                if (leftClickListener != null && !recording) {
                    leftClickListener.onClick();
                }
            }
        });
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL | Gravity.START);
        leftParams.leftMargin = dp(32);
        bottomBar.addView(leftButton, leftParams);

        rightImageView = new ShapeImageView(context);
        rightImageView.setBackgroundColor(0xFF666666);
        rightImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightClickListener != null && !recording) {
                    rightClickListener.onClick();
                }
            }
        });
        LayoutParams rightParams = new LayoutParams(dp(50), dp(50), Gravity.CENTER_VERTICAL | Gravity.END);
        rightParams.rightMargin = dp(40);
        bottomBar.addView(rightImageView, rightParams);
    }

    public void setLeftClickListener(ClickListener listener) {
        this.leftClickListener = listener;
    }

    public void setRightClickListener(ClickListener listener) {
        this.rightClickListener = listener;
    }

    public void setErrorLisenter(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        this.cameraListener = listener;
    }

    /**
     * BUTTON_STATE_ONLY_CAPTURE: the shutter takes pictures; BUTTON_STATE_ONLY_RECORDER: it starts
     * and stops a recording.
     */
    public void setFeatures(int features) {
        this.features = features;
    }

    /**
     * Where a recording is written.
     */
    public void setSaveVideoPath(String path) {
        this.videoPath = path;
    }

    public ShapeImageView getRightImageView() {
        return rightImageView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted so that the listeners set right after the view was built are in place.
        post(new Runnable() {
            @Override
            public void run() {
                openCamera();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopped first because releaseCamera only resets and releases the recorder without
        // stopping it; the result is ignored and no listener hears of the clip.
        if (recording) {
            CameraController.getInstance().stopRecord();
            recording = false;
        }
        CameraController.getInstance().releaseCamera();
        // Cleared so that a later attach opens the camera again past openCamera's guard.
        cameraOpen = false;
    }

    private void openCamera() {
        // The posted open can run after detaching, and a camera already open must not be opened
        // twice; both cases return.
        if (cameraOpen || !isAttachedToWindow()) {
            return;
        }
        // This callback only covers faults of an opened camera; a failed open is reported below
        // through onError.
        cameraOpen = CameraController.getInstance().openCamera(new Camera.ErrorCallback() {
            @Override
            public void onError(int error, Camera camera) {
                if (errorListener != null) {
                    errorListener.onCameraError();
                }
            }
        });
        if (!cameraOpen) {
            reportError();
            return;
        }
        // If the surface does not exist yet this does nothing, and surfaceCreated starts the
        // preview later.
        startPreview();
    }

    private void startPreview() {
        if (cameraOpen && surfaceReady && !CameraController.getInstance().startPreview(surfaceView.getHolder())) {
            reportError();
        }
    }

    private void reportError() {
        if (errorListener != null) {
            errorListener.onError();
        }
    }

    private void onShutter() {
        if (!cameraOpen || busy) {
            return;
        }
        if (features == BUTTON_STATE_ONLY_RECORDER) {
            toggleRecording();
            return;
        }
        // busy takes takePicture's return value: true while the callback is pending, so further
        // taps are ignored, and false when the request failed at once. The callback clears it
        // whether decoding worked or not.
        busy = CameraController.getInstance().takePicture(new CameraController.PictureCallback() {
            @Override
            public void onPicture(Bitmap bitmap) {
                busy = false;
                if (bitmap == null) {
                    reportError();
                } else if (cameraListener != null) {
                    cameraListener.onPictureTaken(bitmap);
                }
            }
        });
        if (!busy) {
            reportError();
        }
    }

    private void toggleRecording() {
        CameraController controller = CameraController.getInstance();
        if (!recording) {
            // A missing save path fails without touching the camera, because the && skips
            // startRecord.
            recording = videoPath != null && controller.startRecord(surfaceView.getHolder(), videoPath);
            if (!recording) {
                reportError();
                return;
            }
            shutterButton.setBackground(shutterDrawable(0xFFFF3333));
            return;
        }
        // The flag and the white button are reset before stopping, so a failed stop still leaves
        // the view ready for a new recording.
        recording = false;
        shutterButton.setBackground(shutterDrawable(Color.WHITE));
        if (!controller.stopRecord()) {
            reportError();
            return;
        }
        if (cameraListener != null) {
            // firstFrame can be null, so the listener may get a path with no thumbnail.
            cameraListener.onVideoRecorded(videoPath, firstFrame(videoPath));
        }
    }

    /**
     * A file the retriever cannot read throws a RuntimeException and yields null; release runs in
     * finally and its own errors are swallowed.
     */
    private static Bitmap firstFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private GradientDrawable shutterDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setStroke(dp(6), 0xFFCCCCCC);
        return drawable;
    }

    private int dp(float value) {
        // Scales by the screen density and truncates; for example, 72 dp at density 2.0 gives 144
        // px, and 120 dp at density 1.33 gives 159.6, cut to 159.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview is not started again until the next surfaceCreated sets this flag.
        surfaceReady = false;
    }
}
