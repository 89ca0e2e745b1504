/*
 * Logs, at debug level, the elapsed time between start and the next stop. It keeps one static
 * start time and label, so only one measurement can run at a time and a second start restarts it.
 */
package net.fenrezo.android.common.tools;

import android.os.SystemClock;
import android.util.Log;

public class LogStopwatch {
    private static long startTime;
    private static String label;

    public static void start(String label) {
        startTime = SystemClock.elapsedRealtime();
        LogStopwatch.label = label;
        Log.d("测试", LogStopwatch.label + "-开始计时");
    }

    public static void stop() {
        long endTime = SystemClock.elapsedRealtime();
        long elapsedMilliSeconds = endTime - startTime;
        Log.d("测试", label + "-结束计时，耗时" + elapsedMilliSeconds + "毫秒");
    }
}
