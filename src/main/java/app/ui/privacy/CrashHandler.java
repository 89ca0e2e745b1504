/*
 * Installed as the process-wide default handler for uncaught exceptions, it writes a text report
 * of each crash to a crash folder under the app's external files directory and then ends the
 * process. The report holds the app and device details and the stack traces. install() registers
 * the single shared instance and prunes old reports. Each report file is named after the formatted
 * crash time.
 */
package app.ui.privacy;

import android.os.Build;
import android.os.Process;

import app.file.FileUtils;
import app.util.AppContext;
import app.util.CommonUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.fenrezo.android.common.tools.IoUtils;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();

    public static void cleanOldCrashFiles() {
        // Passes the crash folder and a limit of 10 to FileUtils.keepNewestFiles.
        FileUtils.keepNewestFiles(getCrashDir(), 10);
    }

    public static String getCrashDir() {
        return AppContext.getApplication().getExternalFilesDir(null) + "/crash/";
    }

    public static void install() {

        Thread.setDefaultUncaughtExceptionHandler(instance);
        cleanOldCrashFiles();
    }

    public void saveCrashLog(Throwable ex) {

        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            // After the top-level trace, each cause in the chain is printed in turn into the same
            // writer.
            Throwable cause = ex.getCause();

            // 循环着把所有的异常信息写入writer中
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }
            // Closing a StringWriter does not clear it, so its text can still be read below.
            IoUtils.closeQuietly(sw);
            // 保存文件
            String time = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss", Locale.getDefault())
                    .format(new Date());
            StringBuilder sb = new StringBuilder();
            // 发生时间
            sb.append("发生时间：").append(time).append("\n");
            // 设备信息
            appendDeviceInfo(sb);

            sb.append(sw.toString());
            String filePath = getCrashDir() + time + ".txt";
            IoUtils.writeStringToFile(filePath, sb.toString());

        } catch (Exception e) {
            // 打印异常信息
            e.printStackTrace();
        }
    }

    public String getMemoryInfo() {
        try {
            // Divides by 1048576 bytes per MiB and prints free before total: 12582912 free of
            // 67108864 gives "12.0/64.0 MB".
            float total = Runtime.getRuntime().totalMemory() * 1.0f / 1048576;
            float free = Runtime.getRuntime().freeMemory() * 1.0f / 1048576;
            return String.format("%.1f/%.1f MB", free, total);
        } catch (Exception e) {
            return "unKnow";
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The report is written before the process is killed; otherwise the crash would leave no
        // file.
        ex.printStackTrace();
        saveCrashLog(ex);
        //退出应用
        Process.killProcess(Process.myPid());
        System.exit(1);
    }

    /**
     * Writes the app and device lines in the order they appear in the report, and ends with a
     * blank line that separates them from the stack traces.
     */
    public void appendDeviceInfo(StringBuilder sb) {
        sb.append("包名：").append(AppContext.getApplication().getPackageName());
        sb.append(" App版本:").append(CommonUtils.getVersionName());
        sb.append(" 开发版:").append(CommonUtils.isDevBuild()).append("\n");
        sb.append("型号:").append(Build.MODEL);
        sb.append(" 品牌:").append(Build.BRAND);
        sb.append(" 网络:").append(CommonUtils.getNetworkType()).append("\n");
        sb.append("手机版本:").append(Build.VERSION.RELEASE).append("\n");
        sb.append("可用内存：").append(getMemoryInfo()).append("\n");
        sb.append("可用磁盘:").append(getDiskInfo()).append("\n");
        sb.append("\n");
    }

    public String getDiskInfo() {
        try {
            long freeSize = FileUtils.getAvailableSpace(AppContext.getApplication().getExternalCacheDir().getAbsolutePath());
            // Bytes are divided by 1024³, so 5368709120 free bytes prints "5.0 GB"; any exception,
            // including a null cache dir, gives "unKnow".
            return String.format("%.1f GB", freeSize * 1.0f / (1024 * 1024 * 1024));
        } catch (Exception e) {
            return "unKnow";
        }
    }
}
