/*
 * Classifies file names and URLs by extension into numeric type-code strings. getExtension strips
 * anything after '?', takes the text after the last dot that follows the last slash, and cuts at
 * any '&'. typeCodeOfExtension lowercases that extension and tests a fixed sequence of extension
 * arrays, returning the code of the first array that holds it. It returns "1" when nothing matches
 * or there is no extension. The is* predicates compare against these codes, and isExtensionIn
 * checks a list the caller supplies.
 */
package app.file;

import android.text.TextUtils;

import net.fenrezo.android.common.tools.CollectionUtil2;

public class FileTypeUtils {

    public static final String[] DOCUMENT_EXTS = { "", "", "", "", "", "", "", "", "", "", "" };

    public static final String[] ALL_EXTS = { "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };

    public static final String TYPE_TXT = "txt";
    public static final String TYPE_DOC = "doc";

    public static final String TYPE_PDF = "pdf";

    public static final String OTHER_TYPE_1 = "";
    public static final String OTHER_TYPE_2 = "";
    public static final String OTHER_TYPE_3 = "";
    public static final String OTHER_TYPE_4 = "";
    public static final String OTHER_TYPE_5 = "";

    private static final String[] TYPE_2_EXTS =  {"",""};
    private static final String[] TYPE_3_EXTS = { "", "", "" };
    private static final String[] TYPE_7_EXTS = { "", "" };

    private static final String[] IMAGE_EXTS = { "png", "gif", "jpg", "jpeg", "bmp", ""};
    private static final String[] VIDEO_EXTS = { "", "", "", "", "", "", "", "", "", ""};
    private static final String[] AUDIO_EXTS = { "", "wav", "ogg", "midi", ""};

    private static final String[] TEXT_EXTS = { "txt", "log"};
    private static final String[] PDF_EXTS = { "pdf" };
    private static final String[] ARCHIVE_EXTS = { "", "zip" };
    private static final String[] TYPE_3304_EXTS = { "" };

    public static String getFileTypeCode(String fileName) {
        return typeCodeOfExtension(getExtension(fileName));
    }

    /**
     * The order of checks matters, because an extension listed in several arrays gets the code of
     * the earliest check. Examples: "PNG" lowercases to png and gives "6", "log" gives "3303",
     * "zip" gives "3305" and "apk" gives "3301".
     */
    private static String typeCodeOfExtension(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return "1";
        }
        ext = ext.toLowerCase();

        if (CollectionUtil2.contains(IMAGE_EXTS, ext)) {
            return "6";
        }

        if (CollectionUtil2.contains(VIDEO_EXTS, ext)) {
            return "4";
        }

        if (CollectionUtil2.contains(AUDIO_EXTS, ext)) {
            return "5";
        }

        if (CollectionUtil2.contains(TYPE_3_EXTS, ext)) {
            return "3";
        }

        if (CollectionUtil2.contains(TYPE_7_EXTS, ext)) {
            return "7";
        }

        if (CollectionUtil2.contains(TYPE_2_EXTS, ext)) {
            return "2";
        }

        if (CollectionUtil2.contains(PDF_EXTS, ext)) {
            return "3302";
        }

        if (CollectionUtil2.contains(TEXT_EXTS, ext)) {
            return "3303";
        }

        if (CollectionUtil2.contains(TYPE_3304_EXTS, ext)) {
            return "3304";
        }

        if (CollectionUtil2.contains(ARCHIVE_EXTS, ext)) {
            return "3305";
        }

        if ("apk".equalsIgnoreCase(ext)) {
            return "3301";
        }

        return "1";
    }

    /**
     * Returns false when there is no extension. Otherwise it compares the lowercased extension
     * exactly, so the array must hold lowercase entries without a dot: "a/b.JPG" matches {"jpg"}
     * but neither {".jpg"} nor {"JPG"}.
     */
    public static boolean isExtensionIn(String fileName, String[] extensions) {
        String ext = getExtension(fileName);
        if (TextUtils.isEmpty(ext)) {
            return false;
        }

        ext = ext.toLowerCase();

        for (String extension : extensions) {
            if (TextUtils.equals(ext, extension)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isAudio(String fileName) {
        String ext = getExtension(fileName);
        String type = typeCodeOfExtension(ext);

        return type.equals("5");
    }

    /**
     * Codes 3, 7, 2, 3302 and 3303 count as documents, so .txt, .log and .pdf names qualify, while
     * codes 3304, 3305 and 3301 do not.
     */
    public static boolean isDocument(String fileName) {
        String ext = getExtension(fileName);
        String type = typeCodeOfExtension(ext);

        return type.equals("3") || type.equals("7")|| type.equals("2")|| type.equals("3302") || type.equals("3303");
    }

    public static boolean isImage(String fileName) {
        String code = getFileTypeCode(fileName);
        return "6".equals(code);
    }

    public static boolean isVideo(String fileName) {
        String code = getFileTypeCode(fileName);
        return "4".equals(code);
    }

    /**
     * Null or empty input comes back unchanged, so callers may receive null.
     */
    public static String getExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }

        // 忽略 "?" 之后的参数
        int idxOfQuery = fileName.indexOf("?");
        if (idxOfQuery != -1) {
            fileName = fileName.substring(0, idxOfQuery);
        }

        int i = fileName.lastIndexOf('.');
        fileName = i > fileName.lastIndexOf('/') ? fileName.substring(i + 1) : "";

        // Handles parameters that follow the extension without a '?', e.g. "a.jpg&w=10" gives jpg.
        int idxOfAnd = fileName.indexOf("&");
        if (idxOfAnd != -1) {
            fileName = fileName.substring(0, idxOfAnd);
        }

        return fileName;
    }
}
