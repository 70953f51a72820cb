package bike.donkey.lockkit;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "bike.donkey.lockkit";

  public static final String BUILD_TYPE = "release";

  public static final String ARTIFACT_ID = "lockkit";

  public static final Long CONNECT_TIMEOUT = 30L;

  public static final String GROUP_ID = "bike.donkey";

  public static final Long READ_TIMEOUT = 30L;

  public static final String VERSION_NAME = "1.4.0";

  public static final Long WRITE_TIMEOUT = 30L;
}
