/*
 * Maps M_Child objects to rows of the M__CHILD table for greenDAO's AbstractDao. Properties gives
 * each field a column ordinal and name, createTable and dropTable run the DDL, bindValues writes
 * an entity into an insert or update statement, and readEntity fills one from a cursor row. All
 * four must keep the same column order: statement parameter n holds ordinal n-1, and a cursor
 * column sits at offset plus its ordinal. The primary key is the entity's own studentId text, not
 * a generated row id.
 */
package net.fenrezo.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import net.fenrezo.android.common.login.model.M_Child;

/**
 * DAO for table "M__CHILD", keyed by studentId; USER_ID links a child to its parent's login.
 */
public class M_ChildDao extends AbstractDao<M_Child, String> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "M__CHILD";

    /**
     * Ordinals follow the M_Child constructor.
     */
    public static class Properties {
        /**
         * The fourth argument true marks the primary key; the last argument is the column name
         * used in SQL.
         */
        public final static Property StudentId = new Property(0, String.class, "studentId", true, "STUDENT_ID");
        public final static Property StudentName = new Property(1, String.class, "studentName", false, "STUDENT_NAME");
        public final static Property StudentHead = new Property(2, String.class, "studentHead", false, "STUDENT_HEAD");
        public final static Property SchoolId = new Property(3, String.class, "schoolId", false, "SCHOOL_ID");
        public final static Property SchoolName = new Property(4, String.class, "schoolName", false, "SCHOOL_NAME");
        public final static Property GradeNum = new Property(5, String.class, "gradeNum", false, "GRADE_NUM");
        public final static Property GradeName = new Property(6, String.class, "gradeName", false, "GRADE_NAME");
        public final static Property ClassId = new Property(7, String.class, "classId", false, "CLASS_ID");
        public final static Property ClassName = new Property(8, String.class, "className", false, "CLASS_NAME");
        public final static Property AreaName = new Property(9, String.class, "areaName", false, "AREA_NAME");
        public final static Property Mobile = new Property(10, String.class, "mobile", false, "MOBILE");
        public final static Property Email = new Property(11, String.class, "email", false, "EMAIL");
        public final static Property Status = new Property(12, String.class, "status", false, "STATUS");
        public final static Property MemberName = new Property(13, String.class, "memberName", false, "MEMBER_NAME");
        public final static Property Sex = new Property(14, String.class, "sex", false, "SEX");
        /**
         * An int field maps to an INTEGER NOT NULL column and is always bound, never left NULL.
         */
        public final static Property MLimitRights = new Property(15, int.class, "mLimitRights", false, "M_LIMIT_RIGHTS");
        public final static Property UserId = new Property(16, String.class, "userId", false, "USER_ID");
        public final static Property LoginStatus = new Property(17, int.class, "loginStatus", false, "LOGIN_STATUS");
    }

    public M_ChildDao(DaoConfig config) {
        super(config);
    }

    public M_ChildDao(DaoConfig config, EntitySession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left untouched instead of the statement
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The trailing numbers give each column's ordinal; reordering columns here means changing
        // Properties, bindValues and readEntity together.
        db.execSQL("CREATE TABLE " + constraint + "\"M__CHILD\" (" + //
                "\"STUDENT_ID\" TEXT PRIMARY KEY NOT NULL," + // 0
                "\"STUDENT_NAME\" TEXT," + // 1
                "\"STUDENT_HEAD\" TEXT," + // 2
                "\"SCHOOL_ID\" TEXT," + // 3
                "\"SCHOOL_NAME\" TEXT," + // 4
                "\"GRADE_NUM\" TEXT," + // 5
                "\"GRADE_NAME\" TEXT," + // 6
                "\"CLASS_ID\" TEXT," + // 7
                "\"CLASS_NAME\" TEXT," + // 8
                "\"AREA_NAME\" TEXT," + // 9
                "\"MOBILE\" TEXT," + // 10
                "\"EMAIL\" TEXT," + // 11
                "\"STATUS\" TEXT," + // 12
                "\"MEMBER_NAME\" TEXT," + // 13
                "\"SEX\" TEXT," + // 14
                "\"M_LIMIT_RIGHTS\" INTEGER NOT NULL," + // 15
                "\"USER_ID\" TEXT," + // 16
                "\"LOGIN_STATUS\" INTEGER NOT NULL);"); // 17
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table is not an error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"M__CHILD\"");
    }

    /**
     * Skips null, leaving that parameter as clearBindings left it.
     */
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, M_Child entity) {
        // Clearing first lets a null field stay unbound and be stored as NULL.
        stmt.clearBindings();
        // Parameters are 1-based, so studentId at ordinal 0 binds to 1 and loginStatus at ordinal
        // 17 binds to 18.
        bindString(stmt, 1, entity.getStudentId());
        bindString(stmt, 2, entity.getStudentName());
        bindString(stmt, 3, entity.getStudentHead());
        bindString(stmt, 4, entity.getSchoolId());
        bindString(stmt, 5, entity.getSchoolName());
        bindString(stmt, 6, entity.getGradeNum());
        bindString(stmt, 7, entity.getGradeName());
        bindString(stmt, 8, entity.getClassId());
        bindString(stmt, 9, entity.getClassName());
        bindString(stmt, 10, entity.getAreaName());
        bindString(stmt, 11, entity.getMobile());
        bindString(stmt, 12, entity.getEmail());
        bindString(stmt, 13, entity.getStatus());
        bindString(stmt, 14, entity.getMemberName());
        bindString(stmt, 15, entity.getSex());
        stmt.bindLong(16, entity.getMLimitRights());
        bindString(stmt, 17, entity.getUserId());
        stmt.bindLong(18, entity.getLoginStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, M_Child entity) {
        // Wraps the platform statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // studentId is ordinal 0, and offset is where this entity's columns start in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public M_Child readEntity(Cursor cursor, int offset) {
        M_Child entity = new M_Child();
        // Fills a fresh entity through the overload that refreshes an existing one, so both read
        // the same columns.
        readEntity(cursor, entity, offset);
        return entity;
    }

    private static String string(Cursor cursor, int index) {
        // Checking isNull first keeps a NULL column as a Java null.
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public void readEntity(Cursor cursor, M_Child entity, int offset) {
        entity.setStudentId(string(cursor, offset + 0));
        entity.setStudentName(string(cursor, offset + 1));
        entity.setStudentHead(string(cursor, offset + 2));
        entity.setSchoolId(string(cursor, offset + 3));
        entity.setSchoolName(string(cursor, offset + 4));
        entity.setGradeNum(string(cursor, offset + 5));
        entity.setGradeName(string(cursor, offset + 6));
        entity.setClassId(string(cursor, offset + 7));
        entity.setClassName(string(cursor, offset + 8));
        entity.setAreaName(string(cursor, offset + 9));
        entity.setMobile(string(cursor, offset + 10));
        entity.setEmail(string(cursor, offset + 11));
        entity.setStatus(string(cursor, offset + 12));
        entity.setMemberName(string(cursor, offset + 13));
        entity.setSex(string(cursor, offset + 14));
        // The two int columns are read without a null check, since createTable declares them NOT
        // NULL.
        entity.setMLimitRights(cursor.getInt(offset + 15));
        entity.setUserId(string(cursor, offset + 16));
        entity.setLoginStatus(cursor.getInt(offset + 17));
    }

    @Override
    protected final String updateKeyAfterInsert(M_Child entity, long rowId) {
        // The row id SQLite returns is ignored, because the key is the text studentId already in
        // the entity.
        return entity.getStudentId();
    }

    @Override
    public String getKey(M_Child entity) {
        // A null entity yields a null key instead of an exception.
        return entity != null ? entity.getStudentId() : null;
    }

    @Override
    public boolean hasKey(M_Child entity) {
        // An entity without a studentId counts as having no key.
        return entity.getStudentId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
