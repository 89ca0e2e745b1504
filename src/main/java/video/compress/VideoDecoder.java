/*
 * Decodes the video track of info's file with MediaCodec, rendering frames to the given Surface,
 * and afterwards copies the audio track into a MediaMuxer. Call prepare, then start, then
 * alternate feedInput and drainOutput until isEndOfStream. copyTrack must come next because it
 * reuses the same extractor. release frees both the codec and the extractor.
 */
package video.compress;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import app.video.media.VideoInfo;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class VideoDecoder {
    private Surface surface;
    private VideoInfo info;
    private MediaExtractor extractor;

    private MediaCodec decoder = null;

    public VideoDecoder(final Surface surface, VideoInfo info) {
        this.info = info;
        this.surface = surface;
    }

    /**
     * Switches the extractor from the video track to the audio track and rewinds. Each sample
     * keeps its own flags and time, and copying stops when readSampleData returns a negative size.
     * A video without an audio track has nothing to copy.
     */
    public void copyTrack(MediaMuxer muxer, int muxerAudioIndex) {
        if (info.getTrack().audioTrackIndex < 0) {
            return;
        }
        extractor.unselectTrack(info.getTrack().videoTrackIndex);
        extractor.selectTrack(info.getTrack().audioTrackIndex);

        MediaFormat mediaFormat = info.getTrack().audioFormat;
        ByteBuffer byteBuffer = ByteBuffer.allocate(mediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        bufferInfo.presentationTimeUs = 0;

        // Rewinds because the extractor sits at the end of the video after the decode loop.
        extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        for (; ; ) {
            int bufferSize = extractor.readSampleData(byteBuffer, 0);
            if (bufferSize < 0) {
                break;
            }

            bufferInfo.offset = 0;
            bufferInfo.size = bufferSize;
            bufferInfo.flags = extractor.getSampleFlags();
            bufferInfo.presentationTimeUs = extractor.getSampleTime();

            muxer.writeSampleData(muxerAudioIndex, byteBuffer, bufferInfo);
            extractor.advance();
        }
    }

    /**
     * create decoding environment
     */
    public final boolean prepare() {
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(info.getPath());
            MediaFormat format = info.getTrack().videoFormat;
            // This changes the format object held by info itself, so any later reader of info's
            // video format also sees rotation 0.
            if (format.containsKey(ROTATION_KEY)) {
                // set rotate 0
                format.setInteger(ROTATION_KEY, 0);
            }

            extractor.selectTrack(info.getTrack().videoTrackIndex);
            String mime = format.getString(MediaFormat.KEY_MIME);

            // The codec is configured but not started; start must be called before any input is
            // fed.
            decoder = MediaCodec.createDecoderByType(mime);
            decoder.configure(format, surface, null, 0);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static final String ROTATION_KEY = "rotation-degrees";
    /**
     * eos is set when the decoder emits its end-of-stream buffer. inputEos is set once the
     * extractor runs out and the end-of-stream input has been queued.
     */
    private boolean eos = false;
    private boolean inputEos = false;

    public final boolean isEndOfStream() {
        return eos;
    }

    /**
     * Returns true only on the call that queues the end-of-stream input. A timeout of 0 means it
     * returns at once when no input buffer is free.
     */
    public final boolean feedInput() {
        if (eos || inputEos) {
            return false;
        }

        ByteBuffer[] inputBuffers = decoder.getInputBuffers();
        int inputBufferIndex = decoder.dequeueInputBuffer(0);

        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();

            int sampleSize = extractor.readSampleData(inputBuffer, 0);
            if (sampleSize < 0) {
                // An empty buffer carrying only the end-of-stream flag tells the codec that no
                // more samples follow.
                decoder.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                inputEos = true;
                return true;
            } else {
                decoder.queueInputBuffer(inputBufferIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                extractor.advance();
            }
        }
        return false;
    }

    public final void release() {
        // stop runs before release, and the fields are nulled so that a second call does nothing.
        if (decoder != null) {
            decoder.stop();
            decoder.release();
            decoder = null;
        }

        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }

    public final void start() {
        decoder.start();
    }

    /**
     * Returns 0 once at end of stream, -1 when no frame was rendered on this call, and otherwise
     * the rendered frame's presentation time in microseconds. It waits up to 10,000 us for output.
     */
    public final long drainOutput() {
        if (eos) {
            return 0;
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int index = decoder.dequeueOutputBuffer(bufferInfo, 10000);
        if (index == MediaCodec.INFO_TRY_AGAIN_LATER || index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            return -1;
        } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            decoder.getOutputFormat();
            return -1;
        } else if (index < 0) {
            Log.e("sno", "unexpected result from dequeueOutputBuffer: " + index);
            return -1;
        } else {
            // Buffers of size 0, such as a bare end-of-stream marker, are released without
            // rendering.
            boolean doRender = bufferInfo.size != 0;
            decoder.releaseOutputBuffer(index, doRender);
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                eos = true;
            }
            return doRender ? bufferInfo.presentationTimeUs : -1;
        }
    }
}
