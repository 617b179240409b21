package net.talbebex.mobile.lib.async;

import android.os.AsyncTask;

import net.talbebex.mobile.lib.base.BaseApplication;

/**
 * AsyncTask that reports its start and finish to the application's {@link AsyncTaskManager}, which
 * hands its result to the registered listeners through {@link #notifyResultListener}.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected final BaseApplication application;

    public BaseAsyncTask(BaseApplication application) {

        this.application = application;
    }


    @Override
    protected void onPreExecute() {

        // Reported before onBeforeExecute, so lifecycle listeners see the task start before the
        // subclass's own setup.
        application.getAsyncTaskManager().onTaskStarted(this);
        onBeforeExecute();
    }


    @Override
    protected void onPostExecute(Result result) {

        // The subclass's onAfterExecute runs first; the task counts as running until
        // onTaskFinished.
        onAfterExecute(result);
        application.getAsyncTaskManager().onTaskFinished(this, result);
    }


    /**
     * Runs on the UI thread before doInBackground.
     */
    protected void onBeforeExecute() {
    }


    /**
     * Runs on the UI thread with the result, before the result listeners get it.
     */
    protected void onAfterExecute(Result result) {
    }


    /**
     * Hands the result to one listener registered for this task's class; tasks with listeners
     * override it and call their listener interface.
     */
    protected void notifyResultListener(AsyncTaskResultListener listener, Result result) {
    }
}
