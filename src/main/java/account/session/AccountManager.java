/*
 * Holds the signed-in account in memory: the login session (token and password) and the user
 * profile. Each is loaded lazily from AccountDatabase and written back through it, and a
 * ChildManager tracks a parent's children and the selected child. Many getters branch on the
 * user's duty id: for a parent, school, class, area, name and head come from the current child,
 * otherwise from the user. login delegates to ChildManager, and saveLogin stores a login response
 * as the new user and session. Logout sends the server call if a token exists, then clears the
 * children (for parents), the user and the session.
 */
package account.session;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;

import app.bus.RxBus;
import app.model.TextBean;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.login.model.M_Child;
import net.fenrezo.android.common.login.model.M_User;
import net.fenrezo.android.common.login.model.RE_GetUserInfo;
import net.fenrezo.android.common.login.model.RE_Login;
import net.fenrezo.android.common.login.model.XLLogin;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.callback.DataCallback;

public class AccountManager {
    public static final String ROLE_PARENT = "PARENT";
    public static final String ROLE_STUDENT = "STUDENT";
    /**
     * Created eagerly when the class loads; getInstance creates a new one only if this is null.
     */
    private static volatile AccountManager instance = new AccountManager();
    /**
     * Assigned only in the constructor, so child lookups go through this one manager for the life
     * of the singleton.
     */
    private ChildManager childManager;
    /**
     * Cached session. Null means it is not loaded yet or was cleared, and getLoginSession then
     * asks AccountDatabase again.
     */
    private XLLogin loginSession;
    /**
     * Cached profile, reloaded by getUser the same way when null.
     */
    private M_User userInfo;

    private AccountManager() {
        this.childManager = new ChildManager();
    }

    /**
     * Marks the stored session inactive (status 0) and saves that record instead of deleting it,
     * then drops the cache.
     */
    private void clearLoginSession() {
        XLLogin session = getLoginSession();
        if (session != null) {
            session.setStatus(0);
            AccountDatabase.getInstance().saveEntity(session);
            this.loginSession = null;
        }
    }

