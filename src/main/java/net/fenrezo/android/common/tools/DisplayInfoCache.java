/*
 * Holds one set of display metrics in memory and persists them in private storage as a single
 * underscore-joined string. set fills the fields, and save writes them as
 * "width_height_scaledDensity_density_densityDpi". Each getter first reloads from storage when the
 * in-memory width is not positive.
 */
package net.fenrezo.android.common.tools;

import android.text.TextUtils;

import i.a.a.b.storage.StorageHelper;

import net.fenrezo.android.core.file.FileType;

public class DisplayInfoCache {
    private static final String displayInfoKey = "DISPLAY_INFO_SAVE_KEY";

    private int width;
    private int height;

    private int densityDpi;

    private float scaledDensity;

    private float density;

    /**
     * isSaved checks memory only, so storage is read only while width is 0 or less; values already
     * set are never replaced by the stored ones.
     */
    private void loadIfNeeded() {
        if (isSaved()) {
            return;
        }

        loadFromPreferences();
    }

    private void loadFromPreferences() {
        String saved = StorageHelper.getString(FileType.Private, displayInfoKey);
        if (TextUtils.isEmpty(saved)) {
            return;
        }

        // The order of parts matches save. For example, "1080_2340_2.88_2.88_460" gives width
        // 1080, height 2340, scaled density 2.88, density 2.88 and 460 dpi.
        String[] parts = saved.split("_");
        int width = FileSizes.parseInt(parts[0]);
        int height = FileSizes.parseInt(parts[1]);
        float scaledDensity = FileSizes.parseFloat(parts[2]);
        float density = FileSizes.parseFloat(parts[3]);
        int densityDpi = FileSizes.parseInt(parts[4]);
        set(width, height, scaledDensity, density, densityDpi);
    }

    public float getDensity() {
        loadIfNeeded();
        return density;
    }

    public int getDensityDpi() {
        loadIfNeeded();
        return densityDpi;
    }

    public float getScaledDensity() {
        loadIfNeeded();
        return scaledDensity;
    }

    public int getHeight() {
        loadIfNeeded();
        return height;
    }

    public int getWidth() {
        loadIfNeeded();
        return width;
    }

    /**
     * Only width is tested, and only in memory; this check does not load from storage.
     */
    public boolean isSaved() {
        return width > 0;
    }

    public void save() {
        String asString = String.format("%s_%s_%s_%s_%s", width, height,
                scaledDensity, density, densityDpi);
        StorageHelper.putString(FileType.Private, displayInfoKey, asString);
    }

    public void set(int width, int height, float scaledDensity, float density, int densityDpi) {
        this.width = width;
        this.height = height;
        this.scaledDensity = scaledDensity;
        this.density = density;
        this.densityDpi = densityDpi;
    }
}
