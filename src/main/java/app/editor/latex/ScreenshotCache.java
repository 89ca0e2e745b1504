/*
 * Process-wide cache of activity screenshots keyed by activity class name. captureBitmap grabs the
 * screen, keeps the latest result in a one-entry memory slot and writes it asynchronously to
 * temporary storage. loadBitmap reads the memory slot first and falls back to storage.
 * restoreIfChanged uses this to show the previous activity's screenshot in a RippleAnimationView
 * when that activity differs from the captured one.
 */
package app.editor.latex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashSet;
import java.util.Set;

import i.a.a.b.storage.StorageHelper;
import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenCapture;
import net.fenrezo.android.core.file.FileType;
import net.fenrezo.android.ui.widget.RippleAnimationView;

public class ScreenshotCache {
    private static final ScreenshotCache INSTANCE = new ScreenshotCache();

    private final Set<String> argbClassNames = new HashSet<>();
    private final SingleBitmapSlot memorySlot = new SingleBitmapSlot();

    private ScreenshotCache() {
    }

    public static String classNameOf(Context context) {
        if (context == null) {
            return null;
        }
        return context.getClass().getName();
    }

    public static ScreenshotCache getInstance() {
        return INSTANCE;
    }

    public void registerArgbClass(Class<?> clazz) {
        argbClassNames.add(clazz.getName());
    }

    public Bitmap getCachedBitmap(Activity activity) {
        return loadBitmap(classNameOf(activity));
    }

    public Bitmap captureBitmap(Activity activity) {
        if (activity == null) {
            return null;
        }
        String className = classNameOf(activity);
        // Class names registered with registerArgbClass get the full-colour ARGB_8888 format. Any
        // other class gets RGB_565, which takes half the memory per pixel.
        Bitmap.Config config = argbClassNames.contains(className)
                ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = ScreenCapture.captureActivityWithConfig(activity, config);
        if (bitmap == null) {
            return null;
        }
        memorySlot.put(className, bitmap);
        // Written under the class name, so loadBitmap can find it after the memory slot has been
        // replaced or cleared.
        StorageHelper.putBitmapAsync(FileType.Temp, className, bitmap);
        return bitmap;
    }

    public Bitmap loadBitmap(String className) {
        Bitmap bitmap = memorySlot.get(className);
        if (bitmap != null) {
            return bitmap;
        }
        return StorageHelper.getBitmap(FileType.Temp, className);
    }

    public void showBitmap(RippleAnimationView view, String className) {
        Bitmap bitmap = loadBitmap(className);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }

    public void clear() {
        // Clears only the memory slot; bitmaps already written to storage can still be loaded.
        memorySlot.clear();
    }

    public void restoreIfChanged(String capturedActivity, RippleAnimationView view) {
        Activity previous = ActivityStack.getPreviousActivity();
        if (previous == null) {
            return;
        }

        String currentActivity = classNameOf(previous);
        // Nothing is shown when the previous activity is the one that was captured.
        if (CollectionUtil2.isSameText(capturedActivity, currentActivity)) {
            return;
        }

        showBitmap(view, currentActivity);
    }

    /**
     * Holds a single bitmap. put replaces the previous entry, and get returns the bitmap only for
     * the matching key.
     */
    public static class SingleBitmapSlot {
        private String key;
        private Bitmap bitmap;

        public void put(String key, Bitmap bitmap) {
            this.key = key;
            this.bitmap = bitmap;
        }

        public Bitmap get(String key) {
            return CollectionUtil2.isSameText(this.key, key) ? bitmap : null;
        }

        public void clear() {
            this.key = null;
            this.bitmap = null;
        }
    }
}