    private void clearUserInfo() {
        this.userInfo = null;
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * The static role checks call equals on the literal, so a null or empty duty id gives false
     * rather than throwing.
     */
    public static boolean isEducationRole(String dutyId) {
        return isEducationManager(dutyId) || isEducationStaff(dutyId);
    }

    public static boolean isEducationManager(String dutyId) {
        return "EDUCATION_MANAGER".equals(dutyId);
    }

    public static boolean isEducationStaff(String dutyId) {
        return "EDUCATION_STAFF".equals(dutyId);
    }

    public static boolean isParentRole(String dutyId) {
        return "PARENT".equals(dutyId);
    }

    public static boolean isSchoolManagerRole(String dutyId) {
        return "SCHOOL_MANAGER".equals(dutyId);
    }

    public static boolean isStudentRole(String dutyId) {
        return "STUDENT".equals(dutyId);
    }

    public static boolean isTeacherRole(String dutyId) {
        return "TEACHER".equals(dutyId);
    }

    /**
     * A parent sees the selected child's school; others see their own, or an empty string when no
     * user is stored.
     */
    public String getSchoolName2() {
        if (isParentRole()) {
            return this.childManager.getSchoolName();
        }
        return getUser() == null ? "" : getUser().getSchoolName();
    }

    /**
     * Returns an empty string without a session, which is how isLoggedIn treats a missing session
     * as a missing token.
     */
    public String getToken2() {
        return getLoginSession() == null ? "" : getLoginSession().getToken();
    }

    @Nullable
    public M_User getUser() {
        // First call (or first after clearUserInfo) loads the logged-in user from the database; it
        // stays null if none is stored.
        if (this.userInfo == null) {
            this.userInfo = AccountDatabase.getInstance().getLoginUser();
        }
        return this.userInfo;
    }

    public String getUserHead() {
        return getUser() == null ? "" : getUser().getUserhead();
    }

    /**
     * A parent shows the current child's head image instead of their own.
     */
    public String getDisplayHead() {
        if (isParentRole()) {
            return getChildStudentHead();
        }
        return getUserHead();
    }

    public String getUserId() {
        return getUser() == null ? "" : getUser().getUserid();
    }

    public String getUserName() {
        return getUser() == null ? "" : getUser().getUsername();
    }

    public String getPassword2() {
        return getLoginSession() == null ? "" : getLoginSession().getPassword();
    }

    public boolean isAdminRole() {
        return isEducationManagerRole() || isEducationStaffRole();
    }

    public boolean isEducationManagerRole() {
        return isEducationManager(getDutyId());
    }

    public boolean isAreaAdmin() {
        // Example: area code "1101" qualifies and "110101" does not. When no user is stored,
        // getDutyId is empty, so isAdminRole is false and getUser() is never dereferenced here.
        return isAdminRole() && getUser().getAreaCode().length() <= 4;
    }

    public boolean isManagerRole() {
        return isEducationManagerRole() || isSchoolManagerRole();
    }

    public boolean isEducationStaffRole() {
        return "EDUCATION_STAFF".equals(getDutyId());
    }

    public boolean isHeadMaster() {
        // Flags are compared with 1; no user means false.
        return getUser() != null && getUser().getIsHeadMaster() == 1;
    }

    /**
     * An account whose rights the server limits (the user's limit-rights flag).
     */
    public boolean isRestrictedAccount() {
        return getUser() != null && getUser().getMLimitRights() == 1;
    }

    public boolean isLoggedIn() {
        // Needs both a stored session and a non-empty token; a session with an empty token counts
        // as logged out.
        return getLoginSession() != null && !TextUtils.isEmpty(getToken2());
    }

    public boolean isParentRole() {
        return isParentRole(getDutyId());
    }

    public boolean isSchoolManagerRole() {
        return isSchoolManagerRole(getDutyId());
    }

    public boolean isManagerOrTeacher() {
        // getInstance() returns this same singleton, so this is the same as calling the role
        // checks on this.
        return getInstance().isSchoolManagerRole() || getInstance().isTeacherRole();
    }

    public boolean isStudentRole() {
        return isStudentRole(getDutyId());
    }

    public boolean isTeacherRole() {
        return isTeacherRole(getDutyId());
    }

    public void logoutDefault() {
        // Logout without an identifying code.
        logout(logoutRequest(null));
    }

    public void removeCurrentChild() {
        this.childManager.removeCurrentChild();
    }

    /**
     * Selects the first cached child. When there is none, the user's isHaveValidChild flag is set
     * to "0" and saved, and false is returned.
     */
    public boolean selectDefaultChild() {
        boolean selectFirstChild = this.childManager.selectFirstChild(getUserId());
        if (!selectFirstChild) {
            M_User user = getUser();
            if (user != null) {
                user.setIsHaveValidChild("0");
                saveUserInfo(user);
            }
        }
        return selectFirstChild;
    }

    public void persistUser() {
        // Writes whatever is cached, including a user updated in place by setters.
        AccountDatabase.getInstance().saveEntity(this.userInfo);
    }

    public void refreshUserInfo() {
        fetchUserInfo(null);
    }

    public void login(String userId, String password, String sourceDesc, DataCallback<RE_Login> callback) {
        // ChildManager runs the requests on a background executor and calls back on the main
        // thread. The session is not stored here; saveLogin does that with the response.
        this.childManager.loginAndLoadChildren(userId, password, sourceDesc, callback);
    }

    public interface SwitchCallback {
        void onSwitched(boolean success);
    }

    public void switchKid(LifecycleOwner owner, String studentId, final SwitchCallback switchCallback) {
        // Success and the authority refresh both run only when a callback is given. On error, a
        // toast shows the server message, or the fixed fallback text when that is missing, and the
        // callback gets false.
        AccountApi.service.switchCurrentKid(studentId).enqueueWithLifecycle(owner, new DataCallback<RE_Result>() {
            @Override
            public void onSuccess(RE_Result result) {
                if (switchCallback != null) {
                    switchCallback.onSwitched(true);
                    AuthorityManager.getInstance().syncAuthorities();
                }
            }

            @Override
            public void onError(String message, String code) {
                ToastUtils.showToast(message, "切换孩子出错，请重试");
                if (switchCallback != null) {
                    switchCallback.onSwitched(false);
                }
            }
        });
    }

    public String getShortName() {
        String areaName = getAreaName2();
        if (TextUtils.isEmpty(areaName)) {
            // Null or empty names are returned as they are.
            return areaName;
        }
        if (!areaName.contains(" ")) {
            return areaName;
        }
        // keep only the last space-separated part of the area name
        try {
            areaName = areaName.trim();
            String[] split = areaName.split(" ");
            return split[split.length - 1];
        } catch (Exception e) {
            return areaName;
        }
    }

    public String getAreaName2() {
        // A parent gets the selected child's area, others their own.
        if (isParentRole()) {
            return this.childManager.getAreaName();
        }
        return getUser() == null ? "" : getUser().getAreaName();
    }

    public int getChildCount() {
        return this.childManager.getChildCount();
    }

    public List<M_Child> getChildren() {
        return this.childManager.getChildren();
    }

    public void logoutWithCode(String identifyingCode) {
        logout(logoutRequest(identifyingCode));
    }

    /**
     * A student reads the grade from their own profile, which exists because the role check needs
     * a user. Anyone else gets the current child's grade, or an empty string if no child is
     * selected.
     */
    public String getRoleGradeNum() {
        if (isStudentRole()) {
            return getUser().getGradeNum();
        }
        if (getInstance().getCurrentChild() == null) {
            return "";
        }
        return getInstance().getCurrentChild().getGradeNum();
    }

    public String getChildOrUserId() {
        if (isParentRole()) {
            return getChildStudentId();
        }
        return getUserId();
    }

    public String getChildStudentId() {
        // Always empty for non-parents, even if a child is cached.
        return (!isParentRole() || this.childManager == null) ? "" : this.childManager.getStudentId2();
    }

    public String getLoginTargetId() {
        // A parent with no selected child falls back to their own id.
        if (isParentRole()) {
            return TextUtils.isEmpty(getChildStudentId()) ? getUserId() : getChildStudentId();
        }
        return getUserId();
    }

    public String getChildName() {
        return this.childManager.getStudentName();
    }

    public String getDisplayName() {
        // Same fallback as getLoginTargetId: the child's name, or the user's own when none is
        // selected.
        if (isParentRole()) {
            return TextUtils.isEmpty(getChildName()) ? getUserName() : getChildName();
        }
        return getUserName();
    }

    public String getChildSchoolId() {
        return this.childManager.getSchoolId();
    }

    public String getChildSchoolName() {
        return this.childManager.getSchoolName();
    }

    public String getClassId2() {
        if (isParentRole()) {
            return this.childManager.getClassId();
        }
        return getUser() == null ? "" : getUser().getClassId();
    }

    public String getClassName2() {
        if (isParentRole()) {
            return this.childManager.getClassName();
        }
        return getUser() == null ? "" : getUser().getClassName();
    }

    @Nullable
    public M_Child getCurrentChild() {
        return this.childManager.getCurrentChild();
    }

    public XLLogin getLoginSession() {
        if (this.loginSession == null) {
            this.loginSession = AccountDatabase.getInstance().getLoginAccount();
        }
        return this.loginSession;
    }

    public List<XLLogin> getAllLoginSessions() {
        // All stored sessions, including ones marked inactive by clearLoginSession if the database
        // keeps them.
        return AccountDatabase.getInstance().getAllLogins();
    }

    public String getPositionId2() {
        return getUser() == null ? "" : getUser().getPositionId();
    }

    public String getRelativeId() {
        return getUser() == null ? "" : getUser().getRelativeid();
    }

    public String getRelativeName() {
        return getUser() == null ? "" : getUser().getRelativename();
    }

    public String getSchoolId2() {
        if (isParentRole()) {
            return this.childManager.getSchoolId();
        }
        return getUser() == null ? "" : getUser().getSchoolId();
    }

    private ApiCall<RE_Result> logoutRequest(String identifyingCode) {
        // Only builds the call; logout decides whether to send it.
        return AccountApi.service.logout(identifyingCode);
    }

    /**
     * Does nothing for non-parents, so the callback is never invoked in that case.
     */
    public void fetchChildrenForParent(XLBaseActivity activity, String selectedId, OperationCallback operationCallback) {
        if (isParentRole()) {
            this.childManager.fetchChildren(activity, getUserId(), selectedId, operationCallback);
        }
    }

    public M_Child getChildById(String studentId) {
        return this.childManager.findChildById(studentId);
    }

    public XLLogin getLoginSessionById(String userId) {
        return AccountDatabase.getInstance().getLoginByUserId(userId);
    }

    public ChildManager getChildManager() {
        return this.childManager;
    }

    public void fetchChildren(XLBaseActivity activity, OperationCallback operationCallback) {
        // "-1" as selected id matches no child unless one really has that id, so ChildManager
        // selects the first child.
        fetchChildrenForParent(activity, "-1", operationCallback);
    }

    public void initStorage(String name) {
        // Both stores are initialized under the same name.
        SyncCache.getInstance().init(name);
        AccountDatabase.getInstance().init(name);
    }

    public String getEffectiveSchoolId() {
        // Both branches give the same value as getSchoolId2, since that also reads the child's
        // school for a parent.
        if (isParentRole()) {
            return getChildSchoolId();
        }
        return getSchoolId2();
    }

    public String getChildStudentHead() {
        return this.childManager.getStudentHead();
    }

    public void refreshChildren(XLBaseActivity activity) {
        if (isParentRole()) {
            // Refresh without a callback; the result only updates the cache and database.
            fetchChildren(activity, null);
        }
    }

    /**
     * child must not be null. The switch persists the previous child as logged out and selects
     * this one. Then, for a parent, a parsed status of -1 blocks this student id in
     * AuthorityManager, and any other status unblocks it.
     */
    public void setCurrentChild(M_Child child) {
        this.childManager.switchChild(child, getUserId());
        if (getInstance().isParentRole()) {
            if (FileSizes.parseStatus(child.getStatus()) == -1) {
                AuthorityManager.getInstance().block(child.getStudentId());
            } else {
                AuthorityManager.getInstance().unblockCode(child.getStudentId());
            }
        }
    }

    public void setChildHead(String studentHead) {
        this.childManager.setStudentHead(studentHead);
    }

    /**
     * Each setter changes the cached object and saves it at once; with no stored user or session
     * nothing happens.
     */
    public void setUserHead(String userHead) {
        M_User user = getUser();
        if (user != null) {
            user.setUserhead(userHead);
            saveUserInfo(user);
        }
    }

    public void setUserName(String userName) {
        M_User user = getUser();
        if (user != null) {
            user.setUsername(userName);
            saveUserInfo(user);
        }
    }

    public void setPassword(String password) {
        XLLogin session = getLoginSession();
        if (session != null) {
            session.setPassword(password);
            saveLoginSession(session);
        }
    }

    public String getDutyId() {
        // Every role check goes through this. With no stored user it returns an empty string, so
        // all role checks are false.
        return getUser() == null ? "" : getUser().getDutyId();
    }

    public void saveLogin(RE_Login login, String loginUserId, String password) {
        String savedPassword;
        // an empty password keeps the stored one when the same account logs in again
        if (TextUtils.isEmpty(password) && getInstance().getLoginSession() != null && CollectionUtil2.isEqual(loginUserId, getInstance().getLoginSession().getLoginUserId())) {
            savedPassword = getInstance().getPassword2();
        } else {
            savedPassword = password;
        }
        // The old session is deactivated even when login or its user is null; in that case no new
        // session is stored.
        clearLoginSession();
        if (!(login == null || login.getUser() == null)) {
            M_User user = login.getUser();
            saveUserInfo(user);
            // New active session (status 1) carrying the id typed at login, the server user id,
            // the resolved password, the token and the current time in milliseconds.
            saveLoginSession(new XLLogin(loginUserId, user.getUserid(), savedPassword, login.getToken(), 1, login.getLoginStatus(), login.getPasswordType(), System.currentTimeMillis()));
            // Limit modules go to SyncCache rather than to the account database.
            SyncCache.getInstance().putValue("KEY_LIMIT_MODULES", login.getLimitModules());
        }
    }

    public void saveLoginSession(XLLogin login) {
        // Saved to the database before the cache is replaced.
        AccountDatabase.getInstance().saveEntity(login);
        this.loginSession = login;
    }

    public void saveUserInfo(M_User user) {
        this.userInfo = user;
        persistUser();
    }

    /**
     * Empty heads are ignored. If the head differs from the one shown for the role, a TextBean is
     * posted on RxBus before the new head is stored on the child (parent) or the user.
     */
    public void updateStudentHead(String head) {
        if (TextUtils.isEmpty(head)) {
            return;
        }
        if (!CollectionUtil2.isSameValue(head, isParentRole() ? getChildStudentHead() : getUserHead())) {
            RxBus.getInstance().post(new TextBean());
            if (isParentRole()) {
                setChildHead(head);
            } else {
                setUserHead(head);
            }
        }
    }

    public void clearChildren() {
        this.childManager.deselectCurrent();
    }

    /**
     * The server call is sent only when one is given and a token exists. It is fire-and-forget,
     * with no lifecycle owner or callback. Local state is cleared whatever happens to that call.
     */
    public void logout(@Nullable ApiCall<RE_Result> apiCall) {
        if (apiCall != null && !TextUtils.isEmpty(getToken2())) {
            apiCall.enqueueWithLifecycle(null, null);
        }
        // Children are cleared from memory and the database only for a parent account.
        if (getInstance().isParentRole()) {
            this.childManager.clear();
        }
        clearUserInfo();
        clearLoginSession();
    }

    public interface OperationCallback {
        void onResult(boolean success, String message, String studentId);
    }

    public void setIncludeInactive(boolean includeInactive) {
        this.childManager.setIncludeInactive(includeInactive);
    }

    public interface UserListener {
        void onUserUpdated(M_User user);
    }

    /**
     * A listener that is also a LifecycleOwner ties the request to its lifecycle; otherwise no
     * owner is passed.
     */
    public void fetchUserInfo(final UserListener userListener) {
        LifecycleOwner owner;
        if (userListener instanceof LifecycleOwner) {
            owner = (LifecycleOwner) userListener;
        } else {
            owner = null;
        }
        AccountApi.service.getUserInfo().enqueueWithLifecycle(owner, new DataCallback<RE_GetUserInfo>() {
            @Override
            public void onSuccess(RE_GetUserInfo info) {
                M_User user = AccountManager.this.getUser();
                M_User newUser = info.getUser();
                // Fields are merged only when a user is cached and the response has the same user
                // id, so a response for another account is ignored. Only the fields listed are
                // copied; others, such as school name or the limit-rights flag, keep their stored
                // values.
                if (user != null && newUser != null && TextUtils.equals(user.getUserid(), newUser.getUserid())) {
                    user.setAreaName(newUser.getAreaName());
                    user.setAreaCode(newUser.getAreaCode());
                    user.setUsername(newUser.getUsername());
                    user.setUserhead(newUser.getUserhead());
                    user.setDutyId(newUser.getDutyId());
                    user.setDutyname(newUser.getDutyname());
                    user.setPositionId(newUser.getPositionId());
                    user.setPositionName(newUser.getPositionName());
                    user.setRelativename(newUser.getRelativename());
                    user.setRelativeid(newUser.getRelativeid());
                    user.setStatus(newUser.getStatus());
                    user.setSex(newUser.getSex());
                    user.setClassName(newUser.getClassName());
                    user.setClassId(newUser.getClassId());
                    user.setSchoolId(newUser.getSchoolId());
                    user.setIsHeadMaster(newUser.getIsHeadMaster());
                    // The merged user is saved before the listener sees it.
                    AccountManager.this.saveUserInfo(user);
                    if (userListener != null) {
                        userListener.onUserUpdated(user);
                    }
                }
            }

            @Override
            public void onError(String message, String code) {
            }
        });
    }
}
