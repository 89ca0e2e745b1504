/*
 * Persists ImageCacheEntity rows in IMAGE_CACHE_ENTITY through greenDAO. IMAGE_URL is the text
 * key, alongside two NOT NULL integer columns: CACHE_END_TIME, held as a long, and TICK_COUNT,
 * held as an int. The class keeps no session field and does not override attachEntity, so the
 * session reaches only the AbstractDao superclass. bindValues writes the three columns for inserts
 * and updates, readEntity reads them back by cursor offset, and the key methods return the URL.
 */
package net.fenrezo.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.video.storage.entity.ImageCacheEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ImageCacheEntityDao extends AbstractDao<ImageCacheEntity, String> {

    public static final String TABLENAME = "IMAGE_CACHE_ENTITY";

    /**
     * Properties of entity ImageCacheEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        
        public final static Property imageUrl = new Property(0, String.class, "imageUrl", true, "IMAGE_URL");
        
        /**
         * A primitive long property, so it can never be null; the schema declares its column
         * INTEGER NOT NULL.
         */
        public final static Property cacheEndTime = new Property(1, long.class, "cacheEndTime", false, "CACHE_END_TIME");
        
        public final static Property tickCount = new Property(2, int.class, "tickCount", false, "TICK_COUNT");
    }


    public ImageCacheEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the superclass, and this class keeps no reference to it.
     */
    public ImageCacheEntityDao(DaoConfig config, EntitySession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"IMAGE_CACHE_ENTITY\" (" + //
                "\"IMAGE_URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: imageUrl
                "\"CACHE_END_TIME\" INTEGER NOT NULL ," + // 1: cacheEndTime
                "\"TICK_COUNT\" INTEGER NOT NULL );"); // 2: tickCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMAGE_CACHE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ImageCacheEntity entity) {
        stmt.clearBindings();
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(1, imageUrl);
        }
        // Both numeric fields are primitives, so they are bound without null checks. tickCount's
        // int widens to long for bindLong; for example, 7 binds as 7L.
        stmt.bindLong(2, entity.getCacheEndTime());
        stmt.bindLong(3, entity.getTickCount());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ImageCacheEntity entity) {
        stmt.clearBindings();
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(1, imageUrl);
        }
        stmt.bindLong(2, entity.getCacheEndTime());
        stmt.bindLong(3, entity.getTickCount());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ImageCacheEntity readEntity(Cursor cursor, int offset) {
        // The numeric columns are read without isNull checks because the schema declares them NOT
        // NULL. Only the text key maps SQL NULL to null.
        ImageCacheEntity entity = new ImageCacheEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // imageUrl
            cursor.getLong(offset + 1), // cacheEndTime
            cursor.getInt(offset + 2) // tickCount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ImageCacheEntity entity, int offset) {
        entity.setImageUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCacheEndTime(cursor.getLong(offset + 1));
        entity.setTickCount(cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(ImageCacheEntity entity, long rowId) {
        // Returns the existing URL key. The insert's rowId is not used because the table is keyed
        // by IMAGE_URL text.
        return entity.getImageUrl();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ImageCacheEntity entity) {
        if(entity != null) {
            return entity.getImageUrl();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ImageCacheEntity entity) {
        return entity.getImageUrl() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO to update and refresh existing rows through this DAO.
        return true;
    }
    
}
