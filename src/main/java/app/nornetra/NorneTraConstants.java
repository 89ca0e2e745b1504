/*
 * Holds the request codes, argument key, flag key and action strings that the feature's screens
 * share, so that the sending side and the receiving side use the same values.
 */
package app.nornetra;

public class NorneTraConstants {

    public static final int REQUEST_CODE_RECORD = 3301;
    public static final int REQUEST_CODE_PICK = 39_000;
    public static final String ARG_VIDEO_PATH = "ARG_VIDEO_PATH";
    public final static String KEY_USE_SYSTEM_VIDEO_RECORD = "KEY_USE_SYSTEM_VIDEO_RECORD";

    public static final String ACTION_SHOW_MENU_IMMEDIATE = "ACTION_SHOW_MENU_IMMEDIATE";
    public static final String ACTION_CLOSE_IMMEDIATE = "ACTION_CLOSE_IMMEDIATE";
}
