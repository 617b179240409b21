package net.talbebex.mobile.lib.async;

import android.os.AsyncTask;

/**
 * Told by the {@link AsyncTaskManager} when a task it is interested in starts and finishes.
 */
public interface AsyncTaskLifecycleListener {

    void onAsyncTaskStarted(AsyncTask asyncTask);

    void onAsyncTaskFinished(AsyncTask asyncTask);

    /**
     * Asked with the task's concrete class before each start and finish callback.
     */
    boolean isInterestedIn(Class<? extends AsyncTask> clazz);
}
