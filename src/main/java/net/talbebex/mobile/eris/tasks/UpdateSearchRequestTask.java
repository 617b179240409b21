/*
 * Marks search requests as just used. Each one gets the current time as its last-updated value and
 * is written back through ReferenceServiceImpl. An UpdateSearchRequestsTaskListener is then told
 * the update is done.
 */
package net.talbebex.mobile.eris.tasks;

import net.talbebex.mobile.eris.ErisApplication;
import net.talbebex.mobile.eris.domain.SearchRequest;
import net.talbebex.mobile.eris.service.ReferenceServiceImpl;
import net.talbebex.mobile.lib.async.AsyncTaskResultListener;
import net.talbebex.mobile.lib.async.BaseAsyncTask;

public class UpdateSearchRequestTask extends BaseAsyncTask<SearchRequest, Void, Void> {

    private ReferenceServiceImpl searchRequestService;

    public UpdateSearchRequestTask(ErisApplication context, ReferenceServiceImpl searchRequestService) {

        super(context);
        this.searchRequestService = searchRequestService;
    }

    @Override
    protected Void doInBackground(SearchRequest... searchRequestsToUpdate) {

        for (SearchRequest searchRequest : searchRequestsToUpdate) {
            // The timestamp, in epoch milliseconds, is set on the passed object itself, so the
            // caller's instance also carries the new value.
            searchRequest.setLastUpdated(System.currentTimeMillis());
            // This must follow the timestamp line; swapping the two would store the old value.
            searchRequestService.updateSearchRequest(searchRequest);
        }

        // No result is produced, and the listener callback takes no arguments.
        return null;
    }


    @Override
    protected void notifyResultListener(AsyncTaskResultListener listener, Void result) {

        // Only UpdateSearchRequestsTaskListener implementations are notified.
        if (listener instanceof UpdateSearchRequestsTaskListener) {
            ((UpdateSearchRequestsTaskListener) listener).onUpdateSearchRequestTaskResult();
        }
    }

    public interface UpdateSearchRequestsTaskListener extends AsyncTaskResultListener {

        public void onUpdateSearchRequestTaskResult();
    }
}
