package app.api;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "net.eduapp.android.common";
    @Deprecated
    public static final String APPLICATION_ID_LEGACY = "net.eduapp.android.common";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    public static final String SIGN_SECRET = "YOUR_SIGN_SECRET";
    public static final String BUILD_STAMP = "0928_1140";
    public static final String COMMIT_HASH = "d13d9c2442";
}
