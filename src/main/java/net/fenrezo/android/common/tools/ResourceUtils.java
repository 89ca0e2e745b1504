/*
 * Builds, compares and checks M_Resource lists used for uploads. Resources are created from a path
 * or URL with name, extension, type and sometimes size filled in. File keys are compared between
 * lists and checked for emptiness to decide whether uploading is complete. Lists are turned into a
 * JSON array of four string fields, and video sizes are checked against a megabyte limit from
 * SyncCache, with an error toast on the first file that is too big.
 */
package net.fenrezo.android.common.tools;

import android.text.TextUtils;

import app.util.JsonUtils;
import account.session.SyncCache;
import app.file.FileTypeUtils;
import app.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fenrezo.android.common.model.M_Resource;

public class ResourceUtils {
    public static final long delayMs = 500;


    /**
     * Compares the sets of file keys, so order and repeats are ignored. Old keys a, a, b and new
     * keys a, b, b have equal sizes and the same set {a, b}, so no change is reported.
     */
    public static boolean isFileKeysChanged(List<M_Resource> oldImageList, List<M_Resource> newImageList) {
        int oldSize = CollectionUtils.size(oldImageList),
                newSize = CollectionUtils.size(newImageList);

        //大小不一样，键变化
        if (oldSize != newSize) {
            return true;
        }

        //两个都为空
        if (oldSize == 0) {
            return false;
        }

        Set<String> oldKeys = new HashSet<>();

        for (M_Resource resource : oldImageList) {
            oldKeys.add(resource.getFileKey());
        }

        Set<String> newKeys = new HashSet<>();

        for (M_Resource resource : newImageList) {
            newKeys.add(resource.getFileKey());
        }

        //长度不一样，键变化
        if (oldKeys.size() != newKeys.size()) {
            return true;
        }

        // The sets are the same size here, so if every old key is in the new set, the two sets are
        // equal.
        for (String key : oldKeys) {
            if (!newKeys.contains(key)) {
                return true;
            }
        }

        return false;
    }

    public static boolean allHaveFileKeys(List<M_Resource> imageList) {
        // A null or empty list counts as fully keyed, so isUploadComplete can still pass.
        if (CollectionUtil2.isEmpty(imageList)) {
            return true;
        }

        for (M_Resource resource : imageList) {
            // A single resource with a null or empty key fails the whole list.
            if (TextUtils.isEmpty(resource.getFileKey())) {
                return false;
            }
        }

        return true;
    }


    public static boolean isVideoResource(M_Resource resource) {
        // The file type is stored as a string code and compared as text; this method and
        // isAudioResource each match one code.
        return "4".equals(resource.getFileType());
    }


    /**
     * 将公共的Resources 转Json数据格式
     */
    public static String toJson(List<M_Resource> imageList) {
        //如果文件为空
        if (CollectionUtil2.isEmpty(imageList)) {
            // An empty list gives "" rather than an empty JSON array.
            return "";
        }
        List<Map<String, String>> fileList = new ArrayList<>(imageList.size());
        for (M_Resource img : imageList) {
            Map<String, String> fileResult = new HashMap<>();
            fileResult.put("fileKey", img.getFileKey());
            fileResult.put("fileExtension", img.getFileExtension());
            fileResult.put("fileSize", img.getFileSize());
            fileResult.put("fileName", img.getFileName());
            fileList.add(fileResult);
        }

        return JsonUtils.toJson(fileList);
    }

    public static boolean hasEmptyFileKey(List<M_Resource> imageList) {
        if (CollectionUtil2.isEmpty(imageList)) {
            return false;
        }

        for (M_Resource resource : imageList) {
            // isFileKeyEmpty returns false for a null entry, so null entries are skipped rather
            // than counted.
            if (isFileKeyEmpty(resource)) {
                return true;
            }
        }

        return false;
    }

    public static M_Resource createResourceWithTime(String url, String time) {
        M_Resource resource = new M_Resource();
        resource.setPath(url);
        // The name comes from FileUtils.getUrlFileName here, while createResourceWithSize uses
        // FileUtils.getFileName and also fills in the size.
        resource.setFileName(FileUtils.getUrlFileName(url));
        resource.setFileExtension(FileTypeUtils.getExtension(url));
        resource.setFileType("5");
        resource.setTotalTime(time);

        return resource;
    }

