/*
 * Maps FileBlockInfo objects to the FILE_BLOCK_INFO_TABLE SQLite table through greenDAO: FILE_KEY
 * is the text primary key and BLOCK_INFO_JSON a nullable text column. createTable and dropTable
 * manage the schema. greenDAO calls bindValues to fill insert and update statements, and readKey
 * and readEntity to turn cursor rows back into objects. The Properties ordinals, the CREATE TABLE
 * column order, the 1-based bind indexes (ordinal + 1) and the cursor offsets (offset + ordinal)
 * line up, so all four must change together.
 */
package net.fenrezo.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.video.storage.entity.FileBlockInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/*
* 文件块信息数据
* */
public class FileBlockInfoTableDao extends AbstractDao<FileBlockInfo, String> {

    public static final String TABLENAME = "FILE_BLOCK_INFO_TABLE";

    /**
     * Properties of entity FileBlockInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {

        /** 文件唯一标识 */
        public final static Property fileKey = new Property(0, String.class, "fileKey", true, "FILE_KEY");

        /** 块信息 JSON */
        public final static Property blockInfoJson = new Property(1, String.class, "blockInfoJson", false, "BLOCK_INFO_JSON");
    }

    /**
     * Set only by the two-argument constructor and handed to each entity in attachEntity. After
     * the one-argument constructor it stays null, so null is what attachEntity passes on.
     */
    private EntitySession daoSession;


    public FileBlockInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    public FileBlockInfoTableDao(DaoConfig config, EntitySession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so the call does
        // nothing when the table already exists. With false, an existing table makes the statement
        // fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FILE_BLOCK_INFO_TABLE\" (" + //
                "\"FILE_KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: fileKey
                "\"BLOCK_INFO_JSON\" TEXT);"); // 1: blockInfoJson
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_BLOCK_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FileBlockInfo entity) {
        // greenDAO reuses compiled statements, so bindings left from the previous entity are
        // cleared first. A null field is then left unbound and stored as NULL instead of keeping
        // an old value.
        stmt.clearBindings();
 
        String fileKey = entity.getFileKey();
        if (fileKey != null) {
            stmt.bindString(1, fileKey);
        }
 
        String blockInfoJson = entity.getBlockInfoJson();
        if (blockInfoJson != null) {
            stmt.bindString(2, blockInfoJson);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileBlockInfo entity) {
        stmt.clearBindings();
 
        String fileKey = entity.getFileKey();
        if (fileKey != null) {
            stmt.bindString(1, fileKey);
        }
 
        String blockInfoJson = entity.getBlockInfoJson();
        if (blockInfoJson != null) {
            stmt.bindString(2, blockInfoJson);
        }
    }

    @Override
    protected final void attachEntity(FileBlockInfo entity) {
        super.attachEntity(entity);
        entity.attachDaoSession(daoSession);
    }

    /**
     * offset is the cursor index of this entity's first column, so the key is read from column
     * offset + 0; SQL NULL becomes a Java null.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FileBlockInfo readEntity(Cursor cursor, int offset) {
        FileBlockInfo entity = new FileBlockInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // fileKey
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // blockInfoJson
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FileBlockInfo entity, int offset) {
        // Overwrites the fields of an existing object from the row instead of creating a new one,
        // following the same column order as the constructor form.
        entity.setFileKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBlockInfoJson(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(FileBlockInfo entity, long rowId) {
        // rowId is ignored because the table's key is the FILE_KEY text the entity already holds,
        // and the insert does not change it.
        return entity.getFileKey();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(FileBlockInfo entity) {
        if(entity != null) {
            return entity.getFileKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(FileBlockInfo entity) {
        return entity.getFileKey() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh existing rows of this table through this
        // DAO.
        return true;
    }
    
}
