/*
 * Describes one file resource known remotely through ids, key and URL, locally through a path and
 * thumbnail, or both, along with its name, type, size, duration and checksums. Members marked
 * JSONField(serialize = false) are left out when fastjson serializes the object, and toJson builds
 * a separate map with a fixed key set. Helper getters choose between path and URL, thumbnail and
 * source, and the two checksums. equals matches by url and lets the other identifiers only rule a
 * match out.
 */
package net.fenrezo.android.common.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

import app.file.FileTypeUtils;
import app.file.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.util.HashMap;

import net.fenrezo.android.common.tools.FileSizes;

public class M_Resource implements Serializable {
    private String fileId;
    private String diskId;
    private String fileKey;
    private String resourceType;

    private String fileName;
    private String fileExtension;
    private String fileType;
    /**
     * File size is kept as a string; setPath(File) writes the byte count here.
     */
    private String fileSize;

    private String totalTime;
    private String smallUrl;
    private String url;
    private String creator;
    private String creatorName;

    private String sort;

    /**
     * Local file path, preferred over url by getAvailablePathOrUrl and used as the fallback in
     * getLocalThumbOrSource.
     */
    private String path;
    //源文件md5
    @JSONField(serialize = false)
    private String sourceMd5;
    //压缩文件md5
    @JSONField(serialize = false)
    private String fileMd5;
    private String fileClass;
    //本地缩略图路径
    private String mLocalThumbPath;
    //本地缩略图Size
    private long mLocalThumbFileSize;
    @JSONField(serialize = false)
    public int compressResolution;

    //自定义字段
    @JSONField(serialize = false)
    public boolean isSelected;
    @JSONField(serialize = false)
    public long modifyDate;

    @JSONField(serialize = false)
    private int mediaId;

    /**
     * Parses the string totalTime with FileSizes.toLong.
     */
    public long getAudioTime() {
        return FileSizes.toLong(totalTime);
    }

    /**
     * Stores the value as its decimal string, so 1500 becomes "1500", which getAudioTime parses
     * back.
     */
    public void setAudioTime(long audioTime) {
        totalTime = audioTime + "";
    }

    /**
     * Raw map of thirteen fields. Path, sort, fileClass, the checksums and all local or selection
     * fields are not included, and null fields go in as null values.
     */
    public HashMap toJson() {
        HashMap mapJson = new HashMap<>();
        mapJson.put("fileId", fileId);
        mapJson.put("diskId", diskId);
        mapJson.put("fileKey", fileKey);
        mapJson.put("resourceType", resourceType);

        mapJson.put("fileExtension", fileExtension);
        mapJson.put("fileType", fileType);
        mapJson.put("fileSize", fileSize);
        mapJson.put("fileName", fileName);

        mapJson.put("totalTime", totalTime);
        mapJson.put("smallUrl", smallUrl);
        mapJson.put("url", url);
        mapJson.put("creator", creator);
        mapJson.put("creatorName", creatorName);
        return mapJson;
    }

    public M_Resource() {
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getDiskId() {
        return diskId;
    }

    public void setDiskId(String diskId) {
        this.diskId = diskId;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getPath() {
        return path;
    }

    public String getSourceMd5() {
        return sourceMd5;
    }

    public void setSourceMd5(String sourceMd5) {
        this.sourceMd5 = sourceMd5;
    }

    public String getFileClass() {
        return fileClass;
    }

    public void setFileClass(String fileClass) {
        this.fileClass = fileClass;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    @JSONField(serialize = false)
    public long getLocalThumbFileSize() {
        return mLocalThumbFileSize;
    }

    public void setLocalThumbFileSize(long localThumbFileSize) {
        mLocalThumbFileSize = localThumbFileSize;
    }

    @JSONField(serialize = false)
    public String getLocalThumbPath() {
        return mLocalThumbPath;
    }

    public void setLocalThumbPath(String localThumbPath) {
        mLocalThumbPath = localThumbPath;
    }

    /**
     * Takes fileName, or else FileUtils.getFileName(path), or else FileUtils.getUrlFileName(url),
     * then URL-decodes it, so "a%20b+c.mp3" becomes "a b c.mp3". If decoding throws, as with the
     * stray "%" in "100%.txt", the undecoded name is returned. It never returns null: with no name
     * at all, it returns an empty string.
     */
    @SuppressWarnings("ConstantConditions")
    @JSONField(serialize = false)
    @NonNull
    public String getDecodedFileName() {
        String originFileName = getFileName();
        if (TextUtils.isEmpty(originFileName)) {
            if (!TextUtils.isEmpty(path)) {
                originFileName = FileUtils.getFileName(path);
            } else {
                originFileName = FileUtils.getUrlFileName(url);
            }
        }
        if (TextUtils.isEmpty(originFileName)) {
            return "";
        }
        try {
            originFileName = URLDecoder.decode(originFileName);
        } catch (Exception ignore) {
        }
        return originFileName;
    }

    //获取缩略图（或源文件）
    @JSONField(serialize = false)
    public String getLocalThumbOrSource() {
        // An empty or null thumbnail path falls back to path, which may itself be null.
        return TextUtils.isEmpty(mLocalThumbPath) ? path : mLocalThumbPath;
    }

    // 优先使用源文件md5，为空时使用压缩文件md5
    @JSONField(serialize = false)
    public String getSourceOrCompressedMd5() {
        return !TextUtils.isEmpty(sourceMd5) ? sourceMd5 : fileMd5;
    }

    /**
     * The local path wins over url, and when both are empty the result is an empty string, never
     * null.
     */
    @JSONField(serialize = false)
    public String getAvailablePathOrUrl() {
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        return "";
    }

    /**
     * Requires the exact same runtime class. diskId, fileId, path and fileKey can only rule a
     * match out, and only when both sides hold different non-null values; the result then rests on
     * url, which must be non-null on both sides and equal. For example, the same url with one
     * diskId null still matches, but two resources with null url match only when they are the same
     * object.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        M_Resource that = (M_Resource) o;

        if (diskId != null && that.diskId != null && !diskId.equals(that.diskId)) {
            return false;
        }
        if (fileId != null && that.fileId != null && !fileId.equals(that.fileId)) {
            return false;
        }
        if (path != null && that.path != null && !path.equals(that.path)) {
            return false;
        }
        if (fileKey != null && that.fileKey != null && !fileKey.equals(that.fileKey)) {
            return false;
        }
        return url != null && that.url != null && url.equals(that.url);
    }

    @Override
    public int hashCode() {
        // Only url is always compared by equals, so only url feeds the hash.
        int result = url != null ? url.hashCode() : 0;
        return result;
    }

    /**
     * Sets url and derives the extension and fileName from the URL string; path, fileSize and the
     * ids are left unchanged.
     */
    public void setCloudUrl(String cloudUrl) {
        setUrl(cloudUrl);
        fileExtension = FileTypeUtils.getExtension(cloudUrl);
        fileName = FileUtils.getFileName(cloudUrl);
    }

    /**
     * Fills path, extension, name and size from the file. fileSize becomes the byte length as a
     * decimal string, and File.length gives 0 for a file that does not exist.
     */
    public void setPath(File file) {
        setPath(file.getPath());
        fileExtension = FileTypeUtils.getExtension(file.getName());
        fileName = file.getName();
        fileSize = file.length() + "";
    }
}
