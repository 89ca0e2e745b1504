/*
 * Implements the storage contract over a greenDAO database that is opened lazily for the signed-in
 * user. Every operation goes through ensureOpen, which builds the open helper on first use, and
 * then takes a fresh read or write session from that helper. Writes and most queries run while
 * holding the instance monitor. Each failure is caught and passed to reportError instead of being
 * thrown, so callers see nulls, zeros or silent no-ops. close() sets a flag that stops reopening
 * and silences reporting until reopen() clears it; the next access then opens the database for
 * whoever is signed in at that time.
 */
package app.core.storage;

import android.content.Context;
import android.text.TextUtils;

import account.session.AccountManager;
import app.util.AppContext;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.WhereCondition;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.core.http.ErrorReporter;
import net.fenrezo.greendao.dao.DatabaseSchema;
import net.fenrezo.greendao.dao.EntitySession;

public class GreenDaoStorage implements DatabaseAccess {
    private static GreenDaoStorage instance;
    /**
     * Null until the first access opens it, and null again after close(); it is assigned and
     * cleared only while holding the instance monitor.
     */
    private DatabaseSchema.CreateAllOpenHelper dbHelper;
    /**
     * Set by close() and cleared only by reopen(); while it is true, ensureOpen refuses to open
     * the database and reportError drops errors.
     */
    private boolean closed;

    /**
     * An existing helper is used whatever the flag says. With no helper, a closed store reports
     * false, and an open store is opened for the current account id.
     */
    private boolean ensureOpen() {
        if (dbHelper != null) {
            return true;
        }
        if (closed) {
            return false;
        }
        openDatabase(AccountManager.getInstance().getUserId(), AppContext.getApplication());
        return true;
    }

    public static GreenDaoStorage getInstance() {
        if (instance == null) {
            instance = new GreenDaoStorage();
        }
        return instance;
    }

    /**
     * Wraps the helper's database in a new schema and session on every call, so no session is
     * shared between calls. Returns null once the store is closed, which makes the caller's
     * dereference throw into its own catch block.
     */
    private EntitySession readableDao() {
        if (!ensureOpen()) {
            return null;
        }
        return new DatabaseSchema(dbHelper.getReadableDatabase()).newSession();
    }

    /**
     * Same as readableDao but over the writable database; after close() the null it returns turns
     * each write into a silent no-op.
     */
    private EntitySession writableDao() {
        if (!ensureOpen()) {
            return null;
        }
        return new DatabaseSchema(dbHelper.getWritableDatabase()).newSession();
    }

    /**
     * Only clears the flag; the database opens on the next operation, using whoever is signed in
     * then.
     */
    public void reopen() {
        closed = false;
    }

    @Override
    public void close() {
        // The flag is set first, then the helper is closed and dropped under the lock, so no later
        // access can reopen it until reopen() is called.
        closed = true;
        synchronized (this) {
            if (dbHelper != null) {
                dbHelper.close();
            }
            dbHelper = null;
        }
    }

    /**
     * Passes the user id to the helper, or the package name when the id is empty. The null check
     * inside the lock keeps a second caller from building another helper.
     */
    private void openDatabase(String userId, Context context) {
        if (TextUtils.isEmpty(userId)) {
            userId = context.getPackageName();
        }
        synchronized (this) {
            if (dbHelper != null) {
                return;
            }
            dbHelper = new DatabaseSchema.CreateAllOpenHelper(context.getApplicationContext(), userId) {
                @Override
                public void onUpgrade(Database db, int oldVersion, int newVersion) {
                    super.onUpgrade(db, oldVersion, newVersion);
                    // 升级后重新建表（已存在的表跳过）
                    DatabaseSchema.createAllTables(db, true);
                }
            };
        }
    }

    /**
     * Every write method has the same shape: a fresh writable session performs the call under the
     * lock. Any throwable, including the null session after close(), is reported rather than
     * rethrown.
     */
    @Override
    public void insert(Object obj) {
        try {
            synchronized (this) {
                writableDao().insert(obj);
            }
        } catch (Throwable t) {
            reportError(t);
        }
    }

    @Override
    public void update(Object obj) {
        try {
            synchronized (this) {
                writableDao().update(obj);
            }
        } catch (Throwable t) {
            reportError(t);
        }
    }

    /**
     * Uses greenDAO insertOrReplace, so a row with the same key is overwritten rather than
     * rejected.
     */
    @Override
    public void saveOrUpdate(Object obj) {
        try {
            synchronized (this) {
                writableDao().insertOrReplace(obj);
            }
        } catch (Throwable t) {
            reportError(t);
        }
    }

    @Override
    public void removeRecord(Object obj) {
        try {
            synchronized (this) {
                writableDao().delete(obj);
            }
        } catch (Throwable t) {
            reportError(t);
        }
    }

    /**
     * Runs without the lock. A null class, a closed store or any failure yields 0, and the int
     * cast narrows counts above Integer.MAX_VALUE.
     */
    public int countAll(Class<?> cls) {
        if (cls == null) {
            return 0;
        }
        long count = 0;
        try {
            count = readableDao().getDao(cls).count();
        } catch (Throwable t) {
            reportError(t);
        }
        return (int) count;
    }

