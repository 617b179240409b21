/*
 * Static helpers for the app's tests: the Robolectric application, ErisApiStub started on the port
 * and path of BuildConfig.ERIS_SEARCH_URL, and the states a test may need first, namely an
 * accepted disclaimer, saved credentials or no active network.
 */
package net.talbebex.mobile.eris;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;

import erisapi.ErisApiStub;

import net.talbebex.mobile.eris.activity.LoginActivity;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper for the app's tests: the application, the search service's stand-in on the port of
 * BuildConfig.ERIS_SEARCH_URL, and the state a user leaves behind.
 */
public final class ErisTestSupport {

    public static final String USER = "eris";
    public static final String PASSWORD = "eris-passwort";

    private ErisTestSupport() {
    }

    public static ErisApplication app() {
        return (ErisApplication) RuntimeEnvironment.getApplication();
    }

    public static URI searchUrl() {
        return URI.create(BuildConfig.ERIS_SEARCH_URL);
    }

    public static ErisApiStub startApi() throws IOException {
        // The data file path is relative to the working directory of the test run.
        return ErisApiStub.start(searchUrl().getPort(), searchUrl().getPath(), Paths.get("stubs/eris-api/eris-data.tsv"));
    }

    public static void acceptDisclaimer() {
        // commit writes synchronously, so the flag is stored before the next activity is built.
        app().getSharedPreferences("ErisPreferences", Context.MODE_PRIVATE).edit()
            .putBoolean(LoginActivity.DISCLAIMER_KEY, true).commit();
    }

    public static void signIn() {
        app().getUserCredentialsService().saveCredentials(USER, PASSWORD);
    }

    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // From here on, getActiveNetworkInfo returns null for the rest of the test.
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
