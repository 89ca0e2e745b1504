/*
 * An uploaded file's path and name that greenDAO can bind to a session. After attachDaoSession
 * supplies the session, delete, refresh and update pass this entity to the table DAO. Before that,
 * or after attaching null, they throw DaoException.
 */
package app.video.media;

import net.fenrezo.greendao.dao.EntitySession;
import net.fenrezo.greendao.dao.FileUploadedInfoTableDao;

import org.greenrobot.greendao.DaoException;

public class UploadedFileInfo {
    public String filePath;
    public String fileName;

    public UploadedFileInfo(String filePath, String fileName) {
        this.filePath = filePath;
        this.fileName = fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return this.fileName;
    }

    /**
     * 内部使用的session，dao
     */
    /** called by internal mechanisms, do not call yourself. */
    public void attachDaoSession(EntitySession daoSession) {
        // Passing null detaches the entity, because dao becomes null as well.
        this.daoSession = daoSession;
        dao = daoSession != null ? daoSession.getFileUploadedInfoTableDao() : null;
    }
    /**
     * Both fields are transient, so Java serialization skips them and a deserialized copy is
     * detached until it is attached again.
     */
    private transient EntitySession daoSession;
    private transient FileUploadedInfoTableDao dao;

    public void delete() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.delete(this);
    }

    public void refresh() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.refresh(this);
    }

    public void update() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.update(this);
    }

    /**
     * Leaves filePath and fileName null until they are set.
     */
    public UploadedFileInfo() {
    }
    public String getFilePath() {
        return filePath;
    }
    public void setFilePath(final String filePath) {
        this.filePath = filePath;
    }
}
