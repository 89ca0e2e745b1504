/*
 * Keeps a parent's children and the selected child, cached in memory and mirrored in
 * AccountDatabase, both loaded lazily from the database when not cached. selectChild marks the
 * chosen child with login status 1 after deselectCurrent resets the previous one to 0, and each
 * change is persisted. Server data arrives two ways: loginAndLoadChildren runs login and the child
 * lookup synchronously on a background executor and reports on the main thread, while
 * fetchChildren enqueues a request bound to an activity. Both pass through replaceChildren, which
 * wipes the stored children, stamps the parent id, drops inactive children unless includeInactive
 * is set, and saves the rest.
 */
package account.session;

import android.text.TextUtils;

import app.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.login.model.M_Child;
import net.fenrezo.android.common.login.model.RE_GetChildByParentId;
import net.fenrezo.android.common.login.model.RE_Login;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.DeviceInfoUtils;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.http.callback.DataCallback;

public class ChildManager {
    private List<M_Child> children;
    private M_Child currentChild;
    /**
     * False by default, so replaceChildren removes children whose status CollectionUtil2 reports
     * as invalid.
     */
    private boolean includeInactive;

    /**
     * An empty list or empty userId leaves every child's user id unchanged.
     */
    private void setUserIds(List<M_Child> children, String userId) {
        if (CollectionUtil2.isEmpty(children) || TextUtils.isEmpty(userId)) {
            return;
        }
        for (M_Child m_child : children) {
            m_child.setUserId(userId);
        }
    }

    /**
     * Zero when nothing is cached or stored.
     */
    public int getChildCount() {
        return CollectionUtil2.isEmpty(getChildren()) ? 0 : getChildren().size();
    }

    String getStudentHead() {
        M_Child child = getCurrentChild();
        return child == null || TextUtils.isEmpty(child.getStudentHead()) ? "" : child.getStudentHead();
    }

    /**
     * The first non-null database result is copied into a mutable ArrayList and cached; later
     * calls return that same list, which other methods add to and remove from. App type "11" loads
     * all stored children, and any other type loads only the login's children. If the database
     * gives null, null is returned and the next call asks again.
     */
    List<M_Child> getChildren() {
        if (children != null) {
            return children;
        }

        List<M_Child> children;
        if (CollectionUtil2.isEqual(AppPrefs.getAppType(), "11")) {
            children = AccountDatabase.getInstance().getAllChildren();
        } else {
            children = AccountDatabase.getInstance().getLoginChildren();
        }
        if (children != null) {
            this.children = new ArrayList<>(children);
        }
        return this.children;
    }

    String getStudentName() {
        M_Child child = getCurrentChild();
        return child == null || TextUtils.isEmpty(child.getStudentName()) ? "" : child.getStudentName();
    }

    String getClassId() {
        M_Child child = getCurrentChild();
        return child == null || TextUtils.isEmpty(child.getClassId()) ? "" : child.getClassId();
    }

    String getClassName() {
        M_Child child = getCurrentChild();
        return child == null || TextUtils.isEmpty(child.getClassName()) ? "" : child.getClassName();
    }

    M_Child getCurrentChild() {
        // Loaded from the database on first use, or after the selection was cleared.
        if (currentChild == null) {
            currentChild = AccountDatabase.getInstance().getLoginChild();
        }
        return currentChild;
    }

    String getStudentId2() {
        return getCurrentChild() != null ? getCurrentChild().getStudentId() : "";
    }

    String getGradeNum2() {
        if (getCurrentChild() == null) {
            return "";
        }
        return getCurrentChild().getGradeNum();
    }

    String getSchoolId() {
        M_Child child = getCurrentChild();
        return child == null || TextUtils.isEmpty(child.getSchoolId()) ? "" : child.getSchoolId();
    }

    String getSchoolName() {
        M_Child child = getCurrentChild();
        return child == null || TextUtils.isEmpty(child.getSchoolName()) ? "" : child.getSchoolName();
    }

    /**
     * Removes the selected child from the list, writes it back with insertEntity and leaves no
     * child selected; another one is not chosen.
     */
    void removeCurrentChild() {
        M_Child currentChild = getCurrentChild();
        if (!CollectionUtil2.isEmpty(getChildren())) {
            getChildren().remove(currentChild);
        }
        AccountDatabase.getInstance().insertEntity(this.currentChild);
        this.currentChild = null;
    }

