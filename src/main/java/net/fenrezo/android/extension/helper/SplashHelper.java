/*
 * Fills a splash screen with an image and account text. bindViews must run first: it stores the
 * views and writes the spaced, shrunk account name and a footer that depends on the role.
 * loadSplash then reads a cached RE_SplashImage and requests a fresh one from the server.
 * showImage acts only once per instance, so whichever result arrives first decides what is shown.
 * Images live in a cache directory under names built from a digest of their URL. After an image is
 * shown, every other file there is deleted.
 */
package net.fenrezo.android.extension.helper;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.network.api.CloudApi;
import account.session.AccountManager;
import app.security.crypto.HexDigestUtils;
import app.file.FileTypeUtils;
import i.a.a.b.storage.KvStore;
import i.a.a.b.storage.StorageHelper;
import net.fenrezo.android.common.tools.BitmapUtils;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;
import net.fenrezo.android.core.http.ApiClient;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.callback.ValueCallback;

public class SplashHelper {
    public static final String SPLASH_KEY = "RESULT_SPLASH";

    /**
     * Resolved once when the class loads and ends with a slash, so buildImagePath can append the
     * file name directly.
     */
    private static final String CACHE_DIR = FileCacheUtils.getDirPath(FileType.Cache) + "/splash/";
    private static final int SCREEN_WIDTH_BASE = 1080;

    private static final int SIZE_LEVEL_LOW = 3;
    private static final int SIZE_LEVEL_HIGH = 4;
    private static final int SIZE_LEVEL_MID = 5;

    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView footerView;

    private File imageFile;
    /**
     * One-shot flag: set on the first showImage call; later calls return at once.
     */
    private boolean shown;
    /**
     * 0 means no placeholder; the image view is then left as it was.
     */
    private int placeholderResId;

    /**
     * Width below 1080 gives 3, exactly 1080 gives 5, above gives 4; e.g. 720 gives 3 and 1440
     * gives 4.
     */
    public Integer getSizeLevel() {
        int screenWidth = ScreenAdapter.getDisplayWidth();
        if (screenWidth < SCREEN_WIDTH_BASE) {
            return SIZE_LEVEL_LOW;
        } else {
            return screenWidth == SCREEN_WIDTH_BASE ? SIZE_LEVEL_MID : SIZE_LEVEL_HIGH;
        }
    }

    public void loadSplash() {
        loadCachedSplash();
        // 服务器获取
        fetchRemoteSplash();
    }

    private void loadCachedSplash() {
        StorageHelper.getObjectAsync(FileType.Cache, "system/startupImageRESULT_SPLASH", new KvStore.Callback<RE_SplashImage>() {
            @Override
            public void onResult(@Nullable RE_SplashImage image) {
                // A missing cache entry shows the placeholder with text. If the server answer
                // already arrived, this does nothing.
                if (image == null) {
                    imageFile = null;
                    showImage(true);
                    return;
                }

                // The cached URL is not checked or downloaded; if its file is gone, showImage
                // falls back to the placeholder.
                updateImageFile(image.imageUrl, false);
                showImage(image.isDisplay);
            }
        });
    }

    private void fetchRemoteSplash() {
        CloudApi.API.fetchStartupImage(SPLASH_KEY, getSizeLevel()).enqueue(new ValueCallback<RE_SplashImage>() {
            @Override
            public void onSuccess(RE_SplashImage response) {
                // Only the fresh URL is checked, so a missing file is downloaded to its digest
                // path.
                updateImageFile(response.imageUrl, true);
                showImage(response.isDisplay);
            }

            @Override
            public void onError(String message) {
                // A failed request looks like an empty cache: placeholder and text shown.
                imageFile = null;
                showImage(true);
            }
        });
    }

