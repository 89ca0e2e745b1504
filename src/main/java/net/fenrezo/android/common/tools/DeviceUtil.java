package net.fenrezo.android.common.tools;

public class DeviceUtil {

    /** Systems whose push channels start the app with a launch intent that carries the push flags. */
    public static boolean shouldCheckLaunchUri() {
        return RomUtils.isEmui() || RomUtils.isMiui();
    }
}
