/*
 * Classifies a path by its extension into image, video, audio or document, and sums the byte sizes
 * of a resource list. The four public is*File methods each pass a type code to matchesType, which
 * picks one extension array and tests the lowercased extension against it. totalFileSize takes
 * each resource's size from the first usable of three sources.
 */
package app.upload;

import android.text.TextUtils;

import app.file.FileTypeUtils;

import java.io.File;
import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.FileSizes;

public class FileTypes {

    public static String[] IMAGE_EXTENSIONS = {"jpg", "png", "jpeg", "bmp"};
    public static String[] AUDIO_EXTENSIONS = {"mp3", "wav", "wma"};
    public static String[] VIDEO_EXTENSIONS = {"flv", "avi", "mpg", "mp4", "wmv", "3gp", "mov", "mpeg", "rmvb", "swf", "mkv", "rm"};
    public static String[] DOC_EXTENSIONS = {"doc", "docx", "xls", "xlsx", "pdf", "txt", "wps", "ppt", "pptx"};

    public static boolean isImageFile(String path) {
        return matchesType(5, path);
    }

    public static boolean isDocFile(String path) {
        // 3306 is not one of the codes matchesType switches on, so it takes the default branch and
        // the document list.
        return matchesType(3306, path);
    }

    public static boolean isAudioFile(String path) {
        return matchesType(6, path);
    }

    public static boolean isVideoFile(String path) {
        return matchesType(4, path);
    }

    private static boolean matchesType(int fileType, String path) {
        // Null or empty paths, and paths with no extension, match no type.
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        String extension = FileTypeUtils.getExtension(path);
        if (TextUtils.isEmpty(extension)) {
            return false;
        }
        // 4: 视频, 5: 图片, 6: 音频, 其它: 文档
        String[] extensions;
        switch (fileType) {
            case 5:
                extensions = IMAGE_EXTENSIONS;
                break;
            case 4:
                extensions = VIDEO_EXTENSIONS;
                break;
            case 6:
                extensions = AUDIO_EXTENSIONS;
                break;
            default:
                extensions = DOC_EXTENSIONS;
        }
        // Lower-casing lets "JPG" match.
        return CollectionUtil2.contains(extensions, extension.toLowerCase());
    }

    /**
     * Prefers a positive local thumb size, then the parsed fileSize string, then the length of the
     * file at the thumb-or-source path. Null entries, empty paths and missing files add nothing.
     * For example, one resource with thumb size 100 and one whose only path names a missing file
     * total 100.
     */
    public static long totalFileSize(List<M_Resource> resources) {
        if (CollectionUtil2.isEmpty(resources)) {
            return 0;
        }
        long totalSize = 0;
        for (int i = 0; i < resources.size(); i++) {
            M_Resource resource = resources.get(i);

            if (resource == null) {
                continue;
            }

            long curSize = 0;

            if (resource.getLocalThumbFileSize() > 0) {
                curSize = resource.getLocalThumbFileSize();
            } else if (!TextUtils.isEmpty(resource.getFileSize())) {
                curSize = FileSizes.parseSize(resource.getFileSize());
            } else {
                String path = resource.getLocalThumbOrSource();
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }
                curSize = file.length();
            }
            totalSize += curSize;
        }
        return totalSize;
    }

}
