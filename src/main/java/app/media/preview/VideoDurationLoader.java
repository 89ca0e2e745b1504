/*
 * Reads a video file's duration from its metadata on a background XLTask and caches it by path.
 * The attached view is tagged with the requested path. A loaded result reaches the callback only
 * if the view still carries that tag, so a view reused for another path ignores the older result.
 */
package app.media.preview;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.View;

import app.shared.lib.core.R;

import java.util.HashMap;

import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.core.concurrent.XLTask;

public class VideoDurationLoader {
    private static VideoDurationLoader instance = new VideoDurationLoader();

    private HashMap<String, Long> durationCache = new HashMap<>();

    public static VideoDurationLoader getInstance() {
        return instance;
    }

    public void loadDuration(final String path, final View attachedView, final DurationCallback callback) {

        // A cached path is answered at once on the calling thread, after retagging the view so
        // that a still-running load for an older path on this view is ignored.
        if (durationCache.containsKey(path)) {
            attachedView.setTag(R.id.xl_video_duration_tag, path);
            callback.onDurationLoaded(durationCache.get(path));
        } else {
            new XLTask<Long>() {

                @Override
                protected void onStart() {
                    attachedView.setTag(R.id.xl_video_duration_tag, path);
                    super.onStart();
                }

                @Override
                protected void onSuccess(Long duration) {
                    // The duration is cached even when the view has moved on and the callback is
                    // skipped.
                    durationCache.put(path, duration);
                    final Object tag = attachedView.getTag(R.id.xl_video_duration_tag);
                    if (tag == null) {
                        return;
                    }
                    String tagPath = (String) tag;
                    if (TextUtils.equals(tagPath, path)) {
                        callback.onDurationLoaded(duration);
                    }
                }

                @Override
                protected Long doInBackground() {
                    Long duration;
                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(path);
                            // The metadata value is the duration in milliseconds as a string,
                            // parsed by FileSizes.parseLong.
                            duration = FileSizes.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        } finally {
                            retriever.release();
                        }
                    } catch (Throwable throwable) {
                        // Any failure, including a checked exception, is rethrown as is through
                        // sneakyThrow rather than wrapped.
                        throw sneakyThrow(throwable);
                    }
                    return duration;
                }

                // 不包装直接抛出受检异常
                @SuppressWarnings("unchecked")
                private <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
                    throw (T) throwable;
                }
            }.executeDefault();
        }
    }

    public interface DurationCallback {
        void onDurationLoaded(long duration);
    }
}
