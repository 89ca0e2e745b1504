package app.file;

/**
 * Checks the file type codes that FileTypeUtils.getFileTypeCode gives.
 */
public class FileTypeChecker {

    public static boolean isImageType(String typeCode) {
        return "6".equals(typeCode);
    }

    public static boolean isVideoType(String typeCode) {
        return "4".equals(typeCode);
    }
}
