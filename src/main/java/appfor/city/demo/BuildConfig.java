package appfor.city.demo;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "appfor.city.mojakultura";
    public static final String BUILD_TYPE = "oldRelase";
    public static final String FLAVOR = "mojakultura";
    public static final int VERSION_CODE = 61;
    public static final String VERSION_NAME = "2.7.0mojakultura";
}
