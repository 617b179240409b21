/*
 * Tests a text field that shows a clear icon at its end only while it is focused and has text. A
 * touch that goes down and up over that end clears the text. Error and warning icons replace the
 * clear icon until the text changes. icon drains the main looper before reading the end drawable,
 * so any pending updates are applied.
 */
package net.talbebex.mobile.lib.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClearableEditTextTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ClearableEditText edit = new ClearableEditText(activity);

    private Drawable icon() {
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2 of getCompoundDrawables is the right-hand drawable.
        return edit.getCompoundDrawables()[2];
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Touches at x, halfway down the field's height.
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, edit.getHeight() / 2f, 0));
    }

    @Test
    public void clearIconShowsWithTextAndClearsOnTap() {
        activity.setContentView(edit);
        edit.setText("CSQU3054383");
        // The field is not focused yet, so text alone shows no icon.
        assertNull(icon());

        edit.requestFocus();
        assertNotNull(icon());
        // A touch released at the left edge, far from the icon, leaves the text as it is.
        touch(MotionEvent.ACTION_UP, 1);
        assertEquals("CSQU3054383", edit.getText().toString());

        // Down and up, both two pixels inside the right edge over the icon, clear the text.
        touch(MotionEvent.ACTION_DOWN, edit.getWidth() - 2);
        touch(MotionEvent.ACTION_UP, edit.getWidth() - 2);
        assertEquals("", edit.getText().toString());
        assertNull(icon());
    }

    @Test
    public void errorAndWarningReplaceTheClearIcon() {
        activity.setContentView(edit);
        edit.requestFocus();
        edit.setText("CSQU");
        Drawable clear = icon();
        assertNotNull(clear);

        edit.setError("Pflichtfeld");
        assertEquals("Pflichtfeld", edit.getError().toString());
        // The error icon replaces the clear icon.
        assertNotSame(clear, icon());

        edit.setWarning("Prüfziffer falsch");
        assertEquals("Prüfziffer falsch", edit.getError().toString());
        // The warning appears through the error text, and its icon has a color filter.
        assertNotNull(icon().getColorFilter());
        assertNotSame(clear, icon());

        edit.setText("CSQU3054383");
        assertNull(edit.getError());
        // Changing the text removes the error and brings back the same clear drawable.
        assertEquals(clear, icon());
    }
}
