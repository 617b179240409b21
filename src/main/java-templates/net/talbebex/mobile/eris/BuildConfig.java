package net.talbebex.mobile.eris;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "net.talbebex.mobile.eris";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 5;
    public static final String VERSION_NAME = "1.2.0";
    public static final String ENVIRONMENT = "${eris.environment}";
    public static final String ERIS_SEARCH_URL = "${eris.search.url}";
    public static final String REGISTRATION_URL = "https://portal-host.example/registration.html#registration";
}
