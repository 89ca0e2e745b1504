package app.security.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.util.CommonUtils;
import net.fenrezo.android.common.tools.StreamUtils;

/** MD5 digests as lower-case hex, the form the server and the caches compare. */
public class HexDigestUtils {

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The digest of the UTF-8 text; null gives null. */
    public static String stringDigest(String text) {
        if (text == null) {
            return null;
        }
        MessageDigest digest = md5();
        digest.update(text.getBytes(StandardCharsets.UTF_8));
        return CommonUtils.digestToHex(digest);
    }

    /** The digest of the file's content; null when it cannot be read. */
    public static String fileDigest(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest digest = md5();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return CommonUtils.digestToHex(digest);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    /** The digest of the buffer's remaining bytes; the buffer's position is left unchanged. */
    public static String bufferDigest(ByteBuffer buffer) {
        MessageDigest digest = md5();
        digest.update(buffer.duplicate());
        return CommonUtils.digestToHex(digest);
    }
}
