package app.video.storage.entity;

import net.fenrezo.greendao.dao.EntitySession;

/**
 * Cached block list of a chunked upload, keyed by "<md5>_<size>"; json is the block list.
 */
public class FileBlockInfo {
    public String key;
    public String json;

    private transient EntitySession daoSession;

    public FileBlockInfo(String key, String json) {
        this.key = key;
        this.json = json;
    }

    public FileBlockInfo() {
    }

    public String getFileKey() {
        return key;
    }

    public void setFileKey(String key) {
        this.key = key;
    }

    public String getBlockInfoJson() {
        return json;
    }

    public void setBlockInfoJson(String json) {
        this.json = json;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attachDaoSession(EntitySession daoSession) {
        this.daoSession = daoSession;
    }
}
