package net.talbebex.mobile.lib.base;

import android.support.v4.app.Fragment;

import net.talbebex.mobile.lib.async.AsyncTaskManager;
import net.talbebex.mobile.lib.notification.NotificationManager;

/**
 * Fragment with access to the application's services; it must be attached to an activity.
 */
public class BaseFragment extends Fragment {

    /**
     * getActivity() is null before attach and after detach, and this call then throws a
     * NullPointerException.
     */
    public BaseApplication getBaseApplication() {
        return (BaseApplication) getActivity().getApplication();
    }

    public AsyncTaskManager getAsyncTaskManager() {
        return getBaseApplication().getAsyncTaskManager();
    }

    public NotificationManager getNotificationManager() {
        return getBaseApplication().getNotificationManager();
    }
}
