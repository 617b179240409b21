package net.talbebex.mobile.lib.userdata;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import java.util.HashSet;
import java.util.Set;

import net.talbebex.mobile.lib.Environment;
import net.talbebex.mobile.lib.R;
import net.talbebex.mobile.lib.base.BaseActivity;
import net.talbebex.mobile.lib.base.BaseApplication;
import net.talbebex.mobile.lib.notification.NotificationManager;
import net.talbebex.mobile.lib.notification.SnackbarType;

/**
 * Holds listener registrations and the last request code, so one instance should be shared by all
 * callers.
 */
public class UserdataServiceImpl implements UserdataService {

    public static final int LOGIN_REQUEST_CODE = 201;

    public static final String LOGIN_DATA_PROVIDER_NAME = "net.talbebex.mobile.login.provider.logindata";
    public static final String USER_DATA_PROVIDER_NAME = "net.talbebex.mobile.login.provider.userdata";
    private static final String LOGIN_PACKAGE = "net.talbebex.mobile.login";
    private static final String LOGIN_ACTIVITY_NAME = "LoginActivity";
    public static final String EXTRA_ENV = "environment";

    private Set<UserDataListener> userDataListeners = new HashSet<>();

    /**
     * Remains null until launchLoginApp has run. notifySignInSuccessful unboxes it and throws
     * NullPointerException before then.
     */
    private Integer loginRequestCode = null;

    /**
     * Check if a user is logged in. This is done by querying the login module's content provider for the existence of
     * session cookies.
     *
     * @param  baseApplication  The {@link BaseApplication} instance.
     *
     * @return  true if the login app holds session cookies for the current environment
     */
    @Override
    public boolean isSignedIn(BaseApplication baseApplication) {
        // Reports false when the app is missing or the provider returns no cursor. Only a
        // non-empty cookie table counts as signed in.
        boolean isLoggedIn = false;
        if (isLoginAppInstalled(baseApplication)) {
            ContentResolver contentResolver = baseApplication.getContentResolver();
            Cursor cursor = contentResolver.query(UserDataURIResolver.determineCookiesUri(
                        baseApplication.getEnvironment()), null, null, null, null);
            if (cursor != null) {
                isLoggedIn = cursor.getCount() > 0;
                cursor.close();
            }
        }

        return isLoggedIn;
    }


    @Override
    public Set<String> getLoginCookies(BaseApplication baseApplication) throws LoginAppNotInstalledException,
        UserNotSignedInException {

        return getLoginCookies(baseApplication, baseApplication.getEnvironment());
    }


    @Override
    public Set<String> getLoginCookies(BaseApplication baseApplication, Environment env)
        throws LoginAppNotInstalledException, UserNotSignedInException {
        // check if the login app is installed
        if (!isLoginAppInstalled(baseApplication)) {
            throw new LoginAppNotInstalledException();
        }

        // query the content provider
        ContentResolver contentResolver = baseApplication.getContentResolver();
        Uri uri = UserDataURIResolver.determineCookiesUri(env);
        // Queries for the given env, which may differ from the application's own environment.
        Cursor cursor = contentResolver.query(uri, null, null, null, null);

        // if the cursor is empty, then there is no login
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            throw new UserNotSignedInException();
        }

        // Loop through all cookies and extract the values
        Set<String> loginCookies = new HashSet<>();
        // Yields -1 when the provider has no "cookie" column. Duplicate cookie strings collapse in
        // the set.
        int columnIndex = cursor.getColumnIndex("cookie");
        do {
            loginCookies.add(cursor.getString(columnIndex));
        } while (cursor.moveToNext());

        // close the cursor and return the set of cookies
        cursor.close();

