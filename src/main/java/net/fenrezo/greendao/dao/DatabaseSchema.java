/*
 * Defines the schema for eleven entity tables at version 19 and hands out sessions bound to it.
 * The static createAllTables and dropAllTables walk the same DAO list in the same order. The open
 * helpers call them when Android creates or upgrades the database file. The constructor registers
 * each DAO class so that newSession can build an EntitySession from the shared config map. A table
 * added here must also be added to all three lists and to EntitySession, or it will be missing
 * from creation, dropping or session lookup.
 */
package net.fenrezo.greendao.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DatabaseSchema extends AbstractDaoMaster {

    /**
     * Passed to every open helper and to the master; raising it sends an existing file with a
     * lower stored version through onUpgrade, which for DropAllOpenHelper erases all data.
     */
    public static final int SCHEMA_VERSION = 19;

    /** Creates underlying database tables using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        FileUploadedInfoTableDao.createTable(db, ifNotExists);
        M_ChildDao.createTable(db, ifNotExists);
        M_UserDao.createTable(db, ifNotExists);
        XLLoginDao.createTable(db, ifNotExists);
        FileBlockInfoTableDao.createTable(db, ifNotExists);
        ImageCacheEntityDao.createTable(db, ifNotExists);
        LocalFilesDao.createTable(db, ifNotExists);
        LocateTagWordsDao.createTable(db, ifNotExists);
        NormalEnglishWordsScoreDao.createTable(db, ifNotExists);
        VideoCacheRecordDao.createTable(db, ifNotExists);
        YunWordMp3InfoDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database tables using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        FileUploadedInfoTableDao.dropTable(db, ifExists);
        M_ChildDao.dropTable(db, ifExists);
        M_UserDao.dropTable(db, ifExists);
        XLLoginDao.dropTable(db, ifExists);
        FileBlockInfoTableDao.dropTable(db, ifExists);
        ImageCacheEntityDao.dropTable(db, ifExists);
        LocalFilesDao.dropTable(db, ifExists);
        LocateTagWordsDao.dropTable(db, ifExists);
        NormalEnglishWordsScoreDao.dropTable(db, ifExists);
        VideoCacheRecordDao.dropTable(db, ifExists);
        YunWordMp3InfoDao.dropTable(db, ifExists);
    }
    
    /**
     * Supplies table creation and fixes the version at SCHEMA_VERSION, so callers cannot open the
     * file with a different one; subclasses decide what an upgrade does.
     */
    public static abstract class CreateAllOpenHelper extends DatabaseOpenHelper {

        public CreateAllOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public CreateAllOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /** Creates all tables when the database is first created. */
        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used because onCreate runs only for a new, empty file, where no table
            // exists yet; with false, an existing table would make the CREATE statement fail.
            createAllTables(db, false);
        }
    }

    /**
     * Upgrade policy that rebuilds the schema from scratch on any version change, so no row in
     * these tables survives an upgrade.
     */
    public static class DropAllOpenHelper extends CreateAllOpenHelper {

        public DropAllOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DropAllOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS lets the drop succeed for tables an older schema never had. All rows are
            // lost, and the tables are then recreated by onCreate above.
            dropAllTables(db, true);
            onCreate(db);
        }

    }

    /**
     * Drops all tables on upgrade.
     * Convenience method using a {@link DropAllOpenHelper}.
     */
    public static EntitySession openDevSession(Context context, String name) {
        // getWritableDb opens or creates the file and runs onCreate or onUpgrade first, so the
        // returned session sees the current schema; each call builds a new helper and master.
        Database db = new DropAllOpenHelper(context, name).getWritableDb();
        DatabaseSchema master = new DatabaseSchema(db);
        return master.newSession();
    }

    /**
     * Wraps a raw Android database in greenDAO's StandardDatabase adapter and delegates to the
     * Database constructor.
     */
    public DatabaseSchema(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }


    public DatabaseSchema(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration builds a DaoConfig per DAO class in daoConfigMap, which newSession passes
        // on to be cloned; a class left out here makes EntitySession's map lookup return null and
        // its constructor fail.
        registerDaoClass(FileUploadedInfoTableDao.class);
        registerDaoClass(M_ChildDao.class);
        registerDaoClass(M_UserDao.class);
        registerDaoClass(XLLoginDao.class);
        registerDaoClass(FileBlockInfoTableDao.class);
        registerDaoClass(ImageCacheEntityDao.class);
        registerDaoClass(LocalFilesDao.class);
        registerDaoClass(LocateTagWordsDao.class);
        registerDaoClass(NormalEnglishWordsScoreDao.class);
        registerDaoClass(VideoCacheRecordDao.class);
        registerDaoClass(YunWordMp3InfoDao.class);
    }
    
    @Override
    public EntitySession newSession() {
        // Session scope caches loaded entities by key, so repeated loads of the same row within
        // one session return the same object until clearIdentityScopes is called.
        return new EntitySession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public EntitySession newSession(IdentityScopeType type) {
        // Lets callers pick another scope, for example IdentityScopeType.None to load without the
        // entity cache.
        return new EntitySession(db, type, daoConfigMap);
    }

}
