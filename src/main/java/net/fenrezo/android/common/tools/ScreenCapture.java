/*
 * Renders a view, or an activity's decor view sized to the screen minus the navigation bar, into a
 * new Bitmap, and can save an activity screenshot as PNG files in the temp cache. Allocation goes
 * through createBitmapWithRetry and drawing through drawViewToBitmap. drawViewToBitmap locks one
 * static Canvas, so concurrent captures take turns with it.
 */
package net.fenrezo.android.common.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;
import android.xuele.ui.swipeback.ScreenUtils;

import app.api.AppResources;

import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;

public class ScreenCapture {

    private ScreenCapture() {

    }

    private static final Canvas canvas = new Canvas();// 截图绘制时共用并同步的画布

    public static Bitmap captureView(View v) {
        return captureViewWithConfig(v, Bitmap.Config.ARGB_4444);
    }

    public static Bitmap captureActivity(Activity activity) {
        return captureActivityWithConfig(activity, Bitmap.Config.RGB_565);
    }

    public static Bitmap captureViewWithConfig(View view, Bitmap.Config config) {
        // A view not yet laid out has zero size; createBitmap rejects that, so the result is null.
        Bitmap screenBitmap = createBitmapWithRetry(view.getWidth(), view.getHeight(), config, 1);
        return drawViewToBitmap(view, screenBitmap);
    }

    public static Bitmap captureActivityWithConfig(Activity activity, Bitmap.Config config) {
        Point point = ScreenUtils.getScreenSize(activity);
        View v = activity.getWindow().getDecorView();
        int deviceWidth = point.x;
        int deviceHeight = point.y;
        int width = deviceWidth;
        int height = deviceHeight;
        // When the decor view yields an activity, that activity is the one used for the navigation
        // bar height.
        Activity realActivity = ViewUtils.getActivity(v);
        if (realActivity != null) {
            activity = realActivity;
        }
        height -= ScreenUtils.getNavigationBarHeight(activity, ViewUtils.isNavigationBarAdjusted());

        Bitmap bitmap = createBitmapWithRetry(width, height, config, 1);
        return drawViewToBitmap(v, bitmap);
    }

    /**
     * On OutOfMemoryError it runs gc and tries again while retries remain, so a count of 1 allows
     * two attempts. Repeated failure or an invalid size returns null.
     */
    public static Bitmap createBitmapWithRetry(int width, int height, Bitmap.Config config, int remainRetrys) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (remainRetrys > 0) {
                System.gc();
                return createBitmapWithRetry(width, height, config, remainRetrys - 1);
            }
        } catch (IllegalArgumentException e) {
            return null;
        }

        return bitmap;
    }


    private static Bitmap drawViewToBitmap(View v, Bitmap bitmap) {
        if (bitmap != null) {
            //如果控件没有背景，会导致控件背景为透明。
            boolean shouldDrawBgColor = v.getBackground() == null;
            synchronized (canvas) {
                canvas.setBitmap(bitmap);
                if (shouldDrawBgColor) {
                    canvas.drawColor(v.getResources().getColor(AppResources.ColorRes.global_bg));
                }
                v.draw(canvas);
                // Detaching the bitmap keeps the shared canvas from holding on to the last
                // capture.
                canvas.setBitmap(null);
            }
        }

        return bitmap;
    }

    /**
     * Saves the capture at quality 60 and returns that path when it is narrower than 1080 pixels.
     * Otherwise it decodes the saved file at half the size, for example requesting 720x1280 for
     * 1440x2560, saves that to a second temp file and returns its path. Any Throwable yields null.
     */
    public static String saveActivityScreenshot(Activity activity) {
        try {
            Bitmap shotBitmap = ScreenCapture.captureActivity(activity);
            if (shotBitmap == null) {
                return null;
            }
            String path = FileCacheUtils.getFilePath(FileType.Temp, System.currentTimeMillis() + ".png");
            BitmapUtils.saveBitmapWithQuality(path, shotBitmap, 60);
            if (shotBitmap.getWidth() < 1080) {
                return path;
            }
            String compressPath = FileCacheUtils.getFilePath(FileType.Temp, System.currentTimeMillis() + ".png");
            Bitmap decodeBitmap = BitmapUtils.decodeSampledBitmap(path,
                    shotBitmap.getWidth() / 2,
                    shotBitmap.getHeight() / 2);
            BitmapUtils.saveBitmap(compressPath, decodeBitmap);
            return compressPath;
        } catch (Throwable throwable) {
            return null;
        }
    }
}
