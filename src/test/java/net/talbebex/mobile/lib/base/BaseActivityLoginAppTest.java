/*
 * Drives the search screen's drawer with the session kept in the login app's providers. Signing in
 * before the screen opens shows the user's name and mail in the header. Logging out empties both
 * provider tables and resets the header. Choosing login starts an activity in the login app, and
 * its OK result makes the screen show the new user. The login group of the menu is shown by
 * tapping the header, which showLoginGroup does and checks.
 */
package net.talbebex.mobile.lib.base;

import static net.talbebex.mobile.lib.LoginAppTestApplication.LOGIN_DATA;
import static net.talbebex.mobile.lib.LoginAppTestApplication.USER_DATA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import net.talbebex.mobile.eris.activity.SearchActivity;
import net.talbebex.mobile.lib.LoginAppTestApplication;
import net.talbebex.mobile.lib.R;
import net.talbebex.mobile.lib.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * A screen with the drawer, in an app that takes its session from the login app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginAppTestApplication.class)
public class BaseActivityLoginAppTest {

    /**
     * The Config annotation sets this application, so the cast holds.
     */
    private final LoginAppTestApplication app = (LoginAppTestApplication) RuntimeEnvironment.getApplication();

    @Test
    public void drawerShowsTheSignedInUserAndSignsOut() {
        app.installLoginApp();
        // The session is stored under the test prefix, which matches the application's TEST
        // environment.
        app.signIn("test", "emuster");
        SearchActivity activity = app.startSearchActivity();

        assertEquals("Erika Muster", header(activity, R.id.drawer_name));
        assertEquals("emuster@example.org", header(activity, R.id.drawer_mail));

        Menu menu = showLoginGroup(activity);
        assertTrue(menu.findItem(R.id.drawer_logout).isVisible());
        assertFalse(menu.findItem(R.id.drawer_login).isVisible());

        // Logout runs as a task, so the tables and the header are checked only after waiting for
        // it.
        activity.onNavigationItemSelected(menu.findItem(R.id.drawer_logout));
        Tasks.await(app);

        // After logout, both env-prefixed tables must be empty.
        assertEquals(0, app.rows(LOGIN_DATA + "testcookies"));
        assertEquals(0, app.rows(USER_DATA + "testuserdata"));
        assertEquals(activity.getString(R.string.not_signed_in), header(activity, R.id.drawer_name));
        // With no user signed in, the mail line is empty.
        assertEquals("", header(activity, R.id.drawer_mail));
    }

    @Test
    public void signingInThroughTheDrawerShowsTheUser() {
        app.installLoginApp();
        SearchActivity activity = app.startSearchActivity();

        Menu menu = showLoginGroup(activity);
        assertTrue(menu.findItem(R.id.drawer_login).isVisible());
        assertFalse(menu.findItem(R.id.drawer_logout).isVisible());

        activity.onNavigationItemSelected(menu.findItem(R.id.drawer_login));
        // Login is started for a result, and the intent must name the login app's package.
        IntentForResult launch = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("net.talbebex.mobile.login", launch.intent.getComponent().getPackageName());

        // the user signs in in the login app, which then returns
        app.signIn("test", "emuster");
        // The session is written before RESULT_OK comes back, so the screen finds it when it reads
        // again after the wait.
        shadowOf(activity).receiveResult(launch.intent, Activity.RESULT_OK, null);
        Tasks.await(app);

        assertEquals("Erika Muster", header(activity, R.id.drawer_name));
    }

    /** Taps the drawer header, which swaps the main menu group for the login group. */
    private static Menu showLoginGroup(BaseActivity activity) {
        // The click goes to the target view inside the header, not to the header root.
        activity.getNavigationView().getHeaderView(0).findViewById(R.id.nav_header_click_target).performClick();
        Menu menu = activity.getNavigationView().getMenu();
        // Once the login group shows, the about item is hidden, which confirms the swap.
        assertFalse(menu.findItem(R.id.action_about).isVisible());

        return menu;
    }

    /**
     * Reads a text view by id from the first drawer header.
     */
    private static String header(BaseActivity activity, int id) {
        View header = activity.getNavigationView().getHeaderView(0);

        return ((TextView) header.findViewById(id)).getText().toString();
    }
}
