/*
 * Sets up and returns the MMKV key-value engine. initialize must run before getEngine, which
 * returns the default instance opened in multi-process mode.
 */
package i.a.a.b.storage;

import android.content.Context;
import android.os.Build;

import com.tencent.mmkv.MMKV;

public class MmkvHelper {
    public static MMKV getEngine() {
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
    }

    public static void initialize(Context context) {
        // On API 19 the MMKV root is set to files/mmkv and native libraries load through ReLinker;
        // other versions use MMKV's default setup.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            MMKV.initialize(context.getFilesDir().getAbsolutePath() + "/mmkv",
                    libName -> com.getkeepsafe.relinker.ReLinker.loadLibrary(context, libName));
        } else {
            MMKV.initialize(context);
        }
    }
}
