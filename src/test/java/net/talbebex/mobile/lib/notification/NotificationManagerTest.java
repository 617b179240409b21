package net.talbebex.mobile.lib.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.talbebex.mobile.eris.activity.DisclaimerActivity;
import net.talbebex.mobile.lib.R;
import net.talbebex.mobile.lib.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {

    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getNotificationManager();
    private final List<String> events = new ArrayList<>();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity host() {
        return Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
    }

    @Test
    public void toastsReplaceEachOther() {
        notifications.showToast(app, "Gespeichert", Toast.LENGTH_SHORT);
        Toast first = ShadowToast.getLatestToast();
        notifications.showToast(app, "Angemeldet", Toast.LENGTH_LONG);
        Toast second = ShadowToast.getLatestToast();

        assertEquals("Angemeldet", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(first).isCancelled());

        notifications.showErrorToast(app, "Keine Verbindung", Toast.LENGTH_LONG);
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message);

        assertEquals("Keine Verbindung", message.getText().toString());
        assertTrue(shadowOf(second).isCancelled());
    }

    @Test
    public void snackbarActionCallsListener() {
        Activity activity = host();
        notifications.showSnackbar(activity.findViewById(R.id.coordinator_main), "Offline", Snackbar.LENGTH_INDEFINITE,
            "Erneut", v -> events.add("action"), null, SnackbarType.ERROR);
        idle();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        TextView action = activity.findViewById(android.support.design.R.id.snackbar_action);

        assertEquals("Offline", text.getText().toString());
        assertEquals("Erneut", action.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.negative), action.getCurrentTextColor());
        action.performClick();
        // the support library keeps the current snackbar beyond this test: let its dismissal end here
        idle();
        assertEquals(List.of("action"), events);
    }

    private AlertDialog errorDialog(Activity activity) {
        notifications.showErrorDialog(activity, "Server nicht erreichbar", "Fehler", d -> events.add("dismissed"),
            true);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private AlertDialog choiceDialog(Activity activity) {
        notifications.showChoiceDialog(activity, "Abmelden?", "Frage", "Ja", "Nein", (d, which) -> events.add(
                "choice " + which), true);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showsOneDialogAtATime() {
        Activity activity = host();
        AlertDialog error = errorDialog(activity);
        errorDialog(activity);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(error.isShowing());

        AlertDialog choice = choiceDialog(activity);
        idle();
        assertFalse(error.isShowing());
        assertTrue(choice.isShowing());
        // the replaced dialog's listener has heard of it, and the new dialog is still the one shown
        assertEquals(List.of("dismissed"), events);
        assertSame(choice, choiceDialog(activity));
        click(choice, DialogInterface.BUTTON_POSITIVE);

        AlertDialog again = choiceDialog(activity);
        assertNotSame(choice, again);
        click(again, DialogInterface.BUTTON_NEGATIVE);

        click(errorDialog(activity), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(List.of("dismissed", "choice " + DialogInterface.BUTTON_POSITIVE,
            "choice " + DialogInterface.BUTTON_NEGATIVE, "dismissed"), events);
    }
}
