/*
 * Holds one DAO per table for a single session, each built on its own copy of the master's shared
 * configuration. The constructor first clones each DaoConfig from the map and gives the copy an
 * identity scope of the requested type. It then builds the DAOs on those copies and registers each
 * DAO under its entity class, so generic session calls such as insert or load find the right DAO
 * from the object's class. Because the configs are cloned, each session's entity cache is separate
 * from the caches of other sessions made by the same master. clearIdentityScopes empties those
 * caches, and the getters hand out the typed DAOs.
 */
package net.fenrezo.greendao.dao;

import app.video.media.UploadedFileInfo;

import app.video.storage.entity.CacheCleanTask;
import app.video.storage.entity.FileBlockInfo;
import app.video.storage.entity.ImageCacheEntity;
import app.video.storage.entity.LocalFile;
import app.video.storage.entity.LocateTagWords;
import app.video.storage.entity.NormalEnglishWordsScore;
import app.video.storage.entity.YunWordMp3Info;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import net.fenrezo.android.common.login.model.M_Child;
import net.fenrezo.android.common.login.model.M_User;
import net.fenrezo.android.common.login.model.XLLogin;

public class EntitySession extends AbstractDaoSession {

    /**
     * Per-session config copies, kept as fields so that clearIdentityScopes can reach each
     * identity scope after construction.
     */
    private final DaoConfig fileUploadedInfoConfig;
    private final DaoConfig mChildConfig;
    private final DaoConfig mUserConfig;
    private final DaoConfig xlLoginConfig;
    private final DaoConfig fileBlockInfoConfig;
    private final DaoConfig imageCacheEntityConfig;
    private final DaoConfig localFilesConfig;
    private final DaoConfig locateTagWordsConfig;
    private final DaoConfig normalEnglishWordsScoreConfig;
    private final DaoConfig videoCacheRecordConfig;
    private final DaoConfig yunWordMp3InfoConfig;

    /**
     * One DAO per table, created once in the constructor and returned unchanged by the matching
     * getter.
     */
    private final FileUploadedInfoTableDao fileUploadedInfoTableDao;
    private final M_ChildDao mChildDao;
    private final M_UserDao mUserDao;
    private final XLLoginDao xlLoginDao;
    private final FileBlockInfoTableDao fileBlockInfoTableDao;
    private final ImageCacheEntityDao imageCacheEntityDao;
    private final LocalFilesDao localFilesDao;
    private final LocateTagWordsDao locateTagWordsDao;
    private final NormalEnglishWordsScoreDao normalEnglishWordsScoreDao;
    private final VideoCacheRecordDao videoCacheRecordDao;
    private final YunWordMp3InfoDao yunWordMp3InfoDao;

    public EntitySession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone gives this session its own config, so initIdentityScope attaches a cache that no
        // other session shares; if DatabaseSchema did not register the DAO class, get returns null
        // and the clone call throws.
        fileUploadedInfoConfig = daoConfigMap.get(FileUploadedInfoTableDao.class).clone();
        fileUploadedInfoConfig.initIdentityScope(type);

        mChildConfig = daoConfigMap.get(M_ChildDao.class).clone();
        mChildConfig.initIdentityScope(type);

        mUserConfig = daoConfigMap.get(M_UserDao.class).clone();
        mUserConfig.initIdentityScope(type);

        xlLoginConfig = daoConfigMap.get(XLLoginDao.class).clone();
        xlLoginConfig.initIdentityScope(type);

        fileBlockInfoConfig = daoConfigMap.get(FileBlockInfoTableDao.class).clone();
        fileBlockInfoConfig.initIdentityScope(type);

        imageCacheEntityConfig = daoConfigMap.get(ImageCacheEntityDao.class).clone();
        imageCacheEntityConfig.initIdentityScope(type);

        localFilesConfig = daoConfigMap.get(LocalFilesDao.class).clone();
        localFilesConfig.initIdentityScope(type);

        locateTagWordsConfig = daoConfigMap.get(LocateTagWordsDao.class).clone();
        locateTagWordsConfig.initIdentityScope(type);

        normalEnglishWordsScoreConfig = daoConfigMap.get(NormalEnglishWordsScoreDao.class).clone();
        normalEnglishWordsScoreConfig.initIdentityScope(type);

        videoCacheRecordConfig = daoConfigMap.get(VideoCacheRecordDao.class).clone();
        videoCacheRecordConfig.initIdentityScope(type);

