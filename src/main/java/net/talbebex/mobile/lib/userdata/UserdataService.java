/*
 * Contract for working with sign-in state held by a separate login app: checking that it is
 * installed, reading its cookies and user data, signing out, launching or prompting sign-in, and
 * telling registered listeners about sign-in and sign-out.
 */
package net.talbebex.mobile.lib.userdata;

import android.support.design.widget.CoordinatorLayout;

import java.util.Set;

import net.talbebex.mobile.lib.Environment;
import net.talbebex.mobile.lib.base.BaseActivity;
import net.talbebex.mobile.lib.base.BaseApplication;
import net.talbebex.mobile.lib.notification.NotificationManager;

public interface UserdataService {

    boolean isLoginAppInstalled(BaseApplication application);

    Set<String> getLoginCookies(BaseApplication application) throws LoginAppNotInstalledException,
        UserNotSignedInException;

    /**
     * In UserdataServiceImpl this throws LoginAppNotInstalledException when the app is missing and
     * UserNotSignedInException when the provider returns no rows for env.
     */
    Set<String> getLoginCookies(BaseApplication application, Environment env) throws LoginAppNotInstalledException,
        UserNotSignedInException;

    boolean isSignedIn(BaseApplication application);

    void signOut(BaseApplication application);

    UserData getUserData(BaseApplication application) throws LoginAppNotInstalledException,
        UserNotSignedInException;

    UserData getUserData(BaseApplication application, Environment env) throws LoginAppNotInstalledException,
        UserNotSignedInException;

    /**
     * UserdataServiceImpl keeps loginRequestCode for notifySignInSuccessful but starts the
     * activity with its own fixed request code.
     */
    void launchLoginApp(BaseActivity baseActivity, int loginRequestCode, Environment env)
        throws LoginAppNotInstalledException;

    void promptToSignIn(BaseActivity baseActivity, CoordinatorLayout coordinatorLayout,
        NotificationManager notificationManager, int requestCode, Environment env);

    void handleSignIn(BaseActivity baseActivity, CoordinatorLayout coordinatorLayout,
        NotificationManager notificationManager, int requestCode, Environment env);

    /**
     * Notify all instances of {@link UserDataListener} that the user has signed in successfully.
     */
    void notifySignInSuccessful();

    /**
     * Notify all instances of {@link UserDataListener} that the user has signed out.
     */
    void notifySignedOut();

    /**
     * UserdataServiceImpl keeps listeners in a HashSet, so adding one twice has no further effect.
     */
    void addUserDataListener(UserDataListener listener);

    void removeUserDataListener(UserDataListener listener);
}
