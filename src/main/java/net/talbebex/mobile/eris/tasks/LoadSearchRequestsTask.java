/*
 * Loads every stored search request as a Cursor from ReferenceServiceImpl and passes it to a
 * LoadSearchRequestsTaskListener. The String parameters are ignored.
 */
package net.talbebex.mobile.eris.tasks;

import android.database.Cursor;

import net.talbebex.mobile.eris.ErisApplication;
import net.talbebex.mobile.eris.service.ReferenceServiceImpl;
import net.talbebex.mobile.lib.async.AsyncTaskResultListener;
import net.talbebex.mobile.lib.async.BaseAsyncTask;

public class LoadSearchRequestsTask extends BaseAsyncTask<String, Void, Cursor> {

    private ReferenceServiceImpl searchRequestService;

    public LoadSearchRequestsTask(ErisApplication context, ReferenceServiceImpl searchRequestService) {

        super(context);
        this.searchRequestService = searchRequestService;
    }

    @Override
    protected Cursor doInBackground(String... params) {

        // Nothing in this task closes the cursor, so it reaches the listener still open.
        return searchRequestService.getAllSearchRequestsCursor();

    }


    @Override
    protected void notifyResultListener(AsyncTaskResultListener listener, Cursor result) {

        // Only LoadSearchRequestsTaskListener implementations are notified; other listeners
        // receive nothing.
        if (listener instanceof LoadSearchRequestsTaskListener) {
            ((LoadSearchRequestsTaskListener) listener).onSearchRequestsTaskResult(result);
        }
    }

    public interface LoadSearchRequestsTaskListener extends AsyncTaskResultListener {

        public void onSearchRequestsTaskResult(Cursor cursorResult);
    }
}
