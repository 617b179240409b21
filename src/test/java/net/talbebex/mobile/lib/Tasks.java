package net.talbebex.mobile.lib;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import net.talbebex.mobile.lib.base.BaseApplication;

/**
 * Test helper: runs the main looper until the application's tasks, and those their results start,
 * have finished.
 */
public final class Tasks {

    private Tasks() {
    }

    public static void await(BaseApplication application) {
        // At most 15 seconds, so a task that never ends cannot hang the test; the wait then stops
        // without failing.
        long deadline = System.currentTimeMillis() + 15000;

        // do-while idles the looper at least once, so results already posted are delivered even
        // when no task still runs.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // Gives background threads time to get on between polls.
            sleep();
        } while (application.getAsyncTaskManager().isAsyncTaskRunning() && System.currentTimeMillis() < deadline);

        // Delivers what the last finishing tasks posted after the final check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper for a second of frames and draws the screen each frame, as a device
     * would, so that slides and scrolls that move as the screen is drawn come to their end.
     */
    public static void drawFrames(View root) {
        // The root must already be laid out: a bitmap of width or height 0 cannot be created.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));

        // 50 frames of 20 ms make one second.
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(canvas);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller.
            Thread.currentThread().interrupt();
        }
    }
}
