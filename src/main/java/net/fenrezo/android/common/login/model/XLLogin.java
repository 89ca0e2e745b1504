/*
 * Stores one saved login as a greenDAO entity: user id, password, token, status codes and last
 * login time. The M_User profile is a to-one relation keyed by userId. __setDaoSession attaches
 * the entity and must run before delete, refresh, update or getUser, which otherwise throw
 * DaoException; setUser can hand over the profile directly and mark it resolved. The session, the
 * DAO and the resolved key are transient, so a deserialized copy starts detached and getUser
 * throws until it is attached again.
 */
package net.fenrezo.android.common.login.model;

import java.io.Serializable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

import net.fenrezo.greendao.dao.XLLoginDao;
import net.fenrezo.greendao.dao.EntitySession;

public class XLLogin implements Serializable {

    public static final int NOT_CURRENT = 0;
    public static final int CURRENT = 1;

    private static final long serialVersionUID = 2124910642333940226L;

    private String loginUserId;

    private M_User user;

    private String userId;

    private String password;

    private String token;

    /**
     * setIsLogin writes CURRENT or NOT_CURRENT here, but setStatus accepts any int; any value
     * other than CURRENT makes isLogin return false.
     */
    private int status;

    /*
        -  1: 该家长需要完善账户
                - 2：老师不存在
             */
    private int loginStatus;

    private int passwordType;

    private long lastLoginTime;
    /** Used to resolve relations */
    private transient EntitySession daoSession;

    /** Used for active entity operations. */
    private transient XLLoginDao myDao;

    /**
     * Records which userId the cached user was loaded for; getUser reloads whenever this is null
     * or differs from userId.
     */
    private transient String user__resolvedKey;
    /**
     * The user relation is not a constructor parameter; getUser loads it later from userId.
     */
    public XLLogin(String loginUserId, String userId, String password,
                   String token, int status, int loginStatus, int passwordType,
                   long lastLoginTime) {
        this.loginUserId = loginUserId;
        this.userId = userId;
        this.password = password;
        this.token = token;
        this.status = status;
        this.loginStatus = loginStatus;
        this.passwordType = passwordType;
        this.lastLoginTime = lastLoginTime;
    }

    public XLLogin() {
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(EntitySession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity and clears myDao too, after which delete, refresh and
        // update throw.
        myDao = daoSession != null ? daoSession.getXLLoginDao() : null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public String getPassword() {
        return password;
    }

    public int getPasswordType() {
        return passwordType;
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    /** To-one relationship, resolved on first access. */
    public M_User getUser() {
        // After setUserId changes the key, the old cached user stays in place until this check
        // sees the new key and reloads. load returns null when no M_User row has that key, and
        // that null is cached for the key.
        String __key = this.userId;
        if (user__resolvedKey == null || user__resolvedKey != __key) {
            final EntitySession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            M_User userNew = daoSession.getMUserDao().load(__key);
            // The database load runs outside the lock; only the two assignments are locked, so
            // user and its key are updated together.
            synchronized (this) {
                user = userNew;
                user__resolvedKey = __key;
            }
        }
        return user;
    }

    /**
     * Goes through getUser, so on a detached entity whose user is not yet resolved it throws
     * DaoException. It returns "" only when no user is found; otherwise it returns userhead, which
     * can itself be null.
     */
    public String getUserIcon() {
        M_User user = getUser();
        if (user == null) {
            return "";
        } else {
            return user.getUserhead();
        }
    }

    public String getUserId() {
        return userId;
    }

    public boolean isLogin() {
        return status == CURRENT;
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * true stores CURRENT (1) and false stores NOT_CURRENT (0), overwriting any other status
     * value.
     */
    public void setIsLogin(boolean isLogin) {
        status = isLogin ? CURRENT : NOT_CURRENT;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordType(int passwordType) {
        this.passwordType = passwordType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setUser(M_User user) {
        // Setting the resolved key to the new userId marks the user as already loaded, so the next
        // getUser returns this object without touching the database. A null user sets both keys to
        // null, so the next getUser tries a load again.
        synchronized (this) {
            this.user = user;
            userId = user == null ? null : user.getUserid();
            user__resolvedKey = userId;
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
}
