/*
 * Answers yes-or-no feature permission questions for the current account and gives the grade and
 * subject scope of a feature. When the account has the school-manager or education-manager role,
 * every check passes and scopes come back null. For other accounts, each question becomes a
 * FeatureCode string that AuthorityManager looks up in the synced teaching authorities. Some
 * checks first ask CollectionUtil2 whether feature checking is enabled, and when it is not, they
 * return its fallback flag and do not look at authorities at all.
 */
package account.session;

import java.util.ArrayList;

import app.prefs.AppPrefs;
import net.fenrezo.android.common.tools.CollectionUtil2;

public final class AuthFeature {
    private AuthFeature() {}

    public static boolean hasCloudTeachRemark() {
        // When feature checks are off, the result is the same for every account, managers
        // included.
        if (CollectionUtil2.isFeatureCheckEnabled()) {
            return hasFeature(FeatureCode.cloudteachRemark);
        }
        return CollectionUtil2.isFallbackEnabled();
    }

    static boolean needsLoginCheck() {
        // Only app type "2" with a restricted account depends on the APP_LOGIN code. Every other
        // combination needs the login check.
        if (CollectionUtil2.isSame(AppPrefs.getAppType(), "2") && AccountManager.getInstance().isRestrictedAccount()) {
            return hasFeature(FeatureCode.appLogin);
        }
        return true;
    }

    public static boolean hasEvaluation() {
        return hasFeature(FeatureCode.evaluation);
    }

    public static boolean hasPushNotify() {
        // True if any one of the three push codes is granted. Because of the manager shortcut in
        // hasFeature, managers always pass.
        return hasFeature(FeatureCode.pushAdminNotify)
                || hasFeature(FeatureCode.pushNotifyDirector)
                || hasFeature(FeatureCode.pushNotifyHeadman);
    }

    public static boolean hasNotifyToStudent() {
        return hasFeature(FeatureCode.notifyToStudent);
    }

    public static boolean hasPushAdminNotify() {
        return hasFeature(FeatureCode.pushAdminNotify);
    }

    public static boolean hasPushDirectorNotify() {
        return hasFeature(FeatureCode.pushNotifyDirector);
    }

    public static boolean hasPushHeadmanNotify() {
        return hasFeature(FeatureCode.pushNotifyHeadman);
    }


    public static boolean hasSchoolInfoSearch() {
        return hasFeature(FeatureCode.schoolInformationSearch);
    }

    public static boolean hasCheckInfoManage() {
        if (CollectionUtil2.isFeatureCheckEnabled()) {
            return hasFeature(FeatureCode.checkInfoManage);
        }
        return CollectionUtil2.isFallbackEnabled();
    }

    public static boolean hasCheckStatistics() {
        if (CollectionUtil2.isFeatureCheckEnabled()) {
            return hasFeature(FeatureCode.checkStatistics);
        }
        return CollectionUtil2.isFallbackEnabled();
    }

    public static boolean hasTeacherCheckStatistics() {
        return hasFeature(FeatureCode.teacherCheckStatistics);
    }

    public static boolean hasCloudTeachCheck() {
        if (CollectionUtil2.isFeatureCheckEnabled()) {
            return hasFeature(FeatureCode.cloudteachCheck);
        }
        return CollectionUtil2.isFallbackEnabled();
    }


    // getCloudTeachCheckGrades/Subjects: 管理员返回 null
    public static ArrayList<String> getCloudTeachCheckGrades() {
        // For a non-manager, null also comes back when no authorities are synced or none has this
        // code. A null alone therefore does not show whether the scope is unrestricted.
        return getFeatureGrades(FeatureCode.cloudteachCheck);
    }

    public static ArrayList<String> getCloudTeachCheckSubjects() {
        return getFeatureSubjects(FeatureCode.cloudteachCheck);
    }


    public static boolean hasBigDataCheck() {
        return hasFeature(FeatureCode.bigDataCheck);
    }

    public static boolean hasUnscopedBigDataCheck() {
        // Stricter than hasBigDataCheck: for a non-manager, it needs a BIG_DATA_CHECK entry with
        // both its grade and subject lists empty.
        return hasUnscopedFeature(FeatureCode.bigDataCheck);
    }

