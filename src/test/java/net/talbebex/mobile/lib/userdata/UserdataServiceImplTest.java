package net.talbebex.mobile.lib.userdata;

import static net.talbebex.mobile.lib.LoginAppTestApplication.LOGIN_DATA;
import static net.talbebex.mobile.lib.LoginAppTestApplication.USER_DATA;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.talbebex.mobile.eris.activity.SearchActivity;
import net.talbebex.mobile.lib.Environment;
import net.talbebex.mobile.lib.LoginAppTestApplication;
import net.talbebex.mobile.lib.R;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@Config(application = LoginAppTestApplication.class)
public class UserdataServiceImplTest {

    private final LoginAppTestApplication app = (LoginAppTestApplication) RuntimeEnvironment.getApplication();
    private final UserdataService service = app.getUserdataService();
    private final List<String> events = new ArrayList<>();

    @Test
    public void withoutLoginAppOffersItsInstallation() {
        listen();

        assertFalse(service.isSignedIn(app));
        assertThrows(LoginAppNotInstalledException.class, () -> service.getUserData(app));
        service.signOut(app);
        assertEquals(List.of("signedOut"), events);

        SearchActivity activity = app.startSearchActivity();
        service.handleSignIn(activity, activity.getCoordinatorLayout(), app.getNotificationManager(), 7,
            Environment.TEST);
        clickSnackbarAction(activity, R.string.not_logged_in_and_not_installed);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=net.talbebex.mobile.login", market.getDataString());
    }

    @Test
    public void signedOutUserIsPromptedToSignInWithTheLoginApp() {
        app.installLoginApp();
        SearchActivity activity = app.startSearchActivity();

        assertFalse(service.isSignedIn(app));
        assertThrows(UserNotSignedInException.class, () -> service.getLoginCookies(app));
        assertThrows(UserNotSignedInException.class, () -> service.getUserData(app));

        service.promptToSignIn(activity, activity.getCoordinatorLayout(), app.getNotificationManager(), 7,
            Environment.STAGE);
        clickSnackbarAction(activity, R.string.not_signed_in);
        IntentForResult launch = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(new ComponentName("net.talbebex.mobile.login", "net.talbebex.mobile.login.LoginActivity"),
            launch.intent.getComponent());
        assertEquals("STAGE", launch.intent.getStringExtra(UserdataServiceImpl.EXTRA_ENV));
        assertEquals(201, launch.requestCode);

        // the listeners get the request code the caller gave
        service.removeUserDataListener(activity);
        listen();
        service.notifySignInSuccessful();
        assertEquals(List.of("signedIn 7"), events);
    }

    @Test
    public void signedInUserHasCookiesAndUserData() throws Exception {
        app.installLoginApp();
        // a name of its own: ACRA's reporter outlives the test
        app.signIn("test", "jdoe");

        assertTrue(service.isSignedIn(app));
        assertEquals(Set.of("SESSION=jdoe", "XSRF-TOKEN=42"), service.getLoginCookies(app));
        UserData userData = service.getUserData(app);
        assertEquals("Erika Muster", userData.getDisplayName());
        assertEquals("jdoe@example.org", userData.getEmail());
        assertArrayEquals(LoginAppTestApplication.image(), userData.getImage());
        assertEquals("jdoe", ACRA.getErrorReporter().getCustomData("android_talbebex_user"));
    }

    @Test
    public void signOutEmptiesTheLoginAppsTablesAndTellsListeners() {
        app.installLoginApp();
        app.signIn("test", "emuster");
        listen();

        service.signOut(app);

        assertEquals(0, app.rows(LOGIN_DATA + "testcookies"));
        assertEquals(0, app.rows(USER_DATA + "testuserdata"));
        assertEquals(List.of("signedOut"), events);
    }

    @Test
    public void eachEnvironmentHasItsOwnSession() throws Exception {
        app.installLoginApp();
        app.signIn("dev", "dev-user");
        app.signIn("stage", "stage-user");

        assertFalse(service.isSignedIn(app));
        assertEquals(Set.of("SESSION=dev-user", "XSRF-TOKEN=42"), service.getLoginCookies(app, Environment.DEV));
        assertEquals("stage-user@example.org", service.getUserData(app, Environment.STAGE).getEmail());
        assertThrows(UserNotSignedInException.class, () -> service.getUserData(app, Environment.PROD));

        // signing out of the app's environment (TEST) keeps the other sessions
        service.signOut(app);
        assertEquals(2, app.rows(LOGIN_DATA + "devcookies"));
        assertEquals(1, app.rows(USER_DATA + "stageuserdata"));
    }

    private void listen() {
        service.addUserDataListener(new UserDataListener() {
            @Override
            public void onSignedIn(int requestCode) {
                events.add("signedIn " + requestCode);
            }

            @Override
            public void onSignedOut() {
                events.add("signedOut");
            }
        });
    }

    private static void clickSnackbarAction(Activity activity, int textId) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(textId), text.getText().toString());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // the support library keeps the current snackbar beyond this test: let its dismissal end here
        shadowOf(Looper.getMainLooper()).idle();
    }
}
