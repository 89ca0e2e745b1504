/*
 * Named constants pairing Android API level numbers with the platform versions noted beside them.
 */
package app.platform;

/**
 * API level 与 android版本对应
 */
public class ApiLevels {

    public static final int API_ECLAIR = 5;//android 2.0
    public static final int API_JELLY_BEAN_MR2 = 18;//4.3
    public static final int API_MARSHMALLOW = 23;//6.0
    public static final int API_NOUGAT = 24;//7.0
    public static final int API_OREO = 26;  // android 8.0
}
