/*
 * Maps CacheCleanTask objects to rows of VIDEO_CACHE_RECORD, keyed by a remote video URL string,
 * with a local path and a creation time. The schema class calls the static create and drop
 * methods. The bind methods write an entity into an insert or update statement by column position,
 * and the read methods rebuild an entity from a cursor at a given column offset. Because the key
 * is a text column that the entity carries itself, an insert never takes the SQLite row id as the
 * key.
 */
package net.fenrezo.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.video.storage.entity.CacheCleanTask;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VIDEO_CACHE_RECORD".
 */
public class VideoCacheRecordDao extends AbstractDao<CacheCleanTask, String> {

    public static final String TABLENAME = "VIDEO_CACHE_RECORD";

    /**
     * Properties of entity CacheCleanTask, for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are column positions, used by the bind methods as ordinal plus one and by the
         * read methods as offset plus ordinal; only VideoRemoteUrl is marked as the key.
         */
        public final static Property
                VideoRemoteUrl = new Property(0, String.class, "videoRemoteUrl", true, "VIDEO_REMOTE_URL");
        public final static Property LocalPath = new Property(1, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property CreateTime = new Property(2, long.class, "createTime", false, "CREATE_TIME");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity then passes null to the entity.
     */
    private EntitySession session;

    public VideoCacheRecordDao(DaoConfig config) {
        super(config);
    }
    
    public VideoCacheRecordDao(DaoConfig config, EntitySession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is, whatever its current columns
        // are.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_CACHE_RECORD\" (" +
                "\"VIDEO_REMOTE_URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: videoRemoteUrl
                "\"LOCAL_PATH\" TEXT," + // 1: localPath
                "\"CREATE_TIME\" INTEGER NOT NULL );"); // 2: createTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO_CACHE_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CacheCleanTask entity) {
        // Null strings are skipped rather than bound, so clearing first makes a skipped position
        // read as NULL instead of keeping the previous entity's value in a reused statement.
        stmt.clearBindings();
 
        String videoRemoteUrl = entity.getVideoRemoteUrl();
        if (videoRemoteUrl != null) {
            stmt.bindString(1, videoRemoteUrl);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(2, localPath);
        }
        // createTime is a primitive and is always bound, which matches its NOT NULL column.
        stmt.bindLong(3, entity.getCreateTime());
    }

    /**
     * Same binding as the method above, for the raw Android statement type; a column change must
     * be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CacheCleanTask entity) {
        stmt.clearBindings();
 
        String videoRemoteUrl = entity.getVideoRemoteUrl();
        if (videoRemoteUrl != null) {
            stmt.bindString(1, videoRemoteUrl);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(2, localPath);
        }
        stmt.bindLong(3, entity.getCreateTime());
    }

    @Override
    protected final void attachEntity(CacheCleanTask entity) {
        super.attachEntity(entity);
        // Besides the base-class bookkeeping, hands this DAO's session to each entity it attaches.
        entity.attachDaoSession(session);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key at the given offset, so this entity's columns can follow another table's
        // columns in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public CacheCleanTask readEntity(Cursor cursor, int offset) {
        // Constructor arguments must follow column order 0, 1, 2; the two text columns turn NULL
        // into a null field.
        CacheCleanTask entity = new CacheCleanTask(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // videoRemoteUrl
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // localPath
            cursor.getLong(offset + 2) // createTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CacheCleanTask entity, int offset) {
        entity.setVideoRemoteUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLocalPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.getLong(offset + 2));
     }
    
    @Override
    protected final String updateKeyAfterInsert(CacheCleanTask entity, long rowId) {
        // The key is the URL the entity already carries, so rowId is not used; an entity with a
        // null URL gets a null key back.
        return entity.getVideoRemoteUrl();
    }
    
    @Override
    public String getKey(CacheCleanTask entity) {
        if(entity != null) {
            return entity.getVideoRemoteUrl();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CacheCleanTask entity) {
        // A null URL means the entity has no key yet; since the column is NOT NULL, such an entity
        // cannot be stored.
        return entity.getVideoRemoteUrl() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update calls, which match rows by VIDEO_REMOTE_URL.
        return true;
    }
    
}