    @Override
    public void deleteAll(Class<?> cls) {
        try {
            synchronized (this) {
                writableDao().deleteAll(cls);
            }
        } catch (Throwable t) {
            reportError(t);
        }
    }

    /**
     * Finds the DAO property whose name equals propertyName by a linear scan, then selects the
     * rows where that property is IN the single given value. Example: "id" with value 5 returns
     * the rows whose id is in (5). Returns null when no property has that name or when the query
     * fails.
     */
    public <T> List<T> queryListByProperty(Class<T> cls, String propertyName, Object value) {
        try {
            synchronized (this) {
                AbstractDao<?, ?> dao = readableDao().getDao(cls);
                Property[] properties = dao.getProperties();
                Property property = null;
                int length = properties.length;
                int i = 0;
                boolean found = false;
                while (true) {
                    if (i < length) {
                        Property p = properties[i];
                        if (p.name.equals(propertyName)) {
                            property = p;
                            found = true;
                            break;
                        }
                        i++;
                    } else {
                        break;
                    }
                }
                if (found) {
                    return (List<T>) dao.queryBuilder().where(property.in(value), new WhereCondition[0]).list();
                }
            }
        } catch (Throwable t) {
            reportError(t);
        }
        return null;
    }

    /**
     * Performs the same session delete as removeRecord.
     */
    @Override
    public void deleteRecord(Object obj) {
        try {
            synchronized (this) {
                writableDao().delete(obj);
            }
        } catch (Throwable t) {
            reportError(t);
        }
    }

    @Override
    public <T> T findById(Class<T> cls, Object key) {
        try {
            synchronized (this) {
                return findByKeyOrEntity(cls, key, null);
            }
        } catch (Throwable t) {
            reportError(t);
            return null;
        }
    }

    /**
     * Uses the DAO's first primary-key property. With no key given, it reads the key value through
     * reflection from the entity's field of the same name; getField sees public fields only.
     * Returns null when the class is null, when there is no primary key, when no row matches, or
     * when anything fails.
     */
    private <T> T findByKeyOrEntity(Class<T> cls, Object key, T entity) {
        if (key == null && entity == null) {
            return null;
        }
        if (cls == null) {
            return null;
        }
        try {
            AbstractDao<?, ?> dao = readableDao().getDao(cls);
            // 按主键查询；未给出key时从entity的同名字段读取主键值
            for (Property p : dao.getProperties()) {
                if (p.primaryKey) {
                    Object idValue = key != null ? key : entity.getClass().getField(p.name).get(entity);
                    return (T) dao.queryBuilder().where(p.eq(idValue), new WhereCondition[0]).unique();
                }
            }
            return null;
        } catch (Throwable t) {
            reportError(t);
            return null;
        }
    }

    /**
     * Drops errors once close() has run, so failures from calls made against a closed store stay
     * silent.
     */
    private void reportError(Throwable t) {
        if (closed) {
            return;
        }
        ErrorReporter.getInstance().report(t);
    }

    @Override
    public <T> List<T> queryByProperty(Class<T> cls, String propertyName, Object value) {
        try {
            synchronized (this) {
                AbstractDao<?, ?> dao = readableDao().getDao(cls);
                Property[] properties = dao.getProperties();
                Property property = null;
                int length = properties.length;
                boolean found = false;
                for (int i = 0; i < length; i++) {
                    Property p = properties[i];
                    if (p.name.equals(propertyName)) {
                        property = p;
                        found = true;
                        break;
                    }
                }
                if (found) {
                    return (List<T>) dao.queryBuilder().where(property.eq(value), new WhereCondition[0]).list();
                }
            }
        } catch (Throwable t) {
            reportError(t);
        }
        return null;
    }

    /**
     * The lookup runs under the lock and the deletes run after it under the lock, one by one; a
     * failure while deleting is caught and reported.
     */
    public <T> void deleteByProperty(Class<T> cls, String propertyName, long value) {
        EntitySession writeDao;
        List lst = null;
        // Example: for property "userId" with value 7, the rows whose userId is in (7) are
        // collected here. If the name is unknown or the query throws, lst stays null.
        synchronized (this) {
            try {
                AbstractDao<?, ?> dao = readableDao().getDao(cls);
                Property[] properties = dao.getProperties();
                Property property = null;
                int length = properties.length;
                int i = 0;
                boolean found = false;
                while (true) {
                    if (i < length) {
                        Property p = properties[i];
                        if (p.name.equals(propertyName)) {
                            property = p;
                            found = true;
                            break;
                        }
                        i++;
                    } else {
                        break;
                    }
                }
                if (found) {
                    lst = dao.queryBuilder().where(property.in(value), new WhereCondition[0]).list();
                }
            } catch (Throwable t) {
                reportError(t);
            }
        }
        // An empty result ends the method before any writable session is opened.
        if (CollectionUtil2.isEmpty(lst)) {
            return;
        }
        try {
            // The lock is released between the lookup and the deletes, so another locked operation
            // may run in between. All deletes use one session, and the first delete that throws
            // ends the loop, leaving the later rows in place.
            synchronized (this) {
                writeDao = writableDao();
                Iterator it = lst.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        // The method returns from inside the loop once every collected row has
                        // been deleted.
                        return;
                    } else {
                        writeDao.delete(it.next());
                    }
                }
            }
        } catch (Throwable t) {
            reportError(t);
        }
    }
}
