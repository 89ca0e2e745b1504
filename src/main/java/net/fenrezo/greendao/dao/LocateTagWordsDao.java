/*
 * Caches LocateTagWords entries in LOCATE_TAG_WORDS through greenDAO. Each row is keyed by REQUEST
 * text and holds an optional RESULT text and a NOT NULL integer STATUS kept as a long. createTable
 * and dropTable manage the schema. bindValues writes request, result and status at bind indexes 1
 * to 3, while readEntity reads them back from cursor columns offset + 0 to offset + 2.
 * attachEntity hands each entity the session given to the two-argument constructor, and the key
 * methods all return the request string.
 */
package net.fenrezo.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.video.storage.entity.LocateTagWords;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/*
* 标签词 缓存数据
* */
public class LocateTagWordsDao extends AbstractDao<LocateTagWords, String> {

    public static final String TABLENAME = "LOCATE_TAG_WORDS";

    /**
     * Properties of entity LocateTagWords.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        
        public final static Property request = new Property(0, String.class, "request", true, "REQUEST");
        
        public final static Property result = new Property(1, String.class, "result", false, "RESULT");

        /**
         * A primitive long, so it is never null and maps to an INTEGER NOT NULL column.
         */
        public final static Property status = new Property(2, long.class, "status", false, "STATUS");
    }

    /**
     * Set only by the two-argument constructor and passed to entities in attachEntity. It is null
     * when the one-argument constructor was used.
     */
    private EntitySession daoSession;


    public LocateTagWordsDao(DaoConfig config) {
        super(config);
    }
    
    public LocateTagWordsDao(DaoConfig config, EntitySession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true adds IF NOT EXISTS, so creating the table again on an existing database
        // is harmless.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATE_TAG_WORDS\" (" + //
                "\"REQUEST\" TEXT PRIMARY KEY NOT NULL ," + // 0: request
                "\"RESULT\" TEXT," + // 1: result
                "\"STATUS\" INTEGER NOT NULL );"); // 2: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATE_TAG_WORDS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocateTagWords entity) {
        // greenDAO reuses statements, so old bindings are cleared first. A null request or result
        // then stays unbound and is stored as NULL.
        stmt.clearBindings();
 
        String request = entity.getRequest();
        if (request != null) {
            stmt.bindString(1, request);
        }
 
        String result = entity.getResult();
        if (result != null) {
            stmt.bindString(2, result);
        }
        // status is a primitive long, so it is bound every time with no null check, which keeps
        // the NOT NULL STATUS column filled.
        stmt.bindLong(3, entity.getStatus());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocateTagWords entity) {
        stmt.clearBindings();
 
        String request = entity.getRequest();
        if (request != null) {
            stmt.bindString(1, request);
        }
 
        String result = entity.getResult();
        if (result != null) {
            stmt.bindString(2, result);
        }
        stmt.bindLong(3, entity.getStatus());
    }

    @Override
    protected final void attachEntity(LocateTagWords entity) {
        super.attachEntity(entity);
        entity.attachDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LocateTagWords readEntity(Cursor cursor, int offset) {
        // Builds the entity in column order: the text columns map SQL NULL to null, and STATUS is
        // read directly because the schema forbids NULL there.
        LocateTagWords entity = new LocateTagWords( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // request
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // result
            cursor.getLong(offset + 2) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LocateTagWords entity, int offset) {
        entity.setRequest(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setResult(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStatus(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(LocateTagWords entity, long rowId) {
        // The key is the request string the entity already holds, so the insert's rowId is not
        // used.
        return entity.getRequest();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(LocateTagWords entity) {
        if(entity != null) {
            return entity.getRequest();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(LocateTagWords entity) {
        // An entity counts as keyed when its request is non-null; the check tests nothing else
        // about the string.
        return entity.getRequest() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
