/*
 * Builds the notification manager, task manager and user-data service when it is constructed. In
 * onCreate it hands itself to BaseActivity and then picks an error reporter according to
 * getErrorReportMode. Subclasses supply the environment, report mode, About data and login choice
 * through the abstract methods.
 */
package net.talbebex.mobile.lib.base;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

import net.talbebex.mobile.lib.Environment;
import net.talbebex.mobile.lib.about.AppInfo;
import net.talbebex.mobile.lib.about.LibraryItem;
import net.talbebex.mobile.lib.async.AsyncTaskManager;
import net.talbebex.mobile.lib.notification.NotificationManager;
import net.talbebex.mobile.lib.reporting.AcraErrorReporter;
import net.talbebex.mobile.lib.reporting.ErrorReportMode;
import net.talbebex.mobile.lib.reporting.ErrorReporter;
import net.talbebex.mobile.lib.reporting.LoggingErrorReporter;
import net.talbebex.mobile.lib.userdata.UserdataService;
import net.talbebex.mobile.lib.userdata.UserdataServiceImpl;

/**
 * Application class of an app built on the library: it holds the app-wide services and sets up
 * error reporting in the mode the app asks for.
 */
public abstract class BaseApplication extends Application {

    /**
     * Created along with the application object, so they exist before onCreate runs.
     */
    private final NotificationManager notificationManager = new NotificationManager();
    private final AsyncTaskManager asyncTaskManager = new AsyncTaskManager();
    private final UserdataService userdataService = new UserdataServiceImpl();
    /**
     * Null until onCreate has run.
     */
    private ErrorReporter errorReporter;

    @Override
    public void onCreate() {
        super.onCreate();

        // The static hand-off lets every BaseActivity reach this instance through
        // getBaseApplication.
        BaseActivity.setBaseApplication(this);

        ErrorReportMode mode = getErrorReportMode();

        // DISABLED only logs; every other mode goes to the ACRA reporter together with the mode
        // itself.
        if (mode == ErrorReportMode.DISABLED) {
            errorReporter = new LoggingErrorReporter();
        } else {
            errorReporter = new AcraErrorReporter(this, mode);
        }
    }

    public abstract Environment getEnvironment();

    public abstract ErrorReportMode getErrorReportMode();

    /**
     * Libraries listed on the About screen besides the app itself; null for none.
     */
    public abstract List<LibraryItem> getAdditionalLibraries();

    public abstract AppInfo getAppInfo();

    /**
     * Whether the app's session comes from the separate login app.
     */
    public abstract boolean useLoginApp();

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public AsyncTaskManager getAsyncTaskManager() {
        return asyncTaskManager;
    }

    public UserdataService getUserdataService() {
        return userdataService;
    }

    public ErrorReporter getErrorReporter() {
        return errorReporter;
    }

    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when no network is active, which counts as offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }
}
