package video.compress;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import app.video.gl.RateLimiter;
import app.video.media.VideoInfo;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The H.264 encoder for the compressed video and the MP4 muxer it writes into. The source's audio
 * track is added before the muxer starts, and the muxer starts once the encoder reports its
 * output format; release() drains what the encoder still holds and closes the file.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class Muxer {
    private static final String VIDEO_MIME = "video/avc";
    private static final int I_FRAME_INTERVAL = 1;
    private static final long DRAIN_TIMEOUT_US = 10000;
    private static final int MAX_EOS_DRAINS = 100;

    public MediaCodec encoder;
    private MediaMuxer mediaMuxer;
    private VideoInfo info;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;
    private boolean started;

    /**
     * Configures the encoder at the info's size and bitrate; its input Surface can be made next.
     */
    public void prepareEncoder(VideoInfo info) throws IOException {
        this.info = info;
        // H.264 encoders want even sizes.
        int width = info.getWidth() / 2 * 2;
        int height = info.getHeight() / 2 * 2;
        MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, info.getBitrate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, RateLimiter.MAX_FPS);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        encoder = MediaCodec.createEncoderByType(VIDEO_MIME);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    /**
     * Creates the output file's muxer with the source's rotation and audio track, and starts the
     * encoder.
     */
    public void prepareMuxer(String outputPath) throws IOException {
        mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int rotation = info.getRotation();
        if (rotation == 90 || rotation == 180 || rotation == 270) {
            mediaMuxer.setOrientationHint(rotation);
        }
        if (info.getTrack() != null && info.getTrack().audioFormat != null) {
            audioTrackIndex = mediaMuxer.addTrack(info.getTrack().audioFormat);
        }
        encoder.start();
    }

    public MediaMuxer getMediaMuxer() {
        return mediaMuxer;
    }

    public int getAudioTrackIndex() {
        return audioTrackIndex;
    }

    /**
     * Writes every encoded frame that is ready into the muxer, without waiting for more.
     */
    public void drainEncoder() {
        drain(false);
    }

    /**
     * Returns true once the encoder's end of stream came out.
     */
    private boolean drain(boolean waitForEnd) {
        while (true) {
            int index = encoder.dequeueOutputBuffer(bufferInfo, waitForEnd ? DRAIN_TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (!started) {
                    videoTrackIndex = mediaMuxer.addTrack(encoder.getOutputFormat());
                    mediaMuxer.start();
                    started = true;
                }
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                // Codec config data went out with the format already.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size > 0 && started && data != null) {
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    mediaMuxer.writeSampleData(videoTrackIndex, data, bufferInfo);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return true;
                }
            }
        }
    }

    /**
     * Ends the stream, writes the frames the encoder still holds, and closes the file.
     */
    public void release() {
        if (encoder != null) {
            try {
                if (started) {
                    encoder.signalEndOfInputStream();
                    boolean ended = false;
                    for (int i = 0; i < MAX_EOS_DRAINS && !ended; i++) {
                        ended = drain(true);
                    }
                }
            } catch (RuntimeException ignored) {
                // An encoder that already failed has nothing left to write.
            }
            try {
                encoder.stop();
            } catch (RuntimeException ignored) {
            }
            encoder.release();
            encoder = null;
        }
        if (mediaMuxer != null) {
            try {
                if (started) {
                    mediaMuxer.stop();
                }
            } finally {
                mediaMuxer.release();
                mediaMuxer = null;
            }
        }
    }
}
