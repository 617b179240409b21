/*
 * The tasks report themselves through onTaskStarted and onTaskFinished, which are package-private.
 * On finish the task is dropped from the running list first, then result listeners are called,
 * then lifecycle listeners. Registration maps each result listener to the task classes it follows.
 */
package net.talbebex.mobile.lib.async;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps track of the running {@link BaseAsyncTask}s of an application. Lifecycle listeners are told
 * when a task they are interested in starts and finishes; a finished task's result goes to the
 * result listeners registered for its class. All calls come from the UI thread.
 */
public class AsyncTaskManager {

    /**
     * Holds one entry per start; each finish removes one matching entry.
     */
    private final List<AsyncTask> runningTasks = new ArrayList<>();
    private final List<AsyncTaskLifecycleListener> lifecycleListeners = new ArrayList<>();
    /**
     * The LinkedHashMap keeps registration order, so result listeners are called in the order they
     * first registered.
     */
    private final Map<AsyncTaskResultListener, Set<Class<? extends AsyncTask>>> resultListeners =
        new LinkedHashMap<>();

    /**
     * Calling again with another class adds to the listener's set, while a repeated class is
     * ignored by the set.
     */
    public void registerAsyncTaskResultListener(AsyncTaskResultListener listener, Class<? extends AsyncTask> taskClass) {

        Set<Class<? extends AsyncTask>> taskClasses = resultListeners.get(listener);

        if (taskClasses == null) {
            taskClasses = new LinkedHashSet<>();
            resultListeners.put(listener, taskClasses);
        }

        taskClasses.add(taskClass);
    }


    public void unregisterAsyncTaskResultListener(AsyncTaskResultListener listener) {

        // Drops the listener together with every class it registered for.
        resultListeners.remove(listener);
    }


    public void registerAsyncTaskLifecycleListener(AsyncTaskLifecycleListener listener) {

        // The check keeps a listener from being added twice, and therefore from being called twice
        // per event.
        if (!lifecycleListeners.contains(listener)) {
            lifecycleListeners.add(listener);
        }
    }


    public void unregisterAsyncTaskLifecycleListener(AsyncTaskLifecycleListener listener) {

        lifecycleListeners.remove(listener);
    }


    public boolean isAsyncTaskRunning() {

        return !runningTasks.isEmpty();
    }


    public boolean isAsyncTaskRunning(Class<? extends AsyncTask> taskClass) {

        for (AsyncTask task : runningTasks) {
            // isAssignableFrom also matches subclasses, so asking for BaseAsyncTask.class reports
            // any running task.
            if (taskClass.isAssignableFrom(task.getClass())) {
                return true;
            }
        }

        return false;
    }


    void onTaskStarted(AsyncTask task) {

        runningTasks.add(task);

        // A copy, since a listener may unregister itself from its callback.
        for (AsyncTaskLifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
            if (listener.isInterestedIn(task.getClass())) {
                listener.onAsyncTaskStarted(task);
            }
        }
    }


    <Result> void onTaskFinished(BaseAsyncTask<?, ?, Result> task, Result result) {

        // Removed before any callback, so a listener asking isAsyncTaskRunning for this class sees
        // only other running instances.
        runningTasks.remove(task);

        for (Map.Entry<AsyncTaskResultListener, Set<Class<? extends AsyncTask>>> entry
                : new ArrayList<>(resultListeners.entrySet())) {
            // A listener registered for a superclass also receives the results of its subclasses.
            if (isRegisteredFor(entry.getValue(), task.getClass())) {
                task.notifyResultListener(entry.getKey(), result);
            }
        }

        // Lifecycle listeners are told only after every result listener has been called.
        for (AsyncTaskLifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
            if (listener.isInterestedIn(task.getClass())) {
                listener.onAsyncTaskFinished(task);
            }
        }
    }


    private boolean isRegisteredFor(Set<Class<? extends AsyncTask>> taskClasses, Class<?> taskClass) {

        for (Class<? extends AsyncTask> registered : taskClasses) {
            if (registered.isAssignableFrom(taskClass)) {
                return true;
            }
        }

        return false;
    }
}
