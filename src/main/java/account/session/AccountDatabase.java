/*
 * Keeps one greenDAO session open over a local account database and offers queries and writes for
 * login records, users and children. The first getInstance call builds the open helper and opens
 * the writable database, which creates the tables or runs the column upgrades below. The queries
 * treat an XLLogin row with status 1 as the active login and join users and children to it. Writes
 * that hit a full disk are logged and a toast is shown on the main thread, and checkStorageSpace
 * can warn an activity ahead of that.
 */
package account.session;

import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.login.model.M_Child;
import net.fenrezo.android.common.login.model.M_User;
import net.fenrezo.android.common.login.model.XLLogin;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.FileOpener;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.greendao.dao.DatabaseSchema;
import net.fenrezo.greendao.dao.EntitySession;
import net.fenrezo.greendao.dao.M_ChildDao;
import net.fenrezo.greendao.dao.M_UserDao;
import net.fenrezo.greendao.dao.XLLoginDao;
import app.util.AppContext;
import app.util.Log2;

/**
 * Lazily created singleton wrapping the greenDAO session over the account database (Android's
 * SQLite: SQLCipher's native library cannot load off-device).
 */
public class AccountDatabase {
    private static final String DB_NAME = "account-db";
    /**
     * Volatile so that the double-checked read in getInstance never sees a half-built instance
     * from another thread.
     */
    private static volatile AccountDatabase instance;
    private final static String LOW_STORAGE_MSG = "手机存储空间不足，为保证App正常使用请及时清理";

    private DatabaseSchema.CreateAllOpenHelper openHelper;
    private EntitySession daoSession;

    /**
     * Opening the writable database here means the first getInstance call does the disk work: it
     * creates the file or upgrades its schema, on whatever thread makes that call.
     */
    private AccountDatabase() {
        openHelper = new DatabaseSchema.CreateAllOpenHelper(AppContext.getApplication(), DB_NAME) {
            @Override
            public void onCreate(Database db) {
                super.onCreate(db);
                Log2.info("onCreate AccountDB");
            }

            @Override
            public void onUpgrade(Database db, int oldVersion, int newVersion) {
                // The parent upgrade runs first; the steps below only add columns and never drop
                // or rename them.
                super.onUpgrade(db, oldVersion, newVersion);

                // Equal versions, or a lower target, need no column changes.
                if (oldVersion >= newVersion) {
                    return;
                }

                // These checks are not else-if on purpose, so one upgrade runs every later step
                // too. From version 11, the checks for 11, 12 and below 19 all pass and add
                // IsManager, IsHeadMaster and Sex. From 18, only Sex is added.
                if (oldVersion <= 8) {
                    // Run quietly so that a column that already exists only logs its SQL error and
                    // the remaining steps still run.
                    execSqlQuietly(db, "ALTER TABLE M__CHILD ADD " + M_ChildDao.Properties.AreaName.columnName + " TEXT");
                    execSqlQuietly(db, "ALTER TABLE M__USER ADD " + M_UserDao.Properties.AreaName.columnName + " TEXT");
                }

                if (oldVersion <= 10) {
                    execSqlQuietly(db, "ALTER TABLE M__USER ADD " + M_UserDao.Properties.LimitModules.columnName + " TEXT");
                }
                if (oldVersion <= 11) {
                    execSqlQuietly(db, "ALTER TABLE M__USER ADD " + M_UserDao.Properties.IsManager.columnName + " TEXT");
                }

                if (oldVersion <= 12) {
                    execSqlQuietly(db, "ALTER TABLE M__USER ADD " + M_UserDao.Properties.IsHeadMaster.columnName + " INTEGER");
                }

                if (oldVersion < 19) {
                    execSqlQuietly(db, "ALTER TABLE M__CHILD ADD " + M_ChildDao.Properties.Sex.columnName + " TEXT");
                }

            }
        };
        // checkStorageSpace opens the database the same way. Both call sites must stay identical.
        daoSession = new DatabaseSchema(openHelper.getWritableDb()).newSession();
    }

    /**
     * A lazy singleton: the unlocked null check skips locking once the instance exists, and the
     * second check inside the lock stops two threads from each building one.
     */
    public static AccountDatabase getInstance() {
        if (instance == null) {
            synchronized (AccountDatabase.class) {
                if (instance == null) {
                    instance = new AccountDatabase();
                }
            }
        }
        return instance;
    }

    private M_ChildDao getChildDao() {
        return getDaoSession().getMChildDao();
    }

    private XLLoginDao getLoginDao() {
        return getDaoSession().getXLLoginDao();
    }

    private M_UserDao getUserDao() {
        return getDaoSession().getMUserDao();
    }


    public EntitySession getDaoSession() {
        return daoSession;
    }

    public DatabaseSchema.CreateAllOpenHelper getOpenHelper() {
        return openHelper;
    }

    public List<M_Child> getAllChildren() {
        return getChildDao().queryBuilder().list();
    }

    public M_Child getLoginChild() {
        // A child counts only when its own LoginStatus is 1 and its UserId matches the userId of
        // an XLLogin whose status is also 1.
        QueryBuilder<M_Child> children = getChildDao().queryBuilder().where(M_ChildDao.Properties.LoginStatus.eq(1));
        children.join(M_ChildDao.Properties.UserId, XLLogin.class, XLLoginDao.Properties.userId)
                .where(XLLoginDao.Properties.status.eq(1));
        // greenDAO's unique() returns null when no row matches and throws when more than one does,
        // so two active logged-in children fail here.
        return children.unique();
    }


    public XLLogin getLoginAccount() {
        return getLoginDao().queryBuilder().where(XLLoginDao.Properties.status.eq(1)).unique();
    }

