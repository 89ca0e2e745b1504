/*
 * Runs on its own thread once started, while events travel back through a CompressHandler to the
 * listener on the looper of the thread that created it. A VideoDecoder renders frames to the
 * VideoEncoder's surface. The encoder draws each accepted frame onto an EGL surface built from the
 * Muxer's encoder input, and the Muxer drains the encoded frames. The audio track is then copied
 * over unchanged. setCancelled stops the encode loop early, while cancel() only reports onCancel
 * to the listener.
 */
package video.compress;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import app.video.media.VideoInfo;
import app.video.media.VideoResolutions;
import app.video.media.VideoUtils;
import app.video.gl.EncoderSurface;
import app.video.gl.RateLimiter;
import app.video.gl.VideoEncoder;

import java.io.File;
import java.io.IOException;

/**
 * Re-encodes a video on a background thread and copies its audio track into the output file.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoCompressor extends Thread {
    /**
     * whether the compression is running
     */
    private boolean running = false;
    /**
     * Volatile because setCancelled is called from another thread while run polls the flag in the
     * encode loop.
     */
    private volatile boolean cancelled;

    /**
     * Starts at -1 so the first computed percent, even 0, is posted.
     */
    private int lastProgress = -1;
    private CompressListener listener;

    private enum Action {
        start, progress, success, fail, cancel
    }

    private VideoInfo info;
    private String outputPath;
    private CompressHandler handler;

    /**
     * The output path is derived from the input by VideoUtils.thumbnailPath, and the target
     * resolution level passed to VideoInfo defaults to VideoResolutions.DEFAULT_LEVEL.
     */
    public VideoCompressor(String inputPath) {
        this(inputPath, VideoUtils.thumbnailPath(inputPath), VideoResolutions.DEFAULT_LEVEL);
    }

    public VideoCompressor(String inputPath, int targetResolution) {
        this(inputPath, VideoUtils.thumbnailPath(inputPath), targetResolution);
    }

    public void setListener(CompressListener listener) {
        this.listener = listener;
    }

    public VideoInfo getInfo() {
        return info;
    }

    /**
     * Only notifies the listener and does not stop encoding. CompressHandler calls it for
     * MSG_CANCEL after run has stopped because of setCancelled.
     */
    public void cancel() {
        dispatch(Action.cancel);
    }

    public void notifySuccess() {
        dispatch(Action.success);
    }

    public void notifyFail() {
        dispatch(Action.fail);
    }

    public void notifyStart() {
        dispatch(Action.start);
    }

    private void dispatch(Action action) {
        dispatchAction(action, 0);
    }

    public VideoCompressor(String inputPath, String outputPath, int targetResolution) {
        this.outputPath = outputPath;
        Looper looper;
        // Callbacks go to the creating thread if it has a Looper, otherwise to the main thread.
        if ((looper = Looper.myLooper()) != null) {
            handler = new CompressHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new CompressHandler(this, looper);
        } else {
            handler = null;
        }
        this.info = new VideoInfo(inputPath, targetResolution);
    }

    private void dispatchAction(Action action, int progress) {
        // With no listener set, events are dropped.
        if (listener == null) {
            return;
        }
        switch (action) {
            case start:
                listener.onStart();
                break;
            case fail:
                listener.onFail();
                break;
            case success:
                listener.onSuccess();
                break;
            case progress:
                listener.onProgress(progress);
                break;
            case cancel:
                listener.onCancel();
                break;
        }
    }

    public void reportProgress(int progress) {
        dispatchAction(Action.progress, progress);
    }

    public void setCancelled() {
        cancelled = true;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(info.getPath())) {
            return;
        }

        if (TextUtils.isEmpty(outputPath)) {
            return;
        }

        if (info == null) {
            return;
        }

        if (info.getWidth() <= 0 || info.getHeight() <= 0) {
            return;
        }

        File file = new File(outputPath);
        // An existing output that isSameVideo reports as matching the input is reused: progress
        // 100 and success are posted without encoding. Any other file at that path is deleted.
        if (file.exists()) {
            if (!VideoUtils.isSameVideo(info.getPath(), outputPath)) {
                file.delete();
            } else {
                handler.sendMessage(handler.obtainMessage(CompressHandler.MSG_PROGRESS, 100, 0));
                handler.sendMessage(handler.obtainMessage(CompressHandler.MSG_SUCCESS));
                return;
            }
        }

        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        }

        super.run();

        VideoEncoder encoder = null;
        EncoderSurface encoderSurface = null;
        VideoDecoder decoder = null;
        Muxer muxer = null;

        try {
            // Guards against running the pipeline twice on the same instance.
            if (running) {
                return;
            }

            running = true;

            handler.sendMessage(handler.obtainMessage(CompressHandler.MSG_START));

            muxer = new Muxer();
            // create the encoder for the source video
            muxer.prepareEncoder(info);

            // get Surface for encoder input
            encoderSurface = new EncoderSurface(muxer.encoder.createInputSurface());
            encoderSurface.makeCurrent();

            // encoder is ready
            encoder = new VideoEncoder();
            encoder.prepare();

            // The decoder outputs to the VideoEncoder's surface, and the encoder later draws each
            // awaited frame onto encoderSurface.
            decoder = new VideoDecoder(encoder.getSurface(), info);
            decoder.prepare();
            decoder.start();

            muxer.prepareMuxer(outputPath);

            RateLimiter rateLimiter = new RateLimiter("CompressProcess");

            // encode
            while (!decoder.isEndOfStream() && running && !cancelled) {
                decoder.feedInput(); // feed input
                long presentationTime = decoder.drainOutput();
                // Frames the rate limiter rejects are still released by the decoder but are
                // neither drawn nor muxed.
                if (presentationTime >= 0 && rateLimiter.accept(presentationTime)) {
                    encoder.awaitFrame();
                    encoder.drawFrame();
                    muxer.drainEncoder();
                    // Decoder times are in microseconds and the EGL presentation time is in
                    // nanoseconds, hence the factor of 1000.
                    encoderSurface.setPresentationTime(presentationTime * 1000);
                    encoderSurface.swapBuffers();
                    if (handler != null) {
                        // Percent of duration: a frame at 2,500,000 us in a 10,000,000 us video
                        // gives 25, which is sent only when it differs from the previous value.
                        int progress = (int) (100f * presentationTime / info.getDurationUs());
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            handler.sendMessage(handler.obtainMessage(CompressHandler.MSG_PROGRESS, progress, 0));
                        }
                    }
                }
            }

            // Audio is copied after the video loop because this step reuses the decoder's
            // extractor, switching it to the audio track.
            decoder.copyTrack(muxer.getMediaMuxer(), muxer.getAudioTrackIndex());
            // end notification
            if (handler != null && running) {
                if (cancelled) {
                    file.delete();
                    handler.sendMessage(handler.obtainMessage(CompressHandler.MSG_CANCEL));
                } else {
                    handler.sendMessage(handler.obtainMessage(CompressHandler.MSG_PROGRESS, 100, 0));
                    // Success is posted one second after the final 100% progress message.
                    handler.sendMessageDelayed(handler.obtainMessage(CompressHandler.MSG_SUCCESS), 1000);
                }
            }

            running = false;

        } catch (final Exception e) {
            e.printStackTrace();
            // Any failure during setup or encoding deletes the partial output before reporting
            // failure.
            if (handler != null) {
                file.delete();
                handler.sendMessage(handler.obtainMessage(CompressHandler.MSG_FAIL));
            }
        } finally {
            try {
                // Runs on every exit from the try; components that were never created are still
                // null and are skipped.
                if (encoder != null) {
                    encoder.release();
                }
                if (encoderSurface != null) {
                    encoderSurface.release();
                }
                if (muxer != null) {
                    muxer.release();
                }
                if (decoder != null) {
                    decoder.release();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }
}
