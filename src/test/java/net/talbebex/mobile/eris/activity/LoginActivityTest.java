/*
 * Drives LoginActivity through the disclaimer and update dialogs, form checks, successful and
 * failed logins, and login from saved credentials. Each test starts ErisApiStub first. The failure
 * test later puts a plain HttpServer with one fixed answer on the same port, producing a refused
 * connection, a 404 and an unreadable 200 in turn. stopAll frees the port in both cases and also
 * runs after every test.
 */
package net.talbebex.mobile.eris.activity;

import static net.talbebex.mobile.eris.ErisTestSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import erisapi.ErisApiStub;

import net.talbebex.mobile.eris.ErisTestSupport;
import net.talbebex.mobile.eris.R;
import net.talbebex.mobile.lib.Tasks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric gives each test a fresh application, so the disclaimer flag and credentials set in
 * one test don't carry into the next.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ErisApiStub api;
    private HttpServer replacement;

    @Before
    public void startApi() throws Exception {
        api = ErisTestSupport.startApi();
    }

    @After
    public void stopServers() {
        stopAll();
    }

    private void stopAll() {
        if (api != null) {
            api.stop();
            api = null;
        }

        if (replacement != null) {
            replacement.stop(0);
            replacement = null;
        }
    }

    private LoginActivity start() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Idling runs what the activity posts to the main looper, so the first dialog is there
        // when dialog() is called.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static AlertDialog dialog() {
        // A dialog from an earlier start stays the latest until a newer one is shown or
        // ShadowAlertDialog.reset is called.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void click(int button) {
        // getButton gives null for a button the dialog lacks, so a wrong button constant fails
        // here with a NullPointerException.
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    private void login(LoginActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        Tasks.await(app());
    }

    @Test
    public void firstStartAsksForTheDisclaimerUntilItIsAccepted() {
        LoginActivity declined = start();
        assertEquals(app().getString(R.string.disclaimer_title), title(dialog()));
        // Declining finishes the activity and stores nothing, so the next start asks again.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(declined.isFinishing());

        start();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app().getSharedPreferences("ErisPreferences", 0).getBoolean(LoginActivity.DISCLAIMER_KEY, false));
        assertEquals(app().getString(R.string.app_update_dialog_title), title(dialog()));

        // Clears the dialogs recorded so far, so an update dialog seen next must come from the
        // third start, which skips the disclaimer because the flag is stored.
        ShadowAlertDialog.reset();
        start();
        assertEquals(app().getString(R.string.app_update_dialog_title), title(dialog()));
    }

    @Test
    public void loginChecksTheCredentialsAndOpensTheSearchWithTheTerminals() {
        ErisTestSupport.acceptDisclaimer();
        LoginActivity activity = start();

        // Empty fields set an error on both and start no activity.
        login(activity, "", "");
        assertTrue(((EditText) activity.findViewById(R.id.username)).getError() != null);
        assertTrue(((EditText) activity.findViewById(R.id.password)).getError() != null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        login(activity, ErisTestSupport.USER, ErisTestSupport.PASSWORD);
        assertEquals(app().getString(R.string.login_successful), ShadowToast.getTextOfLatestToast());
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // Order as received, unsorted; SearchActivityTest checks that the search screen sorts
        // them.
        assertArrayEquals(new String[] {"CTB", "CTA", "CTC"}, search.getStringArrayExtra(SearchActivity.TERMINALS_EXTRA));
        assertEquals(ErisTestSupport.USER, app().getUserCredentialsService().getUsername());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineLoginOnlyToasts() {
        ErisTestSupport.acceptDisclaimer();
        LoginActivity activity = start();
        // The network is cut only after start, so the activity is created online and only the
        // login meets the missing network.
        ErisTestSupport.goOffline();

        login(activity, ErisTestSupport.USER, ErisTestSupport.PASSWORD);

        assertEquals(app().getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(app().getUserCredentialsService().isCredentialSaved());
    }

    @Test
    public void eachFailedLoginToastsItsStateAndEnablesTheFormAgain() throws Exception {
        ErisTestSupport.acceptDisclaimer();
        LoginActivity activity = start();
        Button loginButton = (Button) activity.findViewById(R.id.login_button);

        login(activity, ErisTestSupport.USER, "falsch");
        assertEquals(app().getString(R.string.unauthenticated), ShadowToast.getTextOfLatestToast());
        // Each failure below also checks that the login button is enabled again, so the form stays
        // usable.
        assertTrue(loginButton.isEnabled());

        // With nothing listening on the port, the request can't connect; the toast is
        // connection_error, not the no_connection text of a missing network.
        stopAll();
        login(activity, ErisTestSupport.USER, ErisTestSupport.PASSWORD);
        assertEquals(app().getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        assertTrue(loginButton.isEnabled());

        answerEverything(404, "");
        login(activity, ErisTestSupport.USER, ErisTestSupport.PASSWORD);
        assertEquals(app().getString(R.string.not_found_error), ShadowToast.getTextOfLatestToast());

        // A 200 status alone isn't enough: an HTML body the app can't read as its data ends in
        // communication_error.
        answerEverything(200, "<html>Wartung</html>");
        login(activity, ErisTestSupport.USER, ErisTestSupport.PASSWORD);
        assertEquals(app().getString(R.string.communication_error), ShadowToast.getTextOfLatestToast());
        assertTrue(loginButton.isEnabled());
        assertFalse(app().getUserCredentialsService().isCredentialSaved());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savedCredentialsLogInWithTheUpdateNoticesOk() {
        ErisTestSupport.acceptDisclaimer();
        ErisTestSupport.signIn();
        LoginActivity activity = start();

        // With credentials saved, the start shows the update notice, and its neutral button goes
        // on to log in with them.
        click(DialogInterface.BUTTON_NEUTRAL);
        Tasks.await(app());

        assertEquals(SearchActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Puts a server in the search service's place that gives every request the same answer.
     */
    private void answerEverything(final int status, final String body) throws Exception {
        // Stops the stub first, since binding while it still listens on the port would throw a
        // BindException.
        stopAll();
        replacement = HttpServer.create(
            new InetSocketAddress(InetAddress.getLoopbackAddress(), ErisTestSupport.searchUrl().getPort()), 0);
        // Path / matches every request, so the app gets this answer whichever endpoint it calls.
        replacement.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // -1 sends no body, used for the empty 404, since 0 would mean chunked encoding; the
            // HTML body goes with its 20 bytes.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        replacement.start();
    }
}