    public M_User getLoginUser() {
        QueryBuilder<M_User> qb = getUserDao().queryBuilder();
        // This join pairs the user's primary key with XLLogin.userId, so the result is the user
        // behind the active login.
        qb.join(XLLogin.class, XLLoginDao.Properties.userId)
                .where(XLLoginDao.Properties.status.eq(1));
        return qb.unique();
    }

    public List<M_Child> getLoginChildren() {
        QueryBuilder<M_Child> childQb = getChildDao().queryBuilder();
        // Without an explicit target property, the child's UserId is matched against XLLogin's
        // primary key. This is unlike getLoginChild, which matches XLLogin.userId.
        childQb.join(M_ChildDao.Properties.UserId, XLLogin.class)
                .where(XLLoginDao.Properties.status.eq(1));
        return childQb.list();
    }


    public List<XLLogin> getAllLogins() {
        // Rows with a null password are left out, and the newest lastLoginTime comes first. An
        // empty table gives an empty list.
        QueryBuilder<XLLogin> loginQb = getLoginDao().queryBuilder()
                .where(XLLoginDao.Properties.password.isNotNull())
                .orderDesc(XLLoginDao.Properties.lastLoginTime);
        return loginQb.list();
    }

    /**
     * Logs any failure instead of throwing it, so one failed ALTER cannot abort the rest of
     * onUpgrade.
     */
    private void execSqlQuietly(Database db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Log2.info(e);
        }
    }


    /**
     * Makes the given user's login the active one: every other active login gets status 0, so
     * getLoginAccount and getLoginUser answer for that user.
     */
    public void init(String userId) {
        // Only rows already at status 1 are read. Each one whose userId differs is set to 0 and
        // saved by itself through saveEntity, not in a single transaction. TextUtils.equals counts
        // two nulls as equal, so a null userId keeps rows that have a null userId.
        for (XLLogin login : getLoginDao().queryBuilder().where(XLLoginDao.Properties.status.eq(1)).list()) {
            if (!TextUtils.equals(login.getUserId(), userId)) {
                login.setStatus(0);
                saveEntity(login);
            }
        }
    }

    public XLLogin getLoginByUserId(String loginId) {
        return getLoginDao().queryBuilder().where(XLLoginDao.Properties.loginUserId.eq(loginId)).unique();
    }

    public M_User getUserById(String userid) {
        return getUserDao().queryBuilder().where(M_UserDao.Properties.Userid.eq(userid)).unique();
    }


    /**
     * Only SQLiteFullException is caught; any other database error still reaches the caller.
     */
    public void saveEntity(Object entity) {
        try {
            getDaoSession().insertOrReplace(entity);
        } catch (SQLiteFullException e) {
            // The toast is posted to the main thread because this save may run on a background
            // thread.
            XLExecutor.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(AppContext.getApplication(), LOW_STORAGE_MSG);
                }
            });
            Log2.info(e);
        }
    }

    public void saveChildren(List<M_Child> children) {
        try {
            // The whole list is written in one transaction through the child DAO. A full disk is
            // handled the same way as in saveEntity.
            getChildDao().insertOrReplaceInTx(children);
        } catch (SQLiteFullException e) {
            XLExecutor.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(AppContext.getApplication(), LOW_STORAGE_MSG);
                }
            });
            Log2.info(e);
        }
    }

    /**
     * Unlike saveEntity, this writes with no catch, so a full disk throws to the caller.
     */
    public void insertEntity(Object entity) {
        getDaoSession().insertOrReplace(entity);
    }

    public void deleteLoginByKey(String loginId) {
        // The key is the XLLogin primary key. getLoginByUserId, by contrast, searches the
        // loginUserId column.
        getLoginDao().deleteByKey(loginId);
    }

    void deleteAllChildren() {
        try {
            // Every exception is logged and swallowed, so callers cannot tell whether the rows
            // were deleted.
            getDaoSession().getMChildDao().deleteAll();
        } catch (Exception e) {
            Log2.error("XLAccountDB", e);
        }
    }


    // Warns the user when less than 10 MB is left on the database's storage
    public void checkStorageSpace(final XLBaseActivity activity) {
        try {
            // The cast only works because the helper hands out Android's own SQLiteDatabase. It
            // also gives the file path, which StatFs needs.
            SQLiteDatabase db = (SQLiteDatabase) openHelper.getWritableDb().getRawDatabase();
            String databasePath = db.getPath();
            StatFs statFs = new StatFs(databasePath);
            // The long cast comes before the multiply to avoid int overflow. For example,
            // 4096-byte blocks times 2000 free blocks is 8,192,000 bytes, which is under
            // 10,485,760, so the popup is shown.
            long availableBytes = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
            long MB_10 = 10 * 1024 * 1024;
            if (availableBytes < MB_10) {
                // Posting to the decor view runs the popup on the UI thread once the window can
                // host it. The check itself may run before that.
                activity.getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        new AlertPopup.AlertPopupBuilder(activity, activity.getRootView())
                                .setTitle("提示")
                                .setMessage(LOW_STORAGE_MSG)
                                .setNegativeText("知道了")
                                .setPositiveText("去清理")
                                .setButtonListener(new AlertPopup.ButtonClickListener() {
                                    @Override
                                    public void onButtonClick(View button, boolean isPositive) {
                                        // Only the positive button leads to the storage manager.
                                        // The negative button does nothing here.
                                        if (isPositive) {
                                            FileOpener.openStorageManager(activity);
                                        }
                                    }
                                })
                                .build().show();
                    }
                });
            }
        } catch (Exception e) {
            Log2.info(e);
        }
    }
}
