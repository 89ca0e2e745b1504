/*
 * Build-time constants for this library: a debug flag, application and package identifiers, build
 * type, flavor, and version code and name.
 */
package app.speech.eval;

public final class BuildInfo {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.example.android.lib.voiceanalysis";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.2.16.6";
  public static final String LIBRARY_PACKAGE_NAME = "com.example.android.lib.voiceanalysis";
}
