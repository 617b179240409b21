package net.talbebex.mobile.lib.async;

import android.os.AsyncTask;

/**
 * A component that follows the tasks of the given class.
 */
public interface AsyncTaskAware {

    void registerNotifications(Class<? extends AsyncTask> baseClass);
}
