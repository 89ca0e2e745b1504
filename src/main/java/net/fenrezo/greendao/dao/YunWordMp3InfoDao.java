/*
 * Maps YunWordMp3Info objects to rows of YUN_WORD_MP3_INFO, which hold a text key and two optional
 * text columns. The schema class calls the static create and drop methods. The bind methods write
 * an entity into a statement by column position, and the read methods rebuild one from a cursor at
 * a column offset. Unlike the other two DAOs here, it keeps no session reference and does not
 * override attachEntity, so it never hands a session to its entities.
 */
package net.fenrezo.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.video.storage.entity.YunWordMp3Info;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "YUN_WORD_MP3_INFO".
 */
public class YunWordMp3InfoDao extends AbstractDao<YunWordMp3Info, String> {

    public static final String TABLENAME = "YUN_WORD_MP3_INFO";

    /**
     * Properties of entity YunWordMp3Info, for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is a column position: the bind methods use ordinal plus one, and the read
         * methods use offset plus ordinal.
         */
        public final static Property EnId = new Property(0, String.class, "enId", true, "EN_ID");
        public final static Property LocalFileUrl = new Property(1, String.class, "localFileUrl", false, "LOCAL_FILE_URL");
        public final static Property EkCode = new Property(2, String.class, "ekCode", false, "EK_CODE");
    }


    public YunWordMp3InfoDao(DaoConfig config) {
        super(config);
    }
    
    public YunWordMp3InfoDao(DaoConfig config, EntitySession daoSession) {
        // The session goes only to the base class; this DAO keeps no copy of its own.
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creation is skipped when the table already exists, leaving its
        // current columns untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"YUN_WORD_MP3_INFO\" (" +
                "\"EN_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: enId
                "\"LOCAL_FILE_URL\" TEXT," + // 1: localFileUrl
                "\"EK_CODE\" TEXT);"); // 2: ekCode
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"YUN_WORD_MP3_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, YunWordMp3Info entity) {
        // All three columns are text and are skipped when null, so clearing first makes a skipped
        // position bind as NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        String enId = entity.getEnId();
        if (enId != null) {
            stmt.bindString(1, enId);
        }
 
        String localFileUrl = entity.getLocalFileUrl();
        if (localFileUrl != null) {
            stmt.bindString(2, localFileUrl);
        }
 
        String ekCode = entity.getEkCode();
        if (ekCode != null) {
            stmt.bindString(3, ekCode);
        }
    }

    /**
     * Same column order as the method above; a column change must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, YunWordMp3Info entity) {
        stmt.clearBindings();
 
        String enId = entity.getEnId();
        if (enId != null) {
            stmt.bindString(1, enId);
        }
 
        String localFileUrl = entity.getLocalFileUrl();
        if (localFileUrl != null) {
            stmt.bindString(2, localFileUrl);
        }
 
        String ekCode = entity.getEkCode();
        if (ekCode != null) {
            stmt.bindString(3, ekCode);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key at the given offset, so these columns can follow another table's columns
        // in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public YunWordMp3Info readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order 0, 1, 2, and a NULL column gives a null field.
        YunWordMp3Info entity = new YunWordMp3Info(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // enId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // localFileUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // ekCode
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, YunWordMp3Info entity, int offset) {
        // Overwrites every field of an existing entity in place, including setting a field to null
        // where the column is NULL.
        entity.setEnId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLocalFileUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEkCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final String updateKeyAfterInsert(YunWordMp3Info entity, long rowId) {
        // The key is the EN_ID value the entity carries, so the SQLite rowId is not used.
        return entity.getEnId();
    }
    
    @Override
    public String getKey(YunWordMp3Info entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getEnId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(YunWordMp3Info entity) {
        // A null EN_ID means the entity has no key yet; since the column is NOT NULL, such an
        // entity cannot be stored.
        return entity.getEnId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update calls, which match rows by EN_ID.
        return true;
    }
    
}
