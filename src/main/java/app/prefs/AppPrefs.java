/*
 * Reads and writes app settings in the MMKV instance returned by MmkvHelper.getEngine(), through
 * typed getters and setters keyed by string constants. Most keys are used as written, but the
 * intro-version key is first passed through HexDigestUtils.stringDigest. The lesson-unit key is
 * prefixed with the current account's user id. The public static booleans are in-memory flags that
 * are never stored, and resetGuideFlags sets all of them back to true while also clearing the
 * update checker's finished flag.
 */
package app.prefs;

import com.tencent.mmkv.MMKV;

import account.session.AccountManager;
import app.security.crypto.HexDigestUtils;
import i.a.a.b.storage.MmkvHelper;
import net.fenrezo.android.common.update.UpdateChecker;

public class AppPrefs {
    private static final String APP_TYPE_KEY = "APP_TYPE";
    public static final String PRIVACY_READ_KEY = "SET_IS_READ_PRIVACY";
    private static final String LESSON_UNIT_KEY = "LESSON_UNIT";
    public static final String LESSON_GUIDE_SENT_KEY = "EN_SENT_GUIDE_LESSON";
    /**
     * Held only in memory and true when the class loads; within this class, resetGuideFlags is the
     * only method that writes it.
     */
    public static boolean lessonGuideShown = true;

    public static final String QUESTION_GUIDE_SENT_KEY = "EN_SENT_GUIDE_QUESTION";
    public static boolean questionGuideShown = true;

    public static final String APPINTRO_VERSION_KEY = "ARG_APPINTRO_VERSION";

    public static final String EVAL_EXPLAIN_KEY_FORMAT = "EVAL_ONCE_OPEN_EXPLAIN_%s_%s";

    public static final String SWIPE_GESTURE_READ_KEY = "IS_READ_SWIPE_GESTURE";
    public static boolean swipeGestureShown = true;

    public static String getAppVersion() {
        return getStore().getString("appVersion", "1.0.0");
    }

    public static void setAppVersion(String value) {
        getStore().putString("appVersion", value);
    }

    public static String getAppType() {
        return getStringValue(APP_TYPE_KEY, "1");
    }

    public static void setAppType(String value) {
        setStringValue(APP_TYPE_KEY, value);
    }


    public static int getAppIntroVersion() {
        // The stored key is the digest of APPINTRO_VERSION_KEY, not the constant itself, so reads
        // and writes must both go through this pair; 0 means nothing was stored yet.
        return getStore().getInt(HexDigestUtils.stringDigest(APPINTRO_VERSION_KEY), 0);
    }

    public static void setAppIntroVersion(int value) {
        getStore().putInt(HexDigestUtils.stringDigest(APPINTRO_VERSION_KEY), value);
    }

    public static String getLessonUnit() {
        MMKV mmkv = getStore();
        // Keys are per user: the user id followed by LESSON_UNIT, or the bare LESSON_UNIT when no
        // user id is set, so reads without an account all share one slot.
        return mmkv.getString(getCurrentUserPrefix() + LESSON_UNIT_KEY, "");
    }

    public static void setLessonUnit(String value) {
        getStore().putString(getCurrentUserPrefix() + LESSON_UNIT_KEY, value);
    }

    /**
     * Supplies the prefix for per-user keys: the account's user id, or an empty prefix when
     * AccountManager reports no id.
     */
    private static String getCurrentUserPrefix() {
        if (AccountManager.getInstance().getUserId() == null) {
            return "";
        }
        return AccountManager.getInstance().getUserId();
    }

    public static void setIntValue(String key, int value) {
        getStore().putInt(key, value);
    }

    /**
     * Stores the current wall-clock time in epoch milliseconds; getLongValue reads it back and
     * yields 0 for a key that was never set.
     */
    public static void setTimestampNow(String key) {
        getStore().putLong(key, System.currentTimeMillis());
    }

    public static void resetGuideFlags() {
        lessonGuideShown = true;
        questionGuideShown = true;
        swipeGestureShown = true;
        UpdateChecker.setCheckFinished(false);
    }

    public static int getIntValue(String key, int defVal) {
        return getStore().getInt(key, defVal);
    }

    public static void setStringValue(String key, String value) {
        getStore().putString(key, value);
    }

    public static String getStringValue(String key, String defVal) {
        return getStore().getString(key, defVal);
    }

    public static void setBooleanValue(String key, boolean value) {
        getStore().putBoolean(key, value);
    }

    public static boolean getBooleanValue(String key, boolean defValue) {
        return getStore().getBoolean(key, defValue);
    }

    public static long getLongValue(String key) {
        return getStore().getLong(key, 0);
    }

    private static MMKV getStore() {
        return MmkvHelper.getEngine();
    }
}
