/*
 * Supplies the common request parameters that ApiClient attaches: the account's user id and token,
 * plus the child student id when the account has the parent role. Values are read from
 * AccountManager on every getParams call.
 */
package net.fenrezo.android.common.base;

import java.util.ArrayList;
import java.util.List;

import account.session.AccountManager;
import net.fenrezo.android.core.http.ApiClient;
import net.fenrezo.android.core.http.RequestParam;

public class CommonHttpParams implements ApiClient.ParamProvider {

    private static final String KEY_USER_ID = "userId";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_STUDENT_ID = "studentId";

    @Override
    public List<RequestParam> getParams() {
        // A new list on each call, with two entries, or three for a parent account.
        List<RequestParam> paramList = new ArrayList<>();
        paramList.add(new RequestParam(KEY_USER_ID, AccountManager.getInstance().getUserId()));
        paramList.add(new RequestParam(KEY_TOKEN, AccountManager.getInstance().getToken2()));
        if (AccountManager.getInstance().isParentRole()) {
            paramList.add(new RequestParam(KEY_STUDENT_ID, AccountManager.getInstance().getChildStudentId()));
        }
        return paramList;
    }

}
