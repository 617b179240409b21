/*
 * Maps an Environment to content URIs for the login app's cookie and user-data providers, one of
 * each per environment. Only the path differs between environments; the authorities come from
 * UserdataServiceImpl's constants.
 */
package net.talbebex.mobile.lib.userdata;

import android.net.Uri;

import net.talbebex.mobile.lib.Environment;

public class UserDataURIResolver {

    /**
     * Parsed once when the class loads and shared by every caller.
     */
    public static final Uri URI = Uri.parse("content://" + UserdataServiceImpl.LOGIN_DATA_PROVIDER_NAME + "/cookies");
    public static final Uri DEV_URI = Uri.parse("content://" + UserdataServiceImpl.LOGIN_DATA_PROVIDER_NAME +
            "/devcookies");
    public static final Uri TEST_URI = Uri.parse("content://" + UserdataServiceImpl.LOGIN_DATA_PROVIDER_NAME +
            "/testcookies");
    public static final Uri STAGING_URI = Uri.parse("content://" + UserdataServiceImpl.LOGIN_DATA_PROVIDER_NAME +
            "/stagecookies");
    public static final Uri USER_DATA_URI = Uri.parse("content://" + UserdataServiceImpl.USER_DATA_PROVIDER_NAME +
            "/userdata");
    public static final Uri USER_DATA_DEV_URI = Uri.parse("content://" + UserdataServiceImpl.USER_DATA_PROVIDER_NAME +
            "/devuserdata");
    public static final Uri USER_DATA_TEST_URI = Uri.parse("content://" + UserdataServiceImpl.USER_DATA_PROVIDER_NAME +
            "/testuserdata");
    public static final Uri USER_DATA_STAGING_URI = Uri.parse("content://" + UserdataServiceImpl.USER_DATA_PROVIDER_NAME +
            "/stageuserdata");

    public static Uri determineCookiesUri(Environment env) {
        Uri uri;
        // DEV, TEST and STAGE get their own URIs; PROD and any other constant use the production
        // one. A null env throws NullPointerException at the switch.
        switch (env) {
            case DEV:
                uri = DEV_URI;
                break;
            case TEST:
                uri = TEST_URI;
                break;
            case STAGE:
                uri = STAGING_URI;
                break;
            case PROD:
                uri = URI;
                break;
            default:
                uri = URI;
                break;
        }
        return uri;
    }

    public static Uri determineUserdataUri(Environment env) {
        Uri uri;
        // Same choice as determineCookiesUri, so TEST gives the testuserdata path.
        switch (env) {
            case DEV:
                uri = USER_DATA_DEV_URI;
                break;
            case TEST:
                uri = USER_DATA_TEST_URI;
                break;
            case STAGE:
                uri = USER_DATA_STAGING_URI;
                break;
            case PROD:
                uri = USER_DATA_URI;
                break;
            default:
                uri = USER_DATA_URI;
                break;
        }
        return uri;
    }
}
