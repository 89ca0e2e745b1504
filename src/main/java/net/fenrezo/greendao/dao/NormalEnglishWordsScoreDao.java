/*
 * Maps NormalEnglishWordsScore objects to rows of a two-column SQLite table for greenDAO's
 * AbstractDao: a text EN_ID primary key and an integer SCORE. The base class calls bindValues to
 * fill insert and update statements. It calls readKey or readEntity to turn cursor rows back into
 * objects, each reading its columns from a given offset. The key is the enId string rather than
 * the SQLite row id, so inserting never changes an entity's key.
 */
package net.fenrezo.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.video.storage.entity.NormalEnglishWordsScore;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NORMAL_ENGLISH_WORDS_SCORE".
 */
public class NormalEnglishWordsScoreDao extends AbstractDao<NormalEnglishWordsScore, String> {

    public static final String TABLENAME = "NORMAL_ENGLISH_WORDS_SCORE";

    /**
     * Properties of entity NormalEnglishWordsScore, for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark enId as the primary key; the ordinals match the column
         * order createTable declares and the cursor offsets the read methods use.
         */
        public final static Property EnId = new Property(0, String.class, "enId", true, "EN_ID");
        public final static Property Score = new Property(1, int.class, "score", false, "SCORE");
    }

    public NormalEnglishWordsScoreDao(DaoConfig config) {
        super(config);
    }

    public NormalEnglishWordsScoreDao(DaoConfig config, EntitySession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"NORMAL_ENGLISH_WORDS_SCORE\" (" +
                "\"EN_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: enId
                "\"SCORE\" INTEGER NOT NULL );"); // 1: score
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NORMAL_ENGLISH_WORDS_SCORE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NormalEnglishWordsScore entity) {
        // Statements are reused across entities, so clearing first stops a previous entity's key
        // from staying bound when this one has a null enId; parameter 1 is then left NULL.
        stmt.clearBindings();
        String enId = entity.getEnId();
        if (enId != null) {
            stmt.bindString(1, enId);
        }
        // The int score is bound as a long in parameter 2.
        stmt.bindLong(2, entity.getScore());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NormalEnglishWordsScore entity) {
        stmt.clearBindings();
        String enId = entity.getEnId();
        if (enId != null) {
            stmt.bindString(1, enId);
        }
        stmt.bindLong(2, entity.getScore());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Column offset + 0 holds EN_ID; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public NormalEnglishWordsScore readEntity(Cursor cursor, int offset) {
        return new NormalEnglishWordsScore(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // enId
            cursor.getInt(offset + 1) // score
        );
    }

    @Override
    public void readEntity(Cursor cursor, NormalEnglishWordsScore entity, int offset) {
        entity.setEnId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setScore(cursor.getInt(offset + 1));
    }

    @Override
    protected final String updateKeyAfterInsert(NormalEnglishWordsScore entity, long rowId) {
        // The row id is ignored because the key was set before insert and stays the enId.
        return entity.getEnId();
    }

    @Override
    public String getKey(NormalEnglishWordsScore entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getEnId() : null;
    }

    @Override
    public boolean hasKey(NormalEnglishWordsScore entity) {
        return entity.getEnId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO update stored rows and refresh entities in place through the
        // three-argument readEntity.
        return true;
    }
}
