/*
 * Keeps records of fully uploaded files in FILE_UPLOADED_INFO_TABLE through greenDAO, one row per
 * FILE_MD5 text key with a nullable SERVER_FILE_KEY text column. The entity's filePath value is
 * what goes into and comes back from FILE_MD5, and its fileName value fills SERVER_FILE_KEY.
 * bindValues, both readEntity forms, getKey, hasKey and updateKeyAfterInsert all follow this same
 * pairing. createTable and dropTable manage the schema, and greenDAO drives the other methods when
 * it saves or loads rows.
 */
package net.fenrezo.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.video.media.UploadedFileInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/*
 * 已经上传完毕的文件信息
 * */
public class FileUploadedInfoTableDao extends AbstractDao<UploadedFileInfo, String> {

    public static final String TABLENAME = "FILE_UPLOADED_INFO_TABLE";

    /**
     * Properties of entity UploadedFileInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 carries the primary-key flag. An ordinal plus one gives the bind index, and
         * offset plus the ordinal gives the cursor column.
         */
        public final static Property fileMd5 = new Property(0, String.class, "fileMd5", true, "FILE_MD5");
        public final static Property serverFileKey = new Property(1, String.class, "serverFileKey", false, "SERVER_FILE_KEY");
    }

    private EntitySession daoSession;


    public FileUploadedInfoTableDao(DaoConfig config) {
        super(config);
    }

    public FileUploadedInfoTableDao(DaoConfig config, EntitySession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true adds IF NOT EXISTS, so the call is harmless on a database that already
        // has this table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FILE_UPLOADED_INFO_TABLE\" (" + //
                "\"FILE_MD5\" TEXT PRIMARY KEY NOT NULL ," + // 0: fileMd5
                "\"SERVER_FILE_KEY\" TEXT);"); // 1: serverFileKey
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_UPLOADED_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UploadedFileInfo entity) {
        // Clearing matters because greenDAO reuses statements: a null field is then left unbound
        // and stored as NULL rather than keeping the previous entity's value.
        stmt.clearBindings();

        // getFilePath supplies the FILE_MD5 primary key at bind index 1. A null value leaves it
        // NULL, which the NOT NULL key column rejects.
        String fileMd5 = entity.getFilePath();
        if (fileMd5 != null) {
            stmt.bindString(1, fileMd5);
        }

        String serverFileKey = entity.getFileName();
        if (serverFileKey != null) {
            stmt.bindString(2, serverFileKey);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UploadedFileInfo entity) {
        stmt.clearBindings();

        String fileMd5 = entity.getFilePath();
        if (fileMd5 != null) {
            stmt.bindString(1, fileMd5);
        }

        String serverFileKey = entity.getFileName();
        if (serverFileKey != null) {
            stmt.bindString(2, serverFileKey);
        }
    }

    @Override
    protected final void attachEntity(UploadedFileInfo entity) {
        super.attachEntity(entity);
        entity.attachDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public UploadedFileInfo readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order, FILE_MD5 first and then SERVER_FILE_KEY, and
        // SQL NULL becomes a Java null.
        UploadedFileInfo entity = new UploadedFileInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // fileMd5
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // serverFileKey
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UploadedFileInfo entity, int offset) {
        entity.setFilePath(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(UploadedFileInfo entity, long rowId) {
        // The key is the string already stored in the entity's filePath, so the SQLite rowId from
        // the insert is not used.
        return entity.getFilePath();
    }

    /** @inheritdoc */
    @Override
    public String getKey(UploadedFileInfo entity) {
        if (entity != null) {
            return entity.getFilePath();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(UploadedFileInfo entity) {
        return entity.getFilePath() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