    public static boolean hasUnscopedCloudTeachCheck() {
        return hasUnscopedFeature(FeatureCode.cloudteachCheck);
    }


    public static boolean hasEvaluationCheck() {
        return hasFeature(FeatureCode.evaluationCheck);
    }

    public static boolean hasUnscopedEvaluationCheck() {
        return hasUnscopedFeature(FeatureCode.evaluationCheck);
    }

    public static boolean hasNotifyManage() {
        return hasFeature(FeatureCode.notifyManage);
    }

    public static boolean hasTeachingDirector() {
        return hasFeature(FeatureCode.teachingDirector);
    }

    public static boolean hasTeachingHeadman() {
        return hasFeature(FeatureCode.teachingHeadman);
    }

    private static boolean isLimitedSession() {
        // Both roles count, and either one switches on the shortcuts in the helpers below.
        return AccountManager.getInstance().isSchoolManagerRole() || AccountManager.getInstance().isEducationManagerRole();
    }


    // 管理员视同全量权限
    private static boolean hasFeature(String featureCode) {
        if (isLimitedSession()) {
            return true;
        }
        // Any authority entry with a matching code is enough, whatever its grade or subject scope.
        return AuthorityManager.getInstance().hasAuthority(featureCode);
    }

    // 年级/学科 null = 全量
    private static ArrayList<String> getFeatureGrades(String featureCode) {
        if (isLimitedSession()) {
            return null;
        }
        // For a non-manager, this returns the grade list of the first entry with this code, as
        // AuthorityManager gives it.
        return AuthorityManager.getInstance().getAuthorityGrades(featureCode);
    }

    private static ArrayList<String> getFeatureSubjects(String featureCode) {
        if (isLimitedSession()) {
            return null;
        }
        return AuthorityManager.getInstance().getAuthoritySubjects(featureCode);
    }

    // 管理员全量
    private static boolean hasUnscopedFeature(String featureCode) {
        if (isLimitedSession()) {
            return true;
        }
        // Non-managers need an entry with this code whose grade and subject lists are both empty.
        return AuthorityManager.getInstance().hasFullAuthority(featureCode);
    }


    /**
     * These strings are compared with each synced authority's authCode, so they must match the
     * server's values exactly. Several of them are not referenced in this class.
     */
    public interface FeatureCode {
        String baseFunction = "BASE_FUNCTION";
        String schoolBookManage = "SCHOOL_BOOK_MANAGE";
        String schoolInformationSearch = "SCHOOL_INFORMATION_SEARCH";
        String interactManage = "INTERACT_MANAGE";
        String notifyManage = "NOTIFY_MANAGE";
        String notifyToStudent = "NOTIFY_TO_STUDENT";
        String acceptSuperiorManage = "ACCEPT_SUPERIOR_MANAGE";
        String checkSetting = "CHECK_SETTING";
        String checkStatistics = "CHECK_STATISTICS";
        String checkInfoManage = "CHECK_INFO_MANAGE";
        String teacherCheckStatistics = "TEACHER_CHECK_STATISTICS";
        String pushAdminNotify = "PUSH_ADMIN_NOTIFY";
        String pushNotifyDirector = "PUSH_NOTIFY_DIRECTOR";
        String pushNotifyHeadman = "PUSH_NOTIFY_HEADMAN";
        String bigDataCheck = "BIG_DATA_CHECK";
        String evaluationCheck = "EVALUATION_CHECK";
        String schoolResourceManage = "SCHOOL_RESOURCE_MANAGE";
        String eduResourceManage = "EDU_RESOURCE_MANAGE";
        String cloudteachCheck = "CLOUDTEACH_CHECK";
        String cloudteachRemark = "CLOUDTEACH_REMARK";
        String cloudteachStatistics = "CLOUDTEACH_STATISTICS";
        String teachingDirector = "TEACHING_DIRECTOR";
        String teachingHeadman = "TEACHING_HEADMAN";
        String appLogin = "APP_LOGIN";
        String schedule = "SCHEDULE";
        String evaluation = "EVALUATION";
    }

}
