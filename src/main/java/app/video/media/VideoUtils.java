/*
 * Static helpers around Android media APIs. probe opens a file with MediaExtractor and findTracks
 * selects its first video and audio tracks. readRotation, isBitrateTooHigh and isSameVideo read
 * metadata through MediaMetadataRetriever. Other helpers build an AVC encoder format and name
 * thumbnail files. The helpers that open files release their extractor or retriever before
 * returning and turn exceptions into a return value (null, -1, false or true) instead of throwing.
 * isBitrateTooHigh takes its level and bitrate thresholds from VideoResolutions.
 */
package app.video.media;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import app.file.FileTypeUtils;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;

public class VideoUtils {
    /**
     * Compared against the lowercased extension in isVideoFile.
     */
    private static final String[] VIDEO_EXTENSIONS = new String[]{"mp4", "3gp", "mpeg"};

    /**
     * Only findTracks creates instances, because the constructor is private. An index of -1 means
     * that kind of track was not found.
     */
    public static class TrackInfo {
        public int audioTrackIndex;
        public String audioMime;
        public MediaFormat audioFormat;
        public int videoTrackIndex;
        public String videoMime;
        public MediaFormat videoFormat;

        private TrackInfo() {
        }
    }
    /**
     * Null for an empty path, a missing or zero-length file, an extractor error, or when
     * findTracks finds no video track. Without an audio track audioTrackIndex stays -1.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static TrackInfo probe(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        if (file.length() <= 0) {
            return null;
        }
        // release is called on both the success and the exception path, so the extractor is freed
        // however setDataSource or findTracks ends.
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(path);
            TrackInfo tracks = findTracks(mediaExtractor);
            mediaExtractor.release();
            return tracks;
        } catch (Exception e) {
            e.printStackTrace();
            mediaExtractor.release();
            return null;
        }
    }

    /**
     * The name splits at its first dot, so "clip.final.mp4" becomes dir/clip_thumb.final.mp4. A
     * name without a dot, or starting with one, gets "_thumb" appended: ".mp4" gives ".mp4_thumb".
     */
    public static String thumbnailPath(String videoPath) {
        String fileName = new File(videoPath).getName();
        int pos = fileName.indexOf('.');
        String dir = FileCacheUtils.getDirPath(FileType.Temp, "thumbVideo");
        return pos > 0 ? String.format("%s/%s_thumb%s", dir, fileName.substring(0, pos), fileName.substring(pos)) : String.format("%s/%s_thumb", dir, fileName);
    }

    /**
     * -1 for an empty path, a missing or empty file, a file the retriever can't read, or a value
     * that doesn't parse as an integer.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static int readRotation(String path) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        File file = new File(path);
        if (!file.exists()) {
            return -1;
        }
        if (file.length() <= 0) {
            return -1;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String rotation;
        try {
            retriever.setDataSource(path);
            rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        } catch (Exception e) {
            return -1;
        } finally {
            // Runs in finally so the retriever is released after both a read and a failure.
            try { retriever.release(); } catch (IOException ignored) { }
        }
        // extractMetadata can return null when there is no rotation tag; parseInt(null) then
        // throws NumberFormatException, which yields -1.
        try {
            return Integer.parseInt(rotation);
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean isVideoFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String suffix = FileTypeUtils.getExtension(path);
        if (TextUtils.isEmpty(suffix)) {
            return false;
        }
        // Lowercasing lets "MP4" match the lowercase list.
        return CollectionUtil2.contains(VIDEO_EXTENSIONS, suffix.toLowerCase());
    }

    /**
     * Returns false for an empty path or a missing or empty file. Returns true when width, height
     * or bitrate can't be read or parsed. Otherwise it compares against 110% of the bitrate for
     * the closest level. Example: 1920x1080 maps to level 3, so the limit is 2,200,000; 2,500,000
     * gives true and 2,100,000 gives false.
     */
    public static boolean isBitrateTooHigh(String videoPath) {
        // Starts true and is cleared only when the bitrate is within the limit.
        boolean result = true;
        if (TextUtils.isEmpty(videoPath)) {
            return false;
        }
        File file = new File(videoPath);
        if (!file.exists()) {
            return false;
        }
        if (file.length() <= 0) {
            return false;
        }
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(videoPath);
            int width = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int bitrate = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            if (((float) bitrate) <= ((float) VideoResolutions.bitrateForLevel(VideoResolutions.closestLevel(width, height))) * 1.1f) {
                result = false;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            try { metadataRetriever.release(); } catch (IOException ignored) { }
        }
    }



    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static TrackInfo findTracks(MediaExtractor extractor) {
        TrackInfo info = new TrackInfo();
        info.videoTrackIndex = -1;
        info.audioTrackIndex = -1;
        int trackCount = extractor.getTrackCount();
        for (int index = 0; index < trackCount; index++) {
            MediaFormat format = extractor.getTrackFormat(index);
            String mime = format.getString("mime");
            // The else-if means one track fills at most one slot, and later tracks of an
            // already-found kind are skipped.
            if (info.videoTrackIndex < 0 && mime.startsWith("video/")) {
                info.videoTrackIndex = index;
                info.videoMime = mime;
                info.videoFormat = format;
            } else if (info.audioTrackIndex < 0 && mime.startsWith("audio/")) {
                info.audioTrackIndex = index;
                info.audioMime = mime;
                info.audioFormat = format;
            }
            if (info.videoTrackIndex >= 0 && info.audioTrackIndex >= 0) {
                return info;
            }
        }
        if (info.videoTrackIndex < 0) {
            return null;
        }
        return info;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static MediaFormat createAvcFormat(int width, int height, int targetBitrate) {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", width, height);
        mediaFormat.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mediaFormat.setInteger("bitrate", targetBitrate);
        mediaFormat.setInteger("frame-rate", 30);
        mediaFormat.setInteger("i-frame-interval", 1);
        return mediaFormat;
    }

    /**
     * Equal path strings give true without touching any file. Otherwise the durations, in
     * milliseconds, must differ by less than 100. Only the second path's existence is checked; a
     * failure reading the first path is caught and gives false.
     */
    public static boolean isSameVideo(String videoPath1,String videoPath2) {
        if (TextUtils.isEmpty(videoPath1)) {
            return false;
        }
        if(TextUtils.isEmpty(videoPath2)){
            return false;
        }else if(TextUtils.equals(videoPath1,videoPath2)){
            return true;
        }
        if(!new File(videoPath2).exists()){ return false; }
        boolean result = false;
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(videoPath1);
            long videoDuration1 = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // The same retriever is reused by pointing it at the second source after the first
            // duration has been read.
            metadataRetriever.setDataSource(videoPath2);
            long videoDuration2 = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            result = Math.abs(videoDuration1 - videoDuration2) < 100;
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            try { metadataRetriever.release(); } catch (IOException ignored) { }
        }
        return result;
    }
}
