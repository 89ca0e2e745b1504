/*
 * Persists LocalFile records in LOCAL_FILES through greenDAO. FILEURL is the text primary key,
 * FILEPATH an optional text column, and TOTALSIZE and DOWNLOADSIZE NOT NULL integers read and
 * written as longs. greenDAO calls bindValues to fill insert and update statements with the four
 * columns at indexes 1 to 4. It then calls readEntity to build or refresh objects from cursor
 * columns offset + 0 to offset + 3, and attachEntity to hand each entity the session from the
 * two-argument constructor. Property ordinals, CREATE TABLE order, bind indexes and cursor offsets
 * line up and must change together.
 */
package net.fenrezo.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.video.storage.entity.LocalFile;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/*
 * 需要保存到数据库里的本地文件信息
 */

public class LocalFilesDao extends AbstractDao<LocalFile, String> {

    public static final String TABLENAME = "LOCAL_FILES";

    /**
     * Properties of entity LocalFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        
        /**
         * Ordinal 0 with the primary-key flag set. Its FILEURL column is the table key, and getKey
         * returns the matching fileUrl value.
         */
        public final static Property fileUrl = new Property(0, String.class, "fileurl", true, "FILEURL");
        
        public final static Property filePath = new Property(1, String.class, "filepath", false, "FILEPATH");

        public final static Property totalSize = new Property(2, long.class, "totalsize", false, "TOTALSIZE");

        public final static Property downloadSize = new Property(3, long.class, "downloadsize", false, "DOWNLOADSIZE");
    }

    /**
     * Holds the session from the two-argument constructor for attachEntity; after the one-argument
     * constructor it is null.
     */
    private EntitySession daoSession;


    public LocalFilesDao(DaoConfig config) {
        super(config);
    }
    
    public LocalFilesDao(DaoConfig config, EntitySession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true produces CREATE TABLE IF NOT EXISTS, so repeated setup on an existing
        // database does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_FILES\" (" + //
                "\"FILEURL\" TEXT PRIMARY KEY NOT NULL ," + // 0: fileurl
                "\"FILEPATH\" TEXT," + // 1: filepath
                "\"TOTALSIZE\" INTEGER NOT NULL ," + // 2: totalsize
                "\"DOWNLOADSIZE\" INTEGER NOT NULL );"); // 3: downloadsize
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_FILES\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LocalFile entity) {
        // Clears bindings left by the previous entity on this reused statement. A null URL or path
        // is then left unbound and written as NULL.
        stmt.clearBindings();
 
        String file_url = entity.getFileUrl();
        if (file_url != null) {
            stmt.bindString(1, file_url);
        }
 
        String file_path = entity.getFilePath();
        if (file_path != null) {
            stmt.bindString(2, file_path);
        }
        // The sizes are primitive longs and are always bound. Leaving them unbound would put NULL
        // into the NOT NULL columns TOTALSIZE and DOWNLOADSIZE.
        stmt.bindLong(3, entity.getTotalSize());
        stmt.bindLong(4, entity.getDownloadSize());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocalFile entity) {
        stmt.clearBindings();
 
        String file_url = entity.getFileUrl();
        if (file_url != null) {
            stmt.bindString(1, file_url);
        }
 
        String file_path = entity.getFilePath();
        if (file_path != null) {
            stmt.bindString(2, file_path);
        }
        stmt.bindLong(3, entity.getTotalSize());
        stmt.bindLong(4, entity.getDownloadSize());
    }

    @Override
    protected final void attachEntity(LocalFile entity) {
        super.attachEntity(entity);
        entity.attachDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LocalFile readEntity(Cursor cursor, int offset) {
        // Arguments follow column order: the two text columns map SQL NULL to null, and the two
        // size columns are read with getLong without a null check because they are NOT NULL.
        LocalFile entity = new LocalFile( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // fileurl
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // filepath
            cursor.getLong(offset + 2), // totalsize
            cursor.getLong(offset + 3) // downloadsize
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LocalFile entity, int offset) {
        // Refreshes an existing object in place from the row, using the same offsets as the
        // constructor form.
        entity.setFileUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFilePath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTotalSize(cursor.getLong(offset + 2));
        entity.setDownloadSize(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(LocalFile entity, long rowId) {
        // Returns the fileUrl already in the entity. The rowId is ignored because FILEURL text,
        // not the row id, is the key.
        return entity.getFileUrl();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(LocalFile entity) {
        if(entity != null) {
            return entity.getFileUrl();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(LocalFile entity) {
        return entity.getFileUrl() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
