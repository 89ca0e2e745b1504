/*
 * Process-wide tracker that times how long a resource is viewed and reports that time, and reports
 * a resource as seen once per key. markStart must come before reportDuration for the same id and
 * type. Accounts that are neither student nor parent, and empty ids or types, are skipped.
 */
package app.media.preview;

import android.os.SystemClock;
import android.text.TextUtils;

import account.session.AccountManager;
import app.nornetra.ResourceService;

import java.util.HashSet;
import java.util.Set;

import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.callback.ValueCallback;

/**
 * 统计资料图片已浏览与视频观看时长
 */
public class ReportTracker {
    private static final ReportTracker instance = new ReportTracker();

    /**
     * 记录时长，这里用{@link SystemClock#elapsedRealtime()}，非{@link System#currentTimeMillis()}
     */
    private final androidx.collection.ArrayMap<String, Long> timestamps = new androidx.collection.ArrayMap<>();
    /**
     * 记录已上报的
     */
    private final Set<String> pendingKeys = new HashSet<>();

    public static ReportTracker getInstance() {
        return instance;
    }

    /**
     * Joins id and type with an underscore, e.g. ("42", "video") gives "42_video".
     */
    private String buildKey(String resId, String resType) {
        return String.format("%s_%s", resId, resType);
    }

    /**
     * && binds tighter than ||, so this skips when the role is neither student nor parent, or when
     * either argument is empty.
     */
    private boolean shouldSkip(String resId, String resType) {
        return !AccountManager.getInstance().isStudentRole()
                && !AccountManager.getInstance().isParentRole()
                || TextUtils.isEmpty(resId)
                || TextUtils.isEmpty(resType);
    }

    /**
     * 记录开始
     */
    public void markStart(String resId, String resType) {
        // There is no role or empty check here. A second call for the same key overwrites the
        // earlier start time.
        timestamps.put(buildKey(resId, resType), now());
    }

    private long now() {
        return SystemClock.elapsedRealtime();
    }

    public void clear() {
        timestamps.clear();
        pendingKeys.clear();
    }

    public boolean isPending(String resId, String resType) {
        if (shouldSkip(resId, resType)) {
            return true;
        }

        final String key = buildKey(resId, resType);
        return pendingKeys.contains(key);
    }

    /**
     * 上报时长
     */
    public void reportDuration(final String resId, final String resType) {
        if (shouldSkip(resId, resType)) {
            return;
        }

        final String key = buildKey(resId, resType);
        // Removing the start means each markStart yields at most one report. With no start
        // recorded, nothing is sent.
        Long lastStamp = timestamps.remove(key);
        if (lastStamp == null) {
            return;
        }

        // Truncated to whole seconds: 2999 ms gives 2, and anything under 1000 ms gives 0 and is
        // not reported.
        long duration = (now() - lastStamp) / 1000;

        if (duration < 1) {
            return;
        }

        ResourceService.api.updateDuration(duration, resId, resType).enqueue((ValueCallback) null);
    }

    /**
     * 上报已浏览
     */
    public void reportOnce(final String resId, final String resType, String dlSize) {
        if (shouldSkip(resId, resType)) {
            return;
        }
        final String key = buildKey(resId, resType);
        if (pendingKeys.contains(key)) {
            // 是否已处理过本资源
            return;
        }
        // The key is added before the request, so repeated calls while it is in flight send
        // nothing. onError shows the message and removes the key so a later call can retry.
        pendingKeys.add(key);
        ResourceService.api.markResourceSeen(resId, FileSizes.parseSize(dlSize), resType).enqueue(new ValueCallback<RE_Result>() {
            @Override
            public void onError(String message) {
                ToastUtils.showToast(message);
                pendingKeys.remove(key);
            }

            @Override
            public void onSuccess(RE_Result result) {

            }
        });
    }
}
