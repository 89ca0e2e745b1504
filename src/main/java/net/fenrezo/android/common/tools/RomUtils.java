/*
 * Each check lowers Build.MANUFACTURER and Build.BRAND and passes when either contains any of the
 * check's names, so case and extra words around a name do not matter. isFlyme also passes on a
 * display id that contains its name.
 */
package net.fenrezo.android.common.tools;

import android.os.Build;

/** The maker's system on this device, from the build's manufacturer, brand and display id. */
public class RomUtils {

    private static boolean isMaker(String... names) {
        // A null field becomes empty text, which contains no name, so it never matches.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        for (String name : names) {
            if (manufacturer.contains(name) || brand.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmui() {
        return isMaker("huawei", "honor");
    }

    public static boolean isMiui() {
        return isMaker("xiaomi", "redmi");
    }

    public static boolean isFlyme() {
        return isMaker("meizu") || (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme"));
    }

    public static boolean isOppo() {
        return isMaker("oppo", "realme", "oneplus");
    }

    public static boolean isVivo() {
        return isMaker("vivo", "iqoo");
    }
}