        yunWordMp3InfoConfig = daoConfigMap.get(YunWordMp3InfoDao.class).clone();
        yunWordMp3InfoConfig.initIdentityScope(type);

        // DAOs are built only after every config is ready; each receives this session, which
        // XLLoginDao later uses to reach the user DAO for its join.
        fileUploadedInfoTableDao = new FileUploadedInfoTableDao(fileUploadedInfoConfig, this);
        mChildDao = new M_ChildDao(mChildConfig, this);
        mUserDao = new M_UserDao(mUserConfig, this);
        xlLoginDao = new XLLoginDao(xlLoginConfig, this);
        fileBlockInfoTableDao = new FileBlockInfoTableDao(fileBlockInfoConfig, this);
        imageCacheEntityDao = new ImageCacheEntityDao(imageCacheEntityConfig, this);
        localFilesDao = new LocalFilesDao(localFilesConfig, this);
        locateTagWordsDao = new LocateTagWordsDao(locateTagWordsConfig, this);
        normalEnglishWordsScoreDao = new NormalEnglishWordsScoreDao(normalEnglishWordsScoreConfig, this);
        videoCacheRecordDao = new VideoCacheRecordDao(videoCacheRecordConfig, this);
        yunWordMp3InfoDao = new YunWordMp3InfoDao(yunWordMp3InfoConfig, this);

        // Maps entity classes to DAOs for generic session calls; entity and DAO names need not
        // match, since CacheCleanTask is stored by VideoCacheRecordDao and UploadedFileInfo by
        // FileUploadedInfoTableDao.
        registerDao(UploadedFileInfo.class, fileUploadedInfoTableDao);
        registerDao(M_Child.class, mChildDao);
        registerDao(M_User.class, mUserDao);
        registerDao(XLLogin.class, xlLoginDao);
        registerDao(FileBlockInfo.class, fileBlockInfoTableDao);
        registerDao(ImageCacheEntity.class, imageCacheEntityDao);
        registerDao(LocalFile.class, localFilesDao);
        registerDao(LocateTagWords.class, locateTagWordsDao);
        registerDao(NormalEnglishWordsScore.class, normalEnglishWordsScoreDao);
        registerDao(CacheCleanTask.class, videoCacheRecordDao);
        registerDao(YunWordMp3Info.class, yunWordMp3InfoDao);
    }

    /**
     * Drops the cached entities in each scope, so later loads build objects from the database rows
     * again instead of returning objects already held in memory.
     */
    public void clearIdentityScopes() {
        fileUploadedInfoConfig.clearIdentityScope();
        mChildConfig.clearIdentityScope();
        mUserConfig.clearIdentityScope();
        xlLoginConfig.clearIdentityScope();
        fileBlockInfoConfig.clearIdentityScope();
        imageCacheEntityConfig.clearIdentityScope();
        localFilesConfig.clearIdentityScope();
        locateTagWordsConfig.clearIdentityScope();
        normalEnglishWordsScoreConfig.clearIdentityScope();
        videoCacheRecordConfig.clearIdentityScope();
        yunWordMp3InfoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the single DAO built for this session; none creates a new instance.
     */
    public FileBlockInfoTableDao getFileBlockInfoTableDao() {
        return fileBlockInfoTableDao;
    }

    public FileUploadedInfoTableDao getFileUploadedInfoTableDao() {
        return fileUploadedInfoTableDao;
    }

    public ImageCacheEntityDao getImageCacheEntityDao() {
        return imageCacheEntityDao;
    }

    public LocalFilesDao getLocalFilesDao() {
        return localFilesDao;
    }

    public LocateTagWordsDao getLocateTagWordsDao() {
        return locateTagWordsDao;
    }

    public M_ChildDao getMChildDao() {
        return mChildDao;
    }

    public M_UserDao getMUserDao() {
        return mUserDao;
    }

    public NormalEnglishWordsScoreDao getNormalEnglishWordsScoreDao() {
        return normalEnglishWordsScoreDao;
    }

    public VideoCacheRecordDao getVideoCacheRecordDao() {
        return videoCacheRecordDao;
    }

    public XLLoginDao getXLLoginDao() {
        return xlLoginDao;
    }

    public YunWordMp3InfoDao getYunWordMp3InfoDao() {
        return yunWordMp3InfoDao;
    }
}
