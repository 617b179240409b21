/*
 * Tests an entry screen that shows a disclaimer dialog fragment tagged "disclaimer" before it
 * starts the app. Accepting stores true under the disclaimer's key, starts the target activity and
 * finishes. Declining or pressing back finishes without starting anything or storing acceptance.
 * An earlier acceptance or a disabled disclaimer starts the app at once, and the dialog comes back
 * after recreation. dialog and click find the fragment, check its message and press a button;
 * every click or back is followed by draining the main looper.
 */
package net.talbebex.mobile.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import net.talbebex.mobile.lib.about.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * An app's entry screen with a disclaimer, in the app's own application (no login app).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseLoginActivityTest {

    /**
     * The screen stores acceptance in these preferences, which are read directly to check what was
     * saved.
     */
    private final SharedPreferences preferences =
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);

    public static class EntryActivity extends BaseLoginActivity {

        @Override
        protected Intent getActivityIntent() {
            // The screen that is started once the disclaimer is passed.
            return new Intent(this, AboutActivity.class);
        }

        @Override
        protected DisclaimerInfo getDisclaimerInfo() {
            // The flag is true, and both the message and the entry_disclaimer key are what the
            // tests check.
            return new DisclaimerInfo(true, "Keine Gewähr.", "entry_disclaimer");
        }
    }

    public static class NoDisclaimerActivity extends EntryActivity {

        @Override
        protected DisclaimerInfo getDisclaimerInfo() {
            // With a false flag and no text, the screen starts the app without showing a dialog.
            return new DisclaimerInfo(false, null, "no_disclaimer");
        }
    }

    @Test
    public void acceptingTheDisclaimerStoresItAndStartsTheApp() {
        EntryActivity activity = Robolectric.buildActivity(EntryActivity.class).setup().get();

        // The positive button accepts the disclaimer.
        click(activity, DialogInterface.BUTTON_POSITIVE);

        assertTrue(preferences.getBoolean("entry_disclaimer", false));
        assertStartedAppAndFinished(activity);
    }

    @Test
    public void decliningOrBackClosesWithoutStarting() {
        EntryActivity declined = Robolectric.buildActivity(EntryActivity.class).setup().get();
        click(declined, DialogInterface.BUTTON_NEGATIVE);

        EntryActivity back = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // Pressing back on the dialog counts as declining.
        dialog(back).onBackPressed();
        // Lets the dismissal and finish that back posted run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        for (EntryActivity activity : new EntryActivity[] {declined, back}) {
            assertTrue(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // Neither way of refusing stores acceptance.
        assertFalse(preferences.getBoolean("entry_disclaimer", false));
    }

    @Test
    public void startsTheAppAtOnceWhenAcceptedBeforeOrWithoutDisclaimer() {
        // Stored before the screens are built, so the first screen finds the disclaimer already
        // accepted.
        preferences.edit().putBoolean("entry_disclaimer", true).commit();

        assertStartedAppAndFinished(Robolectric.buildActivity(EntryActivity.class).setup().get());
        // This screen has no disclaimer and its own key, so the stored flag plays no part.
        assertStartedAppAndFinished(Robolectric.buildActivity(NoDisclaimerActivity.class).setup().get());
    }

    @Test
    public void disclaimerShownAgainAfterRecreationCanBeAccepted() {
        ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class).setup();

        // From here on, controller.get() returns the recreated screen, where the dialog must show
        // again.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        click(controller.get(), DialogInterface.BUTTON_POSITIVE);

        assertStartedAppAndFinished(controller.get());
    }

    private static AlertDialog dialog(BaseLoginActivity activity) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("disclaimer");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        // Checking the message confirms that the text from getDisclaimerInfo reaches the dialog.
        assertEquals("Keine Gewähr.", shadowOf(dialog).getMessage().toString());

        return dialog;
    }

    private static void click(BaseLoginActivity activity, int button) {
        dialog(activity).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertStartedAppAndFinished(BaseLoginActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The dialog fragment must be gone once the app has started.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("disclaimer"));
    }
}
