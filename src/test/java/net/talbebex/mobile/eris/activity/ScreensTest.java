/*
 * Checks the screens around the search: settings storing new credentials through the login form,
 * the search screen's navigation drawer opening three screens and closing on back before the
 * activity finishes, and the disclaimer and about screens showing their texts. Only the settings
 * test starts ErisApiStub, and it stops the stub itself.
 */
package net.talbebex.mobile.eris.activity;

import static net.talbebex.mobile.eris.ErisTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import erisapi.ErisApiStub;

import net.talbebex.mobile.eris.ErisTestSupport;
import net.talbebex.mobile.eris.R;
import net.talbebex.mobile.lib.Tasks;
import net.talbebex.mobile.lib.about.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsChangeTheStoredCredentialsThroughTheLoginForm() throws Exception {
        // Credentials for the eris user are stored first, so the form replaces existing ones.
        ErisTestSupport.signIn();
        ErisApiStub api = ErisTestSupport.startApi();
        try {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.username)).setText("gast");
            ((EditText) activity.findViewById(R.id.password)).setText("gast-passwort");
            activity.findViewById(R.id.login_button).performClick();
            Tasks.await(app());

            assertEquals(app().getString(R.string.login_credentials_changed), ShadowToast.getTextOfLatestToast());
            assertEquals("gast", app().getUserCredentialsService().getUsername());
            assertTrue(activity.isFinishing());
        } finally {
            // finally frees the port even when an assertion fails; the class has no @After to do
            // it.
            api.stop();
        }
    }

    @Test
    public void drawerOpensSettingsDisclaimerAndAboutAndBackClosesItFirst() {
        // The terminals extra is set by hand since no login runs; one terminal is enough here.
        Intent intent = new Intent(app(), SearchActivity.class)
            .putExtra(SearchActivity.TERMINALS_EXTRA, new String[] {"CTA"});
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        NavigationView navView = (NavigationView) activity.findViewById(R.id.nav_view);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

        // entries and screens are parallel: entry i must open screen i.
        int[] entries = {R.id.action_settings, R.id.action_disclaimer, R.id.action_about};
        Class<?>[] screens = {SettingsActivity.class, DisclaimerActivity.class, AboutActivity.class};

        for (int i = 0; i < entries.length; i++) {
            // false opens the drawer at once, without animation.
            drawer.openDrawer(GravityCompat.START, false);
            navView.getMenu().performIdentifierAction(entries[i], 0);
            Tasks.drawFrames(activity.getWindow().getDecorView());
            // getNextStartedActivity removes the intent it returns, so each pass reads only what
            // its own entry started.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // The app closes the drawer when an entry is chosen.
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }

        drawer.openDrawer(GravityCompat.START, false);
        // The first back only closes the open drawer; the second finishes the activity.
        activity.onBackPressed();
        Tasks.drawFrames(activity.getWindow().getDecorView());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disclaimerScreenShowsTheDisclaimer() {
        DisclaimerActivity activity = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();

        // innerText joins the text of all views in the window, so the disclaimer text need only
        // appear somewhere in it.
        assertTrue(shadowOf(activity.getWindow().getDecorView()).innerText()
            .contains(app().getString(R.string.disclaimer_text)));
    }

    @Test
    public void aboutScreenShowsTheAppInfo() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals("Eris", text(activity, R.id.about_name));
        // Must match the app's version name exactly.
        assertEquals("1.2.0", text(activity, R.id.about_version));
        assertEquals(app().getString(R.string.eris_description), text(activity, R.id.about_description));
        // Only checks that some icon drawable is set, not which one.
        assertNotNull(((ImageView) activity.findViewById(R.id.about_icon)).getDrawable());
    }
}
