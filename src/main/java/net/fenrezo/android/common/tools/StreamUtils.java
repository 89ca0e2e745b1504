/*
 * Reads whole streams into bytes or strings, skips and then reads a fixed count, copies streams
 * and writes a string to a file, using 1024-unit buffers. closeQuietly and closeCursorQuietly log
 * close failures through Log2 instead of throwing. The read and copy methods leave the streams
 * passed in open; closing them stays with the caller.
 */
package net.fenrezo.android.common.tools;

import android.database.Cursor;
import android.text.TextUtils;

import app.util.Log2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.Arrays;

public class StreamUtils {
    private StreamUtils() {

    }

    /**
     * Null is ignored; any Throwable from close is logged at info and not rethrown.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                Log2.info(e.getMessage(), e);
            }
        }
    }

    public static String readUtf8String(InputStream inputStream) throws IOException {
        return readString(inputStream, "UTF-8");
    }

    public static void closeCursorQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable e) {
                Log2.info(e.getMessage(), e);
            }
        }
    }

    public static byte[] readBytes(InputStream inputStream) throws IOException {
        // Wrapping only when needed avoids double buffering; the wrapper is left open along with
        // the original stream.
        if (!(inputStream instanceof BufferedInputStream)) {
            inputStream = new BufferedInputStream(inputStream);
        }

        ByteArrayOutputStream buffer = null;
        try {
            //把所有数据读入缓存
            buffer = new ByteArrayOutputStream();
            int byte2read = 1024;
            byte[] data = new byte[byte2read];
            int byteRead = -1;
            while ((byteRead = inputStream.read(data)) != -1) {
                buffer.write(data, 0, byteRead);
            }
        } finally {
            // Closing a ByteArrayOutputStream keeps its data, so toByteArray below still works; a
            // read failure propagates after this close.
            closeQuietly(buffer);
        }

        return buffer.toByteArray();
    }

    /**
     * 跳过inputStream中指定偏移值，并读取指定长度字节
     */
    public static byte[] skipAndReadBytes(final InputStream inputStream, long skipCount, int byteCount) throws IOException {
        if (skipCount > 0) {
            // skip may move fewer bytes than requested, so the loop repeats until the count is
            // used up or skip returns zero or less.
            while (skipCount > 0) {
                long thisTimeSkip = inputStream.skip(skipCount);
                if (thisTimeSkip <= 0) {  //到达了文件尾或者发生错误
                    break;
                }
                skipCount -= thisTimeSkip;
            }
        }

        // Returns at most byteCount bytes. If the stream ends first, the array is shortened to
        // the bytes actually read. If skipping stops early, reading
        // starts where it stopped.
        byte[] resultBytes = new byte[byteCount];
        // Reads one byte per call on the stream as given, without buffering; a negative byteCount
        // fails with NegativeArraySizeException at the allocation above.
        for (int i = 0; i < byteCount; i++) {
            int b = inputStream.read();
            if (b == -1) {
                return Arrays.copyOf(resultBytes, i);
            }
            // Values 128 to 255 become negative bytes in this cast.
            resultBytes[i] = (byte) b;
        }

        return resultBytes;
    }

    /**
     * A null or empty encoding means UTF-8; an unknown name fails with
     * UnsupportedEncodingException when the reader is built.
     */
    public static String readString(InputStream inputStream, String encoding) throws IOException {
        if (TextUtils.isEmpty(encoding)) {
            encoding = "UTF-8";
        }

        if (!(inputStream instanceof BufferedInputStream)) {
            inputStream = new BufferedInputStream(inputStream);
        }
        Reader streamReader = new InputStreamReader(inputStream, encoding);
        StringBuilder responseStrBuilder = new StringBuilder();

        int byte2Read = 1024;
        char[] inputStr = new char[byte2Read];
        int byteRead = -1;
        while ((byteRead = streamReader.read(inputStr)) >= 0) {
            responseStrBuilder.append(inputStr, 0, byteRead);
        }

        return responseStrBuilder.toString();
    }

    /**
     * Creates missing parent directories and then overwrites the file using the platform default
     * charset. Any exception, including one from a path with no parent, is printed rather than
     * thrown, so callers get no signal that the write failed.
     */
    public static void writeStringToFile(String filePath, String logContent) {
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            new File(filePath).getParentFile().mkdirs();
            fileOutputStream = new FileOutputStream(filePath);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            outputStreamWriter.write(logContent);
            outputStreamWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(outputStreamWriter);
            closeQuietly(fileOutputStream);
        }
    }

    /**
     * Copies in 1024-byte chunks and flushes, so bytes held in a wrapper buffer reach the
     * destination; neither stream is closed.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        if (!(inputStream instanceof BufferedInputStream)) {
            inputStream = new BufferedInputStream(inputStream);
        }
        if (!(outputStream instanceof BufferedOutputStream)) {
            outputStream = new BufferedOutputStream(outputStream);
        }

        int byte2read = 1024;
        byte[] data = new byte[byte2read];
        int byteRead = -1;
        while ((byteRead = inputStream.read(data)) != -1) {
            outputStream.write(data, 0, byteRead);
        }

        outputStream.flush();
    }
}
