/*
 * Stores one or more SearchRequest objects through ReferenceServiceImpl in doInBackground, then
 * tells a SaveSearchRequestTaskListener that saving finished.
 */
package net.talbebex.mobile.eris.tasks;

import net.talbebex.mobile.eris.domain.SearchRequest;
import net.talbebex.mobile.eris.service.ReferenceServiceImpl;
import net.talbebex.mobile.lib.async.AsyncTaskResultListener;
import net.talbebex.mobile.lib.async.BaseAsyncTask;
import net.talbebex.mobile.lib.base.BaseApplication;

public class SaveSearchRequestTask extends BaseAsyncTask<SearchRequest, String, String> {

    private final ReferenceServiceImpl searchRequestService;


    public SaveSearchRequestTask(BaseApplication context, ReferenceServiceImpl searchRequestService) {

        super(context);
        this.searchRequestService = searchRequestService;
    }

    @Override
    protected void notifyResultListener(AsyncTaskResultListener listener, String result) {

        if (listener instanceof SaveSearchRequestTaskListener) {
            ((SaveSearchRequestTaskListener) listener).onSaveSearchRequestTaskResult();
        }

    }


    @Override
    protected String doInBackground(SearchRequest... searchRequestsToSave) {

        // Requests are saved one by one in argument order, and the saved request the service
        // returns is discarded. With no arguments, nothing is saved.
        for (SearchRequest searchRequest : searchRequestsToSave) {
            searchRequestService.saveSearchRequest(searchRequest);
        }

        // The String result is always null; notifyResultListener ignores it and passes no data to
        // the listener.
        return null;
    }

    public interface SaveSearchRequestTaskListener extends AsyncTaskResultListener {

        public void onSaveSearchRequestTaskResult();
    }

}