    /**
     * Delivers success on the main thread, since the caller runs on the background executor.
     */
    private void notifySuccess(final RE_Login response, final DataCallback<RE_Login> callback) {
        XLExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response);
            }
        });
    }

    /**
     * Linear search by student id; null when the list is empty or nothing matches.
     */
    M_Child findChildById(String studentId) {
        if (CollectionUtil2.isEmpty(getChildren())) {
            return null;
        }

        for (M_Child child : getChildren()) {
            if (child.getStudentId().equals(studentId)) {
                return child;
            }
        }
        return null;
    }

    public void persistChild(M_Child child) {
        AccountDatabase.getInstance().saveEntity(child);
    }

    /**
     * Returns false when there are no children; otherwise the child at index 0 is stamped with
     * userId, selected and persisted.
     */
    boolean selectFirstChild(String userId) {
        if (CollectionUtil2.isEmpty(getChildren())) {
            return false;
        }
        M_Child firstChild = getChildren().get(0);
        firstChild.setUserId(userId);
        selectChild(firstChild, userId);
        return true;
    }

    void setIncludeInactive(boolean includeInactive) {
        this.includeInactive = includeInactive;
    }

    /**
     * Drops both caches and deletes every stored child from the database.
     */
    void clear() {
        children = null;
        currentChild = null;
        AccountDatabase.getInstance().deleteAllChildren();
    }

    /**
     * Both requests run synchronously on XLExecutor.DEFAULT_EXECUTOR, and every outcome reaches
     * the callback on the main thread. sourceType is sent empty, and the device key is sent as
     * uniqueDeviceId.
     */
    void loginAndLoadChildren(final String userId, final String password, final String sourceDesc, final DataCallback<RE_Login> callback) {
        XLExecutor.DEFAULT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                RE_Login response = AccountApi.service.login(userId, password, "", sourceDesc, DeviceInfoUtils.getDeviceKey()).getCallback().execute();
                // A null response or invalid state sends the server's message and error code, or
                // empty strings, to onError.
                if (response == null || CollectionUtil2.isInvalidState(response.getState())) {
                    notifyLoginError(response, callback);
                    return;
                }
                // Users who are not parents (or a response without a user) succeed at once, with
                // no children loaded.
                if (response.getUser() == null || !AccountManager.isParentRole(response.getUser().getDutyId())) {
                    notifySuccess(response, callback);
                    return;
                }

                // a parent account also loads its children before reporting success
                String parentId = response.getUser().getUserid();
                String token = response.getToken();
                // The parent id is sent as both userId and parentId, with the token from the login
                // response.
                RE_GetChildByParentId childResponse = AccountApi.service.getChildrenByToken(token, parentId, parentId).getCallback().execute();
                // A failed child lookup is reported as an error even though the login itself
                // succeeded.
                if (childResponse == null || CollectionUtil2.isInvalidState(childResponse.getState())) {
                    notifyError("获取孩子信息失败", "", callback);
                } else if (CollectionUtil2.isEmpty(childResponse.getChilds())) {
                    notifySuccess(response, callback);
                } else {
                    replaceChildren(childResponse.getChilds(), parentId);
                    // Needed because filtering in replaceChildren may leave no children to select.
                    if (!CollectionUtil2.isEmpty(children)) {
                        selectChild(children.get(0), parentId);
                    }
                    notifySuccess(response, callback);
                }

            }
        });
    }

    private void notifyLoginError(RE_Login response, DataCallback<RE_Login> callback) {
        notifyError(response != null ? response.getMessage() : "", response != null ? response.getErrorCode() : "", callback);
    }

    /**
     * Message and code are delivered on the main thread.
     */
    private void notifyError(final String message, final String errorCode, final DataCallback<RE_Login> callback) {
        XLExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(message, errorCode);
            }
        });
    }

    private void replaceChildren(List<M_Child> newChildren, String userId) {
        // clear() runs first, so the database ends up holding only the new list and no child stays
        // selected.
        clear();
        setUserIds(newChildren, userId);
        if (!includeInactive) {
            // Removes from the caller's list in place before copying it.
            Iterator<M_Child> iterator = newChildren.iterator();
            while (iterator.hasNext()) {
                if (CollectionUtil2.isInvalidState(iterator.next().getStatus())) {
                    iterator.remove();
                }
            }
        }
        children = new ArrayList<>(newChildren);
        AccountDatabase.getInstance().saveChildren(children);
    }

    String getAreaName() {
        M_Child child = getCurrentChild();
        return child == null || TextUtils.isEmpty(child.getAreaName()) ? "" : child.getAreaName();
    }


    /**
     * The request is asynchronous and bound to the activity's lifecycle. An empty server list
     * reports failure with the fixed no-children message and keeps the stored children.
     */
    void fetchChildren(XLBaseActivity activity, String parentId, final String selectedId, final AccountManager.OperationCallback callback) {
        AccountApi.service.getChildrenByParent(parentId).enqueueWithLifecycle(activity, new DataCallback<RE_GetChildByParentId>() {
            @Override
            public void onSuccess(RE_GetChildByParentId response) {
                if (CollectionUtil2.isEmpty(response.getChilds())) {
                    if (callback != null) {
                        callback.onResult(false, "该家长无孩子", null);
                    }
                    return;
                }
                String userId = AccountManager.getInstance().getUserId();
                replaceChildren(response.getChilds(), userId);

                // The child matching selectedId is chosen when present, otherwise the first
                // remaining one. The callback gets the selected student id, or failure if
                // filtering left no children.
                M_Child selectedChild = findChildById(selectedId);
                if (selectedChild != null) {
                    selectChild(selectedChild, userId);
                } else if (!CollectionUtil2.isEmpty(children)) {
                    selectChild(children.get(0), userId);
                }
                if (callback != null && children.size() > 0) {
                    callback.onResult(true, null, currentChild.getStudentId());
                } else if (callback != null) {
                    callback.onResult(false, "该家长无孩子", null);
                }
            }

            @Override
            public void onError(String message, String code) {
                if (callback != null) {
                    callback.onResult(false, message, null);
                }
            }
        });
    }

    /**
     * The previous child is saved with login status 0 before the new one is selected.
     */
    void switchChild(M_Child child, String userId) {
        M_Child preChild = getCurrentChild();
        if (preChild != null) {
            preChild.setLoginStatus(0);
            persistChild(preChild);
        }

        selectChild(child, userId);
    }

    /**
     * If the list is empty, the new child becomes current directly, without the login status
     * selectChild would set.
     */
    public void addChild(M_Child newChild) {
        List<M_Child> children = getChildren();
        if (CollectionUtil2.isEmpty(children)) {
            currentChild = newChild;
        }
        children.add(newChild);
        persistChild(newChild);
    }

    /**
     * Only one child carries login status 1. The previous one is reset and saved before this one
     * gets the user id and status 1 and is saved.
     */
    private void selectChild(M_Child child, String userId) {
        if (currentChild != null) {
            deselectCurrent();
        }
        child.setUserId(userId);
        child.setLoginStatus(1);
        currentChild = child;
        persistChild(currentChild);
    }

    /**
     * Requires a selected child, and leaves none selected.
     */
    void deselectCurrent() {
        currentChild.setLoginStatus(0);
        persistChild(currentChild);
        currentChild = null;
    }

    /**
     * Reuses selectChild to persist the new head: the child is already current, so it is
     * deselected and then reselected with its own user id.
     */
    void setStudentHead(String studentHead) {
        M_Child child = getCurrentChild();
        if (child != null) {
            child.setStudentHead(studentHead);
            selectChild(child, child.getUserId());
        }
    }

    /**
     * If the removed child was selected, the first remaining child becomes current, with no
     * login-status change.
     */
    public void removeChild(M_Child child) {
        getChildren().remove(child);
        AccountDatabase.getInstance().insertEntity(child);
        M_Child currentChild = this.currentChild;
        if (currentChild != null && TextUtils.equals(currentChild.getStudentId(), child.getStudentId())) {
            this.currentChild = CollectionUtil2.isEmpty(getChildren()) ? null : getChildren().get(0);
        }
    }

    /**
     * An empty list is ignored. The given list itself becomes the cache (it is not copied) and
     * replaces every stored child. The child matching childId is selected, and with no match the
     * previous selection stays. With no childId the first child is chosen. No login-status flag is
     * set here.
     */
    public void setChildren(List<M_Child> children, String childId) {
        if (CollectionUtil2.isEmpty(children)) {
            return;
        }
        this.children = children;
        AccountDatabase.getInstance().deleteAllChildren();

        if (!TextUtils.isEmpty(childId)) {
            for (M_Child child : children) {
                if (TextUtils.equals(childId, child.getStudentId())) {
                    currentChild = child;
                    break;
                }
            }
        } else {
            currentChild = this.children.get(0);
        }
        AccountDatabase.getInstance().saveChildren(this.children);
    }
}