    private void clearOldImages() {
        // With no current image nothing is deleted, so older files survive a failed load.
        if (imageFile == null) {
            return;
        }

        File dir = new File(CACHE_DIR);
        if (dir.isDirectory()) {
            List<File> deleteFiles = new ArrayList<>();

            File[] files = dir.listFiles();
            String filePath = imageFile.getPath();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Every file whose path differs from the shown image is removed, including images
                // for other URLs.
                if (!TextUtils.equals(file.getPath(), filePath)) {
                    deleteFiles.add(file);
                }
            }

            for (File file : deleteFiles) {
                file.delete();
            }
        }
    }

    private void showImage(boolean showText) {
        if (shown) {
            return;
        }

        shown = true;

        // The image is used only if its file is already on disk. Otherwise the placeholder is
        // shown and the text is always visible, whatever isDisplay says.
        if (imageFile != null && imageFile.exists()) {
            int displayHeight = ScreenAdapter.getDisplayHeight();
            // When the screen reports no height, 1920 is the height bound passed to
            // decodeFileSized.
            if (displayHeight <= 0) {
                // default displayHeight
                displayHeight = 1920;
            }
            Bitmap image = BitmapUtils.decodeFileSized(imageFile,
                    ScreenAdapter.getDisplayWidth(), displayHeight);
            imageView.setImageBitmap(image);
            imageView.setVisibility(View.VISIBLE);
            // Runs only after the current file was decoded and displayed, so the file in use is
            // never among those deleted.
            clearOldImages();
            updateTextVisibility(showText);
        } else {
            if (placeholderResId != 0) {
                imageView.setImageResource(placeholderResId);
                imageView.setVisibility(View.VISIBLE);
            }
            updateTextVisibility(true);
        }
    }

    public void bindViews(ImageView imageView, TextView titleView, TextView subtitleView, TextView footerView) {
        this.imageView = imageView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.footerView = footerView;

        setSpacedText(titleView, AccountManager.getInstance().getShortName());

        // Parent accounts get the child's school name, admins the relative name, everyone else
        // getSchoolName2. The parent check runs first.
        String footerText = AccountManager.getInstance().isParentRole() ? AccountManager.getInstance().getChildSchoolName()
                : AccountManager.getInstance().isAdminRole() ? AccountManager.getInstance().getRelativeName()
                : AccountManager.getInstance().getSchoolName2();
        setSpacedText(footerView, footerText);
    }

    private void setSpacedText(TextView textView, String text) {
        // Empty text leaves the view's existing text and size untouched.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        textView.setText(insertSpaces(text));
        shrinkToFit(textView);
    }

    private void updateImageFile(String imageUrl, boolean isCheck) {
        // An empty URL clears imageFile, which sends showImage to the placeholder path.
        if (TextUtils.isEmpty(imageUrl)) {
            imageFile = null;
            return;
        }

        imageFile = new File(buildImagePath(imageUrl));
        if (isCheck && !imageFile.exists()) {
            downloadImage(imageUrl);
        }
    }

    private void updateTextVisibility(boolean showText) {
        int showTextInt = showText ? View.VISIBLE : View.GONE;
        titleView.setVisibility(showTextInt);
        // The subtitle is shown only when text is shown and the title view has text.
        subtitleView.setVisibility(showText && !TextUtils.isEmpty(titleView.getText()) ? View.VISIBLE : View.GONE);
        footerView.setVisibility(showTextInt);
    }

    /**
     * Puts one space between characters with none at the end; e.g. "ABC" becomes "A B C" and a
     * single character is unchanged.
     */
    private String insertSpaces(String text) {
        final String SPACE_SPAN = " ";

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(text.charAt(i));
            if (i + 1 < text.length()) {
                sb.append(SPACE_SPAN);
            }
        }

        return sb.toString();
    }

    /**
     * Shrinks the size one pixel at a time until the text fits the screen width minus 20 dp. The
     * paint is the view's own, so each setTextSize changes what the next measureText returns.
     */
    private void shrinkToFit(TextView textView) {
        Paint paint = textView.getPaint();
        float textSize = textView.getTextSize();
        int availableWidth = ScreenAdapter.getDisplayWidth() - ScreenAdapter.dpToPx(20);
        while (paint.measureText(textView.getText().toString()) > availableWidth) {
            textSize -= 1;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * The same URL always maps to the same file, CACHE_DIR plus the digest plus its extension, so
     * existence checks work across launches.
     */
    private static String buildImagePath(String imageUrl) {
        return String.format("%s%s.%s",
                CACHE_DIR, HexDigestUtils.stringDigest(imageUrl), FileTypeUtils.getExtension(imageUrl));
    }

    public void setPlaceholderResId(int placeholderResId) {
        this.placeholderResId = placeholderResId;
    }

    private void downloadImage(String imageUrl) {
        // No callback is passed, so completion is not observed here; this instance does not show
        // the downloaded image.
        ApiClient.getInstance().downloadFile(imageUrl, buildImagePath(imageUrl), false, null);
    }

    /**
     * Server and cache payload: isDisplay sets whether the text stays visible over a found image.
     */
    public static class RE_SplashImage extends RE_Result {
        public String imageUrl;
        public boolean isDisplay;
    }
}
