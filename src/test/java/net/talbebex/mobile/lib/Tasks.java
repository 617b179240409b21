package net.talbebex.mobile.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import net.talbebex.mobile.lib.base.BaseApplication;

/**
 * Test helper: runs the main looper until the application's tasks, and those their results start,
 * have finished.
 */
public final class Tasks {

    private Tasks() {
    }

    public static void await(BaseApplication application) {
        long deadline = System.currentTimeMillis() + 15000;

        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        } while (application.getAsyncTaskManager().isAsyncTaskRunning() && System.currentTimeMillis() < deadline);

        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
