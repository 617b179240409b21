// Stand-in for the support library's JobIntentService (support-compat 26+), which the package registry here does
// not serve; the build keeps the support library at 25.3.1. ACRA 4.11.1 sends its reports from
// org.acra.sender.SenderService, which extends this class and is started through enqueueWork. Only those members,
// working as JobIntentService does on older Android: enqueueWork starts the named service with the intent, and the
// service (Android's IntentService) runs onHandleWork for each intent on a worker thread, then stops itself.
package android.support.v4.app;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public abstract class JobIntentService extends IntentService {

    public JobIntentService() {
        super("JobIntentService");
    }

    /**
     * Starts the service cls with a copy of work; jobId only matters to the job scheduler of newer Android.
     */
    public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work) {
        // Unlike the support library's class, this takes no wake lock while the work is pending or
        // running.
        context.startService(new Intent(work).setComponent(new ComponentName(context, cls)));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onHandleWork(intent);
    }

    protected abstract void onHandleWork(Intent intent);
}
