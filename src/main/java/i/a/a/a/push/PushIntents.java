/*
 * Decides whether a launch intent came from a push. When DeviceUtil.shouldCheckLaunchUri is true,
 * it inspects the intent's URI text. Otherwise it compares the intent's package with the app's
 * own, but only when checkPackage is set.
 */
package i.a.a.a.push;

import android.content.Intent;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.DeviceUtil;

import app.util.AppContext;

public class PushIntents {

    /**
     * 为true时通过intent的包名判断
     */
    public static boolean checkPackage = false;

    /**
     * 来自推送的启动intent
     */
    public static boolean isPushLaunchIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        if (DeviceUtil.shouldCheckLaunchUri()) {
            // The URI is lower-cased so matching ignores case. Both a package= part and one of the
            // two listed launch-flag values must appear.
            String uri = intent.toURI().toLowerCase();
            boolean hasPackageFlag = uri.contains("package=");
            boolean hasLaunchFlag = uri.contains("launchflags=0x30020000") || uri.contains("launchflags=0x30420000");
            return hasPackageFlag && hasLaunchFlag;
        } else {
            // With checkPackage left false, this branch falls through and returns false.
            if (checkPackage) {
                return CollectionUtil2.isEqual(intent.getPackage(), AppContext.getApplication().getPackageName());
            }
        }
        return false;
    }

}
