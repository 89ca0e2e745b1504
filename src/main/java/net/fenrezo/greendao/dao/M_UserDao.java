/*
 * Maps M_User objects to rows of the M__USER table for greenDAO's AbstractDao, in the same shape
 * as M_ChildDao. Properties fixes ordinals and column names, createTable and dropTable run the
 * DDL, bindValues writes an entity into a statement, and readEntity rebuilds one from a cursor
 * row. The key USERID is the second column, so readKey reads offset plus 1 and the key binds to
 * parameter 2. limitModules is the only list field: bindValues joins it with commas and readEntity
 * splits it back into a new ArrayList, so both must agree on that format.
 */
package net.fenrezo.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import net.fenrezo.android.common.login.model.M_User;

/**
 * DAO for table "M__USER", keyed by userid (the column XLLoginDao joins on).
 */
public class M_UserDao extends AbstractDao<M_User, String> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "M__USER";

    /**
     * Ordinals follow the M_User constructor; limitModules is stored as comma-joined text.
     */
    public static class Properties {
        public final static Property AreaCode = new Property(0, String.class, "areaCode", false, "AREA_CODE");
        /**
         * Ordinal 1 with true as the fourth argument: the primary key is the second column, which
         * readKey and bind index 2 depend on.
         */
        public final static Property Userid = new Property(1, String.class, "userid", true, "USERID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property Userhead = new Property(3, String.class, "userhead", false, "USERHEAD");
        public final static Property DutyId = new Property(4, String.class, "dutyId", false, "DUTY_ID");
        public final static Property Dutyname = new Property(5, String.class, "dutyname", false, "DUTYNAME");
        public final static Property PositionId = new Property(6, String.class, "positionId", false, "POSITION_ID");
        public final static Property PositionName = new Property(7, String.class, "positionName", false, "POSITION_NAME");
        public final static Property Relativeid = new Property(8, String.class, "relativeid", false, "RELATIVEID");
        public final static Property Relativename = new Property(9, String.class, "relativename", false, "RELATIVENAME");
        public final static Property ClassName = new Property(10, String.class, "className", false, "CLASS_NAME");
        public final static Property Status = new Property(11, String.class, "status", false, "STATUS");
        public final static Property IsHaveValidChild = new Property(12, String.class, "isHaveValidChild", false, "IS_HAVE_VALID_CHILD");
        public final static Property Birthday = new Property(13, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Sex = new Property(14, String.class, "sex", false, "SEX");
        public final static Property Signature = new Property(15, String.class, "signature", false, "SIGNATURE");
        public final static Property Mobile = new Property(16, String.class, "mobile", false, "MOBILE");
        public final static Property AreaName = new Property(17, String.class, "areaName", false, "AREA_NAME");
        public final static Property Email = new Property(18, String.class, "email", false, "EMAIL");
        public final static Property EmailStatus = new Property(19, String.class, "emailStatus", false, "EMAIL_STATUS");
        public final static Property SchoolId = new Property(20, String.class, "schoolId", false, "SCHOOL_ID");
        public final static Property SchoolName = new Property(21, String.class, "schoolName", false, "SCHOOL_NAME");
        public final static Property ClassId = new Property(22, String.class, "classId", false, "CLASS_ID");
        public final static Property GradeNum = new Property(23, String.class, "gradeNum", false, "GRADE_NUM");
        public final static Property LoginId = new Property(24, String.class, "loginId", false, "LOGIN_ID");
        public final static Property IsBindChild = new Property(25, String.class, "isBindChild", false, "IS_BIND_CHILD");
        public final static Property IsCountryUser = new Property(26, String.class, "isCountryUser", false, "IS_COUNTRY_USER");
        public final static Property IsManager = new Property(27, String.class, "isManager", false, "IS_MANAGER");
        /**
         * One of only two int fields, with mLimitRights; both are INTEGER NOT NULL columns that
         * are bound on every write.
         */
        public final static Property IsHeadMaster = new Property(28, int.class, "isHeadMaster", false, "IS_HEAD_MASTER");
        /**
         * Declared as String because the column holds the joined text, not the List the entity
         * carries.
         */
        public final static Property LimitModules = new Property(29, String.class, "limitModules", false, "LIMIT_MODULES");
        public final static Property MLimitRights = new Property(30, int.class, "mLimitRights", false, "M_LIMIT_RIGHTS");
    }

    public M_UserDao(DaoConfig config) {
        super(config);
    }

    public M_UserDao(DaoConfig config, EntitySession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left untouched instead of the statement
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Each trailing number is the column's ordinal and must line up with Properties, with the
        // bind indexes minus one and with the read offsets.
        db.execSQL("CREATE TABLE " + constraint + "\"M__USER\" (" + //
                "\"AREA_CODE\" TEXT," + // 0
                "\"USERID\" TEXT PRIMARY KEY NOT NULL," + // 1
                "\"USERNAME\" TEXT," + // 2
                "\"USERHEAD\" TEXT," + // 3
                "\"DUTY_ID\" TEXT," + // 4
                "\"DUTYNAME\" TEXT," + // 5
                "\"POSITION_ID\" TEXT," + // 6
                "\"POSITION_NAME\" TEXT," + // 7
                "\"RELATIVEID\" TEXT," + // 8
                "\"RELATIVENAME\" TEXT," + // 9
                "\"CLASS_NAME\" TEXT," + // 10
                "\"STATUS\" TEXT," + // 11
                "\"IS_HAVE_VALID_CHILD\" TEXT," + // 12
                "\"BIRTHDAY\" TEXT," + // 13
                "\"SEX\" TEXT," + // 14
                "\"SIGNATURE\" TEXT," + // 15
                "\"MOBILE\" TEXT," + // 16
                "\"AREA_NAME\" TEXT," + // 17
                "\"EMAIL\" TEXT," + // 18
                "\"EMAIL_STATUS\" TEXT," + // 19
                "\"SCHOOL_ID\" TEXT," + // 20
                "\"SCHOOL_NAME\" TEXT," + // 21
                "\"CLASS_ID\" TEXT," + // 22
                "\"GRADE_NUM\" TEXT," + // 23
                "\"LOGIN_ID\" TEXT," + // 24
                "\"IS_BIND_CHILD\" TEXT," + // 25
                "\"IS_COUNTRY_USER\" TEXT," + // 26
                "\"IS_MANAGER\" TEXT," + // 27
                "\"IS_HEAD_MASTER\" INTEGER NOT NULL," + // 28
                "\"LIMIT_MODULES\" TEXT," + // 29
                "\"M_LIMIT_RIGHTS\" INTEGER NOT NULL);"); // 30
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table is not an error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"M__USER\"");
    }

    /**
     * Skips null so the parameter keeps the NULL that clearBindings left.
     */
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, M_User entity) {
        // Clearing first lets a null field stay unbound and be stored as NULL.
        stmt.clearBindings();
        // Parameter n carries ordinal n-1: areaCode binds to 1 and userid to 2.
        bindString(stmt, 1, entity.getAreaCode());
        bindString(stmt, 2, entity.getUserid());
        bindString(stmt, 3, entity.getUsername());
        bindString(stmt, 4, entity.getUserhead());
        bindString(stmt, 5, entity.getDutyId());
        bindString(stmt, 6, entity.getDutyname());
        bindString(stmt, 7, entity.getPositionId());
        bindString(stmt, 8, entity.getPositionName());
        bindString(stmt, 9, entity.getRelativeid());
        bindString(stmt, 10, entity.getRelativename());
        bindString(stmt, 11, entity.getClassName());
        bindString(stmt, 12, entity.getStatus());
        bindString(stmt, 13, entity.getIsHaveValidChild());
        bindString(stmt, 14, entity.getBirthday());
        bindString(stmt, 15, entity.getSex());
        bindString(stmt, 16, entity.getSignature());
        bindString(stmt, 17, entity.getMobile());
        bindString(stmt, 18, entity.getAreaName());
        bindString(stmt, 19, entity.getEmail());
        bindString(stmt, 20, entity.getEmailStatus());
        bindString(stmt, 21, entity.getSchoolId());
        bindString(stmt, 22, entity.getSchoolName());
        bindString(stmt, 23, entity.getClassId());
        bindString(stmt, 24, entity.getGradeNum());
        bindString(stmt, 25, entity.getLoginId());
        bindString(stmt, 26, entity.getIsBindChild());
        bindString(stmt, 27, entity.getIsCountryUser());
        bindString(stmt, 28, entity.getIsManager());
        // Int fields are bound on every write, matching their NOT NULL columns.
        stmt.bindLong(29, entity.getIsHeadMaster());
        // Joins the list with commas, so ["a", "b"] is stored as "a,b" and an empty list as an
        // empty string; a null list stays unbound and is stored as NULL. Items must not contain
        // commas, since readEntity splits on every comma.
        List<String> limitModules = entity.getLimitModules();
        if (limitModules != null) {
            stmt.bindString(30, TextUtils.join(",", limitModules));
        }
        stmt.bindLong(31, entity.getMLimitRights());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, M_User entity) {
        // Wraps the platform statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // USERID is ordinal 1, so the key sits one column past offset.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    @Override
    public M_User readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity and fills it through the overload that refreshes an existing one.
        M_User entity = new M_User();
        readEntity(cursor, entity, offset);
        return entity;
    }

    private static String string(Cursor cursor, int index) {
        // Checking isNull first keeps a NULL column as a Java null.
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public void readEntity(Cursor cursor, M_User entity, int offset) {
        entity.setAreaCode(string(cursor, offset + 0));
        entity.setUserid(string(cursor, offset + 1));
        entity.setUsername(string(cursor, offset + 2));
        entity.setUserhead(string(cursor, offset + 3));
        entity.setDutyId(string(cursor, offset + 4));
        entity.setDutyname(string(cursor, offset + 5));
        entity.setPositionId(string(cursor, offset + 6));
        entity.setPositionName(string(cursor, offset + 7));
        entity.setRelativeid(string(cursor, offset + 8));
        entity.setRelativename(string(cursor, offset + 9));
        entity.setClassName(string(cursor, offset + 10));
        entity.setStatus(string(cursor, offset + 11));
        entity.setIsHaveValidChild(string(cursor, offset + 12));
        entity.setBirthday(string(cursor, offset + 13));
        entity.setSex(string(cursor, offset + 14));
        entity.setSignature(string(cursor, offset + 15));
        entity.setMobile(string(cursor, offset + 16));
        entity.setAreaName(string(cursor, offset + 17));
        entity.setEmail(string(cursor, offset + 18));
        entity.setEmailStatus(string(cursor, offset + 19));
        entity.setSchoolId(string(cursor, offset + 20));
        entity.setSchoolName(string(cursor, offset + 21));
        entity.setClassId(string(cursor, offset + 22));
        entity.setGradeNum(string(cursor, offset + 23));
        entity.setLoginId(string(cursor, offset + 24));
        entity.setIsBindChild(string(cursor, offset + 25));
        entity.setIsCountryUser(string(cursor, offset + 26));
        entity.setIsManager(string(cursor, offset + 27));
        // Read without a null check because the column is declared NOT NULL.
        entity.setIsHeadMaster(cursor.getInt(offset + 28));
        String limitModules = string(cursor, offset + 29);
        // Reverses the join. NULL gives a null list, an empty string gives an empty list
        // (splitting "" would give one empty item), and "a,b" gives [a, b]. String.split drops
        // trailing empty items, so "a," comes back as [a]. The result goes into a new ArrayList
        // because Arrays.asList returns a fixed-size list.
        entity.setLimitModules(limitModules == null ? null : TextUtils.isEmpty(limitModules)
                ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(limitModules.split(","))));
        entity.setMLimitRights(cursor.getInt(offset + 30));
    }

    @Override
    protected final String updateKeyAfterInsert(M_User entity, long rowId) {
        // The row id SQLite returns is ignored, because the key is the text userid the entity
        // already holds.
        return entity.getUserid();
    }

    @Override
    public String getKey(M_User entity) {
        // A null entity yields a null key instead of an exception.
        return entity != null ? entity.getUserid() : null;
    }

    @Override
    public boolean hasKey(M_User entity) {
        // An entity without a userid counts as having no key.
        return entity.getUserid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