        return loginCookies;
    }


    @Override
    public void signOut(BaseApplication baseApplication) {

        // check if the login app is installed
        if (isLoginAppInstalled(baseApplication)) {
            // query the content provider
            ContentResolver contentResolver = baseApplication.getContentResolver();
            // Clears data only for the application's current environment. Other environments keep
            // their sessions.
            Uri uriCookies = UserDataURIResolver.determineCookiesUri(baseApplication.getEnvironment());
            // delete all entries from cookies table
            contentResolver.delete(uriCookies, null, null);

            Uri uriUserData = UserDataURIResolver.determineUserdataUri(baseApplication.getEnvironment());
            // delete all entries from userdata
            contentResolver.delete(uriUserData, null, null);
        }

        // Listeners are notified whether or not anything was deleted.
        this.notifySignedOut();
    }

    @Override
    public UserData getUserData(BaseApplication baseApplication) throws UserNotSignedInException,
        LoginAppNotInstalledException {

        return getUserData(baseApplication, baseApplication.getEnvironment());
    }


    @Override
    public UserData getUserData(BaseApplication baseApplication, Environment env) throws LoginAppNotInstalledException,
        UserNotSignedInException {
        Log.d(getClass().getName(), String.format("Getting user data for env %s...", env.name()));
        // check if the login app is installed
        if (!isLoginAppInstalled(baseApplication)) {
            throw new LoginAppNotInstalledException();
        }

        // query the content provider
        ContentResolver contentResolver = baseApplication.getContentResolver();
        Uri uri = UserDataURIResolver.determineUserdataUri(env);
        Cursor cursor = contentResolver.query(uri, null, null, null, null);

        // if the cursor is empty, then there is no login
        if (cursor == null || !cursor.moveToFirst()) {
            Log.d(getClass().getName(), "Failed to get userdata, as user is not signed in.");
            if (cursor != null) {
                cursor.close();
            }
            throw new UserNotSignedInException();
        }

        // get the user data from the cursor
        String userType = cursor.getString(cursor.getColumnIndex("userType"));
        String userId = cursor.getString(cursor.getColumnIndex("userId"));
        String username = cursor.getString(cursor.getColumnIndex("username"));
        String email = cursor.getString(cursor.getColumnIndex("email"));
        String firstname = cursor.getString(cursor.getColumnIndex("firstname"));
        String lastname = cursor.getString(cursor.getColumnIndex("lastname"));
        String displayName = cursor.getString(cursor.getColumnIndex("displayName"));

        UserData userData = new UserData(userType, userId, username, email, firstname, lastname, displayName);
        String userImageAsString = cursor.getString(cursor.getColumnIndex("userImage"));
        if (userImageAsString != null) {
            // The image arrives as Base64 text and is stored decoded.
            byte[] imageAsByte = Base64.decode(userImageAsString, Base64.DEFAULT);
            userData.setImage(imageAsByte);
        }

        cursor.close();

        // Tags error reports with the username of the current session.
        baseApplication.getErrorReporter().putCustomData("android_talbebex_user", username);

        Log.d(getClass().getName(), "Retrieved userdata from login app.");
        return userData;
    }


    /**
     * Launch the login app. This allows the user to login using the login app.
     *
     * @param  baseActivity  The activity from which the login app will be launched.
     * @param  requestCode  The request code.
     * @param  environment  The environment against which the user should login.
     *
     * @throws  LoginAppNotInstalledException  when the login app is not installed.
     */
    @Override
    public void launchLoginApp(BaseActivity baseActivity, int requestCode, Environment environment)
        throws LoginAppNotInstalledException {
        Log.d(getClass().getName(), "Launching login app...");
        if (isLoginAppInstalled(baseActivity.getBaseApplication())) {

            // Stored for notifySignInSuccessful. The activity itself always receives
            // LOGIN_REQUEST_CODE (201) as its result code, not requestCode.
            this.loginRequestCode = requestCode;

            Intent intent = new Intent();
            // Targets the login activity by explicit package and class name.
            intent.setClassName(LOGIN_PACKAGE, LOGIN_PACKAGE + "." + LOGIN_ACTIVITY_NAME);
            intent.setFlags(0);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // pass the current environment to the login app
            intent.putExtra(EXTRA_ENV, environment.name());
            baseActivity.startActivityForResult(intent, LOGIN_REQUEST_CODE);

        } else {
            throw new LoginAppNotInstalledException();
        }
    }


    /**
     * Display a snackbar notification to inform the user he should log in and allow he to sign in by clicking on the
     * sign in button.
     *
     * @param  baseActivity  The activity from which to launch the login app.
     * @param  coordinatorLayout  The coordinator layout onto which the snack bar should be shown
     * @param  notificationManager  The notification manager instance.
     * @param  requestCode  The request code.
     * @param  environment  The environment against which the user should login.
     */
    @Override
    public void promptToSignIn(final BaseActivity baseActivity, final CoordinatorLayout coordinatorLayout,
        final NotificationManager notificationManager, final int requestCode, final Environment environment) {
        Log.d(getClass().getName(), "Prompting user to sign in...");
        notificationManager.showSnackbar(coordinatorLayout, baseActivity.getString(R.string.not_signed_in),
            Snackbar.LENGTH_INDEFINITE, baseActivity.getString(R.string.sign_in), new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserdataServiceImpl.this.handleSignIn(baseActivity, coordinatorLayout, notificationManager,
                        requestCode, environment);
                }
            }, null, SnackbarType.INFO);
    }

    @Override
    public void handleSignIn(final BaseActivity baseActivity, final CoordinatorLayout coordinatorLayout,
        final NotificationManager notificationManager, final int requestCode, final Environment environment) {
        // attempt to launch the application
        try {
            this.launchLoginApp(baseActivity, requestCode, environment);
        } catch (LoginAppNotInstalledException e) {
            // if the login app is not installed, then prompt to install it.
            notificationManager.showSnackbar(coordinatorLayout,
                baseActivity.getString(R.string.not_logged_in_and_not_installed), Snackbar.LENGTH_INDEFINITE,
                baseActivity.getString(R.string.install), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + LOGIN_PACKAGE));
                        baseActivity.startActivity(intent);
                    }
                }, null, SnackbarType.WARN);

        }
    }

    /**
     * Checks whether the Login App is installed or not.
     *
     * @return  true iff it is installed.
     */
    @Override
    public boolean isLoginAppInstalled(BaseApplication baseApplication) {

        boolean isLoginAppInstalled = false;
        // get an instance of the package manager
        PackageManager packageManager = baseApplication.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(LOGIN_PACKAGE, 0);
            // getPackageInfo throws rather than returning null when the package is absent, so the
            // catch covers the not-installed case.
            isLoginAppInstalled = info != null;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(getClass().getName(), "Login app is not installed");
        }

        return isLoginAppInstalled;
    }

    @Override
    public void notifySignInSuccessful() {
        Log.d(getClass().getName(), "Notifying listeners about successful login.");
        // Iterating a HashSet, so the order of notifications is unspecified. Adding or removing
        // listeners inside a callback throws ConcurrentModificationException.
        for (UserDataListener listener : userDataListeners) {
            listener.onSignedIn(loginRequestCode);
        }
    }

    @Override
    public void notifySignedOut() {
        Log.d(getClass().getName(), "Notifying listeners about signout.");
        for (UserDataListener listener : userDataListeners) {
            listener.onSignedOut();
        }
    }

    @Override
    public void addUserDataListener(UserDataListener listener) {
        // A listener added twice is registered only once.
        this.userDataListeners.add(listener);
    }

    @Override
    public void removeUserDataListener(UserDataListener listener) {
        this.userDataListeners.remove(listener);
    }
}
