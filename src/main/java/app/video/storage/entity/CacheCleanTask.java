/*
 * Holds one cache record as a remote URL, a local path and a createTime number, filled by the full
 * constructor or by the setters, together with a session reference that only attachDaoSession
 * sets.
 */
package app.video.storage.entity;

import net.fenrezo.greendao.dao.EntitySession;

/**
 * A cached video: its remote URL, the local copy and when it was made.
 */
public class CacheCleanTask {
    private String videoRemoteUrl;
    private String localPath;
    private long createTime;

    /**
     * Marked transient, so Java serialization leaves it out, and it stays null until
     * attachDaoSession runs.
     */
    private transient EntitySession daoSession;

    public CacheCleanTask(String videoRemoteUrl, String localPath, long createTime) {
        this.videoRemoteUrl = videoRemoteUrl;
        this.localPath = localPath;
        this.createTime = createTime;
    }

    /**
     * The no-argument constructor leaves both strings null and createTime at 0, so the setters
     * must fill them before the record is useful.
     */
    public CacheCleanTask() {
    }

    public String getVideoRemoteUrl() {
        return videoRemoteUrl;
    }

    public void setVideoRemoteUrl(String videoRemoteUrl) {
        this.videoRemoteUrl = videoRemoteUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attachDaoSession(EntitySession daoSession) {
        this.daoSession = daoSession;
    }
}
