/*
 * Tests the application's async task manager. Result listeners are registered per task class and
 * get results of that class and its subclasses; an unregistered listener gets nothing, and a
 * listener registered twice hears once. Lifecycle listeners hear start and finish only for the
 * classes they ask for, and the manager reports running tasks by class. A latch keeps a task
 * running while its state is checked, and Tasks.await drains the main looper so results and finish
 * events arrive before the assertions.
 */
package net.talbebex.mobile.lib.async;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.talbebex.mobile.lib.Tasks;
import net.talbebex.mobile.lib.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskManagerTest {

    /**
     * Both tests use the shared application's manager, so listeners registered here stay on it for
     * the rest of the test.
     */
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    private final AsyncTaskManager manager = app.getAsyncTaskManager();

    /**
     * Keeps results in order of arrival, so a duplicate delivery would show up as a second entry.
     */
    static class Recorder implements BlockingTask.Listener {
        final List<String> results = new ArrayList<>();

        @Override
        public void onResult(String result) {
            results.add(result);
        }
    }

    static class Lifecycle implements AsyncTaskLifecycleListener {
        /**
         * Subclasses of this class also match, through isAssignableFrom.
         */
        final Class<? extends AsyncTask> interest;
        final List<String> events = new ArrayList<>();

        Lifecycle(Class<? extends AsyncTask> interest) {
            this.interest = interest;
        }

        @Override
        public void onAsyncTaskStarted(AsyncTask task) {
            events.add("started " + task.getClass().getSimpleName());
        }

        @Override
        public void onAsyncTaskFinished(AsyncTask task) {
            events.add("finished " + task.getClass().getSimpleName());
        }

        @Override
        public boolean isInterestedIn(Class<? extends AsyncTask> clazz) {
            // For example, an interest in BlockingTask.A accepts A but not B or BlockingTask
            // itself.
            return interest.isAssignableFrom(clazz);
        }
    }

    @Test
    public void resultGoesOnlyToListenersOfTheTaskClass() {
        Recorder forA = new Recorder();
        Recorder forB = new Recorder();
        Recorder forBase = new Recorder();
        Recorder unregistered = new Recorder();
        Recorder twice = new Recorder();
        manager.registerAsyncTaskResultListener(forA, BlockingTask.A.class);
        manager.registerAsyncTaskResultListener(forB, BlockingTask.B.class);
        // Registered for the base class, this listener also expects the result of subclass A.
        manager.registerAsyncTaskResultListener(forBase, BlockingTask.class);
        manager.registerAsyncTaskResultListener(unregistered, BlockingTask.A.class);
        manager.unregisterAsyncTaskResultListener(unregistered);
        // The same listener and class are registered a second time, yet the listener must receive
        // only one delivery.
        manager.registerAsyncTaskResultListener(twice, BlockingTask.A.class);
        manager.registerAsyncTaskResultListener(twice, BlockingTask.A.class);

        new BlockingTask.A(app).execute();
        // Results are delivered through the main looper, so they are checked only after it has
        // been drained.
        Tasks.await(app);

        assertEquals(asList("A"), forA.results);
        assertEquals(Collections.emptyList(), forB.results);
        assertEquals(asList("A"), forBase.results);
        assertEquals(Collections.emptyList(), unregistered.results);
        assertEquals(asList("A"), twice.results);
    }

    @Test
    public void knowsRunningTasksAndTellsInterestedLifecycleListeners() {
        Lifecycle forA = new Lifecycle(BlockingTask.A.class);
        Lifecycle forB = new Lifecycle(BlockingTask.B.class);
        manager.registerAsyncTaskLifecycleListener(forA);
        manager.registerAsyncTaskLifecycleListener(forB);
        CountDownLatch latch = new CountDownLatch(1);

        try {
            // The task blocks on the latch in the background, so it is still running during the
            // checks below.
            new BlockingTask.A(app).execute(latch);

            assertTrue(manager.isAsyncTaskRunning());
            assertTrue(manager.isAsyncTaskRunning(BlockingTask.A.class));
            // A query by base class counts a running subclass.
            assertTrue(manager.isAsyncTaskRunning(BlockingTask.class));
            assertFalse(manager.isAsyncTaskRunning(BlockingTask.B.class));
            assertEquals(asList("started A"), forA.events);
        } finally {
            // Released in finally, so a failed assertion does not leave the task waiting out its
            // ten seconds.
            latch.countDown();
        }
        Tasks.await(app);

        assertFalse(manager.isAsyncTaskRunning());
        assertFalse(manager.isAsyncTaskRunning(BlockingTask.A.class));
        // The finish event arrives only after the latch is released and the looper has run.
        assertEquals(asList("started A", "finished A"), forA.events);
        assertEquals(Collections.emptyList(), forB.events);
    }
}
