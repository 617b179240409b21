/*
 * Holds the app-wide services and hands them to activities, creating most of them on first use.
 * The database helper is set up in onCreate and kept in a static field, so getDatabase only works
 * once the application has started. The environment from BuildConfig decides which REST service is
 * used: a mock in DEV, otherwise one real service whose HTTP requester has its credentials swapped
 * on each request. handleResponseState turns a response state into a toast and tells the caller
 * whether to go on.
 */
package net.talbebex.mobile.eris;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.List;

import net.talbebex.mobile.eris.dao.ErisDBOpenHelper;
import net.talbebex.mobile.eris.service.JSONService;
import net.talbebex.mobile.eris.service.ReferenceServiceImpl;
import net.talbebex.mobile.eris.service.UserCredentialsService;
import net.talbebex.mobile.eris.web.ErisHttpRequester;
import net.talbebex.mobile.eris.web.MockRestServiceImpl;
import net.talbebex.mobile.eris.web.RestService;
import net.talbebex.mobile.eris.web.RestServiceImpl;
import net.talbebex.mobile.lib.Environment;
import net.talbebex.mobile.lib.about.AppInfo;
import net.talbebex.mobile.lib.about.LibraryItem;
import net.talbebex.mobile.lib.base.BaseApplication;
import net.talbebex.mobile.lib.reporting.ErrorReportMode;
import net.talbebex.mobile.lib.web.ResponseState;

/**
 * Application class for the eris app.
 */
public class ErisApplication extends BaseApplication {

    /**
     * Name of the private preferences file behind getSharedPreferences(Activity); the saved login
     * data lives in a separate "credentials" file.
     */
    private static final String PREFERENCES_KEY = "ErisPreferences";

    /**
     * Static and set in onCreate, so every getDatabase call goes through the same helper.
     */
    private static ErisDBOpenHelper openHelper;

    private RestService restService;
    private JSONService jsonService;
    private ErisHttpRequester httpRequester;
    private UserCredentialsService userCredentialsService;
    private ReferenceServiceImpl searchRequestService;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here so that any component running after application start can call getDatabase.
        openHelper = new ErisDBOpenHelper(this);
    }

    @Override
    public Environment getEnvironment() {
        // The build-time string is matched against the enum constant names; a value that names no
        // constant makes valueOf throw IllegalArgumentException.
        return Environment.valueOf(BuildConfig.ENVIRONMENT);
    }


    @Override
    public ErrorReportMode getErrorReportMode() {
        return ErrorReportMode.SILENT;
    }


    @Override
    public List<LibraryItem> getAdditionalLibraries() {
        // No extra libraries are listed; callers get null, not an empty list.
        return null;
    }


    @Override
    public AppInfo getAppInfo() {
        return new AppInfo(getString(R.string.app_name), BuildConfig.VERSION_NAME, getString(R.string.eris_description),
                R.mipmap.ic_launcher);
    }


    @Override
    public boolean useLoginApp() {
        return false;
    }


    public SQLiteDatabase getDatabase() {
        // Relies on openHelper having been set in onCreate; before that it is null.
        return openHelper.getWritableDatabase();
    }


    public UserCredentialsService getUserCredentialsService() {
        // The first call binds the service to the private "credentials" preferences; later calls
        // return that same instance.
        if (userCredentialsService == null) {
            SharedPreferences sp = getSharedPreferences("credentials", Context.MODE_PRIVATE);
            userCredentialsService = new UserCredentialsService(sp);
        }

        return userCredentialsService;
    }


    public JSONService getJsonService() {
        if (jsonService == null) {
            jsonService = new JSONService();
        }

        return jsonService;
    }


    /**
     * In DEV each call builds a new mock and the credentials go unused. Otherwise the first call
     * builds a RestServiceImpl from the JSON service, the requester and the search URL, and later
     * calls only give it the requester. The cast holds because the environment comes from a build
     * constant, so a non-DEV run never stores a mock.
     */
    public RestService getRestService(String username, String password) {
        if (getEnvironment() == Environment.DEV) {
            restService = new MockRestServiceImpl();
        } else {
            // Called first so that the shared requester already carries the new login data when it
            // is handed to the service.
            ErisHttpRequester requester = getHttpRequester(username, password);
            if (restService == null) {
                restService = new RestServiceImpl(getJsonService(), requester, BuildConfig.ERIS_SEARCH_URL);
            } else {
                ((RestServiceImpl) restService).setRequester(requester);
            }
        }

        return restService;
    }


    /**
     * A single requester is kept; later calls only replace its login data, so every holder of the
     * object sees the new credentials.
     */
    public ErisHttpRequester getHttpRequester(String username, String password) {
        if (httpRequester == null) {
            httpRequester = new ErisHttpRequester(username, password);
        } else {
            httpRequester.setLogindata(username, password);
        }

        return httpRequester;
    }


    public ReferenceServiceImpl getSearchRequestService() {
        if (searchRequestService == null) {
            // Gets this application as its context and is created once.
            searchRequestService = new ReferenceServiceImpl(this);
        }

        return searchRequestService;
    }


    public SharedPreferences getSharedPreferences(Activity activity) {
        // Reads through the given activity, but always from the same private "ErisPreferences"
        // file, so all activities share values such as the disclaimer flag.
        return activity.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
    }


    /**
     * Returns true only for SUCCESSFUL. Each other listed state shows a matching toast and returns
     * false: the toast is long for communication, service-creation, certificate and not-found
     * errors, and short for unauthenticated and network errors. A state not listed returns false
     * with no toast.
     */
    public boolean handleResponseState(ResponseState responseState, Context context) {
        switch (responseState) {
            case SUCCESSFUL:
                return true;

            case UNAUTHENTICATED:
                getNotificationManager().showToast(context, context.getString(R.string.unauthenticated),
                    Toast.LENGTH_SHORT);

                break;

            case COMMUNICATION_ERROR:
                getNotificationManager().showToast(context, context.getString(R.string.communication_error),
                    Toast.LENGTH_LONG);

                break;

            case NETWORK_ERROR:
                getNotificationManager().showToast(context, context.getString(R.string.connection_error),
                    Toast.LENGTH_SHORT);

                break;

            case SERVICE_CREATION_ERROR:
                getNotificationManager().showToast(context,
                    context.getString(R.string.unknown_service_creation_error), Toast.LENGTH_LONG);

                break;

            case WRONG_CERTIFICATE_ERROR:
                getNotificationManager().showToast(context, context.getString(R.string.wrong_ssl_cert_error),
                    Toast.LENGTH_LONG);

                break;

            case NOT_FOUND:
                getNotificationManager().showToast(context, context.getString(R.string.not_found_error),
                    Toast.LENGTH_LONG);

                break;

            default:
        }

        return false;
    }
}
