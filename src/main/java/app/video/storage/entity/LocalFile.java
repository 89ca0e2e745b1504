/*
 * Records one download as a URL, a local path, a total size and a received size, set through the
 * full constructor or the setters, with a session reference that only attachDaoSession sets.
 */
package app.video.storage.entity;

import net.fenrezo.greendao.dao.EntitySession;

/**
 * A downloaded file: remote URL, local path and how much of it has arrived.
 */
public class LocalFile {
    private String fileUrl;
    private String filePath;
    private long totalSize;
    private long downloadSize;

    /**
     * Transient, so Java serialization skips it, and null until attachDaoSession assigns it.
     */
    private transient EntitySession daoSession;

    public LocalFile(String fileUrl, String filePath, long totalSize, long downloadSize) {
        this.fileUrl = fileUrl;
        this.filePath = filePath;
        this.totalSize = totalSize;
        this.downloadSize = downloadSize;
    }

    /**
     * Leaves both strings null and both sizes 0, so a fresh record reports 0 of 0 bytes until its
     * setters run.
     */
    public LocalFile() {
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    /**
     * Each size is stored as given: this class neither bounds downloadSize by totalSize nor
     * derives one from the other.
     */
    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attachDaoSession(EntitySession daoSession) {
        this.daoSession = daoSession;
    }
}
