/*
 * Supplies the colours, title text and background image for an endless-mode screen from an
 * EndlessConfig, falling back to built-in colours and drawables when values are missing. Images
 * are cached as files named by a digest of their URL. loadDrawable decodes a cached file or calls
 * downloadImage, which fetches the file in the background. A static set of URL digests, shared by
 * all instances, marks downloads in progress, so the same URL is not fetched twice at once and an
 * unfinished file is not taken for a broken one.
 */
package net.fenrezo.android.common.endless;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.ColorInt;

import androidx.core.view.ViewCompat;

import app.api.AppResources;
import app.file.FileTypeUtils;
import app.security.crypto.HexDigestUtils;
import app.util.Log2;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import net.fenrezo.android.common.tools.BitmapUtils;
import net.fenrezo.android.common.tools.ChineseNumberUtils;
import net.fenrezo.android.common.tools.ColorUtils;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;
import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.ApiClient;
import net.fenrezo.android.core.http.Response;
import net.fenrezo.android.core.http.callback.RequestCallback;

public class EndlessBackground {

    private static final int MAX_SEASON = 3;
    private static final int DEFAULT_TITLE_COLOR = 0xFFFFBB5B;
    private static final int DEFAULT_BG_COLOR = 0xFFFFA82C;

    public static final int TITLE_RES_ID = AppResources.AppDrawables.lr_endless_s3_title;
    public static final int BG_RES_ID = AppResources.AppDrawables.lr_endless_s3_bg;
    private final EndlessConfig config;
    private static final Set<String> downloadingKeys = new HashSet<String>(2);
    private final String cacheDir = FileCacheUtils.getDirPath(FileType.Cache);

    public EndlessBackground(EndlessConfig config) {
        // A null config is replaced by one built from a newly constructed wrapper.
        if (config == null) {
            config = new EndlessConfig(new RE_SubjectIslandList.WrapperBean());
        }
        this.config = config;
    }

    private boolean isDownloading(String urlKey) {
        return downloadingKeys.contains(urlKey);
    }

    private void markDownloading(String urlKey) {
        downloadingKeys.add(urlKey);
    }

    @ColorInt
    public int getBgColor() {
        return ColorUtils.parseColorOr(config.bgColorValue, DEFAULT_BG_COLOR);
    }

    @ColorInt
    public int getTitleColor() {
        return ColorUtils.parseColorOr(config.titleColorValue, DEFAULT_TITLE_COLOR);
    }

    /**
     * Caps the season at MAX_SEASON: season 5 gives 3, and season 2 gives 2.
     */
    public int getSeasonLimit() {
        return Math.min(config.seasonId, MAX_SEASON);
    }

    public void preloadImages() {
        downloadImage(config.bgBig);
        downloadImage(config.bgSmall);
    }

    private void downloadImage(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            final String cachePath = getCachePath(url);
            final File cacheFile = new File(cachePath);
            if (cacheFile.exists()) {
                return;
            }
            final String urlKey = getUrlKey(url);
            if (isDownloading(urlKey)) {
                return;
            }
            // An empty placeholder is created before the download starts. loadDrawable then finds
            // the file, fails to decode it, sees the key marked, and leaves the file alone instead
            // of deleting it.
            try {
                cacheFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ApiClient.getInstance().downloadFile(url, cachePath, false, new RequestCallback<File>() {
                @Override
                public void onResponse(ApiCall<File> call, Response<File> response) {
                    unmarkDownloading(urlKey);
                }

                @Override
                public void onError(ApiCall<File> call, Throwable e) {
                    // A failed download removes the placeholder so that a later call can try
                    // again.
                    unmarkDownloading(urlKey);
                    cacheFile.delete();
                }
            });
            markDownloading(urlKey);
        } catch (Exception e) {
            Log2.info(e);
        }
    }

    private void unmarkDownloading(String urlKey) {
        downloadingKeys.remove(urlKey);
    }

    private String getUrlKey(@NonNull String url) {
        return HexDigestUtils.stringDigest(url);
    }

    public String getTitle() {
        // Inserts the capped season, written out by ChineseNumberUtils, into the title template.
        return String.format("无尽大陆第%s赛季", ChineseNumberUtils.toChinese(getSeasonLimit()));
    }

    private String getCachePath(@NonNull String url) {
        // The path is cacheDir/<digest>.<extension taken from the URL>, so the same URL always
        // maps to the same file.
        return String.format("%s/%s.%s", cacheDir, getUrlKey(url), FileTypeUtils.getExtension(url));
    }

    public void applyBackground(@NonNull View target) {
        // Only the large image is used here. If there is no decodable cached copy, the bundled
        // BG_RES_ID drawable is shown instead.
        Drawable drawable = loadDrawable(config.bgBig);
        if (drawable == null) {
            target.setBackgroundResource(BG_RES_ID);
        } else {
            ViewCompat.setBackground(target, drawable);
        }
    }

    public Drawable loadDrawable(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            final File file = new File(getCachePath(url));
            if (file.exists()) {
                // Decodes the file sized to the display's width and height.
                Bitmap bitmap = BitmapUtils.decodeFileSized(file, ScreenAdapter.getDisplayWidth(), ScreenAdapter.getDisplayHeight());
                if (bitmap != null) {
                    return new BitmapDrawable(bitmap);
                }
                // A file that fails to decode while its download is marked is the placeholder, so
                // it is kept.
                if (isDownloading(getUrlKey(url))) {
                    return null;
                }
                // Otherwise the file counts as unreadable and is removed, so the download below
                // replaces it.
                file.delete();
            }
        } catch (Exception e) {
            Log2.info(e);
        }
        // A missing, removed or unreadable file starts a download. This call returns null, and a
        // later call picks up the cached file.
        downloadImage(url);
        return null;
    }


}
