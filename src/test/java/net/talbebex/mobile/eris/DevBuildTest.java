/*
 * Runs a login and then a container search end to end in an application that reports the DEV
 * environment, with no ErisApiStub started. It checks the terminals passed to the search screen
 * and the result count passed to the results screen.
 */
package net.talbebex.mobile.eris;

import static net.talbebex.mobile.eris.ErisTestSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import net.talbebex.mobile.eris.activity.FreistellungenListActivity;
import net.talbebex.mobile.eris.activity.LoginActivity;
import net.talbebex.mobile.eris.activity.SearchActivity;
import net.talbebex.mobile.lib.Environment;
import net.talbebex.mobile.lib.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A DEV build (-Deris.environment=DEV): login and search are answered by MockRestServiceImpl, with
 * no search service running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DevBuildTest.DevErisApplication.class)
public class DevBuildTest {

    /**
     * The application as a DEV build makes it.
     */
    public static class DevErisApplication extends ErisApplication {

        @Override
        public Environment getEnvironment() {
            return Environment.DEV;
        }
    }

    @Test
    public void loginAndSearchWorkWithoutNetwork() {
        // Stored up front so the disclaimer dialog does not come before the login form.
        ErisTestSupport.acceptDisclaimer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("entwickler");
        ((EditText) login.findViewById(R.id.password)).setText("beliebig");
        login.findViewById(R.id.login_button).performClick();
        Tasks.await(app());

        Intent searchIntent = shadowOf(login).getNextStartedActivity();
        // Two terminals here, against the CTB, CTA, CTC that LoginActivityTest expects from
        // ErisApiStub.
        assertArrayEquals(new String[] {"CTB", "CTA"}, searchIntent.getStringArrayExtra(SearchActivity.TERMINALS_EXTRA));

        // The search screen is built from the intent the login started, so it gets the terminals
        // extra as Android would pass it.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        Tasks.await(app());
        ((EditText) search.findViewById(R.id.unitnumber)).setText("CSQU3054383");
        search.findViewById(R.id.search_button).performClick();
        Tasks.await(app());

        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(1, results.getParcelableArrayListExtra(FreistellungenListActivity.EXTRA_FREISTELLUNGEN_LIST).size());
    }
}