    public static String extractFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        // Only strings starting with "http" are parsed; anything else, such as a local path, is
        // returned unchanged.
        if (!path.startsWith("http")) {
            return path;
        }

        int lastIndex = path.lastIndexOf("/"), dotIndex = path.lastIndexOf(".");
        try {
            String name = path.substring(lastIndex + 1,
                    dotIndex <= lastIndex || dotIndex < 0 ? path.length() : dotIndex);

            if (name.contains("_")) {
                String[] parts = name.split("_");

                // Only the second underscore-separated piece is returned. A name like "abc_"
                // splits into one piece, the index throws, and the catch returns the whole path.
                return parts[1];
            }

            return name;
        } catch (Exception e) {
            return path;
        }
    }

    public static boolean isAudioResource(M_Resource resource) {
        return "6".equals(resource.getFileType());
    }

    /**
     * 资源列表中的文件都已上传成功，且给定的资源为空或已上传成功时，才可以提交
     */
    public static boolean isUploadComplete(List<M_Resource> list, M_Resource resource) {
        // When the resource is null, only the list has to pass; a given resource must also have a
        // key.
        if (!allHaveFileKeys(list)) {
            return false;
        }
        if (resource == null) {
            return true;
        }
        return !TextUtils.isEmpty(resource.getFileKey());
    }

    public static M_Resource createResourceWithSize(String url, String time) {
        M_Resource resource = new M_Resource();
        resource.setPath(url);
        resource.setFileName(FileUtils.getFileName(url));
        resource.setFileExtension(FileTypeUtils.getExtension(url));
        resource.setFileType("5");
        // File.length gives 0 for a missing file, so the size is then "0".
        resource.setFileSize(String.valueOf(new File(url).length()));
        resource.setTotalTime(time);

        return resource;
    }

    public static boolean isFileKeyEmpty(M_Resource resource) {
        if (resource == null) {
            return false;
        }
        return TextUtils.isEmpty(resource.getFileKey());
    }

    public static M_Resource createFileResource(String path) {
        M_Resource resource = new M_Resource();
        resource.setPath(path);
        resource.setFileName(FileUtils.getUrlFileName(path));
        resource.setFileExtension(FileTypeUtils.getExtension(path));
        // The type code from FileTypeUtils is mapped by FileSizes.formatFileType and stored as
        // text; the size comes from FileUtils.getFolderSize.
        resource.setFileType("" + FileSizes.formatFileType(FileTypeUtils.getFileTypeCode(path)));
        resource.setFileSize(String.valueOf(FileUtils.getFolderSize(new File(path))));
        return resource;
    }

    public static boolean exceedsSizeLimit(List<M_Resource> resources) {
        if (CollectionUtil2.isEmpty(resources)) {
            return false;
        }

        SyncCache syncCache = SyncCache.getInstance();

        long limitSize = syncCache.getSpaceSize();
        // A limit of zero or less means no limit is set, so nothing is checked.
        if (limitSize <= 0) {
            return false;
        }

        //超出限制时提示
        return exceedsVideoSizeLimit(resources, limitSize);
    }

    //有一个超过算超过
    public static boolean exceedsVideoSizeLimit(List<M_Resource> resources, long limitSize) {
        if (CollectionUtil2.isEmpty(resources)) {
            return false;
        }

        // The limit is in megabytes, computed in long: 200 gives 200 × 1024 × 1024 = 209,715,200
        // bytes.
        long limitBytes = limitSize * 1024 * 1024;
        for (M_Resource resource : resources) {
            // Only video resources with a path are measured; other types and null entries pass.
            if (resource != null && isVideoResource(resource) && !TextUtils.isEmpty(resource.getPath())){
                long size = FileSizes.parseSize(resource.getFileSize());
                if (size > limitBytes){
                    // The first oversized video shows the error with the limit in megabytes and
                    // ends the loop, so later files are not checked.
                    ToastUtils.showError(String.format("视频超过%sM最大限制，无法上传", limitSize));
                    return true;
                }
            }

        }

        return false;
    }
}
