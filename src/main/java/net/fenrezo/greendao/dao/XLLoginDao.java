/*
 * Maps XLLogin objects to rows of XLLOGIN, keyed by a login user id string, and can load each
 * login together with its linked M_User row. Plain reads and writes follow the same bind and read
 * pattern as the other DAOs. The join path builds a SELECT that lists this table's columns
 * followed by the user table's columns. loadCurrentWithUser then reads the login from column 0 and
 * the user from the login column count onward. loadByPrimaryKey and loadAllWhere both use the
 * joined SELECT, and they reach the user DAO through the session, so they need the two-argument
 * constructor.
 */
package net.fenrezo.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;

import net.fenrezo.android.common.login.model.XLLogin;

/**
 * DAO for table "XLLOGIN".
 */
public class XLLoginDao extends AbstractDao<XLLogin, String> {

    public static final String TABLENAME = "XLLOGIN";

    /**
     * Properties of entity XLLogin, for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0..7 are column positions; loginUserId is the only key column.
         */
        public final static Property loginUserId = new Property(0, String.class, "loginUserId", true, "LOGIN_USER_ID");
        public final static Property userId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property password = new Property(2, String.class, "password", false, "PASSWORD");
        public final static Property token = new Property(3, String.class, "token", false, "TOKEN");
        public final static Property status = new Property(4, int.class, "status", false, "STATUS");
        public final static Property loginStatus = new Property(5, int.class, "loginStatus", false, "LOGIN_STATUS");
        public final static Property passwordType = new Property(6, int.class, "passwordType", false, "PASSWORD_TYPE");
        public final static Property lastLoginTime = new Property(7, long.class, "lastLoginTime", false, "LAST_LOGIN_TIME");
    }

    /**
     * Built lazily by getSelectSql and then reused; it is never reset, so the column lists are
     * fixed for this DAO's lifetime.
     */
    private String selectSql;

    /**
     * The join code reaches M_UserDao through this field; the one-argument constructor leaves it
     * null, and then getSelectSql and loadCurrentWithUser cannot run.
     */
    private EntitySession session;

    public XLLoginDao(DaoConfig config) {
        super(config);
    }
    
    public XLLoginDao(DaoConfig config, EntitySession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"XLLOGIN\" (" +
                "\"LOGIN_USER_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: loginUserId
                "\"USER_ID\" TEXT," + // 1: userId
                "\"PASSWORD\" TEXT," + // 2: password
                "\"TOKEN\" TEXT," + // 3: token
                "\"STATUS\" INTEGER NOT NULL ," + // 4: status
                "\"LOGIN_STATUS\" INTEGER NOT NULL ," + // 5: loginStatus
                "\"PASSWORD_TYPE\" INTEGER NOT NULL ," + // 6: passwordType
                "\"LAST_LOGIN_TIME\" INTEGER NOT NULL );"); // 7: lastLoginTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"XLLOGIN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, XLLogin entity) {
        // Null strings are skipped rather than bound, so clearing first keeps a skipped position
        // from reusing the previous entity's value.
        stmt.clearBindings();
 
        String loginUserId = entity.getLoginUserId();
        if (loginUserId != null) {
            stmt.bindString(1, loginUserId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(4, token);
        }
        // The four int and long fields are primitives and are always bound, at positions 5 to 8,
        // to their NOT NULL columns.
        stmt.bindLong(5, entity.getStatus());
        stmt.bindLong(6, entity.getLoginStatus());
        stmt.bindLong(7, entity.getPasswordType());
        stmt.bindLong(8, entity.getLastLoginTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, XLLogin entity) {
        // Same binding as the method above, for SQLiteStatement; a column change must be made in
        // both.
        stmt.clearBindings();
 
        String loginUserId = entity.getLoginUserId();
        if (loginUserId != null) {
            stmt.bindString(1, loginUserId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(4, token);
        }
        stmt.bindLong(5, entity.getStatus());
        stmt.bindLong(6, entity.getLoginStatus());
        stmt.bindLong(7, entity.getPasswordType());
        stmt.bindLong(8, entity.getLastLoginTime());
    }

    @Override
    protected final void attachEntity(XLLogin entity) {
        super.attachEntity(entity);
        // Passes this DAO's session to each entity it attaches.
        entity.__setDaoSession(session);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public XLLogin readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0 to 7; the int and long columns are read directly,
        // without a null check.
        XLLogin entity = new XLLogin(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // loginUserId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // password
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // token
            cursor.getInt(offset + 4), // status
            cursor.getInt(offset + 5), // loginStatus
            cursor.getInt(offset + 6), // passwordType
            cursor.getLong(offset + 7) // lastLoginTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, XLLogin entity, int offset) {
        entity.setLoginUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setToken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setLoginStatus(cursor.getInt(offset + 5));
        entity.setPasswordType(cursor.getInt(offset + 6));
        entity.setLastLoginTime(cursor.getLong(offset + 7));
     }
    
    @Override
    protected final String updateKeyAfterInsert(XLLogin entity, long rowId) {
        // The key comes from the entity's own login user id, not from rowId.
        return entity.getLoginUserId();
    }
    
    @Override
    public String getKey(XLLogin entity) {
        if(entity != null) {
            return entity.getLoginUserId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(XLLogin entity) {
        return entity.getLoginUserId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** SELECT over XLLOGIN joined with its user row, built once and cached. */
    protected String getSelectSql() {
        // With the 8 XLLOGIN columns first and M__USER's n columns after them, a row holds the
        // login in positions 0 to 7 and the user in positions 8 to 7+n. The trailing space lets
        // callers append a WHERE clause directly.
        if (selectSql == null) {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", session.getMUserDao().getAllColumns());
            builder.append(" FROM XLLOGIN T");
            // A LEFT JOIN keeps logins whose USER_ID matches no user row; for those logins the
            // user columns come back as NULL.
            builder.append(" LEFT JOIN M__USER T0 ON T.\"USER_ID\"=T0.\"USERID\"");
            builder.append(' ');
            selectSql = builder.toString();
        }
        return selectSql;
    }

    protected XLLogin loadCurrentWithUser(Cursor cursor, boolean lock) {
        // The lock flag decides whether the identity scope is locked for this one row; the bulk
        // loader passes false because it already holds the lock.
        XLLogin entity = loadCurrent(cursor, 0, lock);
        // The offset equals the number of XLLOGIN columns, 8, which is where getSelectSql placed
        // the first user column.
        int offset = getAllColumns().length;

        // The user is read through M_UserDao from that offset onward and stored on the login.
        entity.setUser(loadCurrentOther(session.getMUserDao(), cursor, offset));

        return entity;    
    }

    public XLLogin loadByPrimaryKey(Long key) {
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectSql());
        builder.append("WHERE ");
        // Adds an equality test with a ? placeholder for the single key column under alias T;
        // keyArray fills the placeholder.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is bound as its decimal text, so 42L becomes "42" and is compared with the text
        // key column.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No matching row returns null; more than one row throws, and with 2 rows the message
            // reports a count of 2.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentWithUser(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    public List<XLLogin> loadAllWithUserFromCursor(Cursor cursor) {
        // The row count sizes the list and reserves room in the identity scope, so neither has to
        // grow while loading.
        int count = cursor.getCount();
        List<XLLogin> list = new ArrayList<XLLogin>(count);
        
        // An empty cursor skips the locking and returns the empty list.
        if (cursor.moveToFirst()) {
            // The scope is locked once for the whole loop and released in finally even if a row
            // fails to load, which is why each row is loaded with lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            
            try {
                do {
                    list.add(loadCurrentWithUser(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor whether loading succeeds or throws, so callers must not use it afterwards.
     */
    protected List<XLLogin> loadAndClose(Cursor cursor) {
        try {
            return loadAllWithUserFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    
    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<XLLogin> loadAllWhere(String where, String... selectionArg) {
        // where is appended as given after the SELECT's trailing space, so it must start with its
        // own keyword, for example WHERE T."STATUS"=?, and name columns through the aliases T and
        // T0; the values go in selectionArg.
        Cursor cursor = db.rawQuery(getSelectSql() + where, selectionArg);
        return loadAndClose(cursor);
    }

}
