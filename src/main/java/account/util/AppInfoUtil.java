package account.util;

import android.content.Context;

import app.util.CommonUtils;

public class AppInfoUtil {

    /** The app's version name, as CommonUtils reads it from the package manager. */
    public static String getVersionName(Context context) {
        return CommonUtils.getVersionName();
    }
}
