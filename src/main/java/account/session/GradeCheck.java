/*
 * Reports whether the current account is in a senior grade (parsed grade number 10 or more). For a
 * parent it uses the selected child's grade, for anyone else the user's grade, and it leaves grade
 * null when neither is available.
 */
package account.session;

import net.fenrezo.android.common.login.model.M_Child;
import net.fenrezo.android.common.tools.FileSizes;

public class GradeCheck {
    private static final int SENIOR_GRADE_NUM = 10;

    public static boolean isSeniorGrade() {
        String grade = null;
        boolean isParent = AccountManager.getInstance().isParentRole();
        if (isParent) {
            M_Child child = AccountManager.getInstance().getCurrentChild();
            if (child != null) {
                grade = child.getGradeNum();
            }
        } else if (AccountManager.getInstance().getUser() != null) {
            grade = AccountManager.getInstance().getUser().getGradeNum();
        }
        return FileSizes.parseGradeNum(grade) >= SENIOR_GRADE_NUM;
    }
}
