/*
 * Sets up an application that reads its session through the content providers of a separate login
 * app. It lets tests register that app, write a session into its tables, count provider rows and
 * open the search screen. installLoginApp has to come before signIn, because the inserts go to the
 * provider authorities it registers. startSearchActivity returns only after the tasks the screen
 * starts have finished.
 */
package net.talbebex.mobile.lib;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Base64;

import net.talbebex.mobile.eris.ErisApplication;
import net.talbebex.mobile.eris.activity.SearchActivity;
import net.talbebex.mobile.login.stub.LoginAppStubProvider;

import org.robolectric.Robolectric;

/**
 * The application of an app that takes its session from the login app (the test's own, as a
 * calling app's would be), in the TEST environment; with the setup of the login app's stand-in.
 */
public class LoginAppTestApplication extends ErisApplication {

    /**
     * These are base URIs. Callers append the environment prefix and the table name, as in
     * LOGIN_DATA + "test" + "cookies".
     */
    public static final String LOGIN_DATA = "content://net.talbebex.mobile.login.provider.logindata/";
    public static final String USER_DATA = "content://net.talbebex.mobile.login.provider.userdata/";
    /** A 1x1 PNG. */
    public static final String IMAGE = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    @Override
    public boolean useLoginApp() {
        return true;
    }

    @Override
    public Environment getEnvironment() {
        return Environment.TEST;
    }

    public void installLoginApp() {
        // One provider class serves both authorities, which match the two base URIs above.
        Robolectric.setupContentProvider(LoginAppStubProvider.class,
            "net.talbebex.mobile.login.provider.logindata;net.talbebex.mobile.login.provider.userdata");
        PackageInfo loginApp = new PackageInfo();
        loginApp.packageName = "net.talbebex.mobile.login";
        // Adds a package under the login app's name to the shadow package manager, so lookups by
        // that name find it.
        shadowOf(getPackageManager()).installPackage(loginApp);
    }

    /** Stores a session as the login app does; env is the path prefix: "test", "dev", "stage" or "". */
    public void signIn(String env, String username) {
        // Writes two cookie rows, one insert each, into the env-prefixed cookies table.
        for (String cookie : new String[] {"SESSION=" + username, "XSRF-TOKEN=42"}) {
            ContentValues row = new ContentValues();
            row.put("cookie", cookie);
            getContentResolver().insert(Uri.parse(LOGIN_DATA + env + "cookies"), row);
        }

        ContentValues user = new ContentValues();
        user.put("userType", "EXTERNAL");
        user.put("userId", "4711");
        user.put("username", username);
        user.put("email", username + "@example.org");
        user.put("firstname", "Erika");
        user.put("lastname", "Muster");
        user.put("displayName", "Erika Muster");
        user.put("userImage", IMAGE);
        // The user row goes into the env-prefixed userdata table. Its image is the Base64 text,
        // not decoded bytes.
        getContentResolver().insert(Uri.parse(USER_DATA + env + "userdata"), user);
    }

    public int rows(String uri) {
        // The query must return a cursor, which try-with-resources closes after counting.
        try (android.database.Cursor cursor = getContentResolver().query(Uri.parse(uri), null, null, null, null)) {
            return cursor.getCount();
        }
    }

    public SearchActivity startSearchActivity() {
        // The screen gets one terminal in its terminals extra.
        Intent intent = new Intent(this, SearchActivity.class).putExtra(SearchActivity.TERMINALS_EXTRA,
            new String[] {"CTA"});
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // Waits for the tasks the screen started during setup, so the returned screen already
        // shows their results.
        Tasks.await(this);

        return activity;
    }

    public static byte[] image() {
        return Base64.decode(IMAGE, Base64.DEFAULT);
    }
}
