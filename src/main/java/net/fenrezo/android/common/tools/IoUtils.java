/*
 * Each method passes its arguments unchanged to the StreamUtils method of the same name, so
 * closing, copying and writing behave, and fail, exactly as they do there.
 */
package net.fenrezo.android.common.tools;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The stream calls of StreamUtils, under the names some callers use. */
public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        StreamUtils.closeQuietly(closeable);
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        StreamUtils.copyStream(in, out);
    }

    public static void writeStringToFile(String filePath, String content) {
        StreamUtils.writeStringToFile(filePath, content);
    }
}
