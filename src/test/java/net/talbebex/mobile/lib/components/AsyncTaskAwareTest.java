/*
 * Tests buttons and a progress bar that follow async tasks of one class. While a task of that
 * class runs, the button is disabled and the bar shown; afterwards the button is enabled and the
 * bar hidden. A button the test disabled stays disabled after the task, tasks of other classes
 * change nothing, and the controls keep following after being detached and reattached. run holds
 * each task on a latch to check the running state, then releases it and waits.
 */
package net.talbebex.mobile.lib.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.concurrent.CountDownLatch;

import net.talbebex.mobile.lib.Tasks;
import net.talbebex.mobile.lib.async.BlockingTask;
import net.talbebex.mobile.lib.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskAwareTest {

    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    /**
     * The controls take this activity as their context, and attach uses its content view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AsyncTaskAwareButton button = new AsyncTaskAwareButton(activity);
    private final AsyncTaskAwareButton disabledButton = new AsyncTaskAwareButton(activity);
    private final AsyncTaskAwareProgressBar progressBar = new AsyncTaskAwareProgressBar(activity);

    /**
     * Attaches all three controls to the activity's window before they follow tasks.
     */
    private void attach() {
        LinearLayout root = new LinearLayout(activity);
        root.addView(button);
        root.addView(disabledButton);
        root.addView(progressBar);
        activity.setContentView(root);
    }

    /**
     * Each control is tied to task class A only.
     */
    private void register() {
        button.registerNotifications(BlockingTask.A.class);
        disabledButton.registerNotifications(BlockingTask.A.class);
        progressBar.registerNotifications(BlockingTask.A.class);
    }

    /**
     * busyWhileRunning says whether the task should change the controls: true for A, false for
     * other classes.
     */
    private void run(BlockingTask task, boolean busyWhileRunning) {
        CountDownLatch latch = new CountDownLatch(1);
        try {
            task.execute(latch);
            assertEquals(!busyWhileRunning, button.isEnabled());
            assertEquals(busyWhileRunning ? View.VISIBLE : View.GONE, progressBar.getVisibility());
        } finally {
            // Released and awaited in finally, so a failed check leaves no task blocked.
            latch.countDown();
            Tasks.await(app);
        }
        // After the task, the button is enabled and the bar hidden, whichever class ran.
        assertTrue(button.isEnabled());
        // A task finishing does not enable a button that the test disabled.
        assertFalse(disabledButton.isEnabled());
        assertEquals(View.GONE, progressBar.getVisibility());
    }

    @Test
    public void followTasksOfTheirClassOnly() {
        attach();
        register();
        disabledButton.setEnabled(false);

        run(new BlockingTask.A(app), true);
        run(new BlockingTask.B(app), false);
    }

    @Test
    public void followTasksAgainOnceReattached() {
        attach();
        register();
        disabledButton.setEnabled(false);
        View root = (View) button.getParent();
        // Replacing and then restoring the content detaches and reattaches the controls before the
        // task runs.
        activity.setContentView(new View(activity));
        activity.setContentView(root);

        run(new BlockingTask.A(app), true);
    }

    @Test
    public void registeringWhileAnotherTaskRunsKeepsThemIdle() {
        attach();
        CountDownLatch latch = new CountDownLatch(1);
        try {
            new BlockingTask.B(app).execute(latch);
            // Registered while a B task runs, A's controls must start out idle.
            register();

            assertTrue(button.isEnabled());
            assertEquals(View.GONE, progressBar.getVisibility());
        } finally {
            latch.countDown();
            Tasks.await(app);
        }
        // the controls only hear of tasks of their class, so a wrong start state is never undone
        assertTrue(button.isEnabled());
        assertEquals(View.GONE, progressBar.getVisibility());
    }
}
