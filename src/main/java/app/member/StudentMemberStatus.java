package app.member;

import account.session.AccountManager;
import i.a.a.b.storage.StorageHelper;

import net.fenrezo.android.core.file.FileType;

/**
 * The member status stored for the signed-in student; empty when none is stored.
 */
public class StudentMemberStatus {
    private static final String KEY = "KEY_STUDENT_MEMBER_STATUS_";

    public static String get() {
        return StorageHelper.getString(FileType.Private, KEY + AccountManager.getInstance().getUserId());
    }
}
