/*
 * Finds the launcher activity through the package manager's launch intent, creates it through
 * Robolectric's full lifecycle and idles the main looper. print then writes the visible text of
 * the window's view tree, and save renders the tree to a PNG. If the latest dialog is showing, its
 * window goes through the same two steps.
 */
package net.talbebex.mobile.eris;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: hosts the app in Robolectric as Android does (the manifest's application, then the
 * activity of the launcher intent), prints what the first screen shows and saves a screenshot of
 * it under target/screenshots. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ErisStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the manifest at run time; Class.forName throws if it can't be
        // loaded, and asSubclass throws ClassCastException if it is not an Activity.
        Class<? extends Activity> activityClass =
            Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        // Runs work posted to the main looper, such as a dialog shown at start, before anything is
        // printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Application: " + context.getClass().getName());
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
        save(activity.getWindow().getDecorView(), "start.png");

        // Null when no dialog was created; a dismissed one is skipped by the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();

        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
            save(dialog.getWindow().getDecorView(), "start-dialog.png");
        }
    }

    private static void print(View view, String indent) {
        // Returning here skips the whole subtree, so children of an INVISIBLE or GONE group are
        // never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            // An empty field with hint Benutzer prints as "EditText:  (Benutzer)", with two spaces
            // after the colon.
            String hint = textView.getHint() == null ? "" : " (" + textView.getHint() + ")";
            if (!text.isEmpty() || !hint.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + text + hint);
            }
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The indent is passed on unchanged, so the output is flat whatever the nesting
                // depth.
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static void save(View root, String name) throws Exception {
        // The qualifiers give 360x640 dp at xhdpi (2x), a 720x1280 pixel screen; a view not yet
        // laid out has a zero size, which createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots", name);
        out.getParentFile().mkdirs();

        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so quality 100 is ignored; an existing file of the same name is
            // overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }

        System.out.println("Screenshot: " + out.getPath());
    }
}
